package com.altelin.android.content.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import c3.e1.w0.NCIS;

import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.AnnotationsAPI;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.annotations.PathActions;
import com.altelin.android.lib.utils.Log;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.VirtualBook;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.Document;
import com.radaee.pdf.TextWord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Draws the pages of one live-page PDF and keeps the reader's marks on them. A page (from 1) is
 * drawn fitted to the view's width times the zoom; its marks (highlights, notes, drawings, the
 * page's bookmark) are kept per user and live page in the annotations database that
 * AnnotationsAPI serves to other apps, and notes, highlights and bookmarks are also listed in the
 * app's bookmarks (BookMarks), from where deleting one deletes it here.
 */
public class PageProvider {

	private static final String TAG = "PageProvider";
	public static float MAX_ZOOM = 1.83f;
	private static final float MIN_ZOOM = 0.5f;
	/** Largest side of a drawn page, in pixels. */
	private static final int MAX_SIDE = 4096;
	/** Side of a note's icon on the page, in PDF points. */
	static final float NOTE_SIZE = 24;
	/** Search results one search (or one "more") gives at most. */
	private static final int MAX_RESULTS = 50;

	/** Width and height of the view the page is drawn for. */
	public int BW, BH;
	public int numPages;
	/** The searched words marked on the page, or null. */
	public String hint;
	public PDFContent pdfContent;

	private final Activity mActivity;
	private final String pdfPath;
	private String logicalUri;
	private final String userId;
	private final Document document;
	private int currentPage;
	private float zoom = 1f;
	private boolean refreshPage;
	private Bitmap pageBitmap;
	private PDFView view;
	private final List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();
	private final Map<AnnotationBase, Stored> stored = new IdentityHashMap<AnnotationBase, Stored>();
	private final Map<Content, AssetAnnotation> assets = new IdentityHashMap<Content, AssetAnnotation>();
	private boolean drawsDirty;
	private List<TextWord> words = new ArrayList<TextWord>();
	private long bookmarkRow = -1;
	private VirtualBook virtualBook;
	private final Handler mainThread = new Handler(Looper.getMainLooper());

	/** The database row of a mark, and the entry listing it in BookMarks (-1 for none). */
	private static class Stored {
		long row;
		int bookmarkId;
		long created;

		Stored(long row, int bookmarkId, long created) {
			this.row = row;
			this.bookmarkId = bookmarkId;
			this.created = created;
		}
	}

	/** A highlight, underline or strike-through over words of the page (PDF points). */
	static class MarkupAnnotation extends AnnotationBase {
		final List<RectF> rects;
		final int color;
		final String text;

		MarkupAnnotation(AnnotationType type, List<RectF> rects, int color, String text) {
			super(type);
			this.rects = rects;
			this.color = color;
			this.text = text;
		}
	}

	public PageProvider(String uri, int w, int h, Activity activity, PDFContent content, String logicalUri,
			String userId) throws InValidContentException {
		this.pdfPath = uri;
		this.BW = w;
		this.BH = h;
		this.mActivity = activity;
		this.pdfContent = content;
		this.logicalUri = logicalUri;
		this.userId = userId;
		this.document = openDocument(activity, uri, content.getFolder());
		this.numPages = document.getPageCount();
	}

	/** Opens a PDF of the content folder (decrypted when its folder lists a key for it). */
	public static Document openDocument(Context context, String pdfPath, String folder) throws InValidContentException {
		Document document = new Document();
		try {
			document.openStream(NCIS.getNCIS(new File(pdfPath), context, folder));
		} catch (IOException e) {
			throw new InValidContentException(pdfPath, e);
		} catch (RuntimeException e) {
			throw new InValidContentException(pdfPath, e);
		}
		if (document.getPageCount() == 0) {
			throw new InValidContentException(pdfPath + " has no pages", null);
		}
		return document;
	}

	void attach(PDFView view) {
		this.view = view;
	}

	void detach(PDFView view) {
		if (this.view == view) {
			this.view = null;
		}
	}

