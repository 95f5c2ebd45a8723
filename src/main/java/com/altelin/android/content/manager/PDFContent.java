package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.livepage.utils.Book;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * The live page on screen: the book's live pages, the chapter open now, the PDF it shows and the
 * page of it on screen with the items placed there. Opened with the launcher's intent: its data is
 * the chapter's .elp file, CONTENT_ID its logical uri.
 */
public class PDFContent {

	private final Book book;
	private final String bookId;
	private Chapter mCurrentChapter;
	private String filePath;
	private int currentPage;
	private List<Content> currentContents = new ArrayList<Content>();

	public PDFContent(Intent intent, Activity activity) {
		String physicalPath = Uri.decode(intent.getData().getEncodedPath());
		String logicalPath = intent.getStringExtra("CONTENT_ID");
		if (logicalPath == null) {
			logicalPath = physicalPath;
		}
		AltelinBook current = AltelinCatalog.getinstance().getCurrentBook();
		bookId = current == null ? null : current.getBookId();
		book = new Book(activity, current);
		// the launcher found this chapter's file in the current content folder
		book.getChapter(logicalPath, bookId).setPhysicalPath(physicalPath, null);
		init(physicalPath, logicalPath, activity);
	}

	/** Opens another chapter: its .elp file and logical uri. */
	public void init(String physicalPath, String logicalPath, Activity activity) {
		mCurrentChapter = book.getChapter(logicalPath, bookId);
		filePath = Chapter.pdfPathOf(physicalPath);
		currentPage = 0;
		currentContents = new ArrayList<Content>();
	}

	/** The PDF of the open chapter. */
	public String getFilePath() {
		return filePath;
	}

	/** The folder the open chapter's files are in (null: the current content folder). */
	public String getFolder() {
		return mCurrentChapter.getParentPath();
	}

	public int getStartPage() {
		return mCurrentChapter.getStartPage();
	}

	public int getEndPage() {
		return mCurrentChapter.getEndPage();
	}

	public void setEndPage(int endPage) {
		mCurrentChapter.setEndPage(endPage);
	}

	/** Turns to a page of the PDF (from 1): the items placed on it become the current ones. */
	public void gotoPage(int page) {
		currentPage = page;
		currentContents = new ArrayList<Content>();
		for (Chapter chapter : book.getToc().getChapters()) {
			if (chapter.getFileKey().equals(mCurrentChapter.getFileKey())) {
				for (Content content : book.getContents(chapter)) {
					if (content.getPage() == page) {
						currentContents.add(content);
					}
				}
			}
		}
	}

	public Chapter getmCurrentChapter() {
		return mCurrentChapter;
	}

	/** The uri of the book's chapter the open live page is under. */
	public String getChapterId() {
		return book.getTocChapterUri(mCurrentChapter);
	}

	public Book getBook() {
		return book;
	}

	/** The items on the page on screen. */
	public List<Content> getCurrentContents() {
		return currentContents;
	}

	/** True on the last page of the open chapter. */
	public boolean isEndPage() {
		return currentPage == mCurrentChapter.getEndPage();
	}
}
