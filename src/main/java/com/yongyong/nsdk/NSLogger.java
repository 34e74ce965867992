/*
 * Instance logger that always writes debug lines under its own tag; NSdk uses "nsdk", and channels
 * use "nsdk-" plus their class name.
 */
package com.yongyong.nsdk;

import android.util.Log;

/**
 * The SDK's own logger, writing to android.util.Log under one tag.
 */
public class NSLogger {
    private final String tag;

    public NSLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }
}
