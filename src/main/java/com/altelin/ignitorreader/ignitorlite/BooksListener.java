package com.altelin.ignitorreader.ignitorlite;

/**
 * Told by CatalogManager when the shelf's books change, and when one book's cover is ready.
 */
public interface BooksListener {

	void dataChanged();

	void updateGridItemView(BookIconInfo bookIconInfo);
}
