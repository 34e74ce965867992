/*
 * Base for jobs that run doInBackground on their own AsyncTaskThread and report to registered
 * listeners. start stores the input, sets status to Running, calls onStart on each listener, and
 * then launches a thread unless a listener has already stopped the task. The thread stores the
 * result, sets OptSuccess or OptFailed and calls onFinish while holding the task's lock. stop
 * clears the thread's running flag so that a late result is dropped, and it calls onStop whenever
 * the status leaves a non-Stop state.
 */
package com.privilin.lib.Utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * 异步线程操作基类
 * <li><b>继承该类需实现抽象方法:</b>
 * <li>{@link #doInBackground(Object)}&nbsp;异步线程,用于控制开始线程后的逻辑,并返回{@link TaskResult}作为线程结果;非UI线程;
 * <b>操作流程:</b>
 * <li>1.注册监听器
 * <li>2.使用{@link #start(Object)}开始异步线程
 * <li>3.线程结束后回调监听器的{@link AsyncTaskListener#onFinish(AsyncTask, TaskResult)
 * AsyncTaskListener.onFinish(AsyncTask, TaskResult)},失败时附带错误信息
 * <li>4.任务终止时回调监听器的{@link AsyncTaskListener#onStop()
 * AsyncTaskListener.onStop()}
 */
public abstract class AsyncTask {
	public Context context;
	/**
	 * 后台线程
	 */
	private AsyncTaskThread worker;
	
	/**
	 * 监听器列表,存放所有的监听器
	 */
	ArrayList<AsyncTaskListener> listeners = new ArrayList<AsyncTaskListener>();

	/**
	 * 任务操作结果
	 */
	protected TaskResult result;

	/**
	 * 任务传入参数
	 */
	protected Object input;

	/** 任务状态 */
	protected EStatus status = EStatus.Stop;

     public AsyncTask(Context context)
     {
    	 this.context = context;
     }
	/**
	 * Called by AsyncTaskThread while it holds this task's lock.
	 */
	protected final void setResult(TaskResult taskResult) {
		this.result = taskResult;
	}

	/**
	 * 注册任务监听器
	 * 
	 * @param listener
	 *            : 传入的监听器对象
	 */
	public final synchronized void addListener(AsyncTaskListener listener) {
		// Null and already registered listeners are ignored, so each listener is notified once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 开始任务
	 * 
	 * @param inputParas
	 *            : 入参
	 */
	public final boolean start(Object inputParas) {
		// Returns false and changes nothing while the task runs; after OptSuccess, OptFailed or
		// Stop, the task can be started again.
		if (isRunning()) {
			return false;
		}
		this.input = inputParas;
		// Cleared so getResult is null until the new run completes.
		result = null;
		status = EStatus.Running;
		try {
			for (AsyncTaskListener l : listeners) {
				// Each listener has its own catch, so one throwing listener does not skip the
				// rest.
				try {
					l.onStart();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 监听器可能已在onStart中终止任务,仍为运行状态时才开启线程
		 */
		if (status == EStatus.Running) {
			// A new thread object for every start, because a Thread can be started only once.
			worker = new AsyncTaskThread(this);
			worker.start();
		}
		// Still true when a listener stopped the task and no thread was started.
		return true;
	}

	/**
	 * 业务处理主干,在后台线程中执行
	 * 
	 * @param inputParas
	 * @return 任务结果
	 */
	protected abstract TaskResult doInBackground(Object inputParas);

	/**
	 * 移除任务监听器
	 * 
	 * @param listener
	 */
	public final synchronized void removeListener(AsyncTaskListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}
	/**
	 * 获得参数
	 */
	public final Object getInput() {
		return input;
	}

	/**
	 * 取得操作结果
	 */
	public final TaskResult getResult() {
		return result;
	}

	/**
	 * 获取任务状态
	 */
	public final EStatus getStatus() {
		return status;
	}

	public final synchronized void clearListeners() {
		listeners.clear();
	}

	/**
	 * 是否正在运行
	 */
	public final boolean isRunning() {
		return status == EStatus.Running;
	}

	/**
	 * 终止任务
	 */
	public final synchronized void stop() {
		if (worker != null) {
			// stop and the thread's publish step both lock this task, so either onFinish completes
			// first, or the flag is cleared first and the result is discarded.
			worker.running = false;
			try {
				if (worker.isAlive()) {
					// Interrupting only cuts doInBackground short if it blocks interruptibly or
					// checks the flag.
					worker.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			worker = null;
		}
		// Fires onStop whenever the status is not already Stop; stopping after OptSuccess
		// therefore still notifies onStop and sets the status to Stop.
		if (status != EStatus.Stop) {
			status = EStatus.Stop;
			try {
				for (AsyncTaskListener l : listeners) {
					try {
						l.onStop();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
