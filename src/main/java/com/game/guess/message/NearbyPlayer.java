/*
 * Player variant for nearby results. Its constructor also requires a dist string, kept as-is, and
 * getAvatarUrl converts the same pic with toUrl200 instead of toUrl100.
 */
package com.game.guess.message;

import com.game.guess.chat.ImageUrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近人
 */
public class NearbyPlayer extends Player {

	// 距离
	private String distance = "";

	public NearbyPlayer(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		this.distance = jsonObj.getString("dist");
	}

	public String getDistance() {
		return distance;
	}

	@Override
	public String getAvatarUrl() {
		return ImageUrlUtils.toUrl200(pic);
	}
	
	@Override
	public String toString() {
		return "NearbyPlayer[" + getId() + ", " + getName() + "]";
	}
}
