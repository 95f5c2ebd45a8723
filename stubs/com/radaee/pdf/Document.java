// Stand-in for Radaee PDF (com.radaee.pdf), not served here: an open PDF file. Page count, page
// sizes, title, outline and the text of a page (its words and lines with their bounds) are read
// from the file (or its plain bytes) with PDFBox; Radaee's renderer is not, so a page renders as a
// blank white bitmap.
// Pages are numbered from 0; sizes and bounds are in PDF points, from the page's top-left corner.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class Document {

	private PDDocument doc;

	/** Opens the file at path (closing any file open before); an unreadable file throws. */
	public void open(String path) throws IOException {
		close();
		doc = PDDocument.load(new File(path));
	}

	/** Opens a file from its plain bytes (a decrypted content file); unreadable bytes throw. */
	public void openStream(InputStream in) throws IOException {
		close();
		try {
			doc = PDDocument.load(in);
		} finally {
			in.close();
		}
	}

	public int getPageCount() {
		return doc == null ? 0 : doc.getNumberOfPages();
	}

	public float getPageWidth(int page) {
		return box(page).getWidth();
	}

	public float getPageHeight(int page) {
		return box(page).getHeight();
	}

	private PDRectangle box(int page) {
		return doc.getPage(page).getCropBox();
	}

	/** The page's text in reading order, lines ending in a line separator. */
	public String getPageText(int page) throws IOException {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setSortByPosition(true);
		stripper.setStartPage(page + 1);
		stripper.setEndPage(page + 1);
		return stripper.getText(doc);
	}

	/** The page's words in reading order. */
	public ArrayList<TextWord> getPageWords(int page) throws IOException {
		final ArrayList<TextWord> words = new ArrayList<TextWord>();
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void writeString(String text, List<TextPosition> positions) {
				List<TextPosition> word = new ArrayList<TextPosition>();
				for (TextPosition position : positions) {
					if (position.getUnicode().trim().isEmpty()) {
						addWord(words, word);
					} else {
						word.add(position);
					}
				}
				addWord(words, word);
			}
		};
		stripper.setSortByPosition(true);
		stripper.setStartPage(page + 1);
		stripper.setEndPage(page + 1);
		stripper.getText(doc);
		return words;
	}

	private static void addWord(List<TextWord> words, List<TextPosition> word) {
		if (word.isEmpty()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		float height = 0, baseline = 0;
		for (TextPosition position : word) {
			text.append(position.getUnicode());
			height = Math.max(height, position.getHeightDir());
			baseline = Math.max(baseline, position.getYDirAdj());
		}
		TextPosition first = word.get(0), last = word.get(word.size() - 1);
		words.add(new TextWord(text.toString(), first.getXDirAdj(), baseline - height,
				last.getXDirAdj() + last.getWidthDirAdj(), baseline));
		word.clear();
	}

	/**
	 * The page's lines in reading order: words that follow each other on one baseline make a
	 * line. Ids are "<page>_<line>", both from 0.
	 */
	public ArrayList<Chunk> getPageChunks(int page) throws IOException {
		ArrayList<Chunk> chunks = new ArrayList<Chunk>();
		Chunk line = null;
		for (TextWord word : getPageWords(page)) {
			if (line != null && Math.abs(word.bottom - line.b) <= (line.b - line.t) / 2) {
				line.l = Math.min(line.l, word.left);
				line.t = Math.min(line.t, word.top);
				line.r = Math.max(line.r, word.right);
				line.content = line.content + " " + word.w;
			} else {
				line = new Chunk(page + "_" + chunks.size(), word.left, word.top, word.right, word.bottom, word.w);
				chunks.add(line);
			}
		}
		return chunks;
	}

	/** The document's title from its information dictionary, or null. */
	public String getTitle() {
		return doc == null ? null : doc.getDocumentInformation().getTitle();
	}

	/** The first entry of the outline, or null when the file has none. */
	public Outline getOutlines() throws IOException {
		PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
		return outline == null ? null : outlines(outline.getFirstChild());
	}

	private Outline outlines(PDOutlineItem item) throws IOException {
		Outline first = null, last = null;
		for (; item != null; item = item.getNextSibling()) {
			PDPage page = item.findDestinationPage(doc);
			Outline entry = new Outline(item.getTitle(), page == null ? -1 : doc.getPages().indexOf(page));
			entry.child = outlines(item.getFirstChild());
			if (first == null) {
				first = entry;
			} else {
				last.next = entry;
			}
			last = entry;
		}
		return first;
	}

	/** A width x height picture of the page: blank white, as nothing renders pages here. */
	public Bitmap renderPage(int page, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	public void close() {
		if (doc != null) {
			try {
				doc.close();
			} catch (IOException ignored) {
			}
			doc = null;
		}
	}
}
