package cn.sharesdk.tencent.weibo;

/** Stand-in for ShareSDK's TencentWeibo platform: the app only names it (OnekeyShare shares to it by name). */
public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
