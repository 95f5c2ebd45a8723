// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: one navPoint of an
// epub's NCX table of contents, with the navPoints nested in it.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class TOCReference {

	private final String title;
	private final String href;
	private final String fragmentId;
	private final Resource resource;
	private final List<TOCReference> children = new ArrayList<TOCReference>();

	/**
	 * href is relative to the OPF file's folder, without the fragment; resource is the manifest
	 * item at that href, or null when the manifest lacks it.
	 */
	public TOCReference(String title, String href, String fragmentId, Resource resource) {
		this.title = title;
		this.href = href;
		this.fragmentId = fragmentId;
		this.resource = resource;
	}

	public String getTitle() {
		return title;
	}

	/** The href with its "#fragment", if the navPoint has one. */
	public String getCompleteHref() {
		return fragmentId == null ? href : href + "#" + fragmentId;
	}

	public String getResourceId() {
		return resource == null ? null : resource.getId();
	}

	public List<TOCReference> getChildren() {
		return children;
	}
}
