// Stand-in for the Readium SDK launcher (org.readium.sdk.android.launcher), not served here: where
// the readium-shared-js reader opens a book, as the JSON its openBook call takes.
package org.readium.sdk.android.launcher.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageRequest {

	private String idref;
	private Integer spineItemPageIndex;
	private String contentRefUrl;
	private String sourceFileHref;

	private OpenPageRequest() {
	}

	/** The first page of the spine item with this id. */
	public static OpenPageRequest fromIdref(String idref) {
		OpenPageRequest request = new OpenPageRequest();
		request.idref = idref;
		return request;
	}

	/** Page pageIndex (from 0) of the spine item with this id. */
	public static OpenPageRequest fromIdrefAndIndex(String idref, int pageIndex) {
		OpenPageRequest request = fromIdref(idref);
		request.spineItemPageIndex = pageIndex;
		return request;
	}

	/** The page at contentRefUrl, an href relative to sourceFileHref (the table of contents' file). */
	public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
		OpenPageRequest request = new OpenPageRequest();
		request.contentRefUrl = contentRefUrl;
		request.sourceFileHref = sourceFileHref;
		return request;
	}

	/** Only the fields the request was made with. */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.putOpt("idref", idref);
		json.putOpt("spineItemPageIndex", spineItemPageIndex);
		json.putOpt("contentRefUrl", contentRefUrl);
		json.putOpt("sourceFileHref", sourceFileHref);
		return json;
	}
}
