/*
 * Player parsed from JSON. id, name and pic are required, so a missing one throws JSONException;
 * sex is optional and defaults to 3. getSexIcon returns a drawable for sex 1 or 2 and 0 for
 * anything else. getAvatarUrl, which subclasses override, turns pic into a URL through toUrl100.
 */
package com.game.guess.message;

import com.game.guess.R;
import com.game.guess.chat.ImageUrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Player {

	private int id = -1;
	private String name = "";
	protected String pic = "";
	// 性别 1:男 2:女
	private int sex = 3;

	public Player(JSONObject jsonObj) throws JSONException {
		super();
		this.id = jsonObj.getInt("id");
		this.name = jsonObj.getString("name");
		this.pic = jsonObj.getString("pic");
		this.sex = jsonObj.optInt("sex", 3);
	}

	public static int getSexIcon(Player player) {
		switch (player.getSex()) {
		case 1:
			return R.drawable.ic_male;
		case 2:
			return R.drawable.ic_female;
		default:
			break;
		}
		return 0;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public String getAvatarUrl() {
		return ImageUrlUtils.toUrl100(pic);
	}
}
