/*
 * Moves the selection forward every INTERVAL ms using a Runnable that re-posts itself on a
 * Handler. The cycle starts at construction and runs until destroy removes the Runnable.
 */
package com.norvarex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页广告条：每隔几秒自动翻到下一张，最后一张之后回到第一张
 */
public class MyGallery extends Gallery {
	private static final int INTERVAL = 5000;
	private Handler mHandler = new Handler();
	private Runnable mNext = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 1) {
				// Wraps by modulo, so with 4 items position 3 goes to (3+1)%4 = 0; with 0 or 1
				// items nothing moves, but the timer keeps running.
				setSelection((getSelectedItemPosition() + 1) % count, true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.postDelayed(mNext, INTERVAL);
	}

	/** 停止自动翻页 */
	public void destroy() {
		mHandler.removeCallbacks(mNext);
	}
}