	public String getPdfPath() {
		return pdfPath;
	}

	/** The live page the marks are kept for. */
	public void setContentUri(String logicalUri) {
		this.logicalUri = logicalUri;
	}

	/** Shows a page of the PDF (from 1) with its marks. */
	public void gotoPage(int page) {
		if (page < 1 || page > numPages) {
			return;
		}
		if (page != currentPage || refreshPage || pageBitmap == null) {
			saveDrawings();
			currentPage = page;
			refreshPage = false;
			try {
				words = document.getPageWords(page - 1);
			} catch (IOException e) {
				words = new ArrayList<TextWord>();
			}
			loadMarks();
		}
		generateTiles(false);
		// the page is shown once the screen has turned to it: then its tool tips go up
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				LPController controller = LPController.getInstance();
				if (controller != null && controller.pageProvider == PageProvider.this && currentPage > 0) {
					if (controller.viewHolder != null && controller.viewHolder.pdfImage != null) {
						controller.viewHolder.pdfImage.setVisibility(View.GONE);
					}
					controller.onPageLoadComplete();
				}
			}
		});
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** The next gotoPage of the page on screen reads it again. */
	public void changeRefreshPage() {
		refreshPage = true;
	}

	public void onResume() {
		if (currentPage > 0) {
			generateTiles(false);
		}
	}

	public void destroy() {
		saveDrawings();
		document.close();
		pageBitmap = null;
	}

	/* ---------------------------------------------------------------- drawing */

	private float pageWidth() {
		return currentPage > 0 ? document.getPageWidth(currentPage - 1) : document.getPageWidth(0);
	}

	private float pageHeight() {
		return currentPage > 0 ? document.getPageHeight(currentPage - 1) : document.getPageHeight(0);
	}

	/** Pixels per PDF point: the page fitted to the view's width, times the zoom. */
	public float getScale() {
		float fit = BW > 0 ? BW / pageWidth() : 1f;
		float scale = fit * zoom;
		float largest = Math.max(pageWidth(), pageHeight()) * scale;
		return largest > MAX_SIDE ? scale * MAX_SIDE / largest : scale;
	}

	/** The drawn page's width and height in pixels. */
	public Point getSize() {
		float scale = getScale();
		return new Point((int) (pageWidth() * scale), (int) (pageHeight() * scale));
	}

	/** Multiplies the zoom by factor (kept within 0.5 and MAX_ZOOM); 0 or less changes nothing. */
	public void setZoom(float factor) {
		if (factor <= 0) {
			return;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * factor));
		generateTiles(true);
	}

	public float getZoom() {
		return zoom;
	}

	/** The zoom to store and give back to setZoom on the next opening. */
	public float getZoomScale() {
		return zoom;
	}

	/** Back to the page fitted to the width. */
	public void setAspectRatioToOriginal() {
		zoom = 1f;
		generateTiles(true);
	}

	public Bitmap getPageBitmap() {
		return pageBitmap;
	}

	/** Draws the page on screen with its marks and search hits, and shows it. */
	public void generateTiles(boolean zoomChanged) {
		if (currentPage < 1) {
			return;
		}
		saveDrawings();
		float scale = getScale();
		Point size = getSize();
		Bitmap bitmap = document.renderPage(currentPage - 1, Math.max(1, size.x), Math.max(1, size.y));
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (AnnotationBase annot : annotations) {
			drawMark(canvas, paint, annot, scale);
		}
		if (hint != null && hint.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x66FFFF00);
			for (TextWord word : searchHits()) {
				canvas.drawRect(word.left * scale, word.top * scale, word.right * scale, word.bottom * scale, paint);
			}
		}
		pageBitmap = bitmap;
		if (view != null) {
			if (zoomChanged) {
				view.clampScroll();
			}
			view.invalidate();
		}
	}

	private void drawMark(Canvas canvas, Paint paint, AnnotationBase annot, float scale) {
		switch (annot.getType()) {
		case HIGHLIGHT:
		case UNDERLINE:
		case STRIKETHROUGH: {
			MarkupAnnotation m = (MarkupAnnotation) annot;
			paint.setColor(m.color);
			paint.setStyle(Paint.Style.FILL);
			for (RectF r : m.rects) {
				if (annot.getType() == AnnotationType.HIGHLIGHT) {
					canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, paint);
				} else {
					float y = annot.getType() == AnnotationType.UNDERLINE ? r.bottom : (r.top + r.bottom) / 2;
					canvas.drawRect(r.left * scale, y * scale - 1, r.right * scale, y * scale + 1, paint);
				}
			}
			break;
		}
		case NOTE: {
			NoteAnnotation n = (NoteAnnotation) annot;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFD54F);
			canvas.drawRect(n.getX() * scale, n.getY() * scale, (n.getX() + NOTE_SIZE) * scale,
					(n.getY() + NOTE_SIZE) * scale, paint);
			break;
		}
		case FREEDRAW: {
			FreeDrawAnnotation d = (FreeDrawAnnotation) annot;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(d.getColor());
			paint.setStrokeWidth(d.getWidth() * scale);
			for (FreeDrawAnnotation.Segment seg : d.getSegments()) {
				canvas.drawPath(seg.getPathActions().toPath(scale), paint);
			}
			break;
		}
		case ASSET: {
			AssetAnnotation a = (AssetAnnotation) annot;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFF4FC3F7);
			canvas.drawRect(a.getX() * scale, a.getY() * scale, (a.getX() + NOTE_SIZE) * scale,
					(a.getY() + NOTE_SIZE) * scale, paint);
			break;
		}
		default:
			break;
		}
	}

	/** A hotspot's area on the drawn page, in pixels. */
	public RectF getConvertedHsRectF(RectF hsRect) {
		float scale = getScale();
		return new RectF(hsRect.left * scale, hsRect.top * scale, hsRect.right * scale, hsRect.bottom * scale);
	}

	/** The items of the page with an area on it. */
	public List<Content> getHotspots() {
		List<Content> list = new ArrayList<Content>();
		for (Content content : pdfContent.getCurrentContents()) {
			if (content.isHotspot()) {
				list.add(content);
			}
		}
		return list;
	}

	/** The hotspot at a point of the page (PDF points), or null. */
	public Content findHotspot(float x, float y) {
		for (Content content : getHotspots()) {
			if (content.getHsRect().contains(x, y)) {
				return content;
			}
		}
		return null;
	}

	/** The page's teacher-support items, shown as icons the reader may move about the page. */
	public void drawTspAssests() {
		boolean added = false;
		int n = 0;
		for (Content content : pdfContent.getCurrentContents()) {
			if (content.getContentType() == ContentTypes.TSP && !assets.containsKey(content)) {
				RectF r = content.getHsRect();
				float x = r != null ? r.left : pageWidth() - 2 * NOTE_SIZE;
				float y = r != null ? r.top : NOTE_SIZE * (1 + 2 * n++);
				assets.put(content, new AssetAnnotation(annotations, x, y));
				added = true;
			}
		}
		if (added) {
			generateTiles(false);
		}
	}

	/** The asset icon at a point of the drawn page (pixels), or null. */
	public AssetAnnotation findAssetAnnotation(float x, float y) {
		float scale = getScale();
		for (AnnotationBase annot : annotations) {
			if (annot.getType() == AnnotationType.ASSET) {
				AssetAnnotation a = (AssetAnnotation) annot;
				if (new RectF(a.getX(), a.getY(), a.getX() + NOTE_SIZE, a.getY() + NOTE_SIZE).contains(x / scale,
						y / scale)) {
					return a;
				}
			}
		}
		return null;
	}

	/* ---------------------------------------------------------------- text */

	/** The page's lines of text, in reading order, for reading aloud. */
	public ArrayList<Chunk> getContentText() {
		try {
			return document.getPageChunks(currentPage - 1);
		} catch (IOException e) {
			return new ArrayList<Chunk>();
		}
	}

	/** The words of the page on screen (bounds in PDF points). */
	List<TextWord> getWords() {
		return words;
	}

	/** The word at a point of the drawn page (pixels), or null. */
	public WordData findWord(float x, float y) {
		float scale = getScale();
		for (TextWord word : words) {
			if (word.contains(x / scale, y / scale)) {
				return new WordData(new RectF(word.left * scale, word.top * scale, word.right * scale,
						word.bottom * scale), word);
			}
		}
		return null;
	}

	private List<TextWord> searchHits() {
		List<TextWord> hits = new ArrayList<TextWord>();
		String[] parts = hint.toLowerCase(Locale.getDefault()).trim().split("\\s+");
		for (TextWord word : words) {
			String w = word.w.toLowerCase(Locale.getDefault());
			for (String part : parts) {
				if (part.length() > 0 && w.contains(part)) {
					hits.add(word);
					break;
				}
			}
		}
		return hits;
	}

	/** Marks the searched words on the page (null: none). */
	public void setSearchHint(String hint) {
		this.hint = hint;
		generateTiles(false);
	}

	/** Ends a search (null) or marks new words. */
	public void doSearch(String hint) {
		setSearchHint(hint);
	}

	/** Leaving the search results: nothing is marked any more. */
	public void handleSearchBack() {
		setSearchHint(null);
	}

	/**
	 * Looks for the words on the pages of the whole live-page book after logical page from (0: from
	 * the first): one result per page, with the text around the first match, at most MAX_RESULTS.
	 * Pages of chapters not downloaded are skipped.
	 */
	public ArrayList<SearchResultEntry> searchAllPages(String hint, int from, boolean loadingMore) {
		ArrayList<SearchResultEntry> results = new ArrayList<SearchResultEntry>();
		VirtualBook book = getVirtualBook();
		if (hint == null || hint.trim().isEmpty()) {
			return results;
		}
		String needle = hint.toLowerCase(Locale.getDefault()).trim();
		Map<String, Document> opened = new HashMap<String, Document>();
		try {
			for (VirtualBook.LogicalPage run : book.getLogicalPageList()) {
				for (int l = Math.max(from + 1, run.logical.start); l <= run.logical.end; l++) {
					int page = run.getContentPageNumberFromLogical(l);
					Chapter chapter = null;
					for (Chapter c : run.mergedChapters) {
						if (c.isPageInChapter(page)) {
							chapter = c;
							break;
						}
					}
					Document doc = chapter == null ? null : documentOf(chapter, opened);
					if (doc == null || page > doc.getPageCount()) {
						continue;
					}
					String text;
					try {
						text = doc.getPageText(page - 1).replaceAll("\\s+", " ");
					} catch (IOException e) {
						continue;
					}
					int at = text.toLowerCase(Locale.getDefault()).indexOf(needle);
					if (at < 0) {
						continue;
					}
					int begin = Math.max(0, at - 30);
					int end = Math.min(text.length(), at + needle.length() + 30);
					SearchResultEntry entry = new SearchResultEntry(l, text.substring(begin, end).trim());
					entry.mChapterDisplayName = chapter.getDisplayName().getDisplayName();
					entry.mTopicDisplayName = "Page " + page;
					results.add(entry);
					if (results.size() >= MAX_RESULTS) {
						return results;
					}
				}
			}
		} finally {
			for (Document doc : opened.values()) {
				if (doc != null && doc != document) {
					doc.close();
				}
			}
		}
		return results;
	}

	/** The live-page book whose pages the PDF's pages are (its chapters' page ranges as known now). */
	public VirtualBook getVirtualBook() {
		if (virtualBook == null) {
			virtualBook = new VirtualBook(pdfContent);
		}
		return virtualBook;
	}

	private Document documentOf(Chapter chapter, Map<String, Document> opened) {
		String path = chapter == pdfContent.getmCurrentChapter() ? pdfContent.getFilePath() : chapter.getPdfPath();
		if (path == null) {
			return null;
		}
		if (path.equals(pdfPath)) {
			return document;
		}
		if (!opened.containsKey(path)) {
			Document doc = null;
			try {
				doc = openDocument(mActivity, path, chapter.getParentPath());
			} catch (InValidContentException e) {
				Log.d(TAG, "not searched: " + path);
			}
			opened.put(path, doc);
		}
		return opened.get(path);
	}

	/* ---------------------------------------------------------------- marks */

	/** A mark of the drawn page at a point (pixels): a note's icon, or a highlight's words. */
	public AnnotationBase findAnnotation(float x, float y) {
		float scale = getScale();
		float px = x / scale, py = y / scale;
		for (AnnotationBase annot : annotations) {
			if (annot.getType() == AnnotationType.NOTE) {
				NoteAnnotation n = (NoteAnnotation) annot;
				if (new RectF(n.getX(), n.getY(), n.getX() + NOTE_SIZE, n.getY() + NOTE_SIZE).contains(px, py)) {
					return annot;
				}
			} else if (annot instanceof MarkupAnnotation) {
				for (RectF r : ((MarkupAnnotation) annot).rects) {
					if (r.contains(px, py)) {
						return annot;
					}
				}
			}
		}
		return null;
	}

	/** The page's drawings, for the eraser to take segments out of (they are stored again after). */
	public List<AnnotationBase> findPaintedAnnots(float x, float y) {
		List<AnnotationBase> list = new ArrayList<AnnotationBase>();
		for (AnnotationBase annot : annotations) {
			if (annot.getType() == AnnotationType.FREEDRAW) {
				list.add(annot);
			}
		}
		drawsDirty = !list.isEmpty();
		return list;
	}

	/** Marks selected words (rects in PDF points, words of this page). */
	public void addHighLightForSelectedText(List<RectF> rects, AnnotationType type, Context context, Integer color) {
		List<RectF> copy = new ArrayList<RectF>();
		StringBuilder text = new StringBuilder();
		for (RectF r : rects) {
			copy.add(new RectF(r));
			if (r instanceof TextWord) {
				text.append(text.length() > 0 ? " " : "").append(((TextWord) r).w);
			}
		}
		MarkupAnnotation markup = new MarkupAnnotation(type, copy, color == null ? 0x80FFEB3B : color,
				text.toString());
		int bm = addToList(type == AnnotationType.HIGHLIGHT ? BookMark.TYPE_HIGHLIGHT : BookMark.TYPE_UNDERLINE,
				markup.text, markup.color);
		annotations.add(markup);
		insert(markup, bm);
		generateTiles(false);
	}

	/** A drawing made on screen: segments in view pixels, (sx, sy) the page's scroll offset. */
	public void addDraw(float sx, float sy, List<FreeDrawAnnotation.Segment> segments) {
		if (segments == null || segments.isEmpty()) {
			return;
		}
		float scale = getScale();
		FreeDrawAnnotation draw = new FreeDrawAnnotation();
		if (view != null) {
			draw.setBrush(view.getBrushWidth() / scale, view.getBrushColor());
		}
		for (FreeDrawAnnotation.Segment seg : segments) {
			if (!seg.getPathActions().isEmpty()) {
				draw.getSegments().add(new FreeDrawAnnotation.Segment(seg.getPathActions().mapped(sx, sy, 1 / scale)));
			}
		}
		annotations.add(draw);
		insert(draw, -1);
		if (view != null) {
			view.clearEditPath();
		}
		generateTiles(false);
	}

	/** Takes every drawing off the page. */
	public void deleteAllDraws() {
		List<AnnotationBase> draws = findPaintedAnnots(0, 0);
		drawsDirty = false;
		for (AnnotationBase annot : draws) {
			remove(annot);
		}
		generateTiles(false);
	}

	/** A note pinned at (x, y) PDF points. */
	public NoteAnnotation addNote(float x, float y, String text) {
		NoteAnnotation note = new NoteAnnotation(x, y, "Page " + currentPage, text);
		int bm = addToList(BookMark.TYPE_NOTE, text, 0);
		annotations.add(note);
		insert(note, bm);
		generateTiles(false);
		return note;
	}

	public void updateNote(NoteAnnotation note, String text) {
		note.setText(text);
		Stored s = stored.get(note);
		if (s != null) {
			update(note, s);
			BookMarks list = new BookMarks(mActivity);
			for (BookMark bm : list.getBookMarks()) {
				if (bm.getId() == s.bookmarkId) {
					bm.setNote(text);
					list.udpateBookMark(bm);
				}
			}
		}
		generateTiles(false);
	}

	public void deleteNote(AnnotationBase note) {
		remove(note);
		generateTiles(false);
	}

	/** True when the page on screen is bookmarked. */
	public boolean isBookmarked() {
		return bookmarkRow != -1;
	}

	/** Bookmarks the page on screen, or takes its bookmark away. */
	public void toggleBookmark() {
		SQLiteDatabase db = openStore();
		try {
			if (bookmarkRow != -1) {
				int bm = -1;
				Cursor c = db.rawQuery("SELECT content FROM " + AnnotationsAPI.TABLE_NAME + " WHERE _id = ?",
						new String[] { String.valueOf(bookmarkRow) });
				if (c.moveToFirst()) {
					bm = readBookmark(c.getBlob(0))[1];
				}
				c.close();
				db.delete(AnnotationsAPI.TABLE_NAME, "_id = ?", new String[] { String.valueOf(bookmarkRow) });
				deleteFromList(bm);
				bookmarkRow = -1;
			} else {
				String label = pdfContent.getmCurrentChapter().getDisplayName().getDisplayName() + ", page "
						+ currentPage;
				int bm = addToList(BookMark.TYPE_BOOKMARK, label, 0);
				long now = System.currentTimeMillis();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeLong(now);
				out.writeLong(now);
				out.writeUTF(label);
				out.writeInt(bm);
				bookmarkRow = db.insert(AnnotationsAPI.TABLE_NAME, null,
						row(AnnotationsAPI.BOOKMARK_ANNOTATION_TYPE, bytes.toByteArray(), null));
			}
		} catch (IOException e) {
			Log.e(TAG, "bookmark not stored", e);
		} finally {
			db.close();
		}
	}

	/* ---------------------------------------------------------------- store */

	/** Marks are stored with the type numbers AnnotationsAPI reads: 1 bookmark, 2.. the mark types. */
	private static int typeCode(AnnotationType type) {
		return type.ordinal() + 2;
	}

	private SQLiteDatabase openStore() {
		File file = new File(AnnotationsAPI._DB_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// x, y, mark: where a note is pinned and its list entry, beside the blob AnnotationsAPI.updateNote rewrites
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AnnotationsAPI.TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " user_id TEXT, page_no INTEGER, type INTEGER, content_id TEXT, content BLOB, color TEXT,"
				+ " x REAL, y REAL, mark INTEGER)");
		return db;
	}

	private android.content.ContentValues row(int type, byte[] content, String color) {
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put(AnnotationsAPI.user_id_COL_NAME, userId);
		cv.put(AnnotationsAPI.page_no_COL_NAME, currentPage);
		cv.put(AnnotationsAPI.type_COL_NAME, type);
		cv.put(AnnotationsAPI.content_id_COL_NAME, logicalUri);
		cv.put(AnnotationsAPI.content_COL_NAME, content);
		cv.put(AnnotationsAPI.color_COL_NAME, color);
		return cv;
	}

	/** Reads the marks of the page on screen; those whose list entry was deleted are deleted too. */
	private void loadMarks() {
		annotations.clear();
		stored.clear();
		assets.clear();
		bookmarkRow = -1;
		BookMarks list = new BookMarks(mActivity);
		Map<Integer, BookMark> listed = new HashMap<Integer, BookMark>();
		for (BookMark bm : list.getBookMarks()) {
			listed.put(bm.getId(), bm);
		}
		SQLiteDatabase db = openStore();
		List<Long> orphans = new ArrayList<Long>();
		Cursor c = db.rawQuery("SELECT _id, type, content, color, x, y, mark FROM " + AnnotationsAPI.TABLE_NAME
				+ " WHERE user_id = ? AND content_id = ? AND page_no = ? ORDER BY _id",
				new String[] { userId, logicalUri, String.valueOf(currentPage) });
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int type = c.getInt(1);
				byte[] blob = c.getBlob(2);
				try {
					if (type == AnnotationsAPI.BOOKMARK_ANNOTATION_TYPE) {
						int bm = readBookmark(blob)[1];
						if (bm != -1 && !listed.containsKey(bm)) {
							orphans.add(id);
						} else {
							bookmarkRow = id;
						}
						continue;
					}
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
					long created = in.readLong();
					in.readLong();
					AnnotationBase annot;
					int bm = -1;
					if (type == typeCode(AnnotationType.NOTE)) {
						in.readFloat();
						in.readFloat();
						String title = in.readUTF();
						String text = in.readUTF();
						bm = c.getInt(6);
						BookMark entry = listed.get(bm);
						if (entry != null && !text.equals(entry.getNote())) { // updated through AnnotationsAPI
							entry.setNote(text);
							list.udpateBookMark(entry);
						}
						annot = new NoteAnnotation(c.getFloat(4), c.getFloat(5), title, text);
					} else if (type == typeCode(AnnotationType.FREEDRAW)) {
						FreeDrawAnnotation draw = new FreeDrawAnnotation();
						draw.setBrush(in.readFloat(), in.readInt());
						int n = in.readInt();
						for (int i = 0; i < n; i++) {
							draw.getSegments().add(new FreeDrawAnnotation.Segment(PathActions.readFrom(in)));
						}
						annot = draw;
					} else {
						bm = in.readInt();
						String text = in.readUTF();
						int n = in.readInt();
						List<RectF> rects = new ArrayList<RectF>();
						for (int i = 0; i < n; i++) {
							rects.add(new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()));
						}
						annot = new MarkupAnnotation(AnnotationType.values()[type - 2], rects, parseColor(c.getString(3)),
								text);
					}
					if (bm != -1 && !listed.containsKey(bm)) {
						orphans.add(id);
						continue;
					}
					annotations.add(annot);
					stored.put(annot, new Stored(id, bm, created));
				} catch (Exception e) {
					Log.e(TAG, "unreadable mark " + id, e);
				}
			}
		} finally {
			c.close();
		}
		for (Long id : orphans) {
			db.delete(AnnotationsAPI.TABLE_NAME, "_id = ?", new String[] { String.valueOf(id) });
		}
		db.close();
	}

	private static int parseColor(String color) {
		try {
			return (int) Long.parseLong(color);
		} catch (Exception e) {
			return 0x80FFEB3B;
		}
	}

	/** created, modified, label, list entry. */
	private static int[] readBookmark(byte[] blob) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(blob));
		in.readLong();
		in.readLong();
		in.readUTF();
		return new int[] { 0, in.available() > 0 ? in.readInt() : -1 };
	}

	private byte[] blob(AnnotationBase annot, Stored s) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(s.created);
		out.writeLong(System.currentTimeMillis());
		if (annot instanceof NoteAnnotation) {
			// the form AnnotationsAPI reads (size, title, text)
			NoteAnnotation n = (NoteAnnotation) annot;
			out.writeFloat(NOTE_SIZE);
			out.writeFloat(NOTE_SIZE);
			out.writeUTF(n.getTitle());
			out.writeUTF(n.getText());
		} else if (annot instanceof FreeDrawAnnotation) {
			FreeDrawAnnotation d = (FreeDrawAnnotation) annot;
			out.writeFloat(d.getWidth());
			out.writeInt(d.getColor());
			out.writeInt(d.getSegments().size());
			for (FreeDrawAnnotation.Segment seg : d.getSegments()) {
				seg.getPathActions().writeTo(out);
			}
		} else {
			MarkupAnnotation m = (MarkupAnnotation) annot;
			out.writeInt(s.bookmarkId);
			out.writeUTF(m.text);
			out.writeInt(m.rects.size());
			for (RectF r : m.rects) {
				out.writeFloat(r.left);
				out.writeFloat(r.top);
				out.writeFloat(r.right);
				out.writeFloat(r.bottom);
			}
		}
		return bytes.toByteArray();
	}

	private void insert(AnnotationBase annot, int bookmarkId) {
		Stored s = new Stored(-1, bookmarkId, System.currentTimeMillis());
		SQLiteDatabase db = openStore();
		try {
			String color = annot instanceof MarkupAnnotation ? String.valueOf(((MarkupAnnotation) annot).color) : null;
			android.content.ContentValues cv = row(typeCode(annot.getType()), blob(annot, s), color);
			if (annot instanceof NoteAnnotation) {
				cv.put("x", ((NoteAnnotation) annot).getX());
				cv.put("y", ((NoteAnnotation) annot).getY());
				cv.put("mark", bookmarkId);
			}
			s.row = db.insert(AnnotationsAPI.TABLE_NAME, null, cv);
			stored.put(annot, s);
		} catch (IOException e) {
			Log.e(TAG, "mark not stored", e);
		} finally {
			db.close();
		}
	}

	private void update(AnnotationBase annot, Stored s) {
		SQLiteDatabase db = openStore();
		try {
			android.content.ContentValues cv = new android.content.ContentValues();
			cv.put(AnnotationsAPI.content_COL_NAME, blob(annot, s));
			db.update(AnnotationsAPI.TABLE_NAME, cv, "_id = ?", new String[] { String.valueOf(s.row) });
		} catch (IOException e) {
			Log.e(TAG, "mark not stored", e);
		} finally {
			db.close();
		}
	}

	private void remove(AnnotationBase annot) {
		annotations.remove(annot);
		Stored s = stored.remove(annot);
		if (s != null) {
			SQLiteDatabase db = openStore();
			db.delete(AnnotationsAPI.TABLE_NAME, "_id = ?", new String[] { String.valueOf(s.row) });
			db.close();
			deleteFromList(s.bookmarkId);
		}
	}

	/** Stores drawings the eraser changed: emptied ones are deleted. */
	private void saveDrawings() {
		if (!drawsDirty) {
			return;
		}
		drawsDirty = false;
		for (AnnotationBase annot : new ArrayList<AnnotationBase>(annotations)) {
			if (annot.getType() == AnnotationType.FREEDRAW) {
				if (((FreeDrawAnnotation) annot).getSegments().isEmpty()) {
					remove(annot);
				} else if (stored.containsKey(annot)) {
					update(annot, stored.get(annot));
				}
			}
		}
	}

	/** Lists a mark of this page among the app's bookmarks; its entry's id. */
	private int addToList(int type, String text, int color) {
		Chapter chapter = pdfContent.getmCurrentChapter();
		BookMark bm = new BookMark(chapter.getBookId(), logicalUri, pdfPath, null, null, null, type, text, color);
		bm.pageNumber = currentPage;
		bm.pdfannot = true;
		bm.setSectionName("Page " + currentPage);
		bm.setTopicName(chapter.getDisplayName().getDisplayName());
		if (type == BookMark.TYPE_NOTE) {
			bm.setNote(text);
		}
		new BookMarks(mActivity).addBookMark(bm);
		return bm.getId();
	}

	private void deleteFromList(int bookmarkId) {
		if (bookmarkId == -1) {
			return;
		}
		BookMarks list = new BookMarks(mActivity);
		for (BookMark bm : list.getBookMarks()) {
			if (bm.getId() == bookmarkId) {
				list.deleteBookMark(bm);
			}
		}
	}

	/** Turning pages keeps the last one in the app's navigation history. */
	public void saveNavHistory() {
		PageNavigationHistory.getINSTANCE().addPage(logicalUri, pdfPath, currentPage);
	}
}
