/*
 * A broadcast receiver that registers itself through a stored Context and passes each received
 * Intent to a replaceable OnMyReceive callback, which is a no-op until register(OnMyReceive)
 * supplies another. After the callback runs, onReceive calls the overridable register(Intent)
 * hook. Registering by filter or by action names needs a constructor that takes a Context.
 */
package com.norvarex.broadCastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * @Description: 广播接收器基类
 */
public class BaseReceiver extends BroadcastReceiver {
	private Context ctx = null;
	/** 当前接收的接口 */
	private OnMyReceive CurReceive;
	
	/** 接收器构造函数 */
	public BaseReceiver() {
		// 给默认的接收器，空方法。
		this.CurReceive = new clsOnMyReceive();
	}
	/** 接收器构造函数,需要上下文 */
	public BaseReceiver(Context ctx) {
		this.ctx = ctx;
		// 给默认的接收器，空方法。
		this.CurReceive = new clsOnMyReceive();
	}
	/** 接收器构造函数，接收器的接收器名称，主要为注册使用。 */
	public BaseReceiver(Context ctx, String actName) {
		this.ctx = ctx;
		// 给默认的接收器，空方法。
		this.CurReceive = new clsOnMyReceive();
		// Registers at once, so this receiver starts getting broadcasts for actName before the
		// caller can attach a callback.
		this.register(new String[] { actName });
	}

	/** 可重载，在每次onReceive时调用 */
	public void register(Intent intentFilter) {
	}
	
	/** 使用filter注册广播接收器 */
	public final void register(IntentFilter intentFilter) {
		ctx.registerReceiver(this, intentFilter);
	}
	
	/** 注册接收接口 */
	public final void register(OnMyReceive onMyReceive) {
		this.CurReceive = onMyReceive;
	}
	
	/** 使用接收器的名称，注册广播接收器 */
	public final void register(String[] actNames) {
		final IntentFilter intentFilter = new IntentFilter();
		for (String actName : actNames) {
			intentFilter.addAction(actName);
		}
		register(intentFilter);
	}
	
	/** 当接收到后，处理该过程 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		CurReceive.onReceive(intent);
		// The hook runs after the callback, so a subclass override sees the Intent only once the
		// callback has handled it.
		register(intent);
	}
}
