package com.altelin.livepage.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The live-page chapters of a book, in the order of its table of contents.
 */
public class Toc {

	private final List<Chapter> chapters = new ArrayList<Chapter>();

	public List<Chapter> getChapters() {
		return chapters;
	}

	/** The content id (logical uri) a chapter is opened by. */
	public String getIDWithChapter(Chapter chapter) {
		return chapter.getLogicalPath();
	}

	/** The chapter with this logical uri, or null. */
	public Chapter findChapter(String logicalPath) {
		for (Chapter chapter : chapters) {
			if (chapter.getLogicalPath().equals(logicalPath)) {
				return chapter;
			}
		}
		return null;
	}
}
