/*
 * Shows the get-course screen and turns taps on its call row or contact button into a phone call.
 * init must run after setContentView, because it looks up the title, the row and the button in
 * that layout. It then registers the activity as the click listener for the row and the button.
 * onStart and onStop report visibility to NBSApplicationStateMonitor.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvarex.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Screen for getting more courses; the call row and the contact-teacher button start a phone call.
 */
@NBSInstrumented
public class GetMoreCourseActivity extends Activity implements View.OnClickListener {

    private TextView mTitleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.activity_getmorecourse); 
    	
    	
    	init();
    }
	
	private void init() {
 		mTitleView =(TextView)findViewById(R.id.head_title);
		mTitleView.setText("获取课程");
 		RelativeLayout layout_call = (RelativeLayout)findViewById(R.id.layout_call);
 		Button btnContact = (Button)findViewById(R.id.button_contactteacher);
		layout_call.setOnClickListener(this);
		btnContact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both views lead to the same call; taps on any other view are ignored.
		if(v.getId() == R.id.layout_call || v.getId() == R.id.button_contactteacher)
		{
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
			GetMoreCourseActivity.this.startActivity(intent);
		}
	}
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
