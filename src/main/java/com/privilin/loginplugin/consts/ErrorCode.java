/*
 * Negative SDK error codes, each paired with the same-named ErrorMessage text.
 */
package com.privilin.loginplugin.consts;

public class ErrorCode {
	public static final int TASK_EXCEPTION = -100;
	public static final int REQUEST_FAILED = -101;
}
