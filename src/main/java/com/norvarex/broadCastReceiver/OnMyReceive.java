package com.norvarex.broadCastReceiver;

import android.content.Intent;

/**
 * @Description: 广播接收器中的实现接口
 */
public interface OnMyReceive {
	/**
	 * 广播自注册有效
	 * @param intent 接收内部意图，进行处理，进入该onReceive方法后，则进入下一次广播注册过程
	 */
	public void onReceive(Intent intent);
}
