/*
 * A public-field record; UserId defaults to 0 and every string to empty until parsing sets the
 * matching field.
 */
package com.norvarex.bean;

/** 用户信息, filled from the server's <UserInfo> (element names = field names). */
public class UserInfo {
	public int UserId;
	public String UserName = "";
	public String Email = "";
	public String Passwd = "";
	public String Mobile = "";
	public String LearnObjective = "";
	public String FromSys = "";
	public String ThirdUserId = "";
}
