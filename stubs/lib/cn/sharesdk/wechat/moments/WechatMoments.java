package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WechatMoments platform: the app only names it (OnekeyShare shares to it by name). */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
