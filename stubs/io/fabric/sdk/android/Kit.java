// Stand-in for Fabric's Kit (Fabric is not served here): a part that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's Kit, which declares abstract methods.
 */
public abstract class Kit {
}
