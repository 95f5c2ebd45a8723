// Stand-in for the Readium SDK (org.readium.sdk.android), not served here: the root of a table of
// contents; sourceHref is the file it was read from (the NCX), which hrefs are relative to.
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

	private String type;
	private String sourceHref;

	public NavigationTable(String type, String title, String sourceHref) {
		super(title, null);
		this.type = type;
		this.sourceHref = sourceHref;
	}

	public String getSourceHref() {
		return sourceHref;
	}
}
