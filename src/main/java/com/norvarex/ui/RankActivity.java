/*
 * Shows a leaderboard screen. On creation it fills a header with the signed-in user's name, face
 * and scores, asks the API for that user's integral, current rank and the ranking list, and shows
 * a loading dialog. Results come back as broadcasts that MessageReceiver hands to onReceive.
 * onReceive parses ranking XML into mRankInfoList for the adapter and fills the score and rank
 * views. Tapping a row builds a detail popup for that entry, and the header button opens a share
 * dialog that grants 10 integral points after a completed share; the receiver registered in init
 * is unregistered in onDestroy.
 */
package com.norvarex.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norvarex.R;
import com.norvarex.adapter.RankItemAdapter;
import com.norvarex.api.FileUtils;
import com.norvarex.api.StringUtils;
import com.norvarex.bean.PullInfoParse;
import com.norvarex.bean.RankInfo;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.view.PullToRefreshView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class RankActivity extends Activity implements
		View.OnClickListener, OnMyReceive, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView mTitleView, mViewUserName, mViewMyScore, mViewMySpeakScore, 
	mViewMyShareScore, mViewMyShareTime, mViewMyRank;
	private ImageView mImageViewFace;
	private PullToRefreshView mPullToRefreshView;
	private ListView mViewRank;
	private MessageReceiver mMessageReceiver;
	private ArrayList<RankInfo> mRankInfoList = new ArrayList<RankInfo>();
	private RankItemAdapter mAdapter;
	/**
	 * Pending flags for pull-down and pull-up refreshes; onReceive checks them to end the matching
	 * PullToRefreshView animation and, for the header case, to clear the list before new rows are
	 * appended.
	 */
	private boolean mbRefreshing = false, mbLoading = false;
	/**
	 * Bound to the main thread; in this class it only posts the 10-second dialog timeout.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog proDialog;
	private Button mbtnShare;
	/**
	 * mCurRank is the zero-based list position tapped last, read when the popup is built;
	 * mScreenWidth sets the popup width.
	 */
	private int mCurRank, mScreenWidth;
	private PopupWindow popupWindow;
	private LinearLayout layMenu;
	/**
	 * The entry at mCurRank whose fields fill the popup.
	 */
	private RankInfo mCurRankInfo;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		 
		setContentView(R.layout.activity_rank);
		
		init();   
	}   
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in initReceiver, which onCreate reaches through init, so the
		// receiver exists by this point.
		this.unregisterReceiver(mMessageReceiver);
		
		super.onDestroy();
	}
	
	private void init()
	{
		mTitleView = (TextView)findViewById(R.id.head_title);
		mTitleView.setText("排行榜");
		
		mbtnShare = (Button)findViewById(R.id.headRightBtn);
		mbtnShare.setOnClickListener(this);
		mbtnShare.setVisibility(View.VISIBLE);
		mbtnShare.setBackgroundResource(R.drawable.rank_share);
		
		mViewRank = (ListView)findViewById(R.id.list_history);
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.history_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		mViewMyRank = (TextView)findViewById(R.id.user_rank);
		mViewUserName = (TextView)findViewById(R.id.username);
		mImageViewFace = (ImageView)findViewById(R.id.img_face);
		mViewMyScore = (TextView)findViewById(R.id.user_score);
		mViewMySpeakScore = (TextView)findViewById(R.id.study_score);
		mViewMyShareScore = (TextView)findViewById(R.id.share_score);
		mViewMyShareTime = (TextView)findViewById(R.id.share_time);
		
		mAdapter = new RankItemAdapter(this, mRankInfoList);
		mViewRank.setAdapter(mAdapter);
		
		initReceiver();	
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// Screen width in pixels, kept so the popup can be made 200 pixels narrower than the
		// screen.
		mScreenWidth = wm.getDefaultDisplay().getWidth(); 	
		
		mViewUserName.setText(UserInfoMgr.getInstance().getUserName());
		Drawable curDrawable = FileUtils.getUserFaceDrawable(UserInfoMgr.getInstance().getUserInfo().UserId);
		if (null != curDrawable)
			mImageViewFace.setImageDrawable(curDrawable);
		
		String strFromSys = UserInfoMgr.getInstance().getFromSys();
		// Any source system other than "eme" is sent to the API as "enguo"; the share callback
		// repeats this mapping.
		if (!strFromSys.equals("eme"))
			strFromSys = "enguo";
		
		// These three requests answer asynchronously through the broadcast actions handled in
		// onReceive: integral details, current rank, and the ranking list (requested with "20").
		NorvaRexAPI.getInstance().getIntegralOfUser(UserInfoMgr.getInstance().getUserId(), strFromSys);
		NorvaRexAPI.getInstance().getUserRankingByUserId(UserInfoMgr.getInstance().getUserId());
		NorvaRexAPI.getInstance().getRankingOfUser("20");
		
		mViewRank.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on positions outside the loaded entries are ignored.
				if (position < mRankInfoList.size())
				{
					mCurRank = position;
					mCurRankInfo = mRankInfoList.get(position);
					// If a popup is already showing, getPopupWindow dismisses and nulls it instead
					// of building one, so the null check below skips showing and the tap only
					// closes it.
					getPopupWindow();
					if(null != popupWindow){
					
						// Shifts the popup 150 pixels right and 250 pixels up from its default
						// place below the tapped row.
						popupWindow.showAsDropDown(view, 150, -250);
					}
				}
			}	
		});
		
		if (null != proDialog)
		{
			proDialog.dismiss();
		}
		// Indeterminate and cancelable; it is dismissed by the ranking-list broadcast or by the
		// 10-second timeout below, whichever comes first.
		proDialog = ProgressDialog.show(this, "", "loading...", true, true);
        
		this.mHandler.postDelayed(new Runnable() {

            public void run() {
            	if (null != proDialog)
            	{
            		proDialog.dismiss();
            	}
            }
        }, 10000);
	}
	
    private void initReceiver()
    {
		String actions[] = { "com.norvarex.action.message.refreshRank",
				"com.norvarex.action.message.getRankDetail",
				"com.norvarex.action.message.getCurRank"
				};
        // The null guard keeps a repeated call from registering a second receiver.
        if (mMessageReceiver == null) 
        {
            mMessageReceiver = new MessageReceiver(RankActivity.this, 200, actions);
            mMessageReceiver.register(RankActivity.this);
        }
    }
    
    /**
     * Appends rather than replaces: onReceive clears the list first only when a header refresh was
     * pending, otherwise new rows join the existing ones.
     */
    public void refreshRank(String strXml)
    {
    	PullInfoParse curParse = new PullInfoParse();
		InputStream in = StringUtils.getStringStream(strXml);
		ArrayList<RankInfo> curList = curParse.parseRank(in);
    	mRankInfoList.addAll(curList);
		mAdapter.notifyDataSetChanged();	
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// The header's right button is the share button set up in init.
			case R.id.headRightBtn:
			{
				showShare();
				break;
			}
		}
	}
	
	@Override
	public final void onReceive(Intent intent) 
	{
		String action = intent.getAction();
		if ("com.norvarex.action.message.refreshRank".equals(action))
		{
			String strXml = intent.getStringExtra("result");
			// Clearing happens before refreshRank appends, so a pull-down refresh replaces the
			// rows instead of duplicating them.
			if (mbRefreshing)
			{
				mbRefreshing = false;
				
				mPullToRefreshView.onHeaderRefreshComplete();
				
			    mRankInfoList.clear();
			}
			
			
			if (mbLoading)
			{
				mPullToRefreshView.onFooterRefreshComplete();
				mbLoading = false;
			}
			refreshRank(strXml);
			
			if (null != proDialog)
			{
				proDialog.dismiss();
			}	
		}
		else if ("com.norvarex.action.message.getRankDetail".equals(action))
		{
			String strIntegral = intent.getStringExtra("integral");
			String strSpeakScore = intent.getStringExtra("speakScore");
			
			// The total is integral plus speaking score, e.g. "30" and "45" show 75; a non-numeric
			// extra makes parseInt throw NumberFormatException.
			int nTotleScore = Integer.parseInt(strIntegral) + Integer.parseInt(strSpeakScore);
			mViewMyScore.setText(Integer.toString(nTotleScore));
			
			mViewMySpeakScore.setText(strSpeakScore);
			mViewMyShareScore.setText(strIntegral);
			
			int nShareScore = Integer.parseInt(strIntegral);
			// Integer division by 10 turns points into a share count, matching the 10 points
			// granted per share: 35 gives 3.
			int nShareTime = nShareScore / 10;
			mViewMyShareTime.setText(Integer.toString(nShareTime));
		}
		else if ("com.norvarex.action.message.getCurRank".equals(action))
		{
			String strRank = intent.getStringExtra("currank");
			// A rank of "-1" is displayed as 0.
			if (strRank.equals("-1"))
				strRank = "0";
			mViewMyRank.setText(strRank);
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		 // Only ends the footer animation after 5 seconds; no further data is requested from here.
		 mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	mPullToRefreshView.onFooterRefreshComplete();
	            }
	        }, 5000);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		 // The posted task is empty, so the header animation ends only through
		 // onHeaderRefreshComplete in onReceive.
		 mPullToRefreshView.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            }
	        }, 1000);
		 
	}
	
	public void showShare() 
	{

		OnekeyShare oks = new OnekeyShare();
		
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		 // title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("随身课堂");
		 // titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.app-site.example/ec/ecapp/sharerank.html");
		 // text是分享文本，所有平台都需要这个字段
		String strShare = "小伙伴们，这是我在随身课堂的学习排名，一起来挑战吧！ android版本下载链接：";
		// The Android download link is always appended; the iOS link and its label follow only
		// when that URL is non-empty.
		strShare += UpdateListMgr.getInstance().getAppDownloadUrl();
		
		String strIosUrl = UpdateListMgr.getInstance().getIosAppDownloadUrl();
		if (0 != strIosUrl.length())
		{
			strShare += " ios版本下载链接：";
			strShare += strIosUrl;
		}
		
		oks.setText(strShare);

		oks.setComment(getString(R.string.share));

		 // url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.app-site.example/ec/ecapp/sharerank.html");
		 // site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// Shares a snapshot of the activity's root content view.
		oks.setViewToShare(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

		// 分享成功后给已登录用户加10积分

		oks.setSilent(false);
		oks.setCallback(new PlatformActionListener() {

			public void onError(Platform platform, int action, Throwable t) {
				
			}

			// Only a logged-in user gets the 10 integral points, sent with the same source-system
			// mapping as in init.
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// 分享完成后的操作
				if (UserInfoMgr.getInstance().isLogin())
				{
					String strFromSys = UserInfoMgr.getInstance().getFromSys();
					if (!strFromSys.equals("eme"))
						strFromSys = "enguo";
					
					NorvaRexAPI.getInstance().addIntegralForUser(UserInfoMgr.getInstance().getUserId(),
							strFromSys, 10);
				}

			}

			public void onCancel(Platform platform, int action) {
			}
		});
		 // 设置编辑弹出窗口样式:窗口或者对话框
		oks.setDialogMode();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// 按平台定制分享内容
		oks.setShareContentCustomizeCallback(new MyShareContentCustomize());
		oks.show(this);
	}
	
	/**
	 * Builds a fresh popup from rank_detail for mCurRankInfo on every call; width is screen width
	 * minus 200 (720 gives 520) and height wraps content. A touch on it, or back on its menu
	 * layout, dismisses and nulls popupWindow so the next tap builds a new one.
	 */
	protected void initPopuptWindow() {

		// 获取自定义布局文件rank_detail的视图
		View popupWindow_view = getLayoutInflater().inflate(R.layout.rank_detail,
				null, false);

		// 创建PopupWindow实例,宽度为屏幕宽度减200,高度自适应内容
		popupWindow = new PopupWindow(popupWindow_view, mScreenWidth - 200, 0, true);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画效果

		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}

		});
		// 返回键关闭弹窗
		layMenu = (LinearLayout) popupWindow_view.findViewById(R.id.layout_myrank);
		layMenu.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) { 
					popupWindow.dismiss();
					popupWindow = null;
				}
				
				return false;
			}
		});
		
		TextView viewMyRank = (TextView)popupWindow_view.findViewById(R.id.user_rank);
		TextView viewUserName = (TextView)popupWindow_view.findViewById(R.id.username);
		TextView viewMySpeakScore = (TextView)popupWindow_view.findViewById(R.id.study_score);
		TextView viewMyScore = (TextView)popupWindow_view.findViewById(R.id.user_score);
		TextView viewMyShareScore = (TextView)popupWindow_view.findViewById(R.id.share_score);
		TextView viewMyShareTime = (TextView)popupWindow_view.findViewById(R.id.share_time);
				
		
		// Positions 0 to 2 show a medal background with no text; later positions show the
		// one-based rank, so position 5 shows 6.
		if (mCurRank == 0)
		{
			viewMyRank.setText("");
			viewMyRank.setBackgroundResource(R.drawable.phb_1);
		}
		else if (mCurRank == 1)
		{
			viewMyRank.setText("");
			viewMyRank.setBackgroundResource(R.drawable.phb_2);
		}
		else if (mCurRank == 2)
		{
			viewMyRank.setText("");
			viewMyRank.setBackgroundResource(R.drawable.phb_3);
		}
		else
		{
			viewMyRank.setText(Integer.toString(mCurRank+1));
			viewMyRank.setBackgroundResource(R.drawable.phb_4);
		}
		
		// Each run of five spaces in the name is collapsed to one space.
		String strName = mCurRankInfo.UserName.replace("     ", " ");
		viewUserName.setText(strName);
		
		// Same scoring as the header: total is integral plus speaking score, and share count is
		// integral divided by 10.
		int nTotleScore = Integer.parseInt(mCurRankInfo.Integral) + Integer.parseInt(mCurRankInfo.SpeakScore);
		viewMyScore.setText(Integer.toString(nTotleScore));
		
		viewMySpeakScore.setText(mCurRankInfo.SpeakScore);
		
		int nShareScore = Integer.parseInt(mCurRankInfo.Integral);
		viewMyShareScore.setText(mCurRankInfo.Integral);
		
		int nTime = nShareScore / 10;
		viewMyShareTime.setText(Integer.toString(nTime));
	}

	private void getPopupWindow() {

		// Toggles the popup: closes and nulls one that is showing, otherwise builds a new one for
		// the current row.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports the start to the monitoring agent; onStop reports the matching stop.
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		NBSApplicationStateMonitor.getInstance().activityStopped();
	}
}
