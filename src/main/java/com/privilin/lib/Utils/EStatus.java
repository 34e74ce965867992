/*
 * Run states of a task, including the outcome of its operation.
 */
package com.privilin.lib.Utils;

/**
 * 任务状态
 */
public enum EStatus {
	Stop, Running, OptSuccess, OptFailed
}
