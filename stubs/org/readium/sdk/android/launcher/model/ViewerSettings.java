// Stand-in for the Readium SDK launcher (org.readium.sdk.android.launcher), not served here: the
// layout settings the app hands to the readium-shared-js reader (ReadiumSDK.reader.updateSettings).
package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewerSettings {

	private final boolean syntheticSpread;
	private final int fontSize;
	private final int columnGap;

	/** syntheticSpread: two pages side by side; fontSize in percent; columnGap in pixels. */
	public ViewerSettings(boolean syntheticSpread, int fontSize, int columnGap) {
		this.syntheticSpread = syntheticSpread;
		this.fontSize = fontSize;
		this.columnGap = columnGap;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("isSyntheticSpread", syntheticSpread);
		json.put("fontSize", fontSize);
		json.put("columnGap", columnGap);
		return json;
	}
}
