// Stand-in for Google Play services' ConnectionResult (not servable here): the outcome handed to
// OnConnectionFailedListener. The stand-in client never fails to connect.
package com.google.android.gms.common;

/**
 * Empty in this stub, unlike Play services, whose ConnectionResult carries an error code and a
 * possible resolution.
 */
public final class ConnectionResult {
}
