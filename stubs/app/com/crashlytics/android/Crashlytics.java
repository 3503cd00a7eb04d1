// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), written for this project, with
// only the members the app calls. Nothing is sent anywhere; calls go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String message) {
        write(Log.INFO, message);
    }

    public static void setString(String key, String value) {
        write(Log.DEBUG, key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        write(Log.DEBUG, "user identifier = " + identifier);
    }

    public static void logException(Throwable throwable) {
        // Real Crashlytics records a non-fatal report; this only logs.
        write(Log.ERROR, Log.getStackTraceString(throwable));
    }

    // Outside an Android runtime (a plain JVM test without Robolectric) Log is not usable; the
    // call is then dropped.
    private static void write(int priority, String message) {
        try {
            Log.println(priority, TAG, String.valueOf(message));
        } catch (RuntimeException | LinkageError e) {
            // no Android runtime
        }
    }
}
