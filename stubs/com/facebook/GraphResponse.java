package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph reply (see FacebookSdk).
 */
public class GraphResponse {

    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + object + "}";
    }
}
