/*
 * Holds one banner parsed from JSON. A missing name or picUrl throws JSONException, sort defaults
 * to 0 and targetUrl to an empty string.
 */
package com.game.guess.message;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {

	private final String name;
	// 图片地址
	private final String picUrl;
	private final int sort;
	// 点击要跳转的URL
	private final String targetUrl;

	public Banner(JSONObject jsonObj) throws JSONException {
		this.name = jsonObj.getString("name");
		this.picUrl = jsonObj.getString("picUrl");
		this.sort = jsonObj.optInt("sort", 0);
		this.targetUrl = jsonObj.optString("targetUrl", "");
	}

	public String getPicUrl() {
		return picUrl;
	}
}
