/*
 * Parses a recommendation JSON string into a RecommendList. A non-zero "ret" stores the code and
 * any "msg", then returns at once. Otherwise each "tablist" entry is turned into a VideoGroup, and
 * only groups with at least one item are kept.
 */
package com.norvarex.api;

import com.norvarex.bean.VideoGroup;
import com.norvarex.bean.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserManager {
	private static VideoGroup parserRecommendVideoGroup(JSONObject jsonObject) throws JSONException{
		VideoGroup videoList = new VideoGroup();

		// 获取栏目id值
		if (jsonObject.has("tabid"))
			jsonObject.getInt("tabid");

		// 获取栏目内容
		if (jsonObject.has("cover_info")) {
			JSONArray imagesArray = jsonObject.getJSONArray("cover_info");
			int imagesLength = imagesArray.length();
			if (imagesLength > 0) {
				// Adds one new VideoItem for each element of cover_info, so the group's count
				// equals the array length.
				for (int j = 0; j < imagesLength; j++) {
					VideoItem item = new VideoItem();
					videoList.addVideoItem(item);
				}
			}
		}

		return videoList;
	}

	public static  RecommendList parserRecommendVideos(String szJson) throws JSONException {
		
		RecommendList recommendList=new  RecommendList();
		
		// Malformed JSON throws JSONException to the caller. When "ret" is absent, parsing goes on
		// as if the request succeeded.
		JSONObject jsonObject = new JSONObject(szJson);
		// 判断是否成功
		if (jsonObject.has("ret")) {
			int retCode = jsonObject.getInt("ret");
			recommendList.setRetCode(retCode);
			if (retCode != 0) {
				if (jsonObject.has("msg")) {
					recommendList.setErrMsg(jsonObject.getString("msg"));
				}
				return recommendList;
			}

		}

		// 获取tablist
		if (jsonObject.has("tablist")) {
			JSONArray groupArray = jsonObject.getJSONArray("tablist");
			int groupLength = groupArray.length();
			if (groupLength > 0) {
				for (int i = 0; i < groupLength; i++) {
					JSONObject groupContent = groupArray.getJSONObject(i);
					VideoGroup videoList = parserRecommendVideoGroup(groupContent);
					// Entries that have no cover_info, or an empty one, give a group of zero items
					// and are dropped.
					if (videoList.getCount() > 0) {
						recommendList.addRecommendGroup(videoList);
					}
				}
			}
		}

		return recommendList;
	}

}
