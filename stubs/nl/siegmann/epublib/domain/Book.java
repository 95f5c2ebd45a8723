// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: an epub read by
// EpubReader. The zip stays open; resources read their bytes from it.
package nl.siegmann.epublib.domain;

import java.util.zip.ZipFile;

public class Book {

	/** The book file's name without its extension (the name the shelf keys covers by). */
	public String bookFileName;

	private final ZipFile zipFile;
	private final Metadata metadata;
	private final Resources resources;
	private final Spine spine;
	private final TableOfContents tableOfContents;
	private final Resource coverImage;

	public Book(String bookFileName, ZipFile zipFile, Metadata metadata, Resources resources,
			Spine spine, TableOfContents tableOfContents, Resource coverImage) {
		this.bookFileName = bookFileName;
		this.zipFile = zipFile;
		this.metadata = metadata;
		this.resources = resources;
		this.spine = spine;
		this.tableOfContents = tableOfContents;
		this.coverImage = coverImage;
	}

	/** The first dc:title, or null when the OPF gives none. */
	public String getTitle() {
		for (String title : metadata.getTitles()) {
			if (title.length() > 0) {
				return title;
			}
		}
		return null;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Resources getResources() {
		return resources;
	}

	public Spine getSpine() {
		return spine;
	}

	public TableOfContents getTableOfContents() {
		return tableOfContents;
	}

	/** The manifest item named as cover (meta name="cover", or properties="cover-image"); may be null. */
	public Resource getCoverImage() {
		return coverImage;
	}

	public ZipFile getZipFile() {
		return zipFile;
	}
}
