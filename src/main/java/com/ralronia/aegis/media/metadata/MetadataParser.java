/*
 * Parses a metadata JSON string once and then reads values from it on demand: the tech list, the
 * dash manifest URL and the dash license server URL. Each getter throws JSONException when a key
 * it needs is missing or has the wrong type.
 */
package com.ralronia.aegis.media.metadata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataParser {

    private final JSONObject json;

    public MetadataParser(String metadata) throws JSONException {

        // check for null arg
        if (metadata == null) throw new JSONException("null not allowed");

        this.json = new JSONObject(metadata);
    }

    public String[] getTechs() throws JSONException {
        JSONArray techArr = json.getJSONArray("tech");
        String[] techs = new String[techArr.length()];
        for (int i = 0; i < techArr.length(); i++) {
            techs[i] = techArr.getString(i);
        }
        return techs;
    }

    public String getManifest(String tech) throws JSONException {
        String mpdUrl = null;
        // Only "dash" yields a URL; any other tech, including null, returns null without reading
        // the JSON.
        if (tech != null && "dash".equals(tech)) {
            JSONObject dashInfo = json.getJSONObject(tech);
            mpdUrl = dashInfo.getString("manifest");
        }
        return mpdUrl;
    }

    public String getLicenseServer() throws JSONException {
        JSONObject dashInfo = json.getJSONObject("dash");
        JSONObject licenseServers = dashInfo.getJSONObject("licenseServers");
        return licenseServers.getString("com.widevine.alpha");
    }
}
