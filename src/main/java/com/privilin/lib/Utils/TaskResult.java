/*
 * Mutable outcome of a task: success flag, error code and message, and payload.
 */
package com.privilin.lib.Utils;

/**
 * 任务结果
 */
public class TaskResult {
	public boolean success;
	public int errorCode;
	public String errorMessage;
	public Object data;
}
