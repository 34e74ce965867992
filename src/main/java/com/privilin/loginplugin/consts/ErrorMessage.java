/*
 * Texts for the ErrorCode values; HTTP_STATUS_ERROR gets the status appended, e.g. "HTTP状态码错误:" +
 * 404.
 */
package com.privilin.loginplugin.consts;

public class ErrorMessage {
	public static final String TASK_EXCEPTION = "任务执行异常";
	public static final String REQUEST_FAILED = "网络请求失败";
	/** Followed by the HTTP status. */
	public static final String HTTP_STATUS_ERROR = "HTTP状态码错误:";
}
