package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Intent;
import android.net.Uri;

import com.altelin.ignitor.PDFTocActivity;
import com.radaee.edutor.SimplePdfReaderActivity;
import com.radaee.pdf.Document;
import com.radaee.pdf.Outline;

import java.io.File;
import java.io.IOException;

/**
 * Reads a PDF book's table of contents from its outline (a book without one gets an entry per
 * page) and hands it to the screen on its UI thread; opens an entry in the PDF reader at its page.
 */
public class PdfTocDataFetcher {

	/** The page the PDF reader opens at (from 0). */
	public static final String EXTRA_PAGE = "PAGE";

	private final PDFTocActivity activity;
	private String bookTitle;

	public PdfTocDataFetcher(PDFTocActivity activity, String bookPath) {
		this.activity = activity;
		final ContentItem root;
		Document document = new Document();
		try {
			document.open(bookPath);
			String title = document.getTitle();
			bookTitle = title != null && !title.trim().isEmpty() ? title : new File(bookPath).getName();
			root = new ContentItem(bookTitle, "book", bookPath, 0);
			Outline outline = document.getOutlines();
			if (outline != null) {
				add(root, outline, bookPath, "chapter");
			} else {
				for (int p = 0; p < document.getPageCount(); p++) {
					root.getChildrenArrayList().add(new ContentItem("Page " + (p + 1), "chapter", bookPath, p));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			bookTitle = new File(bookPath).getName();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					android.widget.Toast.makeText(PdfTocDataFetcher.this.activity, "Unable to open the book",
							android.widget.Toast.LENGTH_SHORT).show();
					PdfTocDataFetcher.this.activity.finish();
				}
			});
			return;
		} finally {
			document.close();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PdfTocDataFetcher.this.activity.onTocDataLoaded(root);
			}
		});
	}

	private static void add(ContentItem parent, Outline entry, String bookPath, String type) {
		for (; entry != null; entry = entry.getNext()) {
			ContentItem item = new ContentItem(entry.getLabel(), type, bookPath, Math.max(0, entry.getDest()));
			parent.getChildrenArrayList().add(item);
			add(item, entry.getChild(), bookPath, "section");
		}
	}

	public String getBookTitle() {
		return bookTitle;
	}

	/** Opens the book's file at the entry's page. */
	public void setPhysicalPath(String filePath, ContentItem node) {
		Intent reader = new Intent(activity, SimplePdfReaderActivity.class);
		reader.setData(Uri.fromFile(new File(filePath)));
		reader.putExtra(EXTRA_PAGE, node.getPage());
		activity.startActivity(reader);
	}
}
