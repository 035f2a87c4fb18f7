/*
 * Callback contract that AppAsyncTask drives: onDoTask runs in the background, onProgress and
 * onResult run on the UI thread.
 */
package com.norvarex.ui;

public interface AsyncTaskCallBack {
	 /**
	  * 执行任务
	  * @param params 参数数组
	  */
	 abstract Object onDoTask(Object...params);
	 /**
	  * 任务进度
	  */
	 abstract void onProgress(Integer... values);
	 /**
	  * 任务执行结果
	  */
	 abstract void onResult(Object result);
	 /**
	  * 任务取消
	  */
	 abstract void onCancel(Object result);
	}
