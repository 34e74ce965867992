/*
 * Runs a single AsyncTask's doInBackground and then, under the task's lock, publishes its result,
 * status and onFinish callbacks, unless stop has cleared running first.
 */
package com.privilin.lib.Utils;

import com.privilin.loginplugin.consts.ErrorCode;
import com.privilin.loginplugin.consts.ErrorMessage;

/**
 * 异步线程操作类
 * 
 */
final class AsyncTaskThread extends Thread {
	/**
	 * 线程状态
	 */
	boolean running = false;

	/**
	 * 线程对应的{@link AsyncTask Task}
	 */
	private AsyncTask task;

	AsyncTaskThread(AsyncTask task) {
		this.task = task;
	}

	/**
	 * 线程执行体
	 */
	@Override
	public final void run() {
		// 执行后台逻辑
		TaskResult result = null;
		try {
			// Exceptions become a failed TaskResult with the TASK_EXCEPTION code and message
			// instead of ending the thread.
			result = task.doInBackground(task.input);
		} catch (Exception e) {
			e.printStackTrace();
			result = new TaskResult();
			result.success = false;
			result.errorCode = ErrorCode.TASK_EXCEPTION;
			result.errorMessage = ErrorMessage.TASK_EXCEPTION;
		}
		synchronized (task) {
			// A cleared flag means stop ran; the result is dropped and no listener is told.
			if (!running) {
				return;
			}
			task.setResult(result);
			// A null result from doInBackground is stored and then throws NullPointerException
			// here.
			if (result.success) {
				task.status = EStatus.OptSuccess;
			} else {
				task.status = EStatus.OptFailed;
			}
			/**
			 * 回调监听器
			 */
			try {
				for (AsyncTaskListener l : task.listeners) {
					try {
						l.onFinish(task, task.result);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		running = false;
	}

	/**
	 * 防止同一线程被重复开启
	 */
	@Override
	public final void start() {
		// Sets the flag before launching, so a second start call on this object does nothing.
		if (!running) {
			running = true;
			super.start();
		}
	}
}
