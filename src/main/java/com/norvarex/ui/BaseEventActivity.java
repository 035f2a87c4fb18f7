package com.norvarex.ui;

import android.app.Activity;

/**
 * 标签页的基类（首页、热门课程、个人中心）
 */
public class BaseEventActivity extends Activity {
}
