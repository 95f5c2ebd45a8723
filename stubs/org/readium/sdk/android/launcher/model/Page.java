// Stand-in for the Readium SDK launcher (org.readium.sdk.android.launcher), not served here: one
// page the readium-shared-js reader shows, from its pagination report.
package org.readium.sdk.android.launcher.model;

public class Page {

	private final String idref;
	private final int spineItemPageIndex;
	private final int spineItemPageCount;

	public Page(String idref, int spineItemPageIndex, int spineItemPageCount) {
		this.idref = idref;
		this.spineItemPageIndex = spineItemPageIndex;
		this.spineItemPageCount = spineItemPageCount;
	}

	/** The id of the spine item the page belongs to. */
	public String getIdref() {
		return idref;
	}

	/** The page's place in its spine item, from 0. */
	public int getSpineItemPageIndex() {
		return spineItemPageIndex;
	}

	public int getSpineItemPageCount() {
		return spineItemPageCount;
	}
}
