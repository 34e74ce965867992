/*
 * Static SDK log under the tag "privilin"; every call is dropped until the public enabled flag is
 * set to true.
 */
package com.privilin.lib.Utils;

import android.util.Log;

/**
 * The SDK's log, written only while enabled (HMPay.setLogEnable).
 */
public class Logger {
	private static final String TAG = "privilin";
	public static boolean enabled = false;

	public static void debug(String msg) {
		if (enabled) Log.d(TAG, msg);
	}

	public static void warn(String msg) {
		if (enabled) Log.w(TAG, msg);
	}

	public static void error(String msg) {
		if (enabled) Log.e(TAG, msg);
	}
}
