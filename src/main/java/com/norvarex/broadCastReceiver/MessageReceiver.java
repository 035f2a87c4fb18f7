/*
 * Action names for app-internal broadcasts, plus a receiver whose constructors build an
 * IntentFilter for one or several of these actions and register it right away through the Context.
 * Senders and receivers must use the same string for a match. Incoming Intents go to the callback
 * set with register(OnMyReceive); until then they are ignored.
 */
package com.norvarex.broadCastReceiver;

import android.content.Context;
import android.content.IntentFilter;

public class MessageReceiver extends BaseReceiver {

	/**
	 * Each constant is a plain action string. A receiver only matches a broadcast whose action
	 * equals one of the strings in its filter.
	 */
	public static final String getcontract="com.norvarex.action.message.getcontract";

	public static final String jumpbytype = "com.norvarex.action.message.jumpbytype";

	public static final String gotopreview = "com.norvarex.action.message.gotopreview";

	// 继续播放
	public static final String autojump = "com.norvarex.action.message.jump";

	// 退出继续播放
	public static final String autojumphome = "com.norvarex.action.message.autojumphome";

	//离线不继续播放
	public static final String autojumpoffline = "com.norvarex.action.message.autojumpoffline";

	//获取推荐课程
	public static final String getcourse = "com.norvarex.action.message.getcourse";

	//获取课程信息
	public static final String getbookinfo = "com.norvarex.action.message.getbookinfo";

	//获取水平评测
	public static final String getpreview = "com.norvarex.action.message.getpreview";

	//获取分成信息
	public static final String getshare = "com.norvarex.action.message.getshare";

	// 登录
	public static final String loginSuccees = "com.norvarex.action.message.loginsuccees";
	/**
	 * Login results come as separate success and failure actions, so a receiver listing both
	 * catches either outcome.
	 */
	public static final String loginFailed = "com.norvarex.action.message.loginfailed";

	//第三方登录
	public static final String unionloginSuccees = "com.norvarex.action.message.unionloginsuccees";
	public static final String unionloginFailed = "com.norvarex.action.message.unionloginfailed";

	// 刷新历史纪录
	public static final String refreshHistory = "com.norvarex.action.message.refreshhistory";
	
	// 刷新TOP排行信息
	public static final String refreshRank = "com.norvarex.action.message.refreshRank";
	public static final String refreshHot = "com.norvarex.action.message.refreshHot";
	
	// 刷新进度信息
	public static final String refreshProgress = "com.norvarex.action.message.refreshprogress";

	// 获口算测评详细信息
	public static final String getRankDetail = "com.norvarex.action.message.getRankDetail";
	public static final String getCurRank = "com.norvarex.action.message.getCurRank";
	
	// 获取手机验证码事件
	public static final String getMobileCode = "com.norvarex.action.message.getMobileCode";
	public static final String getMobileCodeError = "com.norvarex.action.message.getMobileCodeError";
	
	// 手机登陆成功事件
	public static final String mobileloginSucceed = "com.norvarex.action.message.mobileloginSucceed";
	
	/**
	 * These result actions have no matching failure action, so an outcome has to travel inside the
	 * Intent itself.
	 */
	public static final String bindoldResult = "com.norvarex.action.message.bindoldResult";
	public static final String unionloginResult = "com.norvarex.action.message.unionloginResult";
	public static final String moduserinfoResult = "com.norvarex.action.message.moduserinfoResult";
	public static final String registResult = "com.norvarex.action.message.registResult";
	// 刷新用户等级 
	public static final String getSpeakScore = "com.norvarex.action.message.getSpeakScore";
	
	// 检测软件更新
	public static final String checkUpdate = "com.norvarex.action.message.checkUpdate";
	//登录环信
	public static final String emeloginSuccees = "com.norvarex.action.message.emeloginSuccees";
	public static final String emeloginFailed = "com.norvarex.action.message.emeloginFailed";

	OnMyReceive receive;

	// 接收一个消息
	public MessageReceiver(Context context, int priority, String action) {
		super(context);
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		// 设置自定义广播的有序广播的优先级别，最大值为1000，最小值为-1000
		if (priority != -1)
			filter.setPriority(priority);
		// 注册有序广播
		register(filter);
	}

	// 接收多个消息
	public MessageReceiver(Context context, int priority, String[] actions) {
		super(context);
		// 注册广播接收者
		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < actions.length; i++) {
			filter.addAction(actions[i]);
		}
		// 设置自定义广播的有序广播的优先级别，最大值为1000，最小值为-1000
		if (priority != -1)
			filter.setPriority(priority);
		// 注册有序广播
		register(filter);
	}

}
