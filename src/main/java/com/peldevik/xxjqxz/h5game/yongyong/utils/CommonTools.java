/*
 * Process-wide holder of the application context and a lazily made main-looper Handler. init must
 * run before getContext or getString, which GameApplication.onCreate ensures, and runOnUiThread
 * uses the shared Handler to move work from background threads.
 */
package com.peldevik.xxjqxz.h5game.yongyong.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application-wide context and the one Handler on the main looper.
 */
public class CommonTools {

    private static Context mContext;
    private static Handler mHandler;

    public static void init(Context context) {
        // Stores the caller's application context, not the caller itself.
        mContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    public static synchronized Handler getHandler() {
        // Created on first use; the synchronized method makes racing threads share one Handler.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // A thread without a looper gets null here, which never equals the main looper, so its
        // work is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getHandler().post(runnable);
        }
    }
}
