/*
 * Expects its inflated list at child index 1, between a header tip added in the constructor and a
 * footer tip appended in onFinishInflate. onInterceptTouchEvent records where a touch went down.
 * When a later move goes past PULL_DISTANCE and the list can scroll no further that way, it shows
 * the matching tip, calls the listener and takes over the gesture. mRefreshing blocks new triggers
 * until the caller invokes the matching complete method.
 */
package com.norvarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表的 LinearLayout：列表在顶端时下拉触发 OnHeaderRefreshListener，在底端时上拉触发
 * OnFooterRefreshListener；刷新完成后调用 onHeaderRefreshComplete / onFooterRefreshComplete
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Vertical drag needed to trigger, in the same units as MotionEvent.getY, measured from the
	 * ACTION_DOWN position.
	 */
	private static final int PULL_DISTANCE = 60;
	private TextView mHeaderView;
	private TextView mFooterView;
	private float mDownY;
	/**
	 * Set when a refresh fires and cleared only by the two complete methods, so while it is true
	 * every pull is ignored.
	 */
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = newTipView(context);
		// Added before inflation adds the XML children, which therefore start at index 1.
		addView(mHeaderView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = newTipView(getContext());
		// Appended after the inflated children, so the footer is always last.
		addView(mFooterView);
	}

	private TextView newTipView(Context context) {
		TextView view = new TextView(context);
		view.setText("正在刷新...");
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 10, 0, 10);
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			// 第 0 个是下拉头，第 1 个是列表
			View list = getChildAt(1);
			// A positive dy means the finger moved down: down at 100 and a move to 170 gives 70 >
			// 60, a header pull if the list is at its top.
			float dy = e.getY() - mDownY;
			// canScrollVertically(-1) false means the list cannot scroll up further; with no
			// header listener a downward pull falls to the footer test, which fails on a positive
			// dy.
			if (dy > PULL_DISTANCE && !list.canScrollVertically(-1) && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				mHeaderView.setVisibility(View.VISIBLE);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
				// Returning true takes the rest of the gesture from the list; the header is hidden
				// again only by onHeaderRefreshComplete.
				return true;
			} else if (dy < -PULL_DISTANCE && !list.canScrollVertically(1) && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mFooterView.setVisibility(View.VISIBLE);
				mOnFooterRefreshListener.onFooterRefresh(this);
				return true;
			}
		}
		return false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooterView.setVisibility(View.GONE);
	}
}
