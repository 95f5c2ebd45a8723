// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: a dc:date of an epub's
// OPF file, kept as written there.
package nl.siegmann.epublib.domain;

public class Date {

	private final String value;

	public Date(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
