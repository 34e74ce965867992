/*
 * Wraps android.util.Log so that debug, info, warning and error lines are written only while the
 * static mEnabled flag is true. The flag starts false, so nothing is logged until some caller
 * turns it on.
 */
package com.peldevik.xxjqxz.h5game.yongyong.utils;

import android.util.Log;

public class PrintLog {

    public static boolean mEnabled = false;

    public static void d(String tag, String msg) {
        if (mEnabled) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (mEnabled) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (mEnabled) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (mEnabled) Log.e(tag, msg);
    }
}
