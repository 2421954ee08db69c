/*
 * Timber tree that sends only warnings, errors and asserts to the Android log under one fixed tag,
 * ignoring the tag Timber passes in.
 */
package com.raltalin.gotracker;

import android.util.Log;

import timber.log.Timber;

public class ExceptionLoggingTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        switch (priority) {
        case android.util.Log.WARN:
            Log.w("ExceptionLoggingTree",message);
            break;
        // Errors write only the throwable's stack trace, not the message.
        case android.util.Log.ERROR:
            Log.e("ExceptionLoggingTree", Log.getStackTraceString(throwable));
            break;
        case android.util.Log.VERBOSE:
            break;
        case android.util.Log.INFO:
            break;
        case android.util.Log.DEBUG:
            break;
        case android.util.Log.ASSERT:
            Log.wtf("ExceptionLoggingTree", message);
            break;
        default:
            break;
        }
    }
}
