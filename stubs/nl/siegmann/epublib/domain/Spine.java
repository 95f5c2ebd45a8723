// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: the reading order of an
// epub (the OPF spine's itemrefs) and its NCX table-of-contents resource.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Spine {

	private final List<Resource> resources = new ArrayList<Resource>();
	private final Resource tocResource;

	public Spine(List<Resource> resources, Resource tocResource) {
		this.resources.addAll(resources);
		this.tocResource = tocResource;
	}

	public int size() {
		return resources.size();
	}

	public Resource getResource(int index) {
		return resources.get(index);
	}

	/** The NCX file; null when the book has none. */
	public Resource getTocResource() {
		return tocResource;
	}
}
