/*
 * An ActivityGroup that hosts four tab activities in one FrameLayout. onCreate registers the
 * broadcast receiver, initialises the manager singletons and the image loader, starts data
 * fetches, fetches a default account on a background thread, and selects the home tab.
 * onCheckedChanged starts or resumes the chosen tab's activity and shows only its window.
 * onReceive turns broadcasts into tab switches, an upgrade prompt, or a speak-score upload.
 */
package com.norvarex.ui;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.galteren.account.AccountAccess;
import com.norvarex.R;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动页：初始化各个管理类，底部四个标签（首页、热门课程、观看记录、我的）切换页面，
 * 接收跳转、检测更新和口语成绩的广播
 */
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener, OnMyReceive {
	// 口语成绩的字母等级对应的分数，与 ProgressMgr 相同
	private static final String[] GRADES = { "A+", "A", "B+", "B", "C+", "C", "D", "F" };
	/**
	 * SCORES[i] is the score for GRADES[i], so the two arrays must stay the same length and order.
	 */
	private static final int[] SCORES = { 100, 95, 85, 80, 75, 70, 65, 60 };

	private FrameLayout mContent;
	private RadioGroup mTabRadios;
	private MessageReceiver mMessageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final Context ctx = getApplicationContext();
		initReceiver();
		// UpdateListMgr 的 Handler 必须在主线程创建
		UpdateListMgr.getInstance().Init(ctx);
		UserInfoMgr.getInstance().Init(ctx);
		NorvaRexAPI.getInstance().init(ctx);
		DBHelper.getInstance().Init(ctx);
		ProgressMgr.getInstance().Init(ctx);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(ctx));
		UserInfoMgr.getInstance().getFreeInfo();
		UserInfoMgr.getInstance().getAllHotCourse();
		UserInfoMgr.getInstance().getHotPointVideo();
		NorvaRexAPI.getInstance().getVersion();
		UserInfoMgr.getInstance().getUserLoginInfo();
		// 播放课程前要有 galteren 账号
		new Thread() {
			public void run() {
				AccountAccess.getDefaultAccount(ctx, ctx.getString(R.string.oauth_key),
						ctx.getString(R.string.oauth_secret), ctx.getString(R.string.partner_id));
			}
		}.start();

		mContent = (FrameLayout) findViewById(R.id.main_content);
		mTabRadios = (RadioGroup) findViewById(R.id.main_tab_radios);
		mTabRadios.setOnCheckedChangeListener(this);
		// Checking the home radio fires onCheckedChanged, which loads the first tab, so the
		// listener must be set before this call.
		mTabRadios.check(R.id.home_radio);

		// A share value of -1 opens ShareGiftActivity on top of the main screen.
		if (UserInfoMgr.getInstance().getUserShare() == -1) {
			startActivity(new Intent(this, ShareGiftActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in initReceiver.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void initReceiver() {
		String[] actions = { MessageReceiver.autojump, MessageReceiver.autojumpoffline,
				MessageReceiver.autojumphome, MessageReceiver.checkUpdate, MessageReceiver.getSpeakScore };
		mMessageReceiver = new MessageReceiver(this, 200, actions);
		mMessageReceiver.register(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Class<?> cls = HomeActivity.class;
		if (checkedId == R.id.hotcourse_radio) {
			cls = HotCourseActivity.class;
		} else if (checkedId == R.id.more_radio) {
			cls = OfflineActivity.class;
		} else if (checkedId == R.id.myec_radio) {
			cls = UsercenterActivity.class;
		}
		// startActivity with the class name as id returns the running tab activity if one exists,
		// so each tab is created once and its window is reused.
		View decor = getLocalActivityManager().startActivity(cls.getName(), new Intent(this, cls)).getDecorView();
		// 像 TabHost 一样，标签页留在窗口里只切换可见性，分离的列表收不到数据变化
		for (int i = 0; i < mContent.getChildCount(); i++) {
			mContent.getChildAt(i).setVisibility(View.GONE);
		}
		// A decor already in mContent is only made visible again, since adding a view that has a
		// parent would throw.
		if (decor.getParent() == null) {
			mContent.addView(decor);
		}
		decor.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReceive(Intent intent) {
		String action = intent.getAction();
		if (MessageReceiver.autojump.equals(action)) {
			// 先切到热门课程，再让它翻到对应的页
			mTabRadios.check(R.id.hotcourse_radio);
			Intent jump = new Intent(MessageReceiver.jumpbytype);
			// A missing type extra is forwarded as 0.
			jump.putExtra("type", intent.getIntExtra("type", 0));
			sendBroadcast(jump);
		} else if (MessageReceiver.autojumpoffline.equals(action)) {
			mTabRadios.check(R.id.more_radio);
		} else if (MessageReceiver.autojumphome.equals(action)) {
			mTabRadios.check(R.id.home_radio);
		} else if (MessageReceiver.checkUpdate.equals(action)) {
			UserInfoMgr.getInstance().showUpgredeTip(this);
		} else if (MessageReceiver.getSpeakScore.equals(action) && UserInfoMgr.getInstance().isLogin()) {
			String grade = intent.getStringExtra("speak_score");
			int score = 0;
			// Maps the letter grade to a score; for example, "B+" gives 85, and an unknown or
			// missing grade leaves 0.
			for (int i = 0; i < GRADES.length; i++) {
				if (GRADES[i].equals(grade)) {
					score = SCORES[i];
				}
			}
			String fromSys = UserInfoMgr.getInstance().getFromSys();
			// Any source other than "eme", including an empty one, is sent as "enguo".
			if (!fromSys.equals("eme")) {
				fromSys = "enguo";
			}
			// The dialog id and the score are sent as decimal strings; a missing dialogid extra
			// becomes "0".
			NorvaRexAPI.getInstance().updateSpeakScoreOfUser(UserInfoMgr.getInstance().getUserId(), fromSys,
					"" + intent.getIntExtra("dialogid", 0), "" + score);
		}
	}
}
