// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: an author or
// contributor of an epub, as named by a dc:creator or dc:contributor element of its OPF file.
package nl.siegmann.epublib.domain;

public class Author {

	private final String name;

	public Author(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
