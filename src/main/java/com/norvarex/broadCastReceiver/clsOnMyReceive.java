package com.norvarex.broadCastReceiver;

import android.content.Intent;

/**
 * 广播接收器的默认接受方法，无任何处理。
 */
final class clsOnMyReceive implements OnMyReceive {
	/** 什么都不做 */
	@Override
	public final void onReceive(Intent intent) {}
}
