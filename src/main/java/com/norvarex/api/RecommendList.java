/*
 * A plain result holder: retCode defaults to 0, errMsg to an empty string, and groups to an empty
 * list that addRecommendGroup appends to in order.
 */
package com.norvarex.api;

import com.norvarex.bean.VideoGroup;

import java.util.ArrayList;

/** ParserManager's result: the server's code and message and the recommended groups. */
public class RecommendList {
	public int retCode;
	public String errMsg = "";
	public ArrayList<VideoGroup> groups = new ArrayList<VideoGroup>();

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void addRecommendGroup(VideoGroup group) {
		groups.add(group);
	}
}
