/*
 * A ViewPager whose swiping follows its enabled state: while it is disabled it neither consumes
 * nor intercepts touches, so events stay with the child views.
 */
package com.galteren.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerWithEnableDisable extends ViewPager {
	public ViewPagerWithEnableDisable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPagerWithEnableDisable(Context context) {
		super(context);
	}

	/**
	 * Returning false while disabled leaves the page where it is and passes the touch back up for
	 * other handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.isEnabled()) {
			return super.onTouchEvent(event);
		}
		else {
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, a drag that starts on a page's view is not taken from it.
		if (this.isEnabled()) {
			return super.onInterceptTouchEvent(event);
		}
		else {
			return false;
		}
	}
}
