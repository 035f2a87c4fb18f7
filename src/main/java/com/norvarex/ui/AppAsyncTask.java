/*
 * Bridges AsyncTask to an AsyncTaskCallBack. onDoTask runs on the background thread, while
 * progress and the result are forwarded to the callback on the UI thread.
 */
package com.norvarex.ui;

import android.os.AsyncTask;

public class AppAsyncTask extends AsyncTask<Object, Integer, Object> {
	
	
		private AsyncTaskCallBack cb;

		public AppAsyncTask( AsyncTaskCallBack cb) {
			this.cb = cb;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return cb.onDoTask(params);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			cb.onProgress(progress);
		}

		@Override
		protected void onPostExecute(Object result) {
			cb.onResult(result);
		}
	}
