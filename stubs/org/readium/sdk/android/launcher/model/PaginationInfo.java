// Stand-in for the Readium SDK launcher (org.readium.sdk.android.launcher), not served here: the
// readium-shared-js reader's pagination report, JSON of the form
// {"openPages": [{"idref": ..., "spineItemPageIndex": n, "spineItemPageCount": n}, ...]}.
package org.readium.sdk.android.launcher.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaginationInfo {

	private final List<Page> openPages = new ArrayList<Page>();

	public static PaginationInfo fromJson(String json) throws JSONException {
		PaginationInfo info = new PaginationInfo();
		JSONArray pages = new JSONObject(json).optJSONArray("openPages");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject page = pages.getJSONObject(i);
			info.openPages.add(new Page(page.getString("idref"), page.getInt("spineItemPageIndex"),
					page.getInt("spineItemPageCount")));
		}
		return info;
	}

	public List<Page> getOpenPages() {
		return openPages;
	}
}
