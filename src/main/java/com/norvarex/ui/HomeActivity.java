/*
 * Builds a home screen inside a pull-to-refresh scroll view: a banner gallery of images listed in
 * "homeadv.xml" with a row of dot indicators, and a grid of hot videos parsed from
 * "recommend.xml". onCreate runs init and then registers a message receiver. init must find the
 * scroll view before the banner and recommend blocks are added to it, and must fill imgList before
 * the dots and the gallery adapter are built. Broadcasts either reload the hot-video list in place
 * or refresh adapters whose lists hold a dialog whose progress changed. A static lookup walks the
 * shared recommendList to pick another unfinished dialog from the same group.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvarex.R;
import com.norvarex.adapter.HomeAdvAdapter;
import com.norvarex.adapter.HotVideoItemAdapter;
import com.norvarex.adapter.RecommendListAdapter;
import com.norvarex.api.FileUtils;
import com.norvarex.api.XmlParse;
import com.norvarex.bean.AdvItem;
import com.norvarex.bean.VideoGroup;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.view.MyGallery;
import com.norvarex.view.MyGridView;
import com.norvarex.view.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;

public class HomeActivity extends BaseEventActivity implements OnMyReceive, View.OnClickListener {
    /**
     * Holds one dot ImageView per banner image, and each dot's view id equals its index, so
     * findViewById(index) finds the dot for that image.
     */
    private LinearLayout ll_focus_indicator_container = null;  
    private PullToRefreshScrollView mElasticScrollView;
    private LinearLayout mFrameLayoutHeader;
    private LinearLayout mLayoutRecommend;
    private TextView mTitleView;
    /**
     * Index 0 is refreshed for dialogs in freeList, and index j+1 for dialogs in recommendList
     * group j (see updateProgress).
     */
    private ArrayList<RecommendListAdapter> mRecommendedListAdapters;
    private MyGallery gallery = null;
    private  HomeActivity mCurActivity;
    private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
    private MessageReceiver mMessageReceiver;
    private ArrayList<VideoItem> freeList = new ArrayList<VideoItem>();
    /**
     * Static so that getNextDialogIdOnTheRecommendList can read it without an activity instance.
     */
    private static ArrayList<VideoGroup> recommendList = new ArrayList<VideoGroup>();
    private Button mBtnRecord;
    private ArrayList<VideoItem> mHotPointList = new ArrayList<VideoItem>();
    private HotVideoItemAdapter mAdapter;
    /**
     * Index of the dot drawn as selected; starting at 0 means the first selection clears dot 0.
     */
    private int  preSelImgIndex = 0;
    /**
     * Parsed banner entries; entry i matches imgList index i because InitImgList adds one drawable
     * per entry, in order.
     */
    private ArrayList<AdvItem> mAdvList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mCurActivity = this;
        init();
        initReceiver();
    }
    @Override
    public void onResume() {
        ProgressMgr.getInstance().getProgress();
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart("Home");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }
    private void initGallery() {
        // Inflated with no parent and inserted as child 1 of the scroll view, so it sits above the
        // recommend block added at position 2.
        mFrameLayoutHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_bulletin, null);
        gallery = (MyGallery) mFrameLayoutHeader.findViewById(R.id.banner_gallery);
        mElasticScrollView.addChild(mFrameLayoutHeader, 1);    
    }
    private void initRecommendView()
    {
        mLayoutRecommend = new LinearLayout(this);
        mLayoutRecommend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLayoutRecommend.setOrientation(LinearLayout.VERTICAL);
        mElasticScrollView.addChild(mLayoutRecommend, 2);
}
    private void initScrollView()
    {
        mElasticScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollListView);
    }
    private void init()
    {
        mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setVisibility(View.GONE);
        mBtnRecord = (Button)findViewById(R.id.headRightBtn);
        mBtnRecord.setOnClickListener(this);
        mBtnRecord.setVisibility(View.VISIBLE);
        mBtnRecord.setBackgroundResource(R.drawable.record);
        ImageView logoView = (ImageView) findViewById(R.id.eclogo);
        logoView.setVisibility(View.VISIBLE);
        // The list is null on the first run, so the clear only matters if init runs again, and a
        // fresh list replaces it either way.
        if (mRecommendedListAdapters != null) {
            mRecommendedListAdapters.clear();
        }
        mRecommendedListAdapters = new ArrayList<RecommendListAdapter>();
        // Order matters: initGallery and initRecommendView call addChild on mElasticScrollView, so
        // it has to be looked up first.
        initScrollView();
        initGallery();
        initRecommendView();

        // Must run before the dots and the gallery adapter are built, since both take their size
        // and content from imgList.
        InitImgList();
        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);

         // 初始化指示器  
         InitFocusIndicatorContainer();
    
        // Looks the gallery up again through the activity's view tree, which now holds the header
        // attached in initGallery.
        gallery = (MyGallery) findViewById(R.id.banner_gallery);
        gallery.setAdapter(new HomeAdvAdapter(this,imgList));     
        
        gallery.setFocusable(true);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions past the end of mAdvList are ignored; otherwise the entry's jump URL
                // goes to WebShowActivity as the "url" extra.
                if(position < mAdvList.size())
                {
                  Intent intent = new Intent(mCurActivity,WebShowActivity.class);
                  intent.putExtra("url",mAdvList.get(position).getJumpUrl());
                  startActivity(intent);
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
              
            @Override  
            public void onItemSelected(AdapterView<?> arg0, View arg1,  
                    int selIndex, long arg3) {  
              // Maps the gallery position onto a dot index, e.g. with 3 images position 7 gives
              // dot 1.
              selIndex = selIndex % imgList.size();  
              // Works because InitFocusIndicatorContainer gave the dots ids 0 to n-1; the old dot
              // is reset before the new one is marked.
              ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);  
              preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));  
              ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(selIndex);  
              curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));  
              preSelImgIndex = selIndex;  
            }  
  
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) {  
            }  
        });  
        
        
        // mHotPointList is the same list object that the adapter and the grid's VideoItemListener
        // hold, which lets the refreshHot broadcast clear and refill it in place.
        XmlParse curParse = new XmlParse();
        InputStream in = FileUtils.getXMLInputStream("recommend.xml", this);
        ArrayList<VideoItem> curList = (ArrayList<VideoItem>)curParse.getXmlList(in,
                VideoItem.class,"VideoItem");
        mHotPointList.addAll(curList);
        mAdapter = new HotVideoItemAdapter(this, mHotPointList);
        View targetHeaderView = LayoutInflater.from(mCurActivity).
          inflate(R.layout.layout_title_gridview, null);
        LinearLayout layout = (LinearLayout) targetHeaderView.findViewById(R.id.group_title);
        TextView textview = (TextView) targetHeaderView.findViewById(R.id.titletextview);
        ImageView arrawview = (ImageView) targetHeaderView.findViewById(R.id.group_arraw);
        arrawview.setVisibility(View.GONE);
        // Opaque light grey, as an ARGB value.
        targetHeaderView.setBackgroundColor(0xFFEEEEEE);
        MyGridView videoView = (MyGridView) targetHeaderView.findViewById(R.id.list_hot);
        videoView.setAdapter(mAdapter);
        videoView.setOnItemClickListener(new VideoItemListener(this,mHotPointList));
        textview.setText("时尚热点");
        mLayoutRecommend.addView(targetHeaderView);
    }
    
    

     @Override  
     public void onClick(View v) {  
         // Only the record button in the header is handled; it opens OfflineActivity.
         int id = v.getId();
         if (id == R.id.headRightBtn) {
            Intent intent = new Intent(this, OfflineActivity.class);
            startActivity(intent);
        }
     }  
     
     /**
     * 初始化receiver
     */
    private void initReceiver() {
        // onReceive here acts only on refreshprogress and refreshHot.
        final String[] filterActions = new String[]{
                "com.norvarex.action.message.jumpbytype",
                "com.norvarex.action.message.refreshprogress",
                "com.norvarex.action.message.refreshHot"
        };
        // The null check keeps a second call from creating and registering another receiver.
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver(this, 200, filterActions);
            mMessageReceiver.register(this);
        }
    }

    @Override
    public final void onReceive(Intent intent) {
        String action = intent.getAction();
        // 进度发生变化
        if ("com.norvarex.action.message.refreshprogress".equals(action)) {
            // Both extras default to 0 when missing.
            int dialogid = intent.getIntExtra("dialogid", 0);
            int nType = intent.getIntExtra("type", 0);
            updateProgress(dialogid, nType);
        }
        else if ("com.norvarex.action.message.refreshHot".equals(action)) {
            // Refills the existing list rather than replacing it, because mAdapter and the grid's
            // click listener keep references to this list.
            mHotPointList.clear();
            XmlParse curParse = new XmlParse();
            InputStream in = FileUtils.getXMLInputStream("recommend.xml", this);
            ArrayList<VideoItem> curList = (ArrayList<VideoItem>)curParse.getXmlList(in,
                    VideoItem.class,"VideoItem");
            mHotPointList.addAll(curList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新进度
     */
    public void updateProgress(int dialogid, int type) {
    	// If the dialog is in freeList, adapter 0 is refreshed once and the loop stops.
    	for (int i=0; i<freeList.size(); i++) {
        	 if (dialogid == freeList.get(i).getId()) {
        		 mRecommendedListAdapters.get(0).notifyDataSetChanged();
        		 break;
        	 }
         }
    	// Group j pairs with adapter j+1, and the bound size-1 keeps j+1 in range, e.g. 3 adapters
    	// cover groups 0 and 1 only.
    	for (int j=0; j < recommendList.size() && j < mRecommendedListAdapters.size() - 1; j++) {
    		ArrayList<VideoItem> curList = recommendList.get(j).list;
    		for (int i=0; i<curList.size(); i++) {
    			if (dialogid == curList.get(i).getId()) {
    				// The break ends the search in this group after one refresh, but later groups
    				// are still checked.
    				mRecommendedListAdapters.get(j+1).notifyDataSetChanged();
    				break;
    			}
    		}
    	}
    }

    /**
     * Multiplies dp by the display density and adds 0.5, which rounds only once the caller casts
     * to int, e.g. 10 dp at density 2.0 returns 20.5.
     */
    public static float dip2px(Context context, float dpValue) {

        float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale + 0.5f);
    }

    /**
     * Divides by density and adds 0.5, e.g. 30 px at density 1.5 returns 20.5; the scale is also
     * logged.
     */
    public static float px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        Log.i("msg", "scale:" + scale);
        return (pxValue / scale + 0.5f);
    }
  /**
   * Each dot gets id i, a 24 by 24 pixel size (raw pixels, not dp), 5 px padding and the
   * unselected drawable.
   */
  private void InitFocusIndicatorContainer()  
  {  
      for (int i = 0; i < imgList.size(); i++)  
      {  
          ImageView dot = new ImageView(this);
          dot.setId(i);  
          dot.setScaleType(ImageView.ScaleType.FIT_XY);  
          dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));  
          dot.setPadding(5, 5, 5, 5);  
          dot.setImageResource(R.drawable.ic_focus);  
          ll_focus_indicator_container.addView(dot);
      }  
  }
  
  /**
   * Parses the AdvItem entries first, then loads one drawable per entry by its name, keeping both
   * lists in the same order.
   */
  private void InitImgList()
  {
      XmlParse curParse = new XmlParse();
      InputStream in = FileUtils.getXMLInputStream("homeadv.xml", this);
      mAdvList = (ArrayList<AdvItem>)curParse.getXmlList(in,AdvItem.class,
              "AdvItem");
      
      for(int i = 0; i < mAdvList.size();i++)
      imgList.add(FileUtils.getHomeAdvDrawable(mAdvList.get(i).getName(),this));

  }

  @Override  
  protected void onDestroy()  
  {  
    // Releases the gallery and the receiver registered in initReceiver.
    super.onDestroy();
      
    gallery.destroy();
    unregisterReceiver(mMessageReceiver);
  }

    /**
     * Two passes per group: the first finds whether currentDialogId is in it (j equal to the size
     * means it is not, so the group is skipped). The second returns the first other id in that
     * group whose progress state is not 2. If the group has none, later groups holding the id are
     * tried, and currentDialogId comes back if nothing qualifies. Example: ids [5,6,7] with states
     * 2, 2, 0 and current 5 gives 7.
     */
    public static int getNextDialogIdOnTheRecommendList(int currentDialogId) {
        for (int i = 0; i < recommendList.size(); i++) {
            VideoGroup videoGroup = recommendList.get(i);

            int j = 0;
            for (; j < videoGroup.getList().size(); j++) {
                VideoItem videoItem = videoGroup.getList().get(j);
                int dialogId = videoItem.getId();
                if (currentDialogId == dialogId)
                    break;
            }
            if (j >= videoGroup.getList().size())
                continue;
            for (j = 0; j < videoGroup.getList().size(); j++) {
                VideoItem videoItem = videoGroup.getList().get(j);
                int dialogId = videoItem.getId();
                if (ProgressMgr.getInstance().queryProgress(dialogId) != 2 &&
                        dialogId != currentDialogId)
                    return dialogId;
            }
        }
        return currentDialogId;
    }
}
