package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.altelin.android.content.annotations.AnnotationsAPI;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.testing.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The reader's marks on a live page: notes, bookmarks and drawings, listed with the app's other
 * marks, and the annotations provider other apps read them from.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageNotesTest {

	private Context ctx;
	private ActivityController<AltelinSWFPlayerActivity> controller;
	private AltelinSWFPlayerActivity activity;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		LivePageBook.install();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		LivePageBook.remove();
	}

	private void open(Intent intent) throws Exception {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(AltelinSWFPlayerActivity.class, intent).setup();
		activity = controller.get();
		TestBackend.idleUntil(() -> provider() != null && provider().getCurrentPage() > 0);
	}

	private Intent livePage() {
		Intent intent = new Intent(ctx, AltelinSWFPlayerActivity.class);
		intent.putExtra("CONTENT_ID", "/lp1");
		intent.setData(Uri.parse(LivePageBook.path("/matter.elp")));
		intent.putExtra("content_type", "live-page");
		return intent;
	}

	private static PageProvider provider() {
		return LivePageTest.provider();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		LPController.getInstance().getViewHolder().rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	private JSONArray provided(String filter, String list) throws Exception {
		String request = new JSONObject().put("uri", "/lp1").put("userId", "42").toString();
		try (Cursor c = ctx.getContentResolver().query(AnnotationsAPI.CONTENT_URI, new String[] { filter, request }, null,
				null, null)) {
			assertTrue(c.moveToFirst());
			return new JSONObject(c.getString(0)).getJSONArray(list);
		}
	}

	@Test
	public void notesAndBookmarksAreKeptListedOpenedAndDeleted() throws Exception {
		open(livePage());
		// a sticky note where the reader taps
		activity.onClickSettings(activity.findViewById(R.id.stick_notes_id));
		touch(MotionEvent.ACTION_DOWN, 100, 120);
		touch(MotionEvent.ACTION_UP, 100, 120);
		Dialog note = ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) ((ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("Count the electrons");
		((ViewGroup) form.getChildAt(1)).getChildAt(0).performClick();
		// and the page bookmarked
		View bookmark = LPController.getInstance().getViewHolder().bookmarkButton;
		bookmark.performClick();
		assertTrue(bookmark.isSelected());

		// other apps read them from the annotations provider
		JSONArray notes = provided(AnnotationsAPI.NOTES_LIST_FILTER, "notesList");
		assertEquals(1, notes.length());
		assertEquals("Count the electrons", notes.getJSONObject(0).getString("noteDetails"));
		assertEquals(1, notes.getJSONObject(0).getInt("pageNum"));
		JSONArray bookmarks = provided(AnnotationsAPI.BOOKMARKS_LIST_FILTER, "bookmarks");
		assertEquals("Atoms, page 1", bookmarks.getJSONObject(0).getString("label"));

		// the notes screen lists them with the app's marks: the bookmark on the first tab, the note on the second
		activity.onClickSettings(activity.findViewById(R.id.bookmarks_relativelayout));
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(AnnotationsActivity.class.getName(), list.getComponent().getClassName());
		AnnotationsActivity annotations = Robolectric.buildActivity(AnnotationsActivity.class, list).setup().get();
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) annotations.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		ListView notesList = (ListView) pager.getChildAt(1).findViewById(R.id.annotation_list);
		BookMark listed = (BookMark) notesList.getAdapter().getItem(0);
		assertEquals("Count the electrons", listed.getText());
		assertTrue(listed.pdfannot);

		// opening it opens the live page at the note's page
		swipeTo(2);
		annotations.onAnnotationSelected(listed);
		Intent reopen = shadowOf(annotations).getNextStartedActivity();
		assertEquals(AltelinSWFPlayerActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals(1, reopen.getIntExtra("PAGENUM", -1));
		open(reopen);
		assertEquals(1, provider().getCurrentPage());

		// deleting it from the list takes it off the page too, the next time the page opens
		BookMarks marks = new BookMarks(ctx);
		for (BookMark bm : marks.getBookMarks()) {
			if (bm.getType() == BookMark.TYPE_NOTE) {
				marks.deleteBookMark(bm);
			}
		}
		open(livePage());
		assertEquals(0, provided(AnnotationsAPI.NOTES_LIST_FILTER, "notesList").length());
		assertEquals(1, provided(AnnotationsAPI.BOOKMARKS_LIST_FILTER, "bookmarks").length());
		// the bookmark is taken away from the page itself
		LPController.getInstance().getViewHolder().bookmarkButton.performClick();
		assertEquals(0, provided(AnnotationsAPI.BOOKMARKS_LIST_FILTER, "bookmarks").length());
		assertTrue(new BookMarks(ctx).getBookMarks().isEmpty());
	}

	private void swipeTo(int page) {
		while (provider().getCurrentPage() < page) {
			touch(MotionEvent.ACTION_DOWN, 250, 300);
			long t = SystemClock.uptimeMillis();
			View root = LPController.getInstance().getViewHolder().rootView;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 300, 0));
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void drawingsAreKeptUntilDeleted() throws Exception {
		open(livePage());
		activity.onClickSettings(activity.findViewById(R.id.pen_tool));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.an_draw_bar).getVisibility());
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		touch(MotionEvent.ACTION_MOVE, 120, 220);
		touch(MotionEvent.ACTION_MOVE, 180, 200);
		touch(MotionEvent.ACTION_UP, 200, 240);
		activity.findViewById(R.id.an_draw_save).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.an_draw_bar).getVisibility());
		assertEquals(1, provider().findPaintedAnnots(0, 0).size());

		// kept: the page shows it again when opened again
		open(livePage());
		List<?> drawings = provider().findPaintedAnnots(0, 0);
		assertEquals(1, drawings.size());

		// the bar's delete takes the page's drawings away
		activity.onClickSettings(activity.findViewById(R.id.pen_tool));
		activity.findViewById(R.id.an_draw_delete).performClick();
		assertTrue(provider().findPaintedAnnots(0, 0).isEmpty());
		open(livePage());
		assertFalse(provider().findPaintedAnnots(0, 0).size() > 0);
	}

	@Test
	public void theProviderAnswersBeforeAnyMarkAndUpdatesNotes() throws Exception {
		// nothing kept yet: empty lists, not an error
		assertEquals(0, provided(AnnotationsAPI.NOTES_LIST_FILTER, "notesList").length());
		assertEquals(0, provided(AnnotationsAPI.BOOKMARKS_LIST_FILTER, "bookmarks").length());

		open(livePage());
		float scale = provider().getScale();
		provider().addNote(100 / scale, 120 / scale, "first words");
		int id = provided(AnnotationsAPI.NOTES_LIST_FILTER, "notesList").getJSONObject(0).getInt("noteid");
		String update = new JSONObject().put("noteId", String.valueOf(id)).put("data", "better words").toString();
		try (Cursor c = ctx.getContentResolver().query(AnnotationsAPI.CONTENT_URI,
				new String[] { AnnotationsAPI.NOTES_UPDATE_FILTER, update }, null, null, null)) {
			c.moveToFirst();
			assertTrue(new JSONObject(c.getString(0)).getBoolean("updatedNotes"));
		}
		assertEquals("better words", provided(AnnotationsAPI.NOTES_LIST_FILTER, "notesList").getJSONObject(0)
				.getString("noteDetails"));
		// the page shows it again where it was pinned, and the notes screen lists its new words
		open(livePage());
		assertTrue(provider().findAnnotation(105, 125) instanceof NoteAnnotation);
		assertEquals("better words", new BookMarks(ctx).getBookMarks().get(0).getText());
		// an unknown filter is answered with an error
		try (Cursor c = ctx.getContentResolver().query(AnnotationsAPI.CONTENT_URI, new String[] { "Ignitor.Nothing", "{}" },
				null, null, null)) {
			c.moveToFirst();
			assertEquals("No records found!", new JSONObject(c.getString(0)).getString("error"));
		}
	}

	@Test
	public void aLongPressSelectsAWordToHighlight() throws Exception {
		open(livePage());
		// the first word of the page, "Atoms", 100 points from the top
		float scale = provider().getScale();
		touch(MotionEvent.ACTION_DOWN, 80 * scale, 95 * scale);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.caliper_layout).getVisibility());
		assertEquals("Atoms", LPController.getInstance().getViewHolder().pdfView.tempSelection.getSelectionText());
		touch(MotionEvent.ACTION_UP, 80 * scale, 95 * scale);
		// the selection's tool tip: its first colour marks the word
		ViewGroup tip = (ViewGroup) LPController.getInstance().getViewHolder().mTempHighlightToolTipView.getChildAt(0);
		tip.getChildAt(0).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.caliper_layout).getVisibility());
		List<BookMark> marks = new BookMarks(ctx).getBookMarks();
		assertEquals(1, marks.size());
		assertEquals(BookMark.TYPE_HIGHLIGHT, marks.get(0).getType());
		assertEquals("Atoms", marks.get(0).getText());
		assertEquals(LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR1, marks.get(0).getColor());
		assertTrue(provider().findAnnotation(80 * scale, 95 * scale) != null);
	}
}
