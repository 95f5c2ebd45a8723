/*
 * Shows a PDF-based book in a fragment. A background task builds a VirtualBookController, then its
 * onPostExecute wires views, the toolbar, gesture handling and the saved zoom on the UI thread.
 * Touches on the root view pass through RootViewTouchListener. It chooses among page-turn
 * gestures, freehand strokes, erasing, note placement, asset dragging and pinch zoom, and passes
 * anything it does not handle to the PDFView. A ToolBar object owns the bar widgets and at most
 * one locked annotation tool; ToolBarItem subclasses lock or unlock the view and swap which bars
 * are visible. Most members read mVirtualBookController and so need the initial load to have
 * finished.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.manager.AbstractInplaceContentPlayer;
import com.altelin.android.content.manager.ActionBase;
import com.altelin.android.content.manager.ActionPopup;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.LPHelper;
import com.altelin.android.content.manager.LPSearchResultsActivity;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.content.manager.NoteDialog;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PDFView;
import com.altelin.android.content.manager.PageNavigationHistory;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.content.manager.ShadowPainter;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.SettingsDialog;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;

public class PDFFragment extends Fragment implements LPController.LPView, SettingsDialog.SettingChangeListener, PDFView.ChangeListener
{

	private AlertDialog mGotoLocationDialog;
	/**
	 * Seek bar progress captured when the go-to dialog opens, and shown as the current location.
	 */
	private int mCurrSeekbarPosition;
	/**
	 * The an_draw_bar layout, looked up again by findViews; pen_tool reads its visibility to
	 * decide whether to enter or leave free-draw mode.
	 */
	private RelativeLayout annotationControlBar;

	/**
	 * Sent as the showCourses extra when launchToc opens the contents screen.
	 */
	private boolean shouldShowSubjects = false;


	/**
	 * Passed to LPViewHolder.init when the views are set up.
	 */
	private boolean enableConceptMap = true;
	private LPViewHolder viewHolder;


	protected boolean isOrientationSet;

	private boolean isLastPage = false;


	/**
	 * Passes 1.05 to zoom in or 0.95 to zoom out to setZoom, the same factors the bottom-bar
	 * buttons use. It then stores getZoom() under the content URI in ZOOM_PREFS, where the load
	 * task reads it back. commit() writes synchronously before returning.
	 */
	public void onZoomChange(boolean zoomFlag) {
		if(zoomFlag) {
			getPageProvider().setZoom(1.05f);
		} else {
			getPageProvider().setZoom(0.95f);
		}
		SharedPreferences pref =getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
		Editor e= pref.edit();
		e.putFloat(getContentUri(), getPageProvider().getZoom());
		e.commit();
	}


	/**
	 * Stores getZoomScale() rather than getZoom() under the content URI key; the load path reads
	 * that key with a default of 0 and passes it to setZoom.
	 */
	private void setDefaultZoom() {

			SharedPreferences pref =getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
			Editor e= pref.edit();
			e.putFloat(getContentUri(), getPageProvider().getZoomScale());
			e.commit();

	}


	@Override
	public void onNightModeToggle(boolean isDayMode)
	{
	}

	@Override
	public void onScrollChanged()
	{
	}

	private BookListDrawer mBookListDrawer;

	/**
	 * Width and height in pixels, taken from the main view or, before it is laid out, from the
	 * default display. They size note dialogs, the page buffer and the note tap area, and pick the
	 * zoom limit.
	 */
	private int DW, DH;
	public static final String KEY_BOOK_NAME="BOOK_NAME";
	public static final String CONTENT_CATEGORY="MY BOOKS";

	/**
	 * Touch state. The root listener's ACTION_DOWN sets DRAG, a second finger more than 10 pixels
	 * away sets ZOOM, and lifting a finger returns to NONE; long press and show-press act only in
	 * NONE.
	 */
	int TouchMode=NONE;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Where the current touch began; updateSelection measures from this point on every move.
	 */
	PointF start=new PointF();
	PointF mid=new PointF();
	/**
	 * Finger spacing when the second finger went down; pinch zoom divides the spacing at lift by
	 * this value.
	 */
	float oldDist=1f;
	float oldScale=1.0f;

	private PDFView mMainView;
	/**
	 * Returns true when the back press was consumed. Any search task is cancelled first. If a
	 * search hint is active, it is cleared and the page is refreshed without it. The LPController
	 * then gets its own chance. Both steps can fire, and either one makes the result true.
	 */
	public boolean onBackPressed(){
		boolean backhandled = false;
		if(SearchAsyncTask != null)
			SearchAsyncTask.cancel(true);
		if(getPageProvider()!=null && getPageProvider().hint!=null){
			mVirtualBookController.setSearchHint(null);
			getPageProvider().changeRefreshPage();
			refreshCurrentPage();
			backhandled = true;
		}

		if (getLPController()!=null && getLPController().onBackPressed())
				backhandled = true;

		return backhandled;
	}

	/**
	 * Null until the background task creates the controller, so callers that may run during
	 * loading check the result.
	 */
	private LPController getLPController(){
		return mVirtualBookController!=null ? mVirtualBookController.getLPController() : null;
	}

	private PageProvider getPageProvider(){
		return mVirtualBookController!=null?mVirtualBookController.getPageProvider():null;
	}
    private EditText searchText;
	private ImageButton searchButton;
	private SettingsDialog mSettingsDialog;
    private String searchHint;

	private ProgressBar searchProgressBar;
	private LinearLayout mNotificationContainer;
	private VirtualBookController mVirtualBookController;

	/**
	 * Keeps searchHint and the search box text in step; searchText exists only after ToolBar.init
	 * has run.
	 */
	public void setSearchString(String searchString) {
		searchHint = searchString;
        searchText.setText(searchHint);
	}

	public void updateSeekBar(){
		// Moves the thumb to the current logical page without firing a jump, because the listener
		// only acts on onStopTrackingTouch.
		tbar.lpSeekbar.setProgress(mVirtualBookController.getCurrentLogicalPageNumber());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// REQUEST_CODE_SEARCH_RESULT matches startActivityForResult in launchSearchResultsActivity. The extra
		// names must match the results screen exactly, and the page defaults to -1.
		switch (requestCode)
		{
		case AltelinSWFPlayerActivity.REQUEST_CODE_SEARCH_RESULT:
			if (resultCode == Activity.RESULT_OK)
			{
				int lPageNum = data.getIntExtra("KEY_LOCIGAL_PAGE_NUM", -1);
				setSearchString(data.getStringExtra("KEY_SEARCH_STRING"));
				// The hint reaches the controller before the jump, so the page shown after the
				// jump carries the same search term.
				mVirtualBookController.setSearchHint(searchHint);
				gotoPage(lPageNum);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the search results screen for a result with the pattern and the book subject in upper
	 * case under KEY_BOOK_NAME. Any exception, including a null content or subject, is printed and
	 * no screen opens.
	 */
	private void launchSearchResultsActivity()
	{

		try {
			Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
			intent.putExtra("SearchPattern", searchHint);
			intent.putExtra(KEY_BOOK_NAME, getContent().getBook().getmSubject().toUpperCase());
			startActivityForResult(intent, AltelinSWFPlayerActivity.REQUEST_CODE_SEARCH_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap of its current size. It serves both the posted
	 * doubt image and the still frame shown during page turns. A view with zero width or height
	 * makes createBitmap throw.
	 */
	private Bitmap getDoubtScreenShot(View view) {

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;

	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into DoubtScreenShots under external storage, named
	 * by the current time in milliseconds. It creates the folder when needed and removes a file of
	 * the same name. On a write error it shows a toast but still returns the built path.
	 */
	private String SaveScreenShot(Bitmap bitmap) {

		String ScreenshotDirectory =Environment.getExternalStorageDirectory().toString()+"/DoubtScreenShots/";
		File screenShotFolder = new File(ScreenshotDirectory);
		if (!screenShotFolder.exists()) {
			screenShotFolder.mkdirs();
		}
		String fileName= System.currentTimeMillis()+ ".jpg";
		File file = new File(ScreenshotDirectory,fileName );


		if (file.exists())
			file.delete();

		try {

			FileOutputStream fout = new FileOutputStream(file);
			// The finally block closes the stream even when compress or flush throws.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG,  100, fout);
				fout.flush();
			} finally {
				fout.close();
			}

		} catch (Exception e) {

			e.printStackTrace();
			getLPController().makeToast("Error occurred", 100, true);

		}

		return ScreenshotDirectory+fileName;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before any view exists. Every build gets a notification bar; the ACE build shifts
		// touch handling by 100 pixels horizontally and 0 vertically through adx and ady.
		super.onCreate(savedInstanceState);
		hasNotificationBar = true;
		ACE = (Constants.BUILD_NAME == BuildName.ACE);
		if(ACE)
		{
			adx = 100;
			ady = 0;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		doOnCreateInitialize();
	}

	/**
	 * Only inflates the layout; views are looked up after the controller exists, from the load
	 * task's onPostExecute.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.main_pdf_cont,container,false);

		return rootView;

	}

	/**
	 * Must run after the controller exists: LPViewHolder.init receives getLPController(), and the
	 * holder is handed back to that controller.
	 */
	private void initViews(){
		findViews(rootView);
		viewHolder = new LPViewHolder();
		viewHolder.init(rootView, enableConceptMap, hasNotificationBar,getLPController());
		getLPController().viewHolder = viewHolder;
		mMainView = viewHolder.mMainView;
		mMainView.setPdfChangeListener(this);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		display.getSize(size);
		DW = size.x;
		DH = size.y;
		Log.d("Display","Config changed");

		// During loading only DW and DH are kept; onPostExecute copies them into BW and BH itself.
		if(initialPageLoadTask != null)
			return;
		getPageProvider().BW = DW;
		getPageProvider().BH = DH;
		// MAX_ZOOM is a static field, so the new limit applies to every PageProvider.
		if(DW>DH)
			PageProvider.MAX_ZOOM=1.33f;
		else
			PageProvider.MAX_ZOOM=1.83f;

		mMainView.mTotalX = 0;
		mMainView.mTotalY = 0;
		setPageToFitWidth();
		viewHolder.refreshNotification();
		getLPController().clearPopups();
		getLPController().removeCalipers();
		getLPController().onConfigurationChanged(newConfig);

	}


	/**
	 * Restores the page's original aspect ratio, then saves the resulting zoom scale as the stored
	 * zoom for this content.
	 */
	private void setPageToFitWidth(){

		getPageProvider().setAspectRatioToOriginal();
		setDefaultZoom();
	}

	@Override
	public void resetSwipeCounter(){
		if(SWIPE_COUNTER>=4)
			SWIPE_COUNTER = 0;
	}

	/**
	 * Shared by every instance, because it is static. onFling increments it each time a swipe
	 * turns a page.
	 */
	private static int SWIPE_COUNTER=0;
	/**
	 * Fling limits in pixels and pixels per second: horizontal travel over 75, vertical drift at
	 * most 75, and horizontal speed over 100.
	 */
	private static final int SWIPE_MIN_DISTANCE = 75;
	private static final int SWIPE_MAX_OFF_PATH = 75;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private static final String TAG ="PDFFragment" ;
	private GestureDetector gestureDetector;
	private View rootView;

	/**
	 * Only in the GT build, and only with a logical URI, it queries content entries matching that
	 * uri with class faculty-notes. One or more rows enable the button.
	 */
	private boolean shouldEnableSendPDFButton(){
		boolean shouldEnable = false;

		if( getLogicalUri()!=null && Constants.BUILD_NAME == BuildName.GT){
			Cursor cr = getActivity().getContentResolver().query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION, "uri = ? and class = ?", new String[]{getLogicalUri(), "faculty-notes" }, null);
			shouldEnable = cr.getCount() != 0;
			cr.close();
		}

		return shouldEnable;
	}

	private void saveAndSendPDF(String path,String key,String fname){
		String decrypted_pdf = savePDF(path, key,fname);
		sendPDF(decrypted_pdf);
	}

	/**
	 * Both URI getters read the controller and so are valid only after loading.
	 */
	private String getContentUri(){
		return mVirtualBookController.getContentUri();
	}

	private String getLogicalUri(){
		return mVirtualBookController.getLogicalUri();
	}
	/**
	 * This is read when the fragment is constructed, and updated when doInBackground switches the
	 * catalog's current book from the BOOK_ID extra.
	 */
	private String mBookId=AltelinCatalog.getinstance().getCurrentBook().getBookId();
	/**
	 * Set by sendPDF to the file offered for sending; onDestroy deletes it along with its parent
	 * folder.
	 */
	private File pdfFile = null;

	/**
	 * Builds the controller off the UI thread and does all view wiring in onPostExecute on the UI
	 * thread. The book list drawer is created just after execute, so doInBackground may still find
	 * it null and post no reload.
	 */
	public void doOnCreateInitialize()
	{
		initialPageLoadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A BOOK_ID extra makes that book current in the catalog before the controller is
				// built; the drawer reload is posted to the UI thread because this method runs off
				// it.
				String book_ID = getActivity().getIntent().getStringExtra("BOOK_ID");
				if (book_ID != null)
				{
					AltelinCatalog.getinstance().setCurrentBookId(book_ID);
					mBookId = book_ID;
					if(mBookListDrawer!=null)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBookListDrawer.reload();
						}
					});
				}

				// DW and DH are still zero here unless a configuration change already set them;
				// updateDisplay later passes the sizes that findViews measured.
				mVirtualBookController = new VirtualBookController(DW, DH, PDFFragment.this);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				initViews();
				// initViews already ran findViews on rootView. This second pass on the holder's
				// root resolves mMainView, DW and DH again and re-runs ToolBar.init, which
				// rebuilds the tool items and listeners.
				findViews(viewHolder.rootView);
				mVirtualBookController.updateDisplay(DW, DH);
				mMainView.setPdfChangeListener(PDFFragment.this);
				// -1 when the intent has no PAGENUM, which selects the first page below.
				int bookmarkpagenum = getActivity().getIntent().getIntExtra("PAGENUM",-1);
				// If initialize fails, the task is cancelled and the activity finished before
				// gestures and zoom are wired. Invalid content also gets a toast.
				try {
					mVirtualBookController.initialize();
					mMainView.setPageProvider(getPageProvider());
				} catch (InValidContentException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "Invalid Content", Toast.LENGTH_LONG).show();
						}
					});
					cancel(true);
					getActivity().finish();
					return;
				} catch (Exception e) {
					e.printStackTrace();
					cancel(true);
					getActivity().finish();
					return;
				}

				if (bookmarkpagenum != -1)
					mVirtualBookController.goToBookMarkPage(bookmarkpagenum);

				else
					mVirtualBookController.goToFirstPage();
				tbar.setLocationStatusString(getLocationString());
			    // The detector and root touch listener attach only here, so touches during loading
			    // reach no handler from this fragment.
			    gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
			    viewHolder.rootView.setOnTouchListener(new RootViewTouchListener());
			    getPageProvider().BH = DH;
			    getPageProvider().BW = DW;

			    try{
			    	// With no stored value setZoom receives 0; any exception is printed and
			    	// loading carries on.
			    	SharedPreferences pref =getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
			    	getPageProvider().setZoom(pref.getFloat(getContentUri(),0f));
				}catch(Exception e){
					e.printStackTrace();
				}

			    // A null task marks initial loading as finished. onConfigurationChanged skips its
			    // relayout while the task is non-null, and onDestroy only cancels a non-null task.
			    initialPageLoadTask = null;
				// Reads the page count and current page from the controller to set the seek bar.
				tbar.initializeSeekBar();

			}
		};

		initialPageLoadTask.execute();
		mBookListDrawer = new BookListDrawer(getActivity(), AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex());
	}
	private AsyncTask<Void, Void, Void> initialPageLoadTask;

	/**
	 * Routes every touch on the root view. Touches left of adx, or right of the main view's width
	 * plus adx, are swallowed, and so is everything while an action popup is open. With no tool
	 * locked the gesture detector sees the event first. Then by action: down records the start,
	 * move extends strokes, erases or drags an asset, up finishes notes, strokes and asset drops,
	 * and pointer events run pinch zoom. Events still unhandled go to the PDFView, and if it
	 * declines, tooltips are updated.
	 */
	private class RootViewTouchListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

				if ((event.getX() < adx)|| (event.getX() > mMainView.getWidth() + adx))
					return true;
				else{
					boolean result = false;

					if (tbar.actionPopup != null)
						return true;
					if (!tbar.locked())
					{
						if (event.getAction() == MotionEvent.ACTION_DOWN)
						{
							// Recorded before the detector runs, because onDown returns true and
							// the detector then consumes every ACTION_DOWN, so the switch below
							// never sees it while no tool is locked.
							start.set(event.getX(), event.getY());
						}
						if (gestureDetector.onTouchEvent(event))
							return true;
					}
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
					case MotionEvent.ACTION_DOWN:
						start.set(event.getX(), event.getY());
						TouchMode = DRAG;
						if (mMainView.isEditing())
						{
							// Stroke points are shifted by adx and ady into view space. lastRect
							// starts as a 2-by-2 box at the touch point and grows with every later
							// point.
							ldx = event.getX();
							ldy = event.getY();
							mMainView.rPath.moveTo(ldx - adx, ldy - ady);
							lastRect = new Rect((int) ldx, (int) ldy, (int) (ldx + 2), (int)(ldy + 2));
							return true;
						}
						if (activeAsset != null)
							return true;
						return tbar.locked();
					case MotionEvent.ACTION_MOVE:

						getLPController().updateSelection(start, event);
						if (mMainView.isEditing())
						{
							// Points batched into this event are replayed first so fast strokes
							// keep their shape. Each segment is a quadratic curve ending at the
							// new point, with its control point at the midpoint less MICRO.
							// Example: adx 0, last x 10, new x 20 gives control x (10+20-0.1)/2 =
							// 14.95.
							int hs = event.getHistorySize();
							for (int i = 0; i < hs; i++)
							{
								float hx = event.getHistoricalX(i);
								float hy = event.getHistoricalY(i);
								mMainView.rPath.quadTo((ldx - adx + hx - adx-MICRO) / 2, (ldy - ady + hy - ady-MICRO) / 2, hx - adx, hy - ady);
								ldx = hx;
								ldy = hy;
								LPHelper.expandDirtyRect(lastRect, ldx, ldy);
								paintcount++;
							}
							if (LPHelper.squaredDistance(ldx, ldy, event.getX(), event.getY()) > 0.0)
							{
								mMainView.rPath.quadTo((ldx - adx + event.getX() - adx-MICRO) / 2, (ldy - ady + event.getY() - ady-MICRO) / 2, event.getX() - adx, event.getY() - ady);
								ldx = event.getX();
								ldy = event.getY();
								LPHelper.expandDirtyRect(lastRect, ldx, ldy);
							}
							// paintcount was also advanced per batched point; the view is
							// invalidated only when the value before this increment is a multiple
							// of 5, so most moves skip a redraw.
							if (paintcount++ % 5 == 0)
								mMainView.invalidate();
							return true;
						}
						else if (tbar.activeTool != null && tbar.activeTool.anType == AnnotationType.ERASER){

							// The eraser icon is moved under the finger, and erasing happens at
							// its clamped top-left corner minus the pan offsets.
							Point loc = setEraserLocation(event);
							if(loc != null){
								getLPController().erase(loc.x - mMainView.mTotalX, loc.y - mMainView.mTotalY);
							}

							return true;
						}

						else if (tbar.locked())
							return true;
						else if (activeAsset != null)
						{
							// Screen position minus pan and adx or ady, divided by the page scale,
							// gives page coordinates. Example: x 300, pan -100, adx 0, scale 2
							// gives (300+100)/2 = 200.
							float x = event.getX() - mMainView.mTotalX - adx;
							float y = event.getY() - mMainView.mTotalY - ady;
							x /= getPageProvider().getScale();
							y /= getPageProvider().getScale();
							activeAsset.setLocation(x, y);
							mMainView.invalidate();
							return true;
						}
						else if (TouchMode == DRAG)
						{
						}
						else if (TouchMode == ZOOM)
						{
							// the zoom itself is applied when a finger is lifted
							float newDist = LPHelper.spacing(event);
							if (newDist > 10f)
							{
							}
							// Marks the move as consumed so it does not also reach the PDFView.
							result = true;
						}

						break;
					case MotionEvent.ACTION_UP:
					{
						if (tbar.locked())
						{
							// Negated pan offsets; adding them to screen x and y gives the
							// position on the page at the current scale.
							float sx = mMainView.mTotalX;
							float sy = mMainView.mTotalY;
							sx = -sx;
							sy = -sy;
							if (tbar.activeTool.anType == AnnotationType.NOTE)
							{
								float x = event.getX();
								float y = event.getY();


								// Only taps inside the DW by DH area offset by adx and ady open a
								// note. The window is half the display each way at a quarter
								// offset, so 1200 by 800 gives 600 by 400 at (300, 200). The tool
								// is unlocked before the dialog shows, so one tap adds one note.
								if (x > adx && y > ady && x < adx + DW && y < ady + DH)
								{

                                    NoteDialog note = new NoteDialog(getActivity());
                                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                    params.width = DW/2;
                                    params.height = DH/2;
                                    params.x = DW/4;
                                    params.y = DH/4;
                                    params.gravity = Gravity.TOP | Gravity.LEFT;
                                    note.getWindow().setAttributes(params);

									note.setLoc(event.getX() + sx - adx, event.getY() + sy - ady,getPageProvider().getScale());
									note.setPageProvider(getPageProvider());
									tbar.activeTool.clearLock();
									note.show();

								}
								return true;
							}
							else if (tbar.activeTool!=null && tbar.activeTool.anType == AnnotationType.ERASER){
								// Lifting the finger hides the eraser icon until the next move
								// places it again.
								tbar.annotEraser.setVisibility(View.INVISIBLE);
								return true;
							}
							else if (mMainView.isEditing())
							{

								// Finishes the stroke with any batched points and the final point,
								// without the redraw throttle, and always invalidates.
								int hs = event.getHistorySize();
								for (int i = 0; i < hs; i++)
								{
									float hx = event.getHistoricalX(i);
									float hy = event.getHistoricalY(i);
									mMainView.rPath.quadTo((ldx - adx + hx - adx-MICRO) / 2, (ldy - ady + hy - ady-MICRO) / 2, hx - adx, hy - ady);
									ldx = hx;
									ldy = hy;
									LPHelper.expandDirtyRect(lastRect, ldx, ldy);
								}
								mMainView.rPath.quadTo((ldx - adx + event.getX() - adx-MICRO) / 2, (ldy - ady + event.getY() - ady-MICRO) / 2, event.getX() - adx, event.getY() - ady);
								LPHelper.expandDirtyRect(lastRect, event.getX(), event.getY());
								mMainView.invalidate();
								return true;
							}
							if (tbar.activeTool.anType == AnnotationType.ERASER){
								setEraserLocation(event);
								tbar.annotEraser.setVisibility(View.VISIBLE);
								return true;
							}
							else
							{
								// For any other tool, lifting the finger ends the tool: the button
								// is deselected and the view unlocked.
								tbar.activeTool.clearLock();
								return true;
							}
						}
						TouchMode = NONE;

						if (activeAsset != null)
						{
							// Dropping an asset to the right of DW minus the notification
							// container's width deletes it. Otherwise it is placed in page
							// coordinates, moved up and left by 20. Example: drop at x 500 with
							// pan 0, adx 0 and scale 2 stores x 250 - 20 = 230. Tiles are then
							// regenerated.
							int maxx = DW
									- viewHolder.mNotificationContainer
											.getWidth();
							if (event.getX() > maxx)
							{
								activeAsset.delete(getActivity());
							}
							else
							{
								float x = event.getX() - adx- mMainView.mTotalX;
								float y = event.getY() - ady- mMainView.mTotalY;
								x = x / getPageProvider().getScale();
								y = y / getPageProvider().getScale();
								activeAsset.setLocation(x-20, y-20);
							}
							mMainView.deactivateAsset();
							activeAsset = null;
							getPageProvider().generateTiles(false);
							return true;
						}
					}
						break;

					case MotionEvent.ACTION_POINTER_DOWN:
						// Zoom mode starts only when the two fingers are more than 10 pixels
						// apart; otherwise the mode stays as it was.
						oldDist = LPHelper.spacing(event);

						oldScale = 1;
						if (oldDist > 10f)
						{
							LPHelper.midPoint(mid, event);
							TouchMode = ZOOM;

						}

						break;

					case MotionEvent.ACTION_POINTER_UP:
						// Zoom applies only if both spacings exceed 10, they differ by more than
						// 10, and the ratio is more than 0.05 from 1. Example: 200 to 260 pixels
						// gives 1.3, passed to setZoom; 200 to 205 is ignored. The event is
						// consumed either way while in ZOOM.
						if (TouchMode == ZOOM)
						{
							TouchMode = NONE;
							float scale;
							float tnew;
							float newDist = LPHelper.spacing(event);
							if (newDist > 10f && oldDist > 10f && Math.abs(newDist - oldDist) > 10f)
							{
								tnew = newDist / oldDist;
								if (Math.abs(tnew - 1) > 0.05)
								{
									scale = tnew;
									getPageProvider().setZoom(scale);
								}
							}
							return true;
						}
						else
						{
							TouchMode = NONE;
						}

						break;
					}
					if(result)
						return result;
						else 
							if(mMainView.onTouchEvent(event)) //let controllers which require touch events do their work
								return true;
							else
								getLPController().updateToolTipLayout(); // hide tooltips if we don't find a controller
				}
				return false;

		}
	}

	/**
	 * Holds the search, bottom and draw bars with their buttons, plus the tool items. activeTool
	 * is the one locked tool or null; locked() is true whenever one is set, and the touch listener
	 * and gestures then treat the page as in tool mode. actionPopup is non-null while an
	 * annotation popup is shown.
	 */
	private class ToolBar
	{

		public ToolBar()
		{

		}
		private SeekBar lpSeekbar;

		public String getLocationStatusString() {
			return locationStatusString;
		}

		public void setLocationStatusString(String locationStatusString) {
			// The label must already be found by init, or this throws.
			this.locationStatusString = locationStatusString;
			locationStatusLabel.setText(locationStatusString);
		}

		private String locationStatusString = "";
		private RelativeLayout searchBar, an_draw_bar,bottomBarRelativeLayout;

		private ShadowPainter overlayPainter = null;
		private ActionPopup actionPopup;
		private TextView locationStatusLabel;
		private ImageButton bottombarZoomIn;
		private ImageButton bottombarZoomOut;
		private ImageButton bottombarAspectRatio;
		private ImageButton searchDismissButton,an_draw_save,an_draw_green_big,an_draw_green_small,an_draw_delete,an_draw_postdoubt;
		private ImageButton an_draw_red_big,an_draw_red_small,an_draw_cancel;
		private ImageButton annotHighLightButton,
			annotStrikeThroughButton,
			annotUnderLineButton,
			annotDrawButton,
			annotEraser,
			annotCommenButton,
			btAskDoubt,
			sendPdf;
		private ImageView backNavButton;
		public View seperatorDrawBrush,seperatorDrawDelete,seperatorDrawCancel,seperatorDrawPostDoubt;

		private RelativeLayout bottomBar;
		/**
		 * Finds every toolbar view under rootView and attaches listeners. findViews can call it
		 * more than once, and each call replaces the tool items and listeners.
		 */
		public void init(View rootView)

		{
			searchBar = (RelativeLayout) rootView.findViewById(R.id.search_bar);
			bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottombar);
			// Returning true consumes touches on the search bar so the root view's listener never
			// receives them.
			searchBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			searchText = (EditText) rootView.findViewById(R.id.search_text);
			searchButton = (ImageButton) rootView.findViewById(R.id.search_button);
			searchProgressBar = (ProgressBar) rootView.findViewById(R.id.search_bar_progress_bar);
			searchDismissButton = (ImageButton)rootView.findViewById(R.id.search_button_dismiss);
			backNavButton = (ImageView)rootView.findViewById(R.id.mNavHistImageView);

			// Enabled from the shared navigation history here; onPageChanged later sets it from
			// the controller's page history instead.
			if(PageNavigationHistory.getPgNavHistory().isEmpty()){
				backNavButton.setEnabled(false);
			}
			else{
				backNavButton.setEnabled(true);
			}

			annotHighLightButton = (ImageButton) rootView.findViewById(R.id.annot_highlight);
			annotStrikeThroughButton = (ImageButton) rootView.findViewById(R.id.annot_strikethrough);
			annotUnderLineButton = (ImageButton) rootView.findViewById(R.id.annot_underline);
			annotDrawButton = (ImageButton) rootView.findViewById(R.id.annot_drawfree);
			annotEraser = (ImageButton) rootView.findViewById(R.id.annot_eraser);
			annotCommenButton =(ImageButton) rootView.findViewById(R.id.annot_comment);
			btAskDoubt= (ImageButton) rootView.findViewById(R.id.tb_askdoubt);
			View ask_a_doubt= rootView.findViewById(R.id.ask_a_doubt);
			View ask_a_doubt_line_seperator= rootView.findViewById(R.id.ask_a_doubt_line_seperator);
			seperatorDrawBrush=rootView.findViewById(R.id.separator_brush);
			seperatorDrawDelete=rootView.findViewById(R.id.separator_drawcancel);
			seperatorDrawCancel=rootView.findViewById(R.id.separator_drawcancel);
			seperatorDrawPostDoubt=rootView.findViewById(R.id.separator_postdoubt);
			ask_a_doubt.setVisibility(View.GONE);
			ask_a_doubt_line_seperator.setVisibility(View.GONE);

			// The send button is wired only in the GT build, and only when FACULTY_NOTES_PRINT is
			// true in FACULTY_NOTES_PRINT_STATUS.
			if(Constants.BUILD_NAME == BuildName.GT){
				boolean isPrintFacultyEnabled = getActivity().getSharedPreferences("FACULTY_NOTES_PRINT_STATUS", Context.MODE_PRIVATE)
						.getBoolean("FACULTY_NOTES_PRINT", false);
				Log.d(TAG, "isPrintFacultyEnabled : " + isPrintFacultyEnabled);
				if(isPrintFacultyEnabled) {
					handleSendButton(rootView);
				}
			}


			an_draw_bar = (RelativeLayout)rootView.findViewById(R.id.an_draw_bar);
			an_draw_save = (ImageButton)rootView.findViewById(R.id.an_draw_save);
			an_draw_green_big = (ImageButton) rootView.findViewById(R.id.an_draw_green_big);
			an_draw_green_small = (ImageButton) rootView.findViewById(R.id.an_draw_green_small);
			an_draw_red_big = (ImageButton) rootView.findViewById(R.id.an_draw_red_big);
			an_draw_red_small = (ImageButton) rootView.findViewById(R.id.an_draw_red_small);
			an_draw_cancel = (ImageButton) rootView.findViewById(R.id.an_draw_cancel);
			an_draw_delete = (ImageButton) rootView.findViewById(R.id.an_draw_delete);
			an_draw_postdoubt = (ImageButton) rootView.findViewById(R.id.an_draw_postdoubt);

			//bottom bar items
			bottomBarRelativeLayout=(RelativeLayout)rootView.findViewById(R.id.bottombar);
			lpSeekbar = (SeekBar)rootView.findViewById(R.id.livepage_seekbar_id);
			locationStatusLabel = (TextView)rootView.findViewById(R.id.location_of_page_no);
			bottombarZoomIn = (ImageButton)rootView.findViewById(R.id.bottom_bar_lp_zoom_in_id);
			bottombarZoomOut = (ImageButton)rootView.findViewById(R.id.bottom_bar_zoom_out_id);
			bottombarAspectRatio = (ImageButton)rootView.findViewById(R.id.bottom_bar_aspect_ratio_id);



			// Each item hooks its own button's click. AskDoubtToolBarItem then replaces that
			// listener with its own, and eraserTool is given the fragment's tbar, which is this
			// same instance.
			highlightTool = new ToolBarItem(this, AnnotationType.HIGHLIGHT, annotHighLightButton);
			strikeThroughTool = new ToolBarItem(this, AnnotationType.STRIKETHROUGH, annotStrikeThroughButton);
			underlineTool = new ToolBarItem(this, AnnotationType.UNDERLINE, annotUnderLineButton);
			noteTool = new NoteToolBarItem(this, AnnotationType.NOTE, annotCommenButton);
			drawTool = new DrawToolBarItem(this, AnnotationType.FREEDRAW, annotDrawButton);
			 doubtTool = new AskDoubtToolBarItem(this, AnnotationType.FREEDRAW, btAskDoubt);

			eraserTool = new EraserToolBarItem(tbar, AnnotationType.ERASER, annotEraser);

			final int COLOR_GREEN=Color.parseColor("#aecc72");
			final int COLOR_RED=Color.parseColor("#cb5561");

			// The four brush buttons share one pattern: the touch listener lets the button handle
			// the event, then passes it with 0.2 to makeButtonTransparent; the click sets width 10
			// or 5 in green or red.
			an_draw_green_big.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					final boolean result = view.onTouchEvent(motionEvent);
					Utils.makeButtonTransparent(view, motionEvent,0.2);
					return result;
				}
			});

			an_draw_green_big.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMainView.setBrushWidthAndColor(10,COLOR_GREEN);
				}
			});

			an_draw_green_small.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					final boolean result = view.onTouchEvent(motionEvent);
					Utils.makeButtonTransparent(view, motionEvent,0.2);
					return result;
				}
			});

			an_draw_green_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMainView.setBrushWidthAndColor(5,COLOR_GREEN);
				}
			});

			an_draw_red_big.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					final boolean result = view.onTouchEvent(motionEvent);
					Utils.makeButtonTransparent(view, motionEvent,0.2);
					return result;
				}
			});

			an_draw_red_big.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMainView.setBrushWidthAndColor(10, COLOR_RED);

				}
			});

			an_draw_red_small.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					final boolean result = view.onTouchEvent(motionEvent);
					Utils.makeButtonTransparent(view, motionEvent,0.2);
					return result;
				}
			});

			an_draw_red_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMainView.setBrushWidthAndColor(5, COLOR_RED);

				}
			});


			an_draw_postdoubt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The draw bar is hidden before the capture, so it is left out of the
					// screenshot of the root view and stroke. The tool then ends and the stroke is
					// cleared.
					tbar.an_draw_bar.setVisibility(View.GONE);
					final Bitmap doubtScreenShot=getDoubtScreenShot(view.getRootView());
					final String imgpath=SaveScreenShot(doubtScreenShot);

					tbar.activeTool.clearLock();
                    mMainView.clearEditPath();
					mMainView.invalidate();

                    IgnitorApplication ignitorApplication
                            = (IgnitorApplication) getActivity().getApplication();
                    final ContentItem currentContextItem = ignitorApplication.currentContextItem;
                    String subject_name = "";
                    String chapter_name = "";
                    final String topic_name = currentContextItem.getName();

                    // Walks up to the root. When it stops, subject_name is the root's name and
                    // chapter_name its child on this path. Example: Physics > Optics > Lenses,
                    // with Lenses current, gives subject Physics, chapter Optics, topic Lenses.
                    // With no parent both stay empty.
                    ContentItem  tempContextItem = currentContextItem;
                    while (tempContextItem.getParentNode() != null){
                        subject_name = tempContextItem.getParentNode().getName();
                        chapter_name = tempContextItem.getName();
                        tempContextItem = tempContextItem.getParentNode();
                    }

                    try {
                        // Starts another package's forum activity by explicit component; if it
                        // cannot be started, the exception is printed.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.putExtra("subject_name",subject_name);
                        intent.putExtra("chapter_name",chapter_name);
                        intent.putExtra("doubt_image",imgpath);
                        intent.putExtra("topic_name",topic_name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.forum.AltelinForumActivity"));
                        getActivity().startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


				}
			});


			// The button and the keyboard's search action both start a results search. The editor
			// action ignores other actions and declines before loading ends.
			searchButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)
				{
					startSearchResultsActivity();
				}
			});


			searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (getPageProvider() == null || actionId!=EditorInfo.IME_ACTION_SEARCH)
						return false;
					startSearchResultsActivity();
					return true;
				}
			});

			searchDismissButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes search: hides the search and bottom bars and the keyboard, then
					// clears the provider's search.
					if (getPageProvider() != null)
					{
						searchBar.setVisibility(searchBar.GONE);
						bottomBar.setVisibility(bottomBar.GONE);
						InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
						getPageProvider().doSearch(null);
					}
				}
			});

			an_draw_save.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final boolean result = v.onTouchEvent(event);
					Utils.makeButtonTransparent(v, event,0.1);
					return result;
				}
			});

			an_draw_save.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view)

				{
					// Saves the current strokes, offset by the negated pan, then ends the tool and
					// hides the top control bar.
					if (getPageProvider()!=null)
					{

						 getPageProvider().addDraw(-mMainView.mTotalX, -mMainView.mTotalY,
								mMainView.getSegments());
						tbar.activeTool.clearLock();
						viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
                    }
				}
			});
			an_draw_delete.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					final boolean result = view.onTouchEvent(motionEvent);
					Utils.makeButtonTransparent(view, motionEvent,0.1);
					return result;
				}
			});


			an_draw_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)

				{
					// Removes every freehand drawing through the page provider, then ends the tool
					// and hides the top control bar.
					if (getPageProvider()!=null)
                    {

                        getPageProvider().deleteAllDraws();
						tbar.activeTool.clearLock();
						viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);

                    }
				}
			});

			an_draw_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	
					// Discards the unsaved stroke without storing it.
					tbar.activeTool.clearLock();
					mMainView.clearEditPath();
					mMainView.invalidate();
					viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);

				}
			});

			// Unlike onZoomChange, these buttons store getZoomScale() through setDefaultZoom.
			bottombarZoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					getPageProvider().setZoom(1.05f);
					setDefaultZoom();
				}
			});

			bottombarZoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getPageProvider().setZoom(0.95f);
					setDefaultZoom();
				}
			});

			bottombarAspectRatio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getPageProvider().setAspectRatioToOriginal();
					setDefaultZoom();
				}
			});

			bottomBarRelativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

		}
		/**
		 * Uses the search box text as the hint; empty text does nothing. runOnUiThread runs at
		 * once when already on the UI thread, so the keyboard is hidden before the results screen
		 * starts.
		 */
		private void startSearchResultsActivity(){
			searchHint = searchText.getText().toString();
			if("".equals(searchHint) || searchHint == null)
				return;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

				}
			});
			launchSearchResultsActivity();
		}
		/**
		 * The button is shown only when a faculty-notes entry exists, but the click listener is
		 * attached either way and acts only when CHIP_TYPE_OPEN_ENCRYPTED is set.
		 */
		private void handleSendButton(View rootView){
			sendPdf = (ImageButton)rootView.findViewById(R.id.sendPdf);
			if(shouldEnableSendPDFButton())
				sendPdf.setVisibility(View.VISIBLE);

			sendPdf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						// handle encryption part here..
						String path = getContentUri();
						// Every .elp in the path becomes .pdf, and fname keeps the part after the
						// last slash. Example: /x/ch1.elp gives /x/ch1.pdf and ch1.pdf.
						path = path.replace(".elp", ".pdf");
						String fname = path.substring(path.lastIndexOf("/") + 1);

						try {

							EncContentInfo encContentInfo = NCIS.handleNCISFilePath(new File(path), getActivity());
							path = encContentInfo.getOfsFilePath();
							byte[] encKey = encContentInfo.getEncKey();
							// Signum 1 keeps the number non-negative; leading zero bytes yield no
							// digits, so the hex string can be shorter than twice the key length.
							String key = new BigInteger(1, encKey).toString(16);
							saveAndSendPDF(path, key, fname);

						} catch (FileNotFoundException fe) {
							Log.e("SendPDF", "PDF Not found");
							fe.printStackTrace();
						}

					}

				}
			});



		}
		private ToolBarItem highlightTool, strikeThroughTool, underlineTool, noteTool,drawTool,doubtTool,eraserTool,activeTool;

		 /**
		  * Closes any open action popup and its overlay first. It then looks for an annotation at
		  * the touch point with pan and adx or ady removed, not divided by scale. Only a note
		  * opens a dialog, which has the new-note layout and edits the found annotation.
		  */
		 public void showEditDialog(MotionEvent e)
		{
			if (actionPopup != null)
			{
				actionPopup.closeAll();
				actionPopup = null;
				overlayPainter = null;
				mMainView.overlayPainter = null;
				mMainView.invalidate();
			}
			float x = e.getX() - mMainView.mTotalX - adx;
			float y = e.getY() - mMainView.mTotalY - ady;
			AnnotationBase annot = getPageProvider().findAnnotation(x, y);

			if (annot != null)
			{
				if (annot.getType() == AnnotationType.NOTE)
				{

					NoteDialog note = new NoteDialog(getActivity());
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.height = DH/2;
					lp.width = DW/2;
					lp.gravity = Gravity.TOP | Gravity.LEFT;
					lp.x = DW/4;
					lp.y = DH/4;
					note.getWindow().setAttributes(lp);
					note.setPageProvider(getPageProvider());
					note.setAnnotation((NoteAnnotation) annot);
					note.show();

				}
				else if (annot.getType() == AnnotationType.ASSET)
				{
				}

			}

		}

		private void showActionPopup(AnnotationBase annot){
			float scale = getPageProvider().getScale();
			if (scale > 0)
			{
				float sx = mMainView.mTotalX;
				float sy = mMainView.mTotalY;
				overlayPainter = new ShadowPainter(annot, scale,
						sx, sy);
				mMainView.overlayPainter = overlayPainter;

				ActionBase.ActionCallback onCallBack = new ActionBase.ActionCallback()
				{
					@Override
					public void handleNotify()
					{

						overlayPainter = null;
						mMainView.overlayPainter = null;
						actionPopup = null;
						getPageProvider().generateTiles(false);
					}
				};

				actionPopup = new ActionPopup(mMainView, onCallBack, getActivity(), annot, scale, sx,sy);
				mMainView.invalidate();
				actionPopup.show();

			}

		}


		/**
		 * Same page-space shift as showEditDialog, with no division by scale.
		 */
		public AssetAnnotation findAsset(MotionEvent e)
		{
			float x = e.getX() - mMainView.mTotalX-adx;
			float y = e.getY() - mMainView.mTotalY-ady;
			AssetAnnotation annot = getPageProvider().findAssetAnnotation(x, y);
			return annot;
		}



		/**
		 * The maximum is the logical page count. Releasing the thumb below 1 snaps it to 1 and
		 * then jumps there; with 120 pages, a release at 0 goes to page 1.
		 */
		private void initializeSeekBar(){

			lpSeekbar.setMax(mVirtualBookController.getLogicalPageCount());
			lpSeekbar.setProgress(mVirtualBookController.getCurrentLogicalPageNumber());
			locationStatusLabel.setText(getLocationString());

			lpSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(seekBar.getProgress()<1){
						seekBar.setProgress(1);
					}
					gotoPage(seekBar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		}
		boolean locked()
		{
			return activeTool!=null;
		}

	}

	/**
	 * One toggleable annotation tool bound to a button. A click first ends any other active tool,
	 * then toggles this one. lock puts the view in locked mode, selects the button and makes this
	 * the active tool; clearLock reverses all three.
	 */
	private class ToolBarItem
	{

		ToolBarItem(ToolBar tbar, AnnotationType anType, final ImageButton button)
		{
			this.tbar = tbar;
			this.anType = anType;
			this.button = button;
			this.button.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{

					doOnClick();
				}

			});

		}
		void doOnClick(){

			if (tbar.activeTool != null && tbar.activeTool != this)
				tbar.activeTool.clearLock();
			if (locked)
				clearLock();
			else
				lock();

		}
		void clearLock(){
			locked = false;
			button.setSelected(false);
			tbar.activeTool = null;
			mMainView.unlock();
		}
		void lock(){
			mMainView.lock();
			locked = true;
			button.setSelected(true);
			tbar.activeTool = this;
			showMessage();
		}
		void showMessage(){
			// ttsCount rises on every tool message, so only calls made while it was below 15 pass
			// true as the last argument.
			getLPController().makeToast("Press and drag to select",100,getLPController().ttsCount++<15);
		}

		private ToolBar tbar;

		private AnnotationType anType;

		/**
		 * Per-item state; tbar.activeTool points at the item whose flag is set.
		 */
		private boolean locked;

		private final ImageButton button;

	}

	/**
	 * Only the message differs; note placement itself happens in the root listener's ACTION_UP.
	 */
	private class NoteToolBarItem extends ToolBarItem{

		NoteToolBarItem(ToolBar tbar, AnnotationType anType, final ImageButton button) {
			super(tbar, anType, button);
		}
		@Override
		void showMessage() {
			getLPController().makeToast("Tap on any location to add a note",100, getLPController().ttsCount++<15);
		}

	}
	private class EraserToolBarItem extends ToolBarItem{

		EraserToolBarItem(ToolBar tbar, AnnotationType anType, final ImageButton button) {
			super(tbar, anType, button);
		}
		@Override
		void showMessage() {
			getLPController().makeToast("Press and drag to erase",100,getLPController().ttsCount++<15);
		}
	}
	/**
	 * Draw tool variant for posting a doubt. Its click listener replaces the inherited toggle: it
	 * does nothing while a tool or popup is active, and otherwise locks. Clicking it again never
	 * ends it; post or cancel on the draw bar does.
	 */
	private class AskDoubtToolBarItem extends DrawToolBarItem{
		ImageButton ask_doubt;
		AskDoubtToolBarItem(final ToolBar tbar, AnnotationType anType, final ImageButton button) {
			super(tbar, anType, button);
			this.ask_doubt=button;

			this.ask_doubt.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					boolean isToolBarActive = tbar.actionPopup != null ||  tbar.locked();
					if (isToolBarActive) {
						// only one tool may be active at a time
						return;
					} else {
						lock();
					}
				}

			});
		}

		@Override
		void lock() {
			// super.lock already hides the bars, pins orientation and starts an edit path; this
			// adds the post button and cancel separator, hides save and delete, and disables its
			// own button.
			super.lock();

			tbar.searchBar.setVisibility(View.GONE);
			tbar.bottomBar.setVisibility(View.GONE);
			tbar.an_draw_bar.setVisibility(View.VISIBLE);
			tbar.an_draw_postdoubt.setVisibility(View.VISIBLE);
			tbar.an_draw_save.setVisibility(View.GONE);
			tbar.an_draw_delete.setVisibility(View.GONE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.VISIBLE);
			tbar.seperatorDrawCancel.setVisibility(View.VISIBLE);
			tbar.seperatorDrawDelete.setVisibility(View.GONE);
			tbar.seperatorDrawBrush.setVisibility(View.GONE);
			ask_doubt.setClickable(false);
			mMainView.newEditPath();
		}

		@Override
		void clearLock() {
			// Returns the draw bar to its plain drawing layout, with save and delete shown, and
			// re-enables the button; super.clearLock restores sensor orientation.
			super.clearLock();
			tbar.an_draw_bar.setVisibility(View.GONE);
			tbar.an_draw_postdoubt.setVisibility(View.GONE);
			tbar.an_draw_delete.setVisibility(View.VISIBLE);
			tbar.an_draw_save.setVisibility(View.VISIBLE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.GONE);
			tbar.seperatorDrawCancel.setVisibility(View.GONE);
			tbar.seperatorDrawDelete.setVisibility(View.VISIBLE);

			ask_doubt.setClickable(true);
			mMainView.clearEditPath();
		}

		@Override
		void showMessage() {
			getLPController().makeToast("Please draw and post your doubt by clicking on post doubt button above", 500,
                    getLPController().ttsCount++<15);
		}
	}

	/**
	 * lock hides the search, bottom and top control bars, shows the draw bar, starts an edit path
	 * and pins orientation to the current one until clearLock. clearLock hides the draw bar, drops
	 * the path, returns orientation to the sensor and toggles the top control bar.
	 */
	private class DrawToolBarItem extends ToolBarItem{

		DrawToolBarItem(ToolBar tbar, AnnotationType anType, final ImageButton button) {
			super(tbar, anType, button);
		}

		@Override
		void lock() {
			super.lock();
			tbar.searchBar.setVisibility(View.GONE);
			tbar.bottomBar.setVisibility(View.GONE);
			tbar.an_draw_bar.setVisibility(View.VISIBLE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.GONE);
			viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
			mMainView.newEditPath();
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		}

		@Override
		void clearLock() {
			super.clearLock();
			tbar.an_draw_bar.setVisibility(View.GONE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.VISIBLE);
			mMainView.clearEditPath();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// Flips the bar's visibility rather than forcing it to show.
			Utils.toggleViewVisibility(viewHolder.mTopControlBarHolder.mControlBar);
		}

		@Override
		void showMessage() {
			getLPController().makeToast("Press and drag to draw",100,getLPController().ttsCount++<15);
		}
	}
	/**
	 * Created with the fragment; its views exist only after findViews calls init.
	 */
	private ToolBar tbar = new ToolBar();
	private boolean ACE = false;

	private Rect lastRect;

	static final float MICRO = 0.1f;
	/**
	 * Last stroke point in screen coordinates, before the adx and ady shift.
	 */
	private float ldx, ldy;
	/**
	 * Set by a long press on an asset and cleared when the finger lifts; while set, moves drag the
	 * asset.
	 */
	private AssetAnnotation activeAsset;
	/**
	 * Receives events only while no tool is locked. It turns pages on flings, toggles bars or
	 * opens hotspots on taps, and starts tooltips, asset drags or calipers on long press.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {


			// Reported as handled, so a locked tool or popup also blocks page turns.
			if(tbar.actionPopup!=null||tbar.locked()||getLPController().locked)
				return true;

			boolean swipeHandled = false;
			super.onFling(e1, e2, velocityX, velocityY);
			try {

				// Example: start (400,300), end (250,320), speed 800: drift 20 is within 75 and
				// travel 150 exceeds 75, so the next page opens if the counter is below 4.
				final float xRise = e1.getY() - e2.getY();
				if (Math.abs(xRise) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(SWIPE_COUNTER >= 4){
						swipeHandled =  false;
					}
					else{
						SWIPE_COUNTER += 1;
						gotoNextPage();
						swipeHandled = true;
					}
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(SWIPE_COUNTER >= 4){
						swipeHandled =  false;
					}
					else{
						SWIPE_COUNTER += 1;
						gotoPrevPage();
						swipeHandled = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return swipeHandled;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double tap removes calipers while the controller is locked.
			if(getLPController().locked)
				getLPController().removeCalipers();
			return  super.onDoubleTap(e);
		}

		public boolean onSingleTapUp(MotionEvent e){
			boolean result = true;
			// Opens a hotspot at the tapped point if there is one. Otherwise, unless a popup, tool
			// or controller lock is active, it toggles the top and bottom bars and closes an open
			// book drawer.
			PointF popupPt = viewHolder.pdfView.getPdfPointFromScreenPoint(e.getX(),e.getY());
			Content c = getLPController().findHotspot(popupPt.x, popupPt.y);
			if (c != null && c.isHotspot())
				getLPController().launchFile(c.getContentType(), c);
			else
			{
				if (tbar.actionPopup != null)
					return true;
				if (tbar.locked())
					return true;
				if (getLPController().locked)
					return true;
				if(Constants.BUILD_NAME == BuildName.ACE)
				{
					// In the ACE build only taps within 100 pixels of either side edge toggle the
					// bars.
					adx = 100;
					ady = 0;
					if ((e.getX() > adx) && (e.getX() < mMainView.getWidth() - adx))
						return true;
				}
				if (mBookListDrawer.mIsOpen)
					mBookListDrawer.toggleVisibility();
				Utils.toggleViewVisibility(viewHolder.mTopControlBarHolder.mControlBar);
				Utils.toggleViewVisibility(tbar.bottomBar);
					// With an audio in-place player, a hidden in-place frame becomes visible
					// again.
					if ((getLPController().getmPlayerInPlace() != null) &&
							(getLPController().getmPlayerInPlace().getType() == AbstractInplaceContentPlayer.Type.AUDIO_PLAYER)) {
						FrameLayout inPlaceFrameLayout = (FrameLayout) rootView.findViewById(R.id.in_place_frame_layout);
						if (inPlaceFrameLayout.getVisibility() == View.GONE && inPlaceFrameLayout!= null) {
							inPlaceFrameLayout.setVisibility(View.VISIBLE);
						}
					}
			result = super.onSingleTapUp(e);
			}
			return result;
		}
		public boolean onDown(MotionEvent event)
		{
			// Returning true tells the detector to keep tracking the gesture after the down event.
			return true;
		}

		public void onLongPress(MotionEvent event)
		{

			// Skipped while a tool or popup is active. A hotspot under the finger shows its
			// tooltip. Otherwise an asset there becomes activeAsset and is highlighted for
			// dragging; with neither, calipers appear if no drag or zoom is in progress.
			if (tbar.locked())
				return;
			if (tbar.actionPopup != null)
				return;


			PointF popupPt = viewHolder.pdfView.getPdfPointFromScreenPoint(event.getX(), event.getY());
			Content c = getLPController().findHotspot(popupPt.x, popupPt.y);
			if (c != null)
				getLPController().showHotspotToolTip(c);
			else
			{
				activeAsset = tbar.findAsset(event);
				if (activeAsset != null)
				{
					clearActionBars();
					mMainView.actiateAsset(activeAsset);
					mMainView.invalidate();
				}
				else
				{

					if(TouchMode == NONE){
						getLPController().showCalipers(event.getX(), event.getY(), adx, ady);
					}
					super.onLongPress(event);
				}
			}
		}

		@Override
		public void onShowPress(MotionEvent e) {
			// Only with no touch mode active does a press offer the note editor at that point.
			if(TouchMode==NONE){
				tbar.showEditDialog(e);
				if(tbar.actionPopup!=null)
					return;
			}
			super.onShowPress(e);
		}
		

	}
	private void clearActionBars()
	{
		// The bottom bar is hidden only when the search bar was visible.
		if(tbar.searchBar.getVisibility()!=RelativeLayout.GONE){
			tbar.searchBar.setVisibility(RelativeLayout.GONE);
			tbar.bottomBar.setVisibility(RelativeLayout.GONE);
		}
	}

	private void findViews(View view)
	{

		mNotificationContainer = (LinearLayout) view.findViewById(R.id.notification_bar);
		if(!hasNotificationBar)
			mNotificationContainer.setVisibility(View.GONE);


		mMainView = (PDFView)view.findViewById(R.id.mainRaster);

		// Uses the view's size once laid out and the full display size before that; the toolbar is
		// then initialized on the same root.
		DW = mMainView.getWidth();
		DH = mMainView.getHeight();
		if (DW == 0)
		{
			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			DW = size.x;
			DH = size.y;
		}
		tbar.init(view);
		annotationControlBar = (RelativeLayout) view.findViewById(R.id.an_draw_bar);
	}




	public void onPause()
	{
		super.onPause();
		if (mVirtualBookController != null)
			mVirtualBookController.updateUsage();
		if(getLPController()!=null){
			getLPController().stopAudio();
			getLPController().onPause();
		}


	}

	public void onResume(){
		super.onResume();
		if(getLPController()!=null){
			getLPController().onResume();
			
		}
		
	}
	public void onStop()
	{
		super.onStop();
	}

	private int paintcount = 0;

	private int adx = 0;
	private int ady = 0;

	private boolean hasNotificationBar;

	/**
	 * Moves the eraser icon so its centre sits under the finger, clamped to the visible window
	 * frame, and returns its new top-left margin. Example: 40 by 40 icon, touch (10, 300) gives
	 * left max(0, -10) = 0 and top 280. The cast needs LinearLayout params; with no eraser button
	 * it returns null.
	 */
	private Point setEraserLocation(MotionEvent event){
		Point eLoc = null;

		if(tbar.annotEraser != null){
			View v= tbar.annotEraser;

			final int[] myLocation = new int[2];
			v.getLocationInWindow(myLocation);
			int w = v.getWidth();
			int h = v.getHeight();
			int l = (int) event.getX();
			int t = (int)event.getY();
			l = l - w/2;
			t = t - h/2;

			l = Math.max(0, l);
			t = Math.max(0, t);
			Rect windowR = new Rect();
			v.getWindowVisibleDisplayFrame(windowR);
			l = Math.min(l, windowR.width() - w);
			t = Math.min(t,windowR.height() - h);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
			lp.leftMargin=l;
			lp.topMargin=t;
			v.requestLayout();
			eLoc = new Point(l,t);
		}
		return eLoc;
	}
	public PageNavigationHistory pageNavigationHistory = PageNavigationHistory.getINSTANCE();
	/**
	 * Covers the view with a still capture of the current page and stops audio, then asks for the
	 * previous logical page.
	 */
	private void gotoPrevPage()
	{
		viewHolder.pdfImage.setVisibility(View.VISIBLE);
		viewHolder.pdfImage.setImageBitmap(getDoubtScreenShot(mMainView));
		getLPController().stopAudio();
		gotoPage(mVirtualBookController.getCurrentLogicalPageNumber() - 1);
	}
	private void gotoNextPage(){
		viewHolder.pdfImage.setVisibility(View.VISIBLE);
		viewHolder.pdfImage.setImageBitmap(getDoubtScreenShot(mMainView));
		getLPController().stopAudio();
		gotoPage(mVirtualBookController.getCurrentLogicalPageNumber() + 1);
	}

	/**
	 * Clears search controls and text, then redraws the same page.
	 */
	private void refreshCurrentPage(){
		resetSearchControls();
		setSearchString("");
		mVirtualBookController.refreshCurrentPage();
	}

	/**
	 * Search controls are reset first, so a visible search bar's hint reaches the page provider
	 * before the jump.
	 */
	private void gotoPage(int pgnumber){
		resetSearchControls();
		mVirtualBookController.goToPage(pgnumber);
	}

	private void resetSearchControls() {
		// Also stops speech and removes every tooltip view.
		if(!searchButton.isClickable())
			searchButton.setClickable(true);
		getLPController().stopSpeech();
		if (tbar.searchBar.getVisibility() == View.VISIBLE)
		{
			getPageProvider().setSearchHint(searchHint);
		}
		if(viewHolder.mToolTipFrameLayout.getChildCount()>0)
			viewHolder.mToolTipFrameLayout.removeAllViews();
	}

	public void onDestroy(){
		// Deletes the sent file and cancels an unfinished load, then destroys the provider and
		// controller if they were created.
		super.onDestroy();
		deleteFiles();
		if(initialPageLoadTask!=null){
			initialPageLoadTask.cancel(true);
			initialPageLoadTask = null;
		}
		if(getPageProvider()!=null)
			getPageProvider().destroy();
		if(getLPController()!=null){
			getLPController().destroy();
		}


	}



	private void handleHomeButtonClick()
	{
		// CLEAR_TOP with SINGLE_TOP returns to an existing home screen, and rebuild_course false
		// goes with it.
		Intent i = new Intent(getActivity(), IgnitorHome.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("rebuild_course", false);
		startActivity(i);
	}

	private void handleSearchButtonClick()
	{
		// With no active hint, it toggles the search bar after closing other panels and shows or
		// hides the keyboard to match; with a hint, it goes straight to results.
		if (getLPController().getSearchHint() == null)
		{
			hideOtherControlsIfVisible(viewHolder.searchBar);
			Utils.toggleViewVisibility(viewHolder.searchBar);
			if (viewHolder.searchBar.getVisibility() == View.VISIBLE)
			{
				searchText.requestFocus();
				com.altelin.ui.tools.Utils.showOnScreenKeyboard(getActivity(), searchText);
			}
			else
			{
				com.altelin.ui.tools.Utils.hideOnScreenKeyboard(getActivity(), searchText);
			}
		}
		else
		{
			launchSearchResultsActivity();
		}
	}

	public void launchLPSearchResultsActivity() {
		try{
			Intent intent = new Intent(getActivity(), LPSearchResultsActivity.class);
			intent.putExtra("SearchPattern", searchHint);
			getActivity().startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private AsyncTask SearchAsyncTask;
	public void onPageChanged(){
		// Label, seek bar, swipe counter and back button follow the new page; the back button is
		// enabled only when the controller's history is non-empty.
		updateLocationStatus();
		updateSeekBar();
		resetSwipeCounter();
		if(mVirtualBookController.getPageHistory().size()>0)
			tbar.backNavButton.setEnabled(true);
		else
			tbar.backNavButton.setEnabled(false);

	}

	private void updateLocationStatus(){
		tbar.locationStatusLabel.setText(getLocationString());
	}

	/**
	 * For example, page 12 of 120 gives "Location 12 of 120".
	 */
	private String getLocationString()
	{
		int page = mVirtualBookController.getCurrentLogicalPageNumber();
		int totalPages = mVirtualBookController.getLogicalPageCount();
		return "Location " +page + " of " + totalPages;

	}

	private PDFContent getContent(){
		return mVirtualBookController.getContent();
	}

	private void launchToc(){
		// Records the current page in navigation history, opens the contents screen with the
		// chapter, book id and category, then finishes this activity.
		PDFContent content = getContent();
		pageNavigationHistory.addPage(getLogicalUri(), getPageProvider().pdfContent.getFilePath(), getPageProvider().getCurrentPage());
		String chapterId = content.getChapterId();
		Intent intent = new Intent(getActivity(), ContentsDisplayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("current_chapter_id", chapterId);
		intent.putExtra("showCourses", shouldShowSubjects);
		intent.putExtra("KEY_SELECTED_BOOK_ID",mBookId);
		intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
		startActivity(intent);
		getActivity().finish();
	}
	
	/**
	 * Accepts 1 to the logical page count; with 120 pages, 45 jumps while 0 or 121 shows a toast.
	 * Non-numeric text throws NumberFormatException, which is printed, and the dialog stays open.
	 */
	private void showGotoLocationDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.go_to_custom_dialog);
        
        TextView enterLocation = (TextView) dialog.findViewById(R.id.go_to_enter_location);
        enterLocation.setText("Enter Location ( 1 - "  + mVirtualBookController.getLogicalPageCount() + " )");
        
        TextView presentLocation = (TextView) dialog.findViewById(R.id.go_to_present_location);
        mCurrSeekbarPosition = tbar.lpSeekbar.getProgress();
        presentLocation.setText("You are currently at location " + mCurrSeekbarPosition );
        
        final EditText goToLocation = (EditText) dialog.findViewById(R.id.go_to_final_location);
        
        TextView okButton = (TextView) dialog.findViewById(R.id.go_to_ok_button);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.go_to_cancel_button);
        
        okButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		
        		try{		
        		
        		String enteredLocation = goToLocation.getText().toString();
        		int progress = Integer.parseInt(enteredLocation);
        		if(progress <= mVirtualBookController.getLogicalPageCount() && progress >= 1) {
        			// Calls the controller directly, so the search-control reset that gotoPage
        			// does is skipped.
        			mVirtualBookController.goToPage(progress);
    				dialog.dismiss();  
        		} else{ 			
        			Toast.makeText(getActivity(), "Please enter valid page number" , Toast.LENGTH_SHORT).show(); 			
        		}
        		} catch(Exception e){
        			e.printStackTrace();
        		}        	
        	}
        });
        
       
        cancelButton.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
        		dialog.dismiss();
        	}
        });
       
        dialog.show();
    }


	public void showSettingsDialog()
	{
		mSettingsDialog = new SettingsDialog(getActivity(), this);
		Window window = mSettingsDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Pinned to the top-right corner, 10 pixels in and 80 down, with the night mode row
		// hidden.
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		wlp.x = 10;
		wlp.y = 80;
		window.setAttributes(wlp);

		mSettingsDialog.setNightModeLayoutVisibility(View.GONE);
        mSettingsDialog.show();
	}


	/**
	 * Popups close first; the draw bar's visibility then decides whether free-draw mode is entered
	 * or left.
	 */
	private void showOrHideDrawAnnotationToolBar()
	{
		getLPController().clearPopups();
		if(annotationControlBar.getVisibility()==View.VISIBLE)
			exitFreeDrawAnnotationMode();
		else
			enterFreeDrawAnnotationMode();
	}

	private void enterFreeDrawAnnotationMode()
	{
		annotationControlBar.setVisibility(View.VISIBLE);
		tbar.drawTool.lock();
	}

	private void exitFreeDrawAnnotationMode()
	{
		annotationControlBar.setVisibility(View.INVISIBLE);
		tbar.drawTool.clearLock();
	}
	private void launchAnnotationsActivity(){

		Intent intent = new Intent(getActivity(), AnnotationsActivity.class);
		startActivity(intent);
	}




	public interface OnURIChangedListener
	{
		public void updateURI(String logicalUri, String physicalPath);
	}

	public PDFContent getCurrentContent()
	{
		return getContent();
	}

	/**
	 * Closes every open panel except the one passed in, compared by reference: the book list,
	 * settings dialog, search bar and free-draw mode. An object that is none of these closes them
	 * all.
	 */
	private void hideOtherControlsIfVisible(Object control)
	{

		if ((control!=mBookListDrawer.getBooksListView())
		&& mBookListDrawer.getBooksListView().getVisibility() == View.VISIBLE)
			mBookListDrawer.toggleVisibility();
		if ((control!=mSettingsDialog)
		&& (mSettingsDialog != null && mSettingsDialog.isShowing()))
			mSettingsDialog.dismiss();
		if ((control!=viewHolder.searchBar)
		&& viewHolder.searchBar.getVisibility() == View.VISIBLE)
			viewHolder.searchBar.setVisibility(View.GONE);
		if ((control!=annotationControlBar)
		&& annotationControlBar.getVisibility() == View.VISIBLE)
			exitFreeDrawAnnotationMode();
	}



	/**
	 * Dispatches toolbar clicks by view id. Several cases save navigation history before leaving
	 * the page, or close other panels first so only one stays open.
	 */
	public void onClickSettings(View view)
	{
		int buttonId = view.getId();
		{
			switch (buttonId)
			{
			case R.id.webview_home:
				handleHomeButtonClick();
				break;

			case R.id.nav_back_button:
				hideOtherControlsIfVisible(mGotoLocationDialog);
				mVirtualBookController.goToHistoryPage();
				break;

			case R.id.TOC:
				launchToc();
				break;
			case R.id.goto_location:
				hideOtherControlsIfVisible(mGotoLocationDialog);
				showGotoLocationDialog();
				break;
			case R.id.bookmarks_relativelayout:
				getPageProvider().saveNavHistory();
				launchAnnotationsActivity();
				break;

			case R.id.pen_tool:

				hideOtherControlsIfVisible(annotationControlBar);
				showOrHideDrawAnnotationToolBar();
				break;

			case R.id.books:
				hideOtherControlsIfVisible(mBookListDrawer.getBooksListView());
				getPageProvider().saveNavHistory();
				mBookListDrawer.toggleVisibility();
				break;

			case R.id.Search:
				handleSearchButtonClick();
				break;

			case R.id.Settings:
				hideOtherControlsIfVisible(mSettingsDialog);
				showSettingsDialog();
				break;

			case R.id.location_of_page_no:
				hideOtherControlsIfVisible(mGotoLocationDialog);
				showGotoLocationDialog();
				break;
			case R.id.stick_notes_id:
				tbar.noteTool.lock();
				break;
			}
		}
	}

	/**
	 * Removes the sent file and then its parent directory; File.delete on a directory succeeds
	 * only when it is empty.
	 */
	private void deleteFiles() {
		if(pdfFile!=null && pdfFile.exists()){
			File dir = pdfFile.getParentFile();
			pdfFile.delete();
			dir.delete();
		}
	}
	private void sendPDF(String decrypted_pdf) {


		pdfFile = new File(decrypted_pdf);
		String subject = ("Faculty Notes");
		String message="Please find the attached faculty notes.";

		Uri uri = Uri.parse("file://" + pdfFile.getAbsolutePath());



		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		if(uri!=null){
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		}

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(emailIntent, "Sending email..."));
	}

	private String savePDF(String path,String key,String fname) {
		return null;
	}

}
