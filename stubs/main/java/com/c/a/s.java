package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for a crash reporter: starts nothing and writes each report to the log.
 */
public class s {
    private static final String TAG = "CrashReport";

    public static void a(Context context, String apiKey) {
        Log.i(TAG, "started");
    }

    public static void a(String line) {
        Log.i(TAG, line);
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "handled exception", throwable);
    }

    public static void a(String where, String what, Throwable throwable) {
        Log.e(TAG, where + ": " + what, throwable);
    }
}
