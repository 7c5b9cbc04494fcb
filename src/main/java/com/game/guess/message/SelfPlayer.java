/*
 * The local user's Player, from which ChatMsg takes its id and name.
 */
package com.game.guess.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfPlayer extends Player {

	public SelfPlayer(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}
}
