package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the old WeChat SDK's factory: the handle it makes registers any app id. */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
