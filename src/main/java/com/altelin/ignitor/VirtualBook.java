package com.altelin.ignitor;

import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.livepage.utils.Chapter;
import com.radaee.pdf.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's live pages as one book with pages numbered 1..n ("logical" pages). Chapters that follow
 * each other in the table of contents and show parts of the same PDF make one logical page range:
 * the PDF's pages from the first chapter's start to the last one's end, in order.
 */
public class VirtualBook {

	/** Pages start..end, both included. */
	public static class Interval {
		public int start;
		public int end;

		Interval(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public boolean contains(int page) {
			return page >= start && page <= end;
		}
	}

	/** A run of logical pages shown from one PDF (its pages mergedInterval) by mergedChapters. */
	public static class LogicalPage {
		public Interval logical;
		public Interval mergedInterval;
		public List<Chapter> mergedChapters = new ArrayList<Chapter>();

		/** The PDF page shown as a logical page of this run. */
		public int getContentPageNumberFromLogical(int logicalPage) {
			return mergedInterval.start + (logicalPage - logical.start);
		}

		/** The logical page a PDF page of this run shows as. */
		public int getLogicalPageFromContentPage(int contentPage) {
			return logical.start + (contentPage - mergedInterval.start);
		}
	}

	private final List<LogicalPage> logicalPages = new ArrayList<LogicalPage>();
	private int logicalPageCount;

	public VirtualBook(PDFContent content) {
		LogicalPage run = null;
		for (Chapter chapter : content.getBook().getToc().getChapters()) {
			if (chapter.getEndPage() == 0) {
				chapter.setEndPage(lastPage(chapter));
			}
			if (run == null || !run.mergedChapters.get(0).getFileKey().equals(chapter.getFileKey())) {
				run = new LogicalPage();
				run.mergedInterval = new Interval(chapter.getStartPage(), chapter.getEndPage());
				logicalPages.add(run);
			}
			run.mergedChapters.add(chapter);
			run.mergedInterval.start = Math.min(run.mergedInterval.start, chapter.getStartPage());
			run.mergedInterval.end = Math.max(run.mergedInterval.end, chapter.getEndPage());
		}
		int next = 1;
		for (LogicalPage page : logicalPages) {
			int length = page.mergedInterval.end - page.mergedInterval.start + 1;
			page.logical = new Interval(next, next + length - 1);
			next += length;
		}
		logicalPageCount = next - 1;
	}

	/** The chapter's last PDF page: the PDF's page count when it can be read, else its first page. */
	private static int lastPage(Chapter chapter) {
		if (chapter.getPdfPath() != null) {
			try {
				Document document = PageProvider.openDocument(IgnitorApplication.getContext(), chapter.getPdfPath(),
						chapter.getParentPath());
				int count = document.getPageCount();
				document.close();
				if (count >= chapter.getStartPage()) {
					return count;
				}
			} catch (InValidContentException e) {
				// not downloaded yet: one page stands for it
			}
		}
		return chapter.getStartPage();
	}

	public List<LogicalPage> getLogicalPageList() {
		return logicalPages;
	}

	public int getLogicalPageCount() {
		return logicalPageCount;
	}
}
