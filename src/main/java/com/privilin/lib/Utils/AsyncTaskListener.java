/*
 * Callbacks for an AsyncTask's start, stop and finish with its TaskResult.
 */
package com.privilin.lib.Utils;

/**
 * 任务监听器
 */
public interface AsyncTaskListener {
	void onStart();

	void onStop();

	void onFinish(AsyncTask task, TaskResult result);
}
