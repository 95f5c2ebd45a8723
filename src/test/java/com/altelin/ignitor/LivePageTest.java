package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.manager.AbstractInplaceContentPlayer;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.content.manager.LivePageUtil;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.testing.TestBackend;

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
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Reading a live page, opened as the launcher opens a live-page item of a book's contents.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePageTest {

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

	private void open(String src, String uri) throws Exception {
		Intent intent = new Intent(ctx, AltelinSWFPlayerActivity.class);
		intent.putExtra("IS_ALTELIN", true);
		intent.putExtra("CONTENT_ID", uri);
		intent.setData(Uri.parse(LivePageBook.path(src)));
		intent.putExtra("content_type", "live-page");
		controller = Robolectric.buildActivity(AltelinSWFPlayerActivity.class, intent).setup();
		activity = controller.get();
		TestBackend.idleUntil(() -> provider() != null && provider().getCurrentPage() > 0);
	}

	static PageProvider provider() {
		return LPController.getInstance() == null ? null : LPController.getInstance().pageProvider;
	}

	private String location() {
		return ((TextView) activity.findViewById(R.id.location_of_page_no)).getText().toString();
	}

	private void click(int id) {
		activity.onClickSettings(activity.findViewById(id));
		ShadowLooper.idleMainLooper();
	}

	private void goTo(String location) {
		click(R.id.goto_location);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.go_to_final_location)).setText(location);
		dialog.findViewById(R.id.go_to_ok_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A quick swipe across the page, right to left (next page) or left to right. */
	private void swipe(boolean toNext) {
		View root = LPController.getInstance().getViewHolder().rootView;
		long t = SystemClock.uptimeMillis();
		float from = toNext ? 250 : 50, to = toNext ? 50 : 250;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 300, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pagesThroughTheBookAndBack() throws Exception {
		open("/matter.elp", "/lp1");
		assertEquals("Location 1 of 6", location());
		swipe(true);
		assertEquals("Location 2 of 6", location());
		assertEquals(2, provider().getCurrentPage());
		swipe(false);
		assertEquals("Location 1 of 6", location());
		// both pages of the first live page were read: its usage is all of it
		controller.pause();
		TestBackend.idleUntil(() -> ProductiveUsageEntry.getProductiveUsage(ctx, "/lp1", LivePageBook.ID) != null);
		assertEquals(100f, ProductiveUsageEntry.getProductiveUsage(ctx, "/lp1", LivePageBook.ID).status, 0.01f);
		controller.resume();

		// page 3 of the same PDF is the next live page: the screen now records that one
		goTo("3");
		assertEquals("Location 3 of 6", location());
		assertEquals(3, provider().getCurrentPage());
		assertEquals("/lp2", LPController.getInstance().content.getmCurrentChapter().getLogicalPath());
		// back goes to the page the jump was made from
		click(R.id.nav_back_button);
		assertEquals("Location 1 of 6", location());
		assertEquals("/lp1", LPController.getInstance().content.getmCurrentChapter().getLogicalPath());
	}

	@Test
	public void chaptersNotDownloadedOrNotLicensedAreOfferedNotShown() throws Exception {
		open("/matter.elp", "/lp1");
		goTo("4");
		AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Go back to the index to download:3", shadowOf(download).getMessage().toString());
		assertEquals("Download", download.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Location 1 of 6", location());

		goTo("5");
		AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(ctx.getString(R.string.buy_option_livepage), shadowOf(buy).getMessage().toString());
		assertEquals("Location 1 of 6", location());
		// the store is open in this build: Buy opens it at the book
		buy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreFragmentActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("/product_by_guid/" + LivePageBook.ID, store.getStringExtra("STORE_URL_EXTENSION"));
		// Jump to goes on to the next page the reader may open
		goTo("5");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Location 6 of 6", location());
		assertEquals("/lp5", LPController.getInstance().content.getmCurrentChapter().getLogicalPath());
	}

	/** A tap on the page at a point of the PDF (points). */
	private void tap(float x, float y) {
		View root = LPController.getInstance().getViewHolder().rootView;
		float scale = provider().getScale();
		float sx = x * scale, sy = y * scale;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, sx, sy, 0));
		ShadowLooper.idleMainLooper();
	}

	private String toolTips() {
		return text(LPController.getInstance().getViewHolder().mToolTipFrameLayout);
	}

	static String text(View view) {
		StringBuilder all = new StringBuilder();
		if (view instanceof TextView) {
			all.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				all.append(text(group.getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void hotspotsOpenTheirItemsOverThePage() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		open("/matter.elp", "/lp1");
		LPViewHolder holder = LPController.getInstance().getViewHolder();
		// the page's items: an icon each at the side, and the tool tip of the one shown on the page
		assertEquals(2, holder.mNotificationContainer.getChildCount());
		assertEquals("Atom song\n", toolTips());

		// a glossary word shows its meaning
		tap(180, 215);
		assertTrue(toolTips(), toolTips().contains("Atom: The smallest part of an element"));

		// the song plays in the in-place player over the page
		tap(180, 165);
		assertEquals(AbstractInplaceContentPlayer.Type.AUDIO_PLAYER, LPController.getInstance().getmPlayerInPlace().getType());
		assertEquals(View.VISIBLE, holder.getInPlaceContainerView().getVisibility());
		assertEquals("Atom song", ((TextView) activity.findViewById(R.id.sub_topic_name_audio_file_id)).getText().toString());
		// back closes it
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(LPController.getInstance().getmPlayerInPlace());
		assertEquals(View.GONE, holder.getInPlaceContainerView().getVisibility());
		assertFalse(activity.isFinishing());

		// on the next page, the notes open in the reader over the page
		swipe(true);
		tap(180, 165);
		assertEquals(AbstractInplaceContentPlayer.Type.TEXT_BOOK_READER, LPController.getInstance().getmPlayerInPlace().getType());
		String reader = text(holder.getInPlaceContainerView());
		assertTrue(reader, reader.contains("Page 1 of 1") && reader.contains("Notes on atoms."));
		activity.findViewById(R.id.in_place_close).performClick();
		assertNull(LPController.getInstance().getmPlayerInPlace());

		// page 3 is the next live page of the same PDF, with its own items: a web link opens over it
		swipe(true);
		tap(180, 165);
		assertEquals(AbstractInplaceContentPlayer.Type.WEBVIEW, LPController.getInstance().getmPlayerInPlace().getType());
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.in_place_holder)).getChildAt(0);
		assertEquals("https://www.example.org/atoms", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void readsThePageAloud() throws Exception {
		open("/matter.elp", "/lp1");
		LPController lp = LPController.getInstance();
		TextToSpeech tts = (TextToSpeech) field(lp, "tts");
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf((TextToSpeech) field(lp, "ttsToast")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		View speech = lp.getViewHolder().speechButton;
		speech.performClick();
		assertEquals(LivePageBook.MATTER[0], shadowOf(tts).getLastSpokenText());
		assertTrue(speech.isSelected());
		// the page has one line: when it is read, reading ends
		shadowOf(tts).getUtteranceProgressListener().onDone("0_0");
		ShadowLooper.idleMainLooper();
		assertFalse(speech.isSelected());
		// turning the page stops reading
		speech.performClick();
		swipe(true);
		assertFalse(speech.isSelected());
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void searchesTheBookAndJumpsToAPageFound() throws Exception {
		open("/matter.elp", "/lp1");
		click(R.id.Search);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_bar).getVisibility());
		((EditText) activity.findViewById(R.id.search_text)).setText("Hydrogen");
		activity.findViewById(R.id.search_button).performClick();
		ShadowLooper.idleMainLooper();
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SearchResultsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("SCIENCE", search.getStringExtra(PDFFragment.KEY_BOOK_NAME));

		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
		final ListView list = results.getListView();
		TestBackend.idleUntil(() -> list.getAdapter().getCount() > 1);
		// one result a page (the list ends with the button for more)
		assertEquals(2, list.getAdapter().getCount() - 1);
		String found = text(list.getChildAt(1));
		assertTrue(found, found.contains("hydrogen and oxygen") && found.contains("Molecules, Page 3 (location 3)"));
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(results).getResultIntent();
		assertEquals(3, page.getIntExtra("KEY_LOCIGAL_PAGE_NUM", -1));
		assertEquals("Hydrogen", page.getStringExtra("KEY_SEARCH_STRING"));

		shadowOf(activity).receiveResult(search, Activity.RESULT_OK, page);
		ShadowLooper.idleMainLooper();
		assertEquals("Location 3 of 6", location());
		assertEquals("Hydrogen", provider().hint);
	}

	@Test
	public void aSearchWithoutMatchesSaysSo() throws Exception {
		open("/matter.elp", "/lp1");
		Intent search = new Intent(ctx, SearchResultsActivity.class).putExtra("SearchPattern", "helium");
		SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, search).setup().get();
		TestBackend.idleUntil(() -> results.findViewById(R.id.no_matches).getVisibility() == View.VISIBLE);
		assertEquals("0 pages found", ((TextView) results.findViewById(R.id.match_count)).getText().toString());
	}

	@Test
	public void historyKeepsTheLastTenJumpsButNotSteps() throws Exception {
		open("/matter.elp", "/lp1");
		View back = activity.findViewById(R.id.mNavHistImageView);
		assertFalse(back.isEnabled());
		for (int i = 0; i < 6; i++) {
			goTo("3");
			goTo("1");
		}
		assertTrue(back.isEnabled());
		// twelve jumps made: the last ten are kept
		for (int i = 0; i < 10; i++) {
			click(R.id.nav_back_button);
			assertEquals(i % 2 == 0 ? "Location 3 of 6" : "Location 1 of 6", location());
		}
		assertFalse(back.isEnabled());
		click(R.id.nav_back_button);
		assertEquals("Location 1 of 6", location());
		// turning one page is no jump
		swipe(true);
		click(R.id.nav_back_button);
		assertEquals("Location 2 of 6", location());
	}

	@Test
	public void theZoomIsKeptForTheLivePage() throws Exception {
		open("/matter.elp", "/lp1");
		float fit = provider().getScale();
		activity.findViewById(R.id.bottom_bar_lp_zoom_in_id).performClick();
		assertEquals(fit * 1.05f, provider().getScale(), 0.001f);
		controller.pause().stop().destroy();
		controller = null;
		open("/matter.elp", "/lp1");
		assertEquals(1.05f, provider().getZoom(), 0.001f);
		activity.findViewById(R.id.bottom_bar_aspect_ratio_id).performClick();
		assertEquals(fit, provider().getScale(), 0.001f);
	}

	@Test
	public void itemsNoPlayerTakesGoToTheLauncherAndMissingOnesAreOffered() throws Exception {
		open("/matter.elp", "/lp1");
		swipe(true);
		tap(180, 265);
		assertNull(LPController.getInstance().getmPlayerInPlace());
		Intent launch = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (LivePageUtil.ALTELIN_INTENT_ACTION_LAUNCHFILE.equals(sent.getAction())) {
				launch = sent;
			}
		}
		assertEquals("/anim1", launch.getStringExtra("CONTENT_ID"));
		assertEquals("/counting.swf", launch.getStringExtra("PHYSICAL_PATH"));
		assertTrue(launch.getBooleanExtra("IS_PACKAGE", false));
		assertEquals(LivePageBook.ID, launch.getStringExtra("BOOK_ID"));

		// an item not downloaded yet is offered for download, and nothing opens
		tap(180, 315);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to download this asset?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(offer.isShowing());
		assertNull(LPController.getInstance().getmPlayerInPlace());

		// the launcher left the book's folder the content path: the next in-place item opens
		tap(180, 165);
		assertEquals(AbstractInplaceContentPlayer.Type.TEXT_BOOK_READER, LPController.getInstance().getmPlayerInPlace().getType());
		assertTrue(text(activity.findViewById(R.id.in_place_holder)).contains("Notes on atoms."));
	}
}
