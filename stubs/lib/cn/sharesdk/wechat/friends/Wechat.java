package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's Wechat platform: the app only names it (OnekeyShare shares to it by name). */
public class Wechat {
	public static final String NAME = "Wechat";
}
