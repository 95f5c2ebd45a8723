package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorlite.pdf.PdfTocDataFetcher;
import com.altelin.testing.TestBackend;
import com.radaee.edutor.SimplePdfReaderActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A PDF book's contents, read from its outline: chapters beside the chosen chapter's sections;
 * a section opens the book at its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFTocActivityTest {

	@Test
	public void listsTheOutlineAndOpensASection() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "science.pdf");
		LivePageBook.pdf(book, LivePageBook.MATTER);
		try (PDDocument doc = PDDocument.load(book)) {
			PDDocumentOutline outline = new PDDocumentOutline();
			PDOutlineItem chapter = item(doc, "Matter", 0);
			chapter.addLast(item(doc, "Atoms", 0));
			chapter.addLast(item(doc, "Molecules", 1));
			outline.addLast(chapter);
			outline.addLast(item(doc, "Water", 2));
			doc.getDocumentCatalog().setDocumentOutline(outline);
			doc.save(book);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFTocActivity.class);
		intent.putExtra("bookpath", book.getPath());
		PDFTocActivity toc = Robolectric.buildActivity(PDFTocActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> toc.findViewById(R.id.toc_layout_chapterheading) != null);

		assertEquals("Matter", ((TextView) toc.findViewById(R.id.toc_layout_chapterheading)).getText().toString());
		ListView chapters = (ListView) toc.findViewById(R.id.toc_layout_columnbuttonslist);
		assertEquals(2, chapters.getAdapter().getCount());
		ListView sections = toc.getListView();
		assertEquals(2, sections.getAdapter().getCount());
		shadowOf(sections).performItemClick(1);
		Intent reader = shadowOf(toc).getNextStartedActivity();
		assertEquals(SimplePdfReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(book.getPath(), reader.getData().getPath());
		assertEquals(1, reader.getIntExtra(PdfTocDataFetcher.EXTRA_PAGE, -1));
	}

	@Test
	public void headerOfAPdfWithoutOutlineOrPagesDoesNotCrash() throws Exception {
		// Tapping the chapter header of a PDF with no outline and no pages (no chapters) does nothing.
		File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.pdf");
		LivePageBook.pdf(book, new String[0]);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFTocActivity.class);
		intent.putExtra("bookpath", book.getPath());
		PDFTocActivity toc = Robolectric.buildActivity(PDFTocActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> toc.findViewById(R.id.toc_layout_chapterheading_layout) != null);

		assertEquals(0, ((ListView) toc.findViewById(R.id.toc_layout_columnbuttonslist)).getAdapter().getCount());
		toc.findViewById(R.id.toc_layout_chapterheading_layout).performClick();
		assertEquals(null, shadowOf(toc).getNextStartedActivity());
	}

	private static PDOutlineItem item(PDDocument doc, String title, int page) {
		PDOutlineItem item = new PDOutlineItem();
		item.setTitle(title);
		PDPageFitDestination dest = new PDPageFitDestination();
		dest.setPage(doc.getPage(page));
		item.setDestination(dest);
		return item;
	}
}
