package com.altelin.ignitorreader.ignitorlite.pdf;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a PDF book's table of contents: the book ("book"), its chapters ("chapter") and
 * their sections ("section"), each leading to a page of the book's file (from 0).
 */
public class ContentItem {

	private final String name;
	private final String type;
	private final String filePath;
	private final int page;
	private final List<ContentItem> children = new ArrayList<ContentItem>();
	private final List<ContentItem> assets = new ArrayList<ContentItem>();

	public ContentItem(String name, String type, String filePath, int page) {
		this.name = name;
		this.type = type;
		this.filePath = filePath;
		this.page = page;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getFilePath() {
		return filePath;
	}

	/** The page the entry leads to, from 0. */
	public int getPage() {
		return page;
	}

	public List<ContentItem> getChildrenArrayList() {
		return children;
	}

	/** A topic's items (a PDF's outline has none). */
	public List<ContentItem> getAssetArrayList() {
		return assets;
	}
}
