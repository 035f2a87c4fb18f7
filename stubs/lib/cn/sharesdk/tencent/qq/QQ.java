package cn.sharesdk.tencent.qq;

/** Stand-in for ShareSDK's QQ platform: the app only names it (OnekeyShare shares to it by name). */
public class QQ {
	public static final String NAME = "QQ";
}
