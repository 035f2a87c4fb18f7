/*
 * Shows the about screen: a version label, an underlined link that opens in the browser, and an
 * upgrade button whose state and label come from UpdateListMgr. Clicks on the link and the upgrade
 * button both leave the app through an ACTION_VIEW intent. onStart and onStop report visibility to
 * NBSApplicationStateMonitor.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvarex.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 关于页面<br>
 */
@NBSInstrumented
public class AboutActivity extends Activity implements View.OnClickListener {
	
	private TextView mTitleView;
	
	private TextView mViewVersion;
	private TextView mViewWeblink;
	private TextView mViewUpgrade;


	// ////////////////////////////////////////////////////////////////
	// LifeCycl
	// ////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_about);
		
		// 初始化控件
		init();
	}

	private void init() {
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("关于英语胶囊");	
		mViewVersion = (TextView)findViewById(R.id.label_version);
		mViewWeblink = (TextView)findViewById(R.id.textview_weblink);
		// Sets the paint's flags to the underline flag so the link text is drawn underlined.
		mViewWeblink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mViewWeblink.setOnClickListener(this);
		mViewUpgrade = (TextView)findViewById(R.id.label_upgrade);
		mViewUpgrade.setOnClickListener(this);
		
		// The upgrade button is enabled and shows the server version only when UpdateListMgr
		// reports that an upgrade is needed.
		if (UpdateListMgr.getInstance().IsNeedUpgrade()) {
			mViewUpgrade.setEnabled(true);
			mViewUpgrade.setBackgroundResource(R.drawable.btn_command_n);
			mViewUpgrade.setText("升级至" + UpdateListMgr.getInstance().getServerVersion());
		} else {
			// The click listener stays attached, but a disabled view delivers no clicks, so the
			// upgrade branch of onClick cannot run.
			mViewUpgrade.setEnabled(false);
		}
		
		// 版本信息
		mViewVersion.setText("版本: 2.0.5");
	}

	@Override
	public void onClick(View v) {
		final int curId = v.getId();
		if(curId == R.id.textview_weblink){
			Uri uri = Uri.parse("http://www.app-home.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
		else if(curId == R.id.label_upgrade){
			// The download URL is read from UpdateListMgr at click time, not cached when the
			// screen opened.
			Uri uri = Uri.parse(UpdateListMgr.getInstance().getAppDownloadUrl());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it); 
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStopped in onStop, so the monitor sees every start and stop of this
		// screen.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
