package com.game.guess.api;

import org.json.JSONObject;

/**
 * A reply of the game API whose code was 0: {"code":0,"msg":"...","result":...}.
 */
public class ApiResponse {

    private final JSONObject json;

    /**
     * Package-private: only the converter in ApiClient builds one, after checking the code is 0.
     */
    ApiResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
