// Stand-in for the Readium SDK (org.readium.sdk.android), not served here: a node of a book's
// table of contents. Packaged books carry their chapter lists as JSON (toc/chapters.json,
// toc/<n>.json) that the app reads with Gson into these classes, so the field names are the
// format: {"title": ..., "content": <href of the page>, "children": [ ...same... ]}.
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

	private String title;
	private String content;
	private List<NavigationElement> children = new ArrayList<NavigationElement>();

	protected NavigationElement() {
	}

	protected NavigationElement(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	/** The href this entry opens; null for an entry that only groups others. */
	public String getContent() {
		return content;
	}

	public List<NavigationElement> getChildren() {
		return children;
	}

	public void appendChild(NavigationElement child) {
		children.add(child);
	}
}
