/*
 * A read-only bean whose three strings start empty and have only getters, so they can change only
 * through reflection.
 */
package com.norvarex.bean;

/** 首页广告, from <AdvItem>: image name (<base>/res/<name>.jpg), its download URL, the page it opens. */
public class AdvItem {
	private String name = "";
	private String picUrl = "";
	private String jumpUrl = "";

	public String getName() {
		return name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}
}
