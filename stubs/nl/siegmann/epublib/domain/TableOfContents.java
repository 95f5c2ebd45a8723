// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: the top-level navPoints
// of an epub's NCX table of contents (empty when the book has no NCX).
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class TableOfContents {

	private final List<TOCReference> tocReferences = new ArrayList<TOCReference>();

	public List<TOCReference> getTocReferences() {
		return tocReferences;
	}
}
