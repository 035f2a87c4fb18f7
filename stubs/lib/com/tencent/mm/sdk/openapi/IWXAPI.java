package com.tencent.mm.sdk.openapi;

/** Stand-in for the old WeChat SDK's API handle (a share service; no network). */
public interface IWXAPI {
	boolean registerApp(String appId);
}
