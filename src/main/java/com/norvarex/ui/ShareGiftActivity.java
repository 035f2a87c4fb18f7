/*
 * Shows a share-gift prompt with a choice panel and a detail panel. The detail button records the
 * share flag through UserInfoMgr.saveUserShare(1) and swaps the choice panel for the detail panel
 * without leaving the screen. Skip records the same flag and closes; close only closes and records
 * nothing.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norvarex.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ShareGiftActivity extends Activity implements View.OnClickListener{

	private Button           mbtnDetail;
	private Button           mbtnSkip;
	private Button           mbtnClose;
	private LinearLayout     mLayoutDetail;
	private LinearLayout     mLayoutChoose;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharegift);
		
		init();
	}
	
	private void init()
	{
		mLayoutDetail             = (LinearLayout) findViewById(R.id.layout_detail);	
		mLayoutChoose             = (LinearLayout) findViewById(R.id.layout_choose);
	
		mbtnClose                 = (Button)  findViewById(R.id.button_close);
		mbtnDetail                = (Button)  findViewById(R.id.button_detail);
		mbtnSkip                  = (Button)  findViewById(R.id.button_skip);
		mbtnDetail.setOnClickListener(this);
		mbtnSkip.setOnClickListener(this);
		mbtnClose.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) 
	{
		int curId = v.getId();
		
		// Views are matched by id; clicks from any other view fall through and do nothing.
		if(curId == R.id.button_detail){
			UserInfoMgr.getInstance().saveUserShare(1);
			mLayoutChoose.setVisibility(View.GONE);
			mLayoutDetail.setVisibility(View.VISIBLE);
			
		}
		else if(curId == R.id.button_skip){
			UserInfoMgr.getInstance().saveUserShare(1);
			finish();
		}
		else if(curId == R.id.button_close){
			// Unlike skip, this saves no share flag.
			finish();
		}
		
		
	}
	
	/**
	 * Start and stop are reported to the NBS state monitor, as on the other screens.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        NBSApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NBSApplicationStateMonitor.getInstance().activityStopped();
    }
	
}
