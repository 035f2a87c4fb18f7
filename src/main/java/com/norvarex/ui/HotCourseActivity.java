/*
 * Shows three course-level pages and a test-intro page in a ViewPager tied to a tab strip, and
 * lets a broadcast switch pages. onCreate builds the pages through init and initViewPage, then
 * registers a message receiver. On the first onResume, guarded by mbFirst, each level page loads
 * its videos. Every resume also stores this class name under "last" in the "EC-CT-App"
 * preferences. A popup of level buttons keeps mLevel matched to the chosen button, and a static
 * lookup searches UserInfoMgr's hot-course lists for the next dialog.
 */
package com.norvarex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.norvarex.R;
import com.norvarex.bean.VideoItem;
import com.norvarex.broadCastReceiver.MessageReceiver;
import com.norvarex.broadCastReceiver.OnMyReceive;
import com.norvarex.view.PullToRefreshView;
import com.norvarex.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class HotCourseActivity extends BaseEventActivity implements View.OnClickListener, OnMyReceive {
    private PopupWindow popupWindow;
    private Button btn_easy, btn_medium, btn_hard, btn_all;
    public int mCategory = 0;
    /**
     * -1 stands for all levels: initPopuptWindow marks btn_all when it holds -1, and 0 to 2 mark
     * easy, medium and hard.
     */
    public int mLevel = -1;
    private HotCourseView mEasyView, mMediumView, mHardView;
    private Button btnCateGory; // 课程分类的Button
    private Button btnLevel; // 难度等级的Button
    private LinearLayout layout_tip, layout_level;
    private PagerSlidingTabStrip tabs;
    private ViewPager mViewPager;
    private PullToRefreshView mPullToRefreshView;
    private GridView mGridView;
    private Handler mHandler = new Handler();
    private HashMap<Integer, ArrayList<VideoItem>> mapVideo = new HashMap<Integer, ArrayList<VideoItem>>();
    private MessageReceiver mMessageReceiver;
    /**
     * True until the first onResume has loaded the three level pages.
     */
    private boolean mbFirst = true;
    private int mSelect = 0;
    private TextView mTitleView;
    private HotCoursePagerAdapter mAdapter;
     /**
      * Page order is easy, medium, hard, then test, so a page index from 0 to 3 selects that page.
      */
     final ArrayList<View> aViews = new ArrayList<View>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotcourse);
        init();
        initReceiver();
    }
    private void initReceiver() {
        final String[] filterActions = new String[]{
                "com.norvarex.action.message.jumpbytype",
                "com.norvarex.action.message.refreshprogress"
        };
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver(this, 200, filterActions);
            mMessageReceiver.register(this);
        }
    }
    public void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        ProgressMgr.getInstance().getProgress();
        // commit writes synchronously, so "last" is stored before the rest of onResume runs.
        getSharedPreferences("EC-CT-App", Context.MODE_PRIVATE)
                .edit().putString("last", getClass().getName())
                .commit();
        super.onResume();
        StatService.onResume(this);
        // 友盟的页面统计方法
        MobclickAgent.onPageStart("HotCourse");
        MobclickAgent.onResume(this);
        // Loads each page once. The views were created in onCreate, so they exist by the first
        // resume.
        if (mbFirst) {
            mbFirst = false;
            mEasyView.showViedeoByLevel(0, false);
            mMediumView.showViedeoByLevel(1, false);
            mHardView.showViedeoByLevel(2, false);	
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        // 友盟的页面统计方法
        MobclickAgent.onPause(this);
    }

    private void init() {
        mTitleView = (TextView) findViewById(R.id.head_title);
        mTitleView.setText(R.string.course_list);
        mTitleView.setVisibility(View.GONE);
        ImageView logoView = (ImageView) findViewById(R.id.eclogo);
        logoView.setVisibility(View.VISIBLE);
        initViewPage();
    }

    private void initViewPage() {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
     // All three views are initialised with the same arguments and differ only by the level (0, 1,
     // 2) passed to showViedeoByLevel in onResume.
     mEasyView = new HotCourseView(this);
     mEasyView.init(0,false);
    
     mMediumView = new HotCourseView(this);
     mMediumView.init(0,false);
    
     mHardView = new HotCourseView(this);
     mHardView.init(0, false);

        final View view = LayoutInflater.from(this).inflate(R.layout.test_page, null);
        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.layout_intro);
        // An alpha of 200 out of 255 leaves the intro background partly transparent.
        linearlayout.getBackground().setAlpha(200);
        Button btnTest = (Button) view.findViewById(R.id.btn_test);
        btnTest.setOnClickListener(this);
        aViews.add(mEasyView.mCurView);
        aViews.add(mMediumView.mCurView);
        aViews.add(mHardView.mCurView);
        aViews.add(view);
        mAdapter = new HotCoursePagerAdapter(aViews, this);
        mViewPager.setAdapter(mAdapter);
        tabs.setViewPager(mViewPager);
        tabs.setOnPageChangeListener(new GuidePageChangeListener()); 
        // Opens on the easy page.
        mViewPager.setCurrentItem(0);
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
       }
    }
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.btn_test) {
            Intent intent = new Intent(this, TestActivity.class);
            startActivity(intent);
        } 
    }
    @Override
    public final void onReceive(Intent intent) {
        String action = intent.getAction();
        if ("com.norvarex.action.message.jumpbytype".equals(action)) {
            int nType = intent.getIntExtra("type", 0);
            // type defaults to 0, the easy page; ViewPager clamps a value outside 0 to 3 to the
            // nearest page and scrolls there smoothly.
            mViewPager.setCurrentItem(nType, true);
        }
        // 进度发生变化
        else if ("com.norvarex.action.message.refreshprogress".equals(action)) {
            int dialogid = intent.getIntExtra("dialogid", 0);
            int nType = intent.getIntExtra("type", 0);
            updateProgress(dialogid, nType);
        }
    }

    public void updateProgress(int dialogid, int type) {
    }

    /**
     * As HomeActivity's, over the lists this tab shows (levels 0 to 2, each by category): the first
     * list holding the id gives its first other dialog whose progress state is not 2. If that list
     * has none, later lists holding the id are tried, and the id itself comes back when nothing
     * qualifies.
     */
    public static int getNextDialogIdOnTheRecommendList(int currentDialogId) {
        for (int level = 0; level < 3; level++) {
            for (int category = 0; category < 4; category++) {
                // category changes fastest, so all four categories of level 0 are searched before
                // level 1.
                ArrayList<VideoItem> list = UserInfoMgr.getInstance().getHotCourseByType(category, level);
                int j = 0;
                for (; j < list.size(); j++) {
                    if (list.get(j).getId() == currentDialogId)
                        break;
                }
                // j only reaches the size when the id is not in this list.
                if (j >= list.size())
                    continue;
                // Scans from the start of the list, so a dialog placed before the current one can
                // be returned, e.g. ids [4,9,12] with current 9 and 4 not in state 2 gives 4.
                for (VideoItem videoItem : list) {
                    int dialogId = videoItem.getId();
                    if (ProgressMgr.getInstance().queryProgress(dialogId) != 2 &&
                            dialogId != currentDialogId)
                        return dialogId;
                }
            }
        }
        return currentDialogId;
    }

    protected void initPopuptWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupWindow_view = layoutInflater.inflate(R.layout.level_popmenu, null, false);
        // Built with size 0, then set to WRAP_CONTENT; the last constructor argument makes the
        // popup focusable.
        popupWindow = new PopupWindow(popupWindow_view, 0, 0, true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // Any touch on the popup's content dismisses it and drops the reference; returning false
        // leaves the touch unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        btn_easy = (Button) popupWindow_view.findViewById(R.id.btn_easy);
        btn_medium = (Button) popupWindow_view.findViewById(R.id.btn_medium);
        btn_hard = (Button) popupWindow_view.findViewById(R.id.btn_hard);
        btn_all = (Button) popupWindow_view.findViewById(R.id.btn_all);

        // Marks the button matching the current mLevel; a value outside -1 to 2 leaves none
        // marked.
        if (mLevel == -1) {
            btn_all.setSelected(true);
        } else if (mLevel == 0) {
            btn_easy.setSelected(true);
        } else if (mLevel == 1) {
            btn_medium.setSelected(true);
        } else if (mLevel == 2) {
            btn_hard.setSelected(true);
        }

        // Each level button marks only itself, sets mLevel, dismisses the popup and nulls the
        // field so the next getPopupWindow call builds a new one.
        btn_easy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_easy.setSelected(true);
                btn_medium.setSelected(false);
                btn_hard.setSelected(false);
                btn_all.setSelected(false);
                mLevel = 0;
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        btn_medium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_easy.setSelected(false);
                btn_medium.setSelected(true);
                btn_hard.setSelected(false);
                btn_all.setSelected(false);
                mLevel = 1;
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        btn_hard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_easy.setSelected(false);
                btn_medium.setSelected(false);
                btn_hard.setSelected(true);
                btn_all.setSelected(false);
                mLevel = 2;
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
                mLevel = -1;
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    /**
     * Toggles the popup: a showing popup is dismissed and dropped; otherwise a new one is built
     * through initPopuptWindow.
     */
    private void getPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        } else {
            initPopuptWindow();
        }
    }
}
