// Stand-in for the Readium SDK (org.readium.sdk.android), not served here: a table-of-contents
// entry that opens a page (content = its href, with any "#fragment").
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {

	NavigationPoint() {
	}

	public NavigationPoint(String title, String content) {
		super(title, content);
	}
}
