package com.d.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an SDK started with an app key: it only logs the start.
 */
public class z {
    public static void a(Context context, String appKey) {
        Log.i("Sdk", "started by " + context.getClass().getSimpleName());
    }
}
