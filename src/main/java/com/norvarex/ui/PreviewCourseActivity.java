/*
 * Shows a logged-in user's courses in a pull-to-refresh list, split into two lists (AC and PC)
 * that each keep their own status filter. For users whose stored "fromsys" is "eme", init either
 * fills the list at once if the contract fetch already succeeded or shows a progress dialog until
 * a "getcontract" broadcast reaches onReceive, which redraws the list. The AC/PC buttons switch
 * mbAC, and the popup from the header button sets the active side's status; every path ends in
 * ShowVideoList, which refills the list the adapter shares in place. Pull-to-refresh gestures load
 * nothing and only close their spinners after a second.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.adapter.CourseItemAdapter;
import com.norvarex.bean.CourseInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.view.PullToRefreshView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class PreviewCourseActivity extends Activity implements OnMyReceive,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	private TextView mTitleView;
	private Button mBtnAC;
	private Button mBtnPC;
	private Button mBtnMore;
	/**
	 * The same list object is handed to the adapter and the item listener, so ShowVideoList
	 * refills it with clear/addAll rather than assigning a new list.
	 */
	private ArrayList<CourseInfo> mCurVideoList = new ArrayList<CourseInfo>();
	private CourseItemAdapter mCourseAdapter;
	private ListView mListView;
	private TextView mPhoneView;
	private PopupWindow popupWindow;
	private Button btn_easy;
	private Button btn_medium;
	private Button btn_hard;
	private Button btn_all;
	/**
	 * Status filter for the AC side (mPCStatus is the same for PC); 0 means no filter, any other
	 * value is compared as a string against each course's status. Each side keeps its value, so
	 * switching sides restores that side's earlier filter.
	 */
	private int mACStatus;
	private int mPCStatus;
	private MessageReceiver mMessageReceiver;
	private ProgressDialog proDialog;
	/**
	 * Cleared the first time init decides how to load, so that decision is taken only once.
	 */
	private boolean mbFirst = true;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Carries the 25-second dialog timeout; onDestroy drops its pending callbacks so the timeout
	 * cannot run after the activity is destroyed.
	 */
	private Handler mHandler = new Handler();
	private boolean mbAC = true; // true: AC courses, false: PC courses

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		init();
	}

	@Override
	public void onDestroy() {
		// Pending callbacks and the dialog are cleared before the receiver set up in initReceiver
		// is unregistered and the activity is torn down.
		mHandler.removeCallbacksAndMessages(null);
		if (proDialog != null) {
			proDialog.dismiss();
		}
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}

	private void initReceiver() {
		String[] actions = { "com.norvarex.action.message.getcontract" };
		// The null check means repeated calls create and register the receiver only once.
		if (this.mMessageReceiver == null) {
			this.mMessageReceiver = new MessageReceiver(this, 200,
					actions);
			this.mMessageReceiver.register(this);
		}
	}

	private void init() {
		this.mTitleView = ((TextView) findViewById(R.id.head_title));
		this.mTitleView.setText("我的课程");
		LinearLayout enguoLayout = (LinearLayout) findViewById(R.id.layout_nologintip);
		this.mPhoneView = ((TextView) findViewById(R.id.textview_supportphone));
		// setFlags replaces all of the paint's flags rather than adding to them.
		this.mPhoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.mPhoneView.setOnClickListener(this);

		// The adapter starts on the empty list; nothing shows until ShowVideoList fills it.
		this.mCourseAdapter = new CourseItemAdapter(this, this.mCurVideoList);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.course_pull_refresh_view);
		mListView = (ListView) findViewById(R.id.list_course);
		mListView.setAdapter(mCourseAdapter);
		mListView.setOnItemClickListener(new CourseItemListener(this,
				mCurVideoList));
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		this.mBtnAC = ((Button) findViewById(R.id.btn_ac));
		this.mBtnPC = ((Button) findViewById(R.id.btn_pc));
		this.mBtnAC.setOnClickListener(this);
		this.mBtnPC.setOnClickListener(this);

		this.mBtnMore = ((Button) findViewById(R.id.headRightBtn));
		this.mBtnMore.setVisibility(View.VISIBLE);
		this.mBtnMore.setOnClickListener(this);
		this.mBtnMore.setBackgroundResource(R.drawable.status);

		this.mACStatus = 0;
		this.mPCStatus = 0;
		initReceiver();

		// A missing "fromsys" value reads as "", which takes the non-eme branch and shows the
		// no-login tip instead of the list. If the user is not logged in, neither view's
		// visibility is changed here.
		SharedPreferences meSp = getSharedPreferences("Meten", Context.MODE_PRIVATE);
		String strFromSysId = meSp.getString("fromsys", "");
		if (UserInfoMgr.getInstance().isLogin()) {
			if (strFromSysId.equals("eme")) {
				if (this.mbFirst) {
					this.mbFirst = false;
					// With the contract already fetched, the AC side is shown unfiltered (status
					// 0). Otherwise the list stays empty until onReceive; the cancelable dialog is
					// closed after 25000 ms even if no broadcast arrives, without loading
					// anything.
					if (UserInfoMgr.getInstance().isGetContractSucceed()) {
						this.mBtnAC.setSelected(true);
						ShowVideoList(this.mACStatus);
					} else {
						// Any earlier dialog is closed before its reference is replaced, so it
						// cannot be left showing.
						if (proDialog != null) {
							proDialog.dismiss();
						}
						this.proDialog = ProgressDialog.show(this, "", "数据获取中...", true, true);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (proDialog != null) {
									proDialog.dismiss();
								}
							}
						}, 25000);
					}
				}
				this.mPullToRefreshView.setVisibility(View.VISIBLE);
				enguoLayout.setVisibility(View.GONE);
			} else {
				this.mPullToRefreshView.setVisibility(View.GONE);
				enguoLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only ends the footer animation after 1000 ms; no data is fetched.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Only ends the header animation after 1000 ms; no data is fetched.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Picks the AC or PC source from mbAC; status 0 copies it whole, any other status copies only
	 * matching courses. For example, with mbAC false and nStatus 3, only PC courses whose status
	 * is "3" remain. notifyDataSetChanged makes the list view redraw from the refilled list.
	 */
	public void ShowVideoList(int nStatus) {
		this.mCurVideoList.clear();
		if (this.mbAC) {
			if (nStatus == 0) {
				this.mCurVideoList
						.addAll(UserInfoMgr.getInstance().getACCourse());
			} else {
				this.mCurVideoList.addAll(getListByStatus(nStatus,
						UserInfoMgr.getInstance().getACCourse()));
			}
		} else {
			if (nStatus == 0) {
				this.mCurVideoList
						.addAll(UserInfoMgr.getInstance().getPCCourse());
			} else {
				this.mCurVideoList.addAll(getListByStatus(nStatus,
						UserInfoMgr.getInstance().getPCCourse()));
			}
		}
		this.mCourseAdapter.notifyDataSetChanged();
	}

	/**
	 * Matching is by exact string: nStatus 1 becomes "1" and matches "1" only, not "01". An empty
	 * input list gives an empty result, and order is kept.
	 */
	public ArrayList<CourseInfo> getListByStatus(int nStatus,
			ArrayList<CourseInfo> videoList) {
		ArrayList<CourseInfo> resultVideoList = new ArrayList<CourseInfo>();
		String strStatus = Integer.toString(nStatus);
		for (int i = 0; i < videoList.size(); i++) {
			CourseInfo curInfo = videoList.get(i);
			if (curInfo.getCourseStatus().equals(strStatus)) {
				resultVideoList.add(curInfo);
			}
		}
		return resultVideoList;
	}

	/**
	 * Handles only the getcontract action: closes the wait dialog and redraws the active side with
	 * that side's saved filter.
	 */
	public final void onReceive(Intent intent) {
		String action = intent.getAction();
		if ("com.norvarex.action.message.getcontract".equals(action)) {
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (this.mbAC) {
				ShowVideoList(this.mACStatus);
			} else {
				ShowVideoList(this.mPCStatus);
			}
		}
	}

	public void onClick(View v) {
		int curId = v.getId();
		if (curId == R.id.textview_supportphone) {
			// A confirmation dialog comes before the call; ACTION_CALL dials at once and needs the
			// CALL_PHONE permission. Because the dialog is not cancelable, only its two buttons
			// close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("400 000 0000")
			       .setCancelable(false)
			       .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			            	Intent intent = new Intent(
			                        Intent.ACTION_CALL, Uri
			                                .parse("tel:4000000000"));
			                PreviewCourseActivity.this.startActivity(intent);
			           }
			       })
			       .setNegativeButton("取消", null);
			AlertDialog alert = builder.create();
			alert.show();
		} else if (curId == R.id.btn_ac) {
			// The two side buttons are kept mutually exclusive in their selected state, and the
			// chosen side is drawn with the filter it last had.
			this.mBtnAC.setSelected(true);
			this.mBtnPC.setSelected(false);
			this.mbAC = true;
			ShowVideoList(this.mACStatus);
		} else if (curId == R.id.btn_pc) {
			this.mBtnPC.setSelected(true);
			this.mBtnAC.setSelected(false);
			this.mbAC = false;
			ShowVideoList(this.mPCStatus);
		} else if (curId == R.id.headRightBtn) {
			// getPopupWindow toggles: if a popup is showing it is dismissed and cleared, so
			// popupWindow is only non-null here after a new one was built. A second tap therefore
			// closes the menu.
			getPopupWindow();
			 if (popupWindow != null) {
	         	 popupWindow.showAsDropDown(v, -50, 0);
	         }
		}
	}

	/**
	 * Inflates a new popup from level_popmenu on every call; the 250x100 size passed to the
	 * constructor is replaced by WRAP_CONTENT right after, and focusable is true.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.level_popmenu, null, false);
		popupWindow = new PopupWindow(popupWindow_view, 250, 100, true);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// A touch on the popup's content closes and forgets the popup; returning false leaves the
		// event unconsumed.
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		// These buttons belong to this freshly inflated popup, so their selected states start over
		// each time the menu opens.
		btn_easy = (Button) popupWindow_view.findViewById(R.id.btn_easy);
		btn_medium = (Button) popupWindow_view.findViewById(R.id.btn_medium);
		btn_hard = (Button) popupWindow_view.findViewById(R.id.btn_hard);
		btn_all = (Button) popupWindow_view.findViewById(R.id.btn_all);

		// The buttons set statuses as easy 0, medium 1, all 2, hard 3. Since 0 makes ShowVideoList
		// skip filtering, easy shows every course of the active side. Each handler closes the
		// popup and clears popupWindow so the next header tap builds a new one.
		btn_easy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_easy.setSelected(true);
				btn_medium.setSelected(false);
				btn_hard.setSelected(false);
				btn_all.setSelected(false);

				if (mbAC) {
					mACStatus = 0;
					ShowVideoList(mACStatus);
				} else {
					mPCStatus = 0;
					ShowVideoList(mPCStatus);
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
		});

		btn_medium.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_easy.setSelected(false);
				btn_medium.setSelected(true);// 被选中的item图片设为true
				btn_hard.setSelected(false);
				btn_all.setSelected(false);

				// Here the popup is closed before the list is reloaded; the list result is the
				// same either way.
				popupWindow.dismiss();
				popupWindow = null;

				if (mbAC) {
					mACStatus = 1;
					ShowVideoList(mACStatus);
				} else {
					mPCStatus = 1;
					ShowVideoList(mPCStatus);
				}
			}
		});

		btn_hard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_easy.setSelected(false);
				btn_medium.setSelected(false);
				btn_hard.setSelected(true);
				btn_all.setSelected(false);

				if (mbAC) {
					mACStatus = 3;
					ShowVideoList(mACStatus);
				} else {
					mPCStatus = 3;
					ShowVideoList(mPCStatus);
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
		
		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_easy.setSelected(false);
				btn_medium.setSelected(false);
				btn_hard.setSelected(false);
				btn_all.setSelected(true);
				
				if (mbAC) {
					mACStatus = 2;
					ShowVideoList(mACStatus);
				} else {
					mPCStatus = 2;
					ShowVideoList(mPCStatus);
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	/**
	 * A showing popup is closed and forgotten; otherwise (none, or built but hidden) a new one is
	 * built, which onClick then shows.
	 */
	private void getPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}
	
	@Override 
    protected void onStart() { 
            // The monitor is told about start and stop after the framework call in each method.
            super.onStart(); 
            NBSApplicationStateMonitor.getInstance().activityStarted(); 
    } 
 
    @Override 
    protected void onStop() { 
            super.onStop(); 
            NBSApplicationStateMonitor.getInstance().activityStopped(); 
    } 
}
