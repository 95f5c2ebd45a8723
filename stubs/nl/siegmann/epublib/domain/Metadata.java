// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: the Dublin Core
// metadata of an epub's OPF file, one list per element, in the order the file gives them.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Metadata {

	private final List<Author> authors = new ArrayList<Author>();
	private final List<Author> contributors = new ArrayList<Author>();
	private final List<Date> dates = new ArrayList<Date>();
	private final List<String> rights = new ArrayList<String>();
	private final List<String> titles = new ArrayList<String>();
	private final List<Identifier> identifiers = new ArrayList<Identifier>();
	private final List<String> subjects = new ArrayList<String>();
	private final List<String> types = new ArrayList<String>();
	private final List<String> descriptions = new ArrayList<String>();
	private final List<String> publishers = new ArrayList<String>();

	public List<Author> getAuthors() {
		return authors;
	}

	public List<Author> getContributors() {
		return contributors;
	}

	public List<Date> getDates() {
		return dates;
	}

	public List<String> getRights() {
		return rights;
	}

	public List<String> getTitles() {
		return titles;
	}

	public List<Identifier> getIdentifiers() {
		return identifiers;
	}

	public List<String> getSubjects() {
		return subjects;
	}

	public List<String> getTypes() {
		return types;
	}

	public List<String> getDescriptions() {
		return descriptions;
	}

	public List<String> getPublishers() {
		return publishers;
	}
}
