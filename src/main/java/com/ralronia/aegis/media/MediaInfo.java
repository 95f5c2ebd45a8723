package com.ralronia.aegis.media;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video a player has loaded: its type, id, title and description; toString is its JSON.
 */
public class MediaInfo {

    public final int type;
    public final String mediaId;
    public final String title;
    public final String description;

    public MediaInfo(int type, String mediaId, String title, String description) {
        this.type = type;
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("type", type).put("mediaId", mediaId).put("title", title)
                    .put("description", description).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
