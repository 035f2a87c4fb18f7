/*
 * Sets up a course screen: init registers a receiver for the getbookinfo broadcast, creates an
 * empty book list and sets the title. onDestroy unregisters that receiver, so the registration
 * lasts exactly as long as the activity. The receiver is created once per activity, guarded by a
 * null check, and this activity is passed to it as the OnMyReceive callback.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.bean.BookInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class MyCourseActivity extends Activity 
implements OnMyReceive, View.OnClickListener{
	
	private MessageReceiver mMessageReceiver;
	private ListView lv_book;
	private ArrayList<BookInfo> mBookList; 
	public void onCreate(Bundle savedInstanceState) {      
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.activity_mycourse); 
        init();    
	}
	
	@Override
	protected void onDestroy() {
		// Matches the registration made through init in onCreate; removing that call would leave
		// nothing registered to remove here.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    private void initReceiver()
    {
    	String[] actions =  {
    			"com.norvarex.action.message.getbookinfo"
    		};
		// The null check keeps a second call from creating and registering another receiver.
		if (mMessageReceiver == null) {
			mMessageReceiver = new MessageReceiver(this, -1, actions);
			mMessageReceiver.register(this);
		}
    }
     
    private void init()
    {
    	// The receiver is registered before the views are looked up, so it is in place for the
    	// whole life of the screen.
    	initReceiver();
    	mBookList = new ArrayList<BookInfo>();
    	TextView title = (TextView)findViewById(R.id.head_title);
    	title.setText(R.string.my_course);
    	initLstView();
    	
    }
    
    private void initLstView()
    {
    	
    	
    }
    
    
    @Override
    public void onClick(View v) 
    {
    	switch (v.getId())
    	{
    		
    		default:
    		break;
    	}
    }

	@Override
	public final void onReceive(Intent intent) {
		intent.getAction();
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
