/*
 * Holds the state and helpers shared by the reader's controllers: the hosting activity, a handler,
 * the ReaderViewController whose viewHolder supplies the views, a SelectionHelper and a BookMarks
 * store loaded on a background thread. init must run once an activity is set, through the
 * two-argument constructor or setActivity; the no-argument constructor leaves these null. Viewer
 * settings live in public fields and are saved to the FONT_SETTINGS and ORIENTATION preference
 * files, while orientation steps through three states. Several methods have empty bodies here, and
 * setSettingsFromPrefernces ends by calling one of them.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookMarkEditDialog;
import com.altelin.ignitorreader.ignitorlite.epub.SettingsDialog;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorlite.epub.WebColors;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;
import com.altelin.ignitorreader.ignitorlite.view.ReaderViewController;
import com.altelin.ignitorreader.ignitorwlite.R;

import org.readium.sdk.android.launcher.SelectionHelper;

public class BaseController {
	public static final String LAST_READ_BOOK_TYPE = "LastReadBookType";
	public static final String LAST_READ_PDF = "LastReadPdf";
	public static final String LAST_READ_PAGE_NUM = "LastReadPageNum";

	public static final String PDF = "pdf";
	public static final String EPUB = "epub";

	protected ReaderViewController mReaderViewController;
	public SelectionHelper selectionHelper;
	protected String bookPath;
	protected Usage usage;
	protected boolean isDayMode = true;
	/**
	 * Assigned by the thread started in initBookMarks and read from others, hence volatile; it
	 * stays null until loading ends, so each method here that uses it checks for null first.
	 */
	public volatile BookMarks bookMarks;

	public boolean toolBarActive;
	public int maxWidth;
	public int maxHeight;

	public Activity activity;
	protected Handler handler;

	/**
	 * Orientation state 0, 1 or 2; setOrientation and setOrientationChangeDisabled request sensor,
	 * landscape and portrait for these values respectively.
	 */
	public int orientation = 0;
	public int fontSize = 100;
	public int normalfontsize = 100;
	public boolean isMultiColumned = false;
	public int columnGap = 20;

	/**
	 * Creates a new view controller and selection helper for the current activity and starts a new
	 * bookmark load; since setActivity calls it too, switching activity replaces all three.
	 */
	private void init() {
		mReaderViewController = new ReaderViewController(activity);
		selectionHelper = new SelectionHelper();
		initBookMarks();
	}

	public BaseController() {
	}

	public BaseController(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		init();
	}

	public ViewHolder getViewHolder() {
		return mReaderViewController.viewHolder;
	}

	public Context getContext() {
		return activity;
	}

	public boolean isDayMode() {
		return isDayMode;
	}

	public boolean isToolbarActive() {
		return toolBarActive;
	}

	/**
	 * Posts the redraw to the UI thread, so it can be called from background threads such as those
	 * started in this class.
	 */
	public void invalidateMainView() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mReaderViewController.viewHolder.invalidate();
			}
		});
	}

	public void launchHome() {
		launchActivity("com.b2c.cengage", "com.altelin.ignitor.CourseScreenActivity");
	}

	/**
	 * CLEAR_TOP finishes activities above an existing instance of the target in its task; any
	 * failure, such as a missing component, is only logged.
	 */
	public void launchActivity(String packageName, String clsName) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName(packageName, clsName));
			activity.startActivity(activityLauncher);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showSettingsDialog() {
		SettingsDialog settingsDialog = new SettingsDialog(activity, this);
		settingsDialog.show();
	}

	public void launchQuickTest() {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName("com.b2c.cengage",
					"com.altelin.app.alerts.ContentAlerts"));
			activity.startActivity(activityLauncher);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void recordUsageAsync() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					recordUsage();
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * usage is cleared only after recordUsage succeeds, so each Usage object is recorded at most
	 * once, and a failed attempt leaves it in place for a later call to retry.
	 */
	public void recordUsage() {
		if (usage != null) {
			try {
				usage.recordUsage();
				usage = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void showLoadingProgress() {
		if (mReaderViewController.viewHolder.pageProgress != null) {
			mReaderViewController.viewHolder.pageProgress.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoadingProgress() {
		if (mReaderViewController.viewHolder.pageProgress != null) {
			mReaderViewController.viewHolder.pageProgress.setVisibility(View.GONE);
		}
	}

	public void runOnHandler(Runnable r) {
		handler.post(r);
	}

	/**
	 * A thread without a Looper gets null from myLooper and is reported as not the UI thread.
	 */
	public static boolean isUIThread() {
		Looper mainLooper = Looper.getMainLooper();
		Looper threadLooper = Looper.myLooper();
		return mainLooper != null && threadLooper != null && mainLooper.equals(threadLooper);
	}

	public void showToast(String messgae) {
		Toast.makeText(activity, messgae, Toast.LENGTH_SHORT).show();
	}

	/**
	 * BookMarks is built off the calling thread; until it finishes, lookups return null and
	 * updates are skipped.
	 */
	private void initBookMarks() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				bookMarks = new BookMarks(activity);
			}
		};
		Thread bookMarksThread = new Thread(runnable);
		bookMarksThread.start();
	}

	public void showBookMarkDialog(BookMark bookMark) {
		BookMarkEditDialog dialog = new BookMarkEditDialog(this, bookMark);
		dialog.show();
	}

	public void updateBookMark(BookMark bookMark) {
		if (bookMarks != null) {
			bookMarks.udpateBookMark(bookMark);
		}
	}

	/**
	 * The colour is set on the passed object even when the store is not yet loaded, then the view
	 * is redrawn to show it.
	 */
	public void setBookMarkColor(BookMark bookmark, WebColors.Color color) {
		bookmark.setColor(color.value);
		if (bookMarks != null) {
			bookMarks.udpateBookMark(bookmark);
		}
		invalidateMainView();
	}

	/**
	 * Linear scan returning the first bookmark with that id, or null when none matches or the
	 * store is not loaded.
	 */
	public BookMark getBookMarkById(int bookMarkId) {
		if (bookMarks != null) {
			for (BookMark bookMark : bookMarks.getBookMarks()) {
				if (bookMark.getId() == bookMarkId) {
					return bookMark;
				}
			}
		}
		return null;
	}

	public BookMark findBookMark(String cfi) {
		if (bookMarks == null) {
			return null;
		}
		return bookMarks.findBookMark(cfi);
	}

	public void deleteBookMarkCache(BookMark bookMark) {
		if (this.bookMarks != null) {
			this.bookMarks.removeBookMarkCache(bookMark);
		}
	}

	/**
	 * Empty in this class, as are deleteBookMarkUI and updateViewerSettings below.
	 */
	public void deleteBookMark(BookMark bookMark) {

	}

	public void deleteBookMarkUI(BookMark bookMark) {

	}

	public void updateViewerSettings() {

	}

	/**
	 * Disabling pins the current orientation with NOSENSOR; enabling requests the orientation for
	 * the current state, treating any value other than 1 or 2 as sensor.
	 */
	public void setOrientationChangeDisabled(boolean disable) {

		if (disable) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else if (orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 2) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public void addFontSizeToPreferences() {
		SharedPreferences sharedPref = getFontPreferences();
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("font_size", fontSize);
		editor.commit();
	}

	public void addColumnTypeToPreferences() {
		SharedPreferences sharedPref = getFontPreferences();
		SharedPreferences.Editor editor = sharedPref.edit();
		// column_type stores 1 for a single column and 2 for multiple columns;
		// setSettingsFromPrefernces reads the same codes back.
		if (!isMultiColumned) {
			editor.putInt("column_type", 1);
		} else {
			editor.putInt("column_type", 2);
		}
		editor.commit();

	}

	public void addColumnGapToPreferences() {
		SharedPreferences sharedPref = getFontPreferences();
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("column_gap", columnGap);
		editor.commit();
	}

	public void addOrientationToPreferences(int orientation) {
		SharedPreferences sharedPref = getContext().getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("orientation", orientation);
		editor.commit();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * The presence of column_type marks that settings were saved before; otherwise the current
	 * field values (100, 1 and 20 unless changed) are written instead of read.
	 */
	public void setSettingsFromPrefernces() {
		SharedPreferences sharedPreferences = getFontPreferences();
		int multiColumn = sharedPreferences.getInt("column_type", -1);
		if (multiColumn != -1) {
			// A stored value other than 1 or 2 leaves isMultiColumned as it was.
			if (multiColumn == 1) {
				isMultiColumned = false;
			} else if (multiColumn == 2) {
				isMultiColumned = true;
			}
			// A missing font_size or column_gap key here sets the field to -1.
			fontSize = sharedPreferences.getInt("font_size", -1);
			columnGap = sharedPreferences.getInt("column_gap", -1);
		} else {
			addFontSizeToPreferences();
			addColumnTypeToPreferences();
			addColumnGapToPreferences();
		}
		updateViewerSettings();
	}

	private SharedPreferences getFontPreferences() {
		SharedPreferences sharedPref = getContext().getSharedPreferences("FONT_SETTINGS", Context.MODE_PRIVATE);
		return sharedPref;
	}

	/**
	 * Cycles 0 → 1 → 2 → 0, e.g. 2 becomes 0; a value outside 0..2 is saved unchanged, and
	 * setOrientation then re-reads and applies it.
	 */
	public void handleOrientation() {
		if (orientation == 2) {
			orientation = 0;
		} else if (orientation == 0) {
			orientation = 1;
		} else if (orientation == 1) {
			orientation = 2;
		}
		addOrientationToPreferences(orientation);
		setOrientation();
	}

	public void setOrientation() {
		ImageView orientationImg = mReaderViewController.viewHolder.orientationImage;
		TextView orientationTxt = mReaderViewController.viewHolder.orientationText;
		SharedPreferences pref = activity.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		// The saved value overwrites the orientation field, so a value assigned directly to the
		// field is replaced here.
		orientation = pref.getInt("orientation", -1);
		if (orientation != -1) {
			// Each state sets the image, the label and the requested orientation together; a saved
			// value outside 0..2 changes none of them.
			if (orientation == 0) {
				orientationImg.setImageResource(R.drawable.landscape);
				orientationTxt.setText("Landscape");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (orientation == 1) {
				orientationImg.setImageResource(R.drawable.portraiat);
				orientationTxt.setText("Portrait");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == 2) {
				orientationImg.setImageResource(R.drawable.auto);
				orientationTxt.setText("Auto");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// Nothing saved yet: store 0 and run again, which now reads 0, so the recursion stops
			// after one level.
			addOrientationToPreferences(0);
			setOrientation();
		}
	}

	/**
	 * The highlight and selection methods down to showHighlightToolTipView have empty bodies in
	 * this class.
	 */
	@SuppressWarnings("unused")
	public void saveHighlightAnnotWithColor(final int color) {

	}

	public void saveHighlightAnnotWithSticky() {

	}

	public void setHandles() {

	}

	public void showHighlightToolTipView(RectF selectionRect) {
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public void setHandler(Handler mHandler) {
		handler = mHandler;
	}

	/**
	 * Calls init, so the view controller, selection helper and bookmark store are rebuilt for the
	 * new activity.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		init();
	}
}
