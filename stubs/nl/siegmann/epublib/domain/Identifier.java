// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: a dc:identifier of an
// epub's OPF file (an ISBN, a UUID, ...), kept as written there.
package nl.siegmann.epublib.domain;

public class Identifier {

	private final String value;

	public Identifier(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
