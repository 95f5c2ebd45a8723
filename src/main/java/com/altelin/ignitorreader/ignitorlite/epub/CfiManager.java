package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.epub.EpubReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Finds the page tags of a book: its page-break markers (elements with epub:type "pagebreak"),
 * in reading order, by spine item. A tag is named by the CFI path of its element, the form the
 * reader page uses: the even steps of element children from the root, e.g. "/4/2/6" for the
 * third child of the first child of body.
 */
public class CfiManager {

	private static final String OPS = "http://www.idpf.org/2007/ops";

	private final String bookPath;
	private final Context context;

	public CfiManager(String bookPath, Context context) {
		this.bookPath = bookPath;
		this.context = context;
	}

	public SpineMetadata getSpineMetadata() {
		SpineMetadata metadata = new SpineMetadata();
		Book book = null;
		try {
			book = new EpubReader(bookPath).readEpub(new File(bookPath), context, bookPath);
			Spine spine = book.getSpine();
			for (int i = 0; i < spine.size(); i++) {
				Resource resource = spine.getResource(i);
				CfiSpine cfiSpine = new CfiSpine();
				cfiSpine.id = resource.getId();
				InputStream in = resource.getResourceStream(book.getZipFile(), context);
				try {
					collectPageBreaks(in, cfiSpine.cfis);
				} finally {
					in.close();
				}
				metadata.spines.add(cfiSpine);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (book != null && book.getZipFile() != null) {
				try {
					book.getZipFile().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return metadata;
	}

	private static void collectPageBreaks(InputStream in, List<String> cfis) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		// children[d]: element children seen so far at depth d; path[d]: the step of the open element.
		int[] children = new int[256];
		int[] path = new int[256];
		int depth = 0;
		for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				depth = p.getDepth();
				if (depth > 1) {
					path[depth] = ++children[depth] * 2;
				}
				children[depth + 1] = 0;
				String type = p.getAttributeValue(OPS, "type");
				if (depth > 1 && type != null && (" " + type + " ").contains(" pagebreak ")) {
					StringBuilder cfi = new StringBuilder();
					for (int d = 2; d <= depth; d++) {
						cfi.append('/').append(path[d]);
					}
					cfis.add(cfi.toString());
				}
			}
		}
	}

	public static class SpineMetadata {
		public List<CfiSpine> spines = new ArrayList<CfiSpine>();
	}

	public static class CfiSpine {
		public String id;
		public List<String> cfis = new ArrayList<String>();
	}
}
