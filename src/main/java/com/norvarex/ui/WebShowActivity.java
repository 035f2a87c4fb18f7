/*
 * Shows a web page in a WebView. The URL comes from the "url" intent extra, JavaScript is enabled,
 * and the page is loaded once during onCreate. The header hides its title text and shows the logo
 * image instead. onStart and onStop report visibility to the NBS application-state monitor.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class WebShowActivity extends Activity implements View.OnClickListener {
	private TextView mTitleView;
	private WebView mWebViewShow;
	private String mStrUrl;
	
	public WebShowActivity() {
		super();
		// Starts as "" but init replaces it with the intent extra, which is null when the caller
		// sent no URL.
		mStrUrl = "";
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webshow);
		// The keyboard stays hidden at first, and the window resizes when it opens so inputs on
		// the page stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		init();
	}
	
	private void init() {
		mTitleView = (TextView) findViewById(R.id.head_title);
		mTitleView.setText("美联英语胶囊");
		mTitleView.setVisibility(View.GONE);
		ImageView dogview = (ImageView)findViewById(R.id.eclogo);
		dogview.setVisibility(View.VISIBLE);
		
		mWebViewShow = (WebView)findViewById(R.id.webview_show);
		
		mStrUrl = getIntent().getStringExtra("url");
		WebSettings ws = mWebViewShow.getSettings();  
        ws.setJavaScriptEnabled(true);
        // Without a url extra nothing is loaded and the WebView stays blank.
        if( mStrUrl != null ) mWebViewShow.loadUrl(mStrUrl);
	}


	public void onClick(View v) {
		v.getId();
	}
	
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
