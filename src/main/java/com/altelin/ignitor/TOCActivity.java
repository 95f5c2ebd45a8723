/*
 * Shows a book's table of contents, with chapters in one list and the chosen chapter's topics as
 * an expandable tree, and opens WebViewActivity at whichever entry the reader picks. onCreate
 * reads the container id and book path from the intent and draws the action bar. loadBook then
 * parses the epub on a worker thread, or skips parsing when the book packages its TOC as JSON
 * inside the zip, and returns to the UI thread so loadUI can build the views. Chapters come either
 * from a navigation table that generateToc builds recursively from the epub, or from
 * toc/chapters.json, and topics come from the chapter's children or from a per-chapter JSON file.
 * The chosen chapter and the last opened topic are saved per book in Preferences, so the screen
 * reopens where the reader left off. Fields such as bookPath, toc, mBook, chapterAdapter and
 * topicsAdapter are shared state, so loadUI must have run before any navigation or click handler
 * uses them.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.ignitor.adapters.LicenseDetailsAdapter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.ignitor.views.CustomLinearLayoutManager;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.ChapterButtons;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitor.views.TextView;
import com.altelin.ui.tools.AttributeParser;
import com.altelin.ui.tools.ViewHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.Identifier;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;

import org.json.JSONException;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.model.OpenPageRequest;

/**
 * Activity hosting the chapter list, the topic tree, a portrait chapter drawer and a book list
 * drawer; the layout is set only in loadUI, after loading finishes.
 */
public class TOCActivity extends Activity {
    
	
	/**
	 * Source href used when building page requests for books whose TOC is embedded as JSON, since
	 * such books have no parsed navigation table to supply one.
	 */
	private static final String  DEFAULT_HREF_NAME = "toc.ncx";
	/**
	 * Popup menu labels; the popup's click handler matches the tapped row's text against these
	 * case-insensitively, so changing a label also changes which action runs.
	 */
	private static final String DOWNLOAD = "Download";
	private static final String DELETE = "Delete";

	private DrawerLayout mDrawerLayout;
	
	private AltelinBook currentBook;
	private BookListDrawer mBookListDrawer;
	/**
	 * Set together with mNewBookPath by onBookSelected and consumed once by loadBook, which swaps
	 * in the new path and then clears both.
	 */
	private boolean mReloadNewBook = false;
	private String mNewBookPath = null;
	private Book mBook;
	/**
	 * Created in loadUI; launchMainPage, navigateToChapter and clickHeader all read from it, so
	 * they depend on loadUI having run.
	 */
	public ChapterButtons chapterAdapter = null;
	public ListView topicViewList = null;
	public TOCAdapter topicsAdapter = null;
	
	private List<NavigationElement> topicsE;
	private boolean launchFrombook;
	/**
	 * Readium container handle taken from the intent and passed on unchanged to WebViewActivity.
	 */
	private long containerId;
	private Container container;
	private org.readium.sdk.android.Package pckg;
	/**
	 * Navigation table for books that are not packaged with a JSON TOC; loadBook resets it and
	 * rebuilds it through generateToc when a different file is parsed.
	 */
	private NavigationTable toc;
	private String bookPath;
	private boolean directLaunchFromShelf;
	private Context context;
	private boolean isContentLoaded = false;
	private MenuItem mBookDrawerMenuIcon;
	private String element_name;
	private String bookId;
	private String contentCategory;
	private RelativeLayout actionBarLayout;
	private Menu menu;
	/**
	 * Set in loadUI when the book has no chapters; onCreate and onResume check it and go straight
	 * to the reader instead of showing the list.
	 */
	private boolean isTocEmpty = false;
	/**
	 * Scratch value written by TOCAdapter.setPadding and read immediately afterwards in getView
	 * for the same row.
	 */
	private int leftPadding = 0;
	/**
	 * Progress dialog replaced by each call to setLoadingScreen and dismissed once loading ends or
	 * fails.
	 */
	private ProgressDialog pDial;
	private LinearLayout leftDrawer;
	private Button chapters_btn;
	private Button chapters_list_sticker;
	private SharedPreferences sp;
	private DrawerLayout drawer;
	private boolean mDrawerOpen = false;
	private ActionBarDrawerToggle mDrawerToggle;
	private RelativeLayout mainView;
	
	private ListView chapterListView;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;

	/**
	 * Opens the reader for the given request with the current book path and container id, then
	 * finishes this screen; a null request does nothing. If the request cannot be serialised to
	 * JSON, the error is printed and no activity starts.
	 */
	public  void launchPage(OpenPageRequest openpagerequest) {
		
		if(openpagerequest != null){
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("bookpath", bookPath);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("container_id", containerId);
			try {
				intent.putExtra("openPageRequestData",openpagerequest.toJSON().toString());
				startActivity(intent); 
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In portrait only, this shows the left chapter drawer, wires both the chapters button and the
	 * sticker to toggle it, and installs the drawer slide listener; in landscape none of these
	 * fields are assigned.
	 */
	public  void handlePortraitUI(){

		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

			mainView = (RelativeLayout) findViewById(R.id.main_view);
			leftDrawer = (LinearLayout) findViewById(R.id.left_drawer_port);
			leftDrawer.setVisibility(View.VISIBLE);
			chapters_btn = (Button) findViewById(R.id.chapters_btn);
			// Keeps the chapters button drawn above its siblings so it stays tappable over the
			// drawer area.
			chapters_btn.bringToFront();
			chapters_list_sticker =(Button)findViewById(R.id.chapters_list_sticker);

			chapters_list_sticker.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleChaptersList();
				}
			});

			chapters_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					handleChaptersList();
				}
			});

			drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			// A transparent scrim stops the content from being dimmed while the chapter drawer is
			// open.
			drawer.setScrimColor(Color.TRANSPARENT);
			handleDrawerEvents();



		}
	}

	/**
	 * Toggles the portrait chapter drawer; it relies on the drawer field that handlePortraitUI
	 * assigns.
	 */
	public void handleChaptersList(){
			LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer_port);
			if(drawer.isDrawerOpen(leftDrawer)){
				drawer.closeDrawer(leftDrawer);
			}
			else{
				drawer.openDrawer(leftDrawer);
			}
	}

	/**
	 * Installs a drawer listener that slides the main view along with the drawer and hides the
	 * chapters button while the drawer is fully open.
	 */
	public void handleDrawerEvents(){

		mDrawerToggle = new ActionBarDrawerToggle (
				this,                  /* host Activity */
				drawer,         /* DrawerLayout object */
				R.drawable.book_drawer_icon,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
				) {
			@Override
			public void onDrawerSlide (View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				if (mainView != null) {
					if (drawerView.equals(leftDrawer)) {
						// The main view moves by drawer width times slide offset, to the right for
						// the left drawer and to the left for any other; a 300 px drawer at offset
						// 0.5 moves it 150 px.
						mainView.setTranslationX(drawerView.getWidth()*slideOffset);

					} else {
						mainView.setTranslationX(-(drawerView.getWidth()*slideOffset));

					}
				}

				// mDrawerLayout is assigned in handleNavigationBar, which loadUI calls just after
				// handlePortraitUI, so it is set before any slide event can arrive.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();
				if(drawerView.equals(leftDrawer)){
					// The button is shown only at fully closed (offset 0) and hidden only at fully
					// open (offset 1), so it keeps its last state during the slide.
					if(slideOffset==0){
						chapters_btn.setVisibility(View.VISIBLE);
					}
					else if(slideOffset==1){
						chapters_btn.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onDrawerClosed(View view) {
				// Restores the chapters button whenever the drawer finishes closing, as a backstop
				// to the offset checks in onDrawerSlide.
				chapters_btn.setVisibility(View.VISIBLE);

			}

		};

		drawer.setDrawerListener(mDrawerToggle);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens the chapter whose index is stored as an Integer tag on the clicked view;
	 * navigateToChapter puts that tag on the chapter heading layout. A missing or non-Integer tag
	 * falls back to chapter 0.
	 */
	public void clickHeader(View v){
		int chapterItemPosition=0;
		try {
			if((v.getTag() != null) && (v.getTag().getClass()==Integer.class))
				chapterItemPosition=Integer.valueOf(v.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		launchMainPage(false,chapterItemPosition);
	}

	/**
	 * Builds a page request for the chapter at the given position and opens the reader without
	 * finishing this screen. It returns silently when the chapter element is null, or when a
	 * non-embedded book has no navigation table or an empty one.
	 */
	private void launchMainPage(boolean hide,int chapterItemPosition) {

		NavigationElement firstElement = null;
		OpenPageRequest openPageRequest;
		if(Utils.isTocEmbedded(bookPath)) {
			firstElement = chapterAdapter.getItem(chapterItemPosition);
			if(firstElement != null) {
				String content = firstElement.getContent();
				// Embedded-TOC books normally have no navigation table, so this default href is
				// used unless an earlier load left one in toc.
				String href = "toc.ncx";
				if(toc != null) {
					href = toc.getSourceHref();
				}
				openPageRequest = OpenPageRequest.fromContentUrl(content, href);
			} else {
				return;
			}
			
		} else if((toc != null) && (toc.getChildren().size() > 0)) {
			firstElement = chapterAdapter.getItem(chapterItemPosition);
			if(firstElement == null) {
				return;
			}
			openPageRequest = OpenPageRequest.fromContentUrl(firstElement.getContent(), toc.getSourceHref());
		} else {
			return;
		}
		
		Intent intent = new Intent(this,WebViewActivity.class);
		// REORDER_TO_FRONT brings an existing reader instance forward instead of stacking another
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("container_id", containerId);
		intent.putExtra("bookpath", bookPath);
		// The hide flag is passed through as the HIDE extra for the reader to interpret.
		intent.putExtra("HIDE",hide);

		try {
			intent.putExtra("openPageRequestData",openPageRequest.toJSON().toString());
			startActivity(intent); 
		} catch (JSONException e) {

		}
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.context = this;
		final Intent returnIntent = new Intent();

		launchFrombook = getIntent().getBooleanExtra("launch_from_book", false);
		directLaunchFromShelf =  getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF", false);
		// The intent must carry extras; getExtras() is dereferenced directly here and again in
		// loadBook and onResume.
		containerId = getIntent().getExtras().getLong("container_id");
		bookPath = getIntent().getExtras().getString("bookpath");
		// The catalog must already hold a current book, because its id and display name are read
		// here without a null check.
		bookId = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		currentBook = AltelinCatalog.getinstance().getCurrentBook();
		element_name = AltelinCatalog.getinstance().getCurrentBook().getDisplayName();
		contentCategory = getIntent().getExtras().getString("KEY_CONTENT_CATEGORY", null);
		if(contentCategory == null){
			contentCategory = "MY BOOKS";
		}

		// Result code 1000 with an empty intent is set up front, so a caller that used
		// startActivityForResult receives it on every exit path.
		setResult(1000, returnIntent);
		// Records the book id against the path passed in before it is resolved to an epub; the
		// Delete option later hands this map to AssetManager.deleteAssetFiles.
		downloadedBookIds.put(bookId,bookPath);
		// the shelf hands the book's package folder: from here on the screen reads its epub
		if (new File(bookPath).isDirectory()) getIntent().putExtra("bookpath", checkForEpub(bookPath));
		drawActionBar();

		// A new instance starts with isTocEmpty false, so this load runs on every creation.
		if(!isTocEmpty){
			loadBook(false, getIntent().getExtras());
		}
		
	}
	
	/**
	 * Shows the info button and opens a dialog listing license details for the current book id.
	 */
	private void drawLicenseButton(){
		ImageView licenseDrawerButton = (ImageView)findViewById(R.id.toc_info_button);
        licenseDrawerButton.setVisibility(View.VISIBLE);
       
        licenseDrawerButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is first passed to the view's own handler so that click detection
				// still works, and only then is the view dimmed through makeButtonTransparent with
				// 0.3.
				boolean result = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.3);
				return result;
			}
        	
        });
        
        licenseDrawerButton.setOnClickListener(new View.OnClickListener(){
        	
            @Override
            public void onClick(View v) {
            	 try{
            		
            		 builder = new AlertDialog.Builder(TOCActivity.this);
            		 View view = getLayoutInflater().inflate(R.layout.license_info_drawer,null);
            		 builder.setView(view);
            		
            		 view.findViewById(R.id.license_closeBtn).setOnClickListener(new View.OnClickListener() {
     					
     					@Override
     					public void onClick(View v) {
     						// dialog is assigned just below, before show(), so it already refers
     						// to this dialog by the time the close button can be tapped.
     						dialog.dismiss();
     					}
     				});
            		 RecyclerView licenseInfo = (RecyclerView)view.findViewById(R.id.license_info_drawer);
             		 RecyclerView.LayoutManager mLayoutManager = new CustomLinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
             		 LicenseDetailsAdapter mAdapter = new LicenseDetailsAdapter(getBaseContext(), bookId);
             		 licenseInfo.setLayoutManager(mLayoutManager);
                	 licenseInfo.setAdapter(mAdapter);
                	 
                	 
                	 dialog = builder.create();
                	 dialog.show();
                   
            	 }
            	 
            	 catch(Exception e){
            		 e.printStackTrace();
            	 }
            		 
            	 
            	
            }
        });
        
       
		
	}
	/**
	 * Shows the loading dialog on the UI thread, then resolves and parses the book on a worker
	 * thread and finally posts loadUI back to the UI thread. The IS_ON_RESUME flag reuses the book
	 * already held in ReaderContext instead of parsing the file again.
	 */
	private void loadBook(final boolean IS_ON_RESUME, final Bundle extras) {
		setLoadingScreen();
		new Thread(new Runnable() {

			@Override
			public void run() {

				if(extras != null) {
					// Path and container id are re-read from the extras on each load; they can
					// then be overridden once by a book picked in the drawer.
					containerId = extras.getLong("container_id");
					bookPath = extras.getString("bookpath");
					if(mReloadNewBook && (mNewBookPath != null)){
						bookPath = mNewBookPath;
						mNewBookPath = null;
						mReloadNewBook = false;
					}
					
					// Books with an embedded JSON TOC skip epub parsing entirely, and loadUI reads
					// their chapters from the zip instead.
					if(!com.altelin.android.lib.utils.Utils.isTocEmbedded(bookPath)) {
						//load book reader only if the book is not package
						File currentBookFile = ReaderContext.getInstance().currentBookFile;
						File file = new File(bookPath);

						// If ReaderContext already holds this exact file, its parsed book is
						// reused and toc keeps whatever table it held, so the table is rebuilt
						// only if it is still null.
						if((currentBookFile != null) && (currentBookFile.getAbsolutePath().equals(file.getAbsolutePath()))){
							mBook = ReaderContext.getInstance().getCurrentBook();
						}else{
							try {
								if(IS_ON_RESUME){
									
									// On resume the path is taken from the file ReaderContext last
									// opened, which may differ from the one given in the extras.
									bookPath = currentBookFile.getAbsolutePath();
									mBook = ReaderContext.getInstance().getCurrentBook();
								}else{
									EpubReader tempER = new EpubReader(bookPath);
									// A freshly parsed book is stored in ReaderContext together
									// with its reader and file, so later loads of the same path
									// can reuse it.
									mBook = ReaderContext.getInstance().setCurrentBook(tempER.readEpub(file, getApplicationContext(),bookPath));
									ReaderContext.getInstance().currentEpubReader = tempER;
									ReaderContext.getInstance().currentBookFile = file;
								}
								
								
								// Clears the previous book's table so the check below builds one
								// for the book just loaded.
								toc = null;
							} catch (Exception e) {
								e.printStackTrace();
								if(pDial != null || pDial.isShowing()){
									pDial.dismiss();
								}
								// When parsing fails, a screen opened from a book just closes,
								// while any other entry opens CourseScreenActivity before closing.
								if(launchFrombook){
									finish();
								}else{
									if(TOCActivity.this != null){
										startActivity(new Intent(TOCActivity.this, CourseScreenActivity.class));
									}
									finish();
								}
								return;
							}
						}

						if(toc == null) {
							// A null result means generateToc has already shown a message and
							// finished the activity, so the worker only dismisses the dialog and
							// stops.
							toc = generateToc();
							if(toc == null)  {
								if(pDial != null || pDial.isShowing()){
									pDial.dismiss();
								}
								return;
							}
						}
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(pDial != null || pDial.isShowing()){
							pDial.dismiss();
						}
						// Runs even when no extras were supplied; in that case nothing was loaded
						// and loadUI works with whatever the fields already hold.
						loadUI();
					}
				});
			}
		}).start();
		

	}
	/**
	 * Resets the saved chapter for this book to the first chapter.
	 */
	private void resetPreferences() {
		Preferences.getInstance(this).setEpubChapterPosition(bookId, 0);		
	}
	
	

	/**
	 * Installs the custom action bar: the layout is chosen by orientation, then the title, home
	 * button and options popup are wired up.
	 */
	@SuppressLint("NewApi")
	private void drawActionBar(){

		ActionBar actionBar = getActionBar();
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			actionBar.setCustomView(R.layout.topic_browser_action_bar_layout_port);
		}
		else{
			actionBar.setCustomView(R.layout.topic_browser_action_bar_layout);
		}
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#00a9e0"));
		drawable.setShape(GradientDrawable.RECTANGLE);
		// Stroke width 0 draws no border, so the bar shows only the solid fill.
		drawable.setStroke(0, Color.parseColor("#003865"));
		actionBar.setBackgroundDrawable(drawable);
		
		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarBaground);
		TextView actionBarTitleView = (TextView) findViewById(R.id.actionBarTitle);
		actionBarTitleView.setText(element_name);
		actionBarTitleView.setFont_Roboto_Regular(this);
		ImageView backHomeButton = (ImageView)findViewById(R.id.homescreen_backbtn);
		backHomeButton.setVisibility(View.VISIBLE);
		backHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleHomeButtonClick();
			}
		});

		ImageView optionsBtn = (ImageView)findViewById(R.id.options_btn);
		optionsBtn.setVisibility(View.VISIBLE);
		optionsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ListPopupWindow listPopupWindow=new ListPopupWindow(context);
                listPopupWindow.setModal(true);
                final String[] items={DOWNLOAD,DELETE};
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, items) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        android.widget.TextView txtView = (android.widget.TextView) super.getView(position, convertView, parent);

                        // Row 0 (Download) is greyed out and row 1 (Delete) is black;
                        // linksClickable is used as an enabled marker that the click handler reads
                        // back.
                        if(position==0){
                            txtView.setTextColor(Color.LTGRAY);
                            txtView.setLinksClickable(false);
                        }else{
                            txtView.setTextColor(Color.BLACK);
                            txtView.setLinksClickable(true);
                        }
                        return txtView;
                    }
                };
                // The popup is fixed at 120 dp wide, converted to pixels for the current screen
                // density.
                listPopupWindow.setContentWidth(Utils.dpToPx(120));
                listPopupWindow.setAdapter(adapter);
                listPopupWindow.setAnchorView(optionsBtn);
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String str = ((android.widget.TextView) view).getText().toString();
                        AssetManager manager = AssetManager.getInstance();
                        // Tapping Download has no effect; only a Delete row marked clickable goes
                        // on to the confirmation dialog.
                        if(str.equalsIgnoreCase(DOWNLOAD)){
                        } else if (str.equalsIgnoreCase(DELETE)){
                            if (((android.widget.TextView) view).getLinksClickable()){
                                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light));
                                String titleStr = "Are you sure you want to delete the entire book?";

                                // The positive button is labelled Cancel and does nothing, while
                                // the negative button labelled Delete performs the deletion.
                                builder.setTitle("Delete selected item?").setMessage(titleStr).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                        .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                if (((android.widget.TextView) view).getLinksClickable()) {
                                                    // After the assets are deleted, the topic browser
                                                    // opens on this book under the MY BOOKS category and
                                                    // this screen closes.
                                                    manager.deleteAssetFiles(downloadedBookIds, currentBook.getBookId());
                                                }
                                                Intent launchTBA = new Intent(TOCActivity.this, TopicBrowserActivity.class);
                                                launchTBA.putExtra("showCourses", false);
                                                launchTBA.putExtra("KEY_SELECTED_BOOK_ID", bookId);
                                                launchTBA.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                                                startActivity(launchTBA);
                                                finish();

                                            }
                                        });
                                AlertDialog builder1 = builder.setCancelable(true).create();
                                builder1.show();
                            }
                        }
                        listPopupWindow.dismiss();
                    }
                });
                listPopupWindow.show();
            }
        });
	}

	/**
	 * Returns to IgnitorHome; CLEAR_TOP with SINGLE_TOP reuses an existing home instance and
	 * clears any activities above it in the task.
	 */
	private void handleHomeButtonClick() {
		Intent intent = new Intent(this, IgnitorHome.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.putExtra("rebuild_course",false);
    	startActivity(intent);

	}

	       
	
	
	/**
	 * Until loadUI has run, every selection is refused; afterwards no item id is matched, so the
	 * result is false either way.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!isContentLoaded){
			return false;
		}
		// Handle item selection
		switch (item.getItemId()) {

		default:
			return false; 
		}

	}

	
	
	
	
	/**
	 * Assigns mDrawerLayout, which the slide listener and handleContentMap use, and builds the
	 * book list drawer from the current course's books; a failure is only printed, and in that
	 * case the drawer is not built.
	 */
	private void handleNavigationBar() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		try {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			mBookListDrawer = new BookListDrawer(this,AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call creates a new, non-cancelable dialog and shows it, replacing the reference held in
	 * pDial.
	 */
	private void setLoadingScreen() {
		pDial = new ProgressDialog(this);
		pDial.setMessage("Loading content please wait...");
		pDial.setCancelable(false);
		if(pDial != null){
			pDial.show();
		}
		
	}
	
	
    /**
     * Called when a book is picked from the drawer: records the new book and its resolved epub
     * path, then reloads. loadBook applies the path in place of the one in the extras.
     */
    public void onBookSelected(AltelinBook book) {
    	mReloadNewBook = true;
    	bookId = book.getBookId();
    	mNewBookPath = checkForEpub(book.getBookFilePath());
    	loadBook(false, getIntent().getExtras());
    }
    /**
     * Returns the first .epub file, matched case-insensitively, in the folder's listing. If the
     * path is not a directory or holds no epub, it builds a path from the folder's last segment:
     * "/data/books/b12" becomes "/data/books/b12/b12.epub".
     */
    private String checkForEpub(String bookpath){
		File bookLocation = new File(bookpath);
		File[] filesList = bookLocation.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".epub");
			}
		});
		return filesList != null && filesList.length > 0 ? filesList[0].getAbsolutePath() : bookpath + bookpath.substring(bookpath.lastIndexOf("/"))  + ".epub";
	}
	/**
	 * Toggles the book list drawer and swaps the top bar icon between its open and closed images;
	 * it needs the drawer built by handleNavigationBar.
	 */
	public void handleContentMap() {

		ListView booksListView = mBookListDrawer.getBooksListView();
		ImageView rightDrawer = ((ImageView)findViewById(R.id.top_bar_book_drawer));

		if (mDrawerLayout.isDrawerOpen(booksListView)) {
			mDrawerLayout.closeDrawer(booksListView);
			rightDrawer.setImageResource(R.drawable.book_drawer_icon);
		} else { 
			mDrawerLayout.openDrawer(booksListView);
			rightDrawer.setImageResource(R.drawable.book_drawer_menu_close);
		}
	}
	/**
	 * isContentLoaded is set first so that the options handler accepts selections. setContentView
	 * replaces the whole screen, so every view lookup and listener below must come after it.
	 */
	private void loadUI() { 
		isContentLoaded  = true;
		setContentView(R.layout.activity_toc_screen);
		

		
		ImageView rightDrawerButton = ((ImageView)findViewById(R.id.top_bar_book_drawer));
		rightDrawerButton.setVisibility(View.VISIBLE);
		rightDrawerButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = v.onTouchEvent(event);
				Utils.makeButtonTransparent(v, event, 0.3);
				return result;
			}
		});

		rightDrawerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleContentMap();
			}
		});

		// Portrait setup must follow setContentView because it looks up views in the new layout.
		handlePortraitUI();
		handleNavigationBar(); 
		
		
		
		
		if (menu != null) {
			menu.setGroupVisible(R.id.mnu_text_group, true);
		}
		File book = new File(bookPath);
		
		String bookFileName = FileUtils.getNameWithoutExtension(book);
		// The file name without its extension keys the per-book preferences that updateBookStatus
		// uses.
		updateBookStatus(bookFileName);
		
		topicViewList = (ListView) findViewById(R.id.list);
		topicViewList.setDividerHeight(0);
		chapterListView = (ListView) findViewById(R.id.toc_layout_columnbuttonslist);
		NavigationElement chapter = null;
	    List<NavigationElement> ch;
	    ((TextView)findViewById(R.id.asset_header_name)).setText("CHAPTERS");
	    ((ImageView)findViewById(R.id.topics_icon)).setBackgroundColor(Color.parseColor("#00a9e0"));
			// Embedded-TOC books read their chapters from toc/chapters.json in the zip; the others
			// use the top-level children of the table that loadBook built.
			if(Utils.isTocEmbedded(bookPath)) {
				ch = getChapterListFromJson();
				
			} else{
				ch = toc.getChildren();
				mBook.getTitle();
			}	    		    	
	        
	    	
	        chapterAdapter = new ChapterButtons(this,ch);
	        chapterListView.setAdapter(chapterAdapter);
	        
	        chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	          navigateToChapter(position);
	        }
	        });
	        topicsE = chapter == null ? new ArrayList<NavigationElement>() : chapter.getChildren();
	        ArrayList<String> topics = new ArrayList<String>();
	        for(NavigationElement topice : topicsE) {
		        topics.add(topice.getTitle());
			}	    
	        
	        // With no chapters there is nothing to list, so the reader opens at idref "toc", and
	        // launchPage finishes this screen.
	        if(ch.size() < 1) {
	        	isTocEmpty = true;
	        	BookController.getInstance().setHasNoToc(true);
	        	OpenPageRequest openPageRequest = OpenPageRequest.fromIdref("toc");
	        	launchPage(openPageRequest);
	        	return;
	        }else{
	        	// The saved chapter index selects the chapter shown first; it must lie within the
	        	// chapter list.
	        	chapter = ch.get(Preferences.getInstance(this).getEpubChapterPosition(bookId));
	        	((ImageView)findViewById(R.id.chapter_icon)).setBackgroundColor(Color.parseColor("#00a9e0"));
	        	((ImageView)findViewById(R.id.toc_chapterheading_livepage_icon)).setBackgroundColor(Color.parseColor("#ec5564"));
	        	findViewById(R.id.toc_layout_chapterheading_layout).setBackgroundResource(R.drawable.toc_epub_selector);
	        }
	                
	        if (chapter != null) {
	            // For embedded books the adapter first loads chapter 0's JSON; the
	            // navigateToChapter call below then switches it to the saved chapter.
	            if (Utils.isTocEmbedded(bookPath)) {
	            	topicViewList = (ListView)findViewById(R.id.list);
		        	topicsAdapter = new TOCAdapter(0, topicViewList);
	            } else {
	                topicsAdapter = new TOCAdapter(chapter, topicViewList);
	            }

	            topicViewList.setAdapter(topicsAdapter);
	            
	        }
	        // Applies the saved chapter to both lists, which fills in the headings and the topic
	        // tree.
	        navigateToChapter(Preferences.getInstance(this).getEpubChapterPosition(bookId));
	}
	
	/**
	 * Selects a chapter: stores the position as the book's saved chapter, highlights it in the
	 * chapter list and tags the heading with it for clickHeader. It then points the topic adapter
	 * at the chapter, so chapterAdapter and topicsAdapter must both exist.
	 */
	public void navigateToChapter(int position) {
		View root = findViewById(R.id.toc_layout_chapter);
		NavigationElement item = chapterAdapter.getItem(position);
		Preferences.getInstance(this).setEpubChapterPosition(bookId, position);

		chapterAdapter.setClickedPosition(position);
		findViewById(R.id.toc_layout_chapterheading_layout).setTag(position);
		chapterAdapter.notifyDataSetChanged();
    	
    	((android.widget.TextView)findViewById(R.id.toc_layout_chapterheading)).setText(item.getTitle());
    	((android.widget.TextView)findViewById(R.id.chapter_header_name)).setText(item.getTitle());
        // setRoot takes the topics from the chapter's children; for embedded books the call below
        // replaces them with the chapter's JSON file.
        topicsAdapter.setRoot(item);
        ((android.widget.TextView)root.findViewById(R.id.topic_count)).setText(Integer.toString(item.getChildren().size()));
    	if(Utils.isTocEmbedded(bookPath)) {
    		topicsAdapter.setChapterIndex(position);
    	}
    	topicsAdapter.notifyDataSetChanged();
		
	}	

	
	/**
	 * Only the left drawable gets a colour filter, in SCREEN mode; a left id of 0 yields null, and
	 * the exception it causes is caught, so in that case nothing is set.
	 */
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom, android.widget.TextView tx) {
		try{
			Drawable draw = getResourceValue(left);
			draw.setColorFilter(Color.parseColor("#ec5564"), PorterDuff.Mode.SCREEN);
			tx.setCompoundDrawablesWithIntrinsicBounds(draw, getResourceValue(top),
					getResourceValue(right), getResourceValue(bottom));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for id 0. With no theme or the default theme it loads the app resource;
	 * otherwise it asks ViewHandler for a themed drawable by entry name and falls back to the app
	 * resource when none is found or the name lookup fails.
	 */
	private Drawable getResourceValue(int attributeIntValue) {

		Drawable drawable = null;
		Resources resources = null;
		String resourceEntryName = null;
		if (attributeIntValue != 0) {

			resources = getResources();
			if ("default".equalsIgnoreCase(AttributeParser.THEME)
					|| AttributeParser.THEME == null) {
				drawable = resources.getDrawable(attributeIntValue);
			} else {
				try {
					resourceEntryName = resources
							.getResourceEntryName(attributeIntValue);
					drawable = ViewHandler.getThemeDrawable(resourceEntryName);
					if (drawable == null && resourceEntryName != null) {
						drawable = resources.getDrawable(attributeIntValue);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					drawable = resources.getDrawable(attributeIntValue);
				}

			}
		}

		return drawable;
	}
	


	/**
	 * Reads toc/chapters.json from the zip at bookPath and deserialises it into navigation
	 * elements with Gson.
	 */
	private List<NavigationElement> getChapterListFromJson() {
		
		Type listType = new TypeToken<List<NavigationElement>>() {}.getType();
		Gson gson = new Gson();
		String chapterListJson = ZipUtils.getZipEntryContentAsString(bookPath, "toc/chapters.json");
		return gson.fromJson(chapterListJson, listType);
	}
	
	/**
	 * Converts the epub's table of contents into a Readium NavigationTable titled with the book
	 * title, whose source href is that of the spine's TOC resource.
	 */
	private NavigationTable generateToc() {
		
		NavigationTable nToc = null;
		
		TableOfContents tableOfContents = mBook.getTableOfContents();
		List<TOCReference> erfs = tableOfContents.getTocReferences();
		
		try {
			nToc = new NavigationTable("toc", mBook.getTitle(), mBook.getSpine().getTocResource().getHref());
		} catch (Exception e) {
			e.printStackTrace();
			// If the table cannot be created, for example when the spine has no TOC resource, the
			// cached book is cleared so the next load parses the file again; the activity then
			// closes with a message.
			ReaderContext.getInstance().setCurrentBook(null);
			exit("Unable to read the book");
			return nToc;
		}
		for(TOCReference each : erfs) {
			nToc.appendChild(getNavigationPoints(each));
		}
		
		return nToc;
	}
	/**
	 * The toast is posted to the UI thread because the caller may be the loading thread; finish is
	 * called directly.
	 */
	private void exit(final String string) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
			}
		});
		finish();
	}

	/**
	 * Depth-first copy: each TOC reference becomes a NavigationPoint with its title and complete
	 * href, and its children are converted recursively in their original order.
	 */
	private NavigationElement getNavigationPoints(TOCReference tocRef) {
		List<TOCReference> children = tocRef.getChildren();
		NavigationElement ne = new NavigationPoint(tocRef.getTitle(), tocRef.getCompleteHref());
		for(TOCReference each : children) {
			ne.appendChild(getNavigationPoints(each));
		}
		return ne;
	}

	// Shows the topics of one chapter as an expandable tree.
	private class TOCAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		/**
		 * Chapter whose children are shown; its title keys the saved last-opened topic.
		 */
		NavigationElement root = null;
		List<NavigationElement> children = null;
		ListView listView = null;
		
		/**
		 * Flat list of the rows currently visible; expanding inserts child rows directly after
		 * their parent, and collapsing removes them again.
		 */
		List<CustomNavigationElement> listElements = new ArrayList<CustomNavigationElement>();

		/** Items whose children are currently expanded **/
		private HashSet<CustomNavigationElement> myOpenItems = new HashSet<CustomNavigationElement>();
		/**
		 * Parsed topic lists per chapter index for embedded books, so returning to a chapter does
		 * not read the zip again.
		 */
		private HashMap<Integer, List<NavigationElement>> mTopicsCache = new HashMap<Integer, List<NavigationElement>>();
		/**
		 * Content file name of the last topic opened in this chapter, loaded from Preferences by
		 * setRoot.
		 */
		String lastMarkedPosition;

		/**
		 * Used for embedded books. It registers itself as the list's item listener, but row clicks
		 * are handled by the per-row listeners set in getView.
		 */
		public TOCAdapter(final int i, final ListView listView1) {
			listView = listView1;
			listView.setOnItemClickListener(this);
			setChapterIndex(i);
		}
		
		TOCAdapter(final NavigationElement root, final ListView listView1) {
			listView = listView1;
			listView.setOnItemClickListener(this);
			this.setRoot(root);
		}
		
		/**
		 * Rebuilds the visible rows from children, all at level 0, and clears the open set so a
		 * newly shown chapter starts fully collapsed.
		 */
		public void setListElements() {
			listElements.clear();
	        myOpenItems.clear();
	        int counter = 0;
	        for(NavigationElement element : children) {
	        	CustomNavigationElement tempElement = new CustomNavigationElement();
        		tempElement.element = element;
        		tempElement.level = counter;
	        	listElements.add(tempElement);
	        }
		}
		/**
		 * Topic files are numbered from 1, so index 0 reads toc/1.json; the parsed list is cached
		 * under the index.
		 */
		public void setChapterIndex(int index) {
			children = mTopicsCache.get(index);
			if(children == null) {
				String chapterChildren = ZipUtils.getZipEntryContentAsString(bookPath, "toc/"+(index+1)+".json");
				Type listType = new TypeToken<List<NavigationPoint>>() {}.getType();
				Gson gson = new Gson();
				children = gson.fromJson(chapterChildren, listType);
				mTopicsCache.put(index, children);
			}
			setListElements();
			
		}
		/**
		 * item must be non-null, since its title is read immediately to look up the saved topic.
		 */
		public void setRoot(NavigationElement item) {
			root = item;
			lastMarkedPosition = Preferences.getInstance(TOCActivity.this).getEpubTopicPosition(bookId, root.getTitle());
	        children = root.getChildren();
	        setListElements();
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		/**
		 * Binds one row. The holder is reused through the view tag, and holder1 is a final copy so
		 * the click listeners can reach it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View tocView = null;
			ViewHolder holder = null;
			final CustomNavigationElement tree = (CustomNavigationElement)getItem(position);
			final ViewHolder holder1;
			
			if(convertView == null) {
				tocView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_tree_item, parent, false);
				holder1 = new ViewHolder();
				holder1.assetText = (android.widget.TextView)tocView.findViewById(R.id.toc_tree_item_text);
				holder1.assetIcon = (ImageView)tocView.findViewById(R.id.toc_livepage_icon);
				holder1.treeIconToc = (ImageView)tocView.findViewById(R.id.toc_tree_item_icon);
				holder1.lineBeforeTopic = tocView.findViewById(R.id.line_after_topic);
				holder1.lineAtEndOfTopics = tocView.findViewById(R.id.line_topic_end);
				holder1.lastTopic = (ImageView)tocView.findViewById(R.id.last_topic_reminder);
				setAssetTextProperties(holder1.assetText);
				holder1.assetIcon.setBackgroundColor(Color.parseColor("#ec5564"));
				tocView.setTag(holder1);
				holder = holder1;
			}
			else {
				tocView = convertView;
				holder = (ViewHolder) tocView.getTag();
				holder1 = holder;
			}
			holder.lastTopic.setVisibility(View.INVISIBLE);	

			// Rows with children use the asset layout as their tap area, while leaf rows use the
			// item layout.
			if(tree.element.getChildren().size()>0)
				holder.assestLayout = (LinearLayout)tocView.findViewById(R.id.toc_assest_layout);
			else
				holder.assestLayout = (LinearLayout)tocView.findViewById(R.id.toc_tree_item_layout);

			holder.assetText.setTag(position);
			holder.assestLayout.setBackgroundResource(R.drawable.toc_epub_selector);
			holder.treeIconToc.setTag(position);

			// Opens the tapped topic. The listener reads the row index back from the tag set above
			// and saves the topic as the chapter's last opened one before launching.
			holder.assestLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (Integer)holder1.assetText.getTag();
					NavigationElement navigation = null;
					CustomNavigationElement item = null;
					if(listElements != null) {
						item = listElements.get(tag);
						navigation = item.element;
					}
					if(navigation == null || navigation.getContent() == null) {
						Toast.makeText(getApplicationContext(), "No Content", Toast.LENGTH_LONG).show();
					}
					else {
						String sourceFileHref;
						if(Utils.isTocEmbedded(bookPath)) {
							sourceFileHref = DEFAULT_HREF_NAME;
						} else {
							sourceFileHref = toc.getSourceHref();
						}
						if(sourceFileHref != null) {
							// Drops leading path segments shared by the source href and the
							// content: "OEBPS/toc.ncx" against "OEBPS/ch1/p2.xhtml" matches on
							// "OEBPS", leaving "toc.ncx".
							String[] sourcearr = sourceFileHref.split("/");
							String[] contentarr = navigation.getContent().split("/");
							int i = 0;
							for(; i < sourcearr.length && i < contentarr.length && sourcearr[i].equals(contentarr[i]); i++) {
								sourcearr[i] = null;
							}
							sourceFileHref = TextUtils.join("/", Arrays.copyOfRange(sourcearr, i, sourcearr.length));
						}
						Preferences.getInstance(TOCActivity.this).setEpubTopicPosition(bookId, root.getTitle(), getEpubContentName(item));
						OpenPageRequest openPageRequest = OpenPageRequest.fromContentUrl(navigation.getContent(), sourceFileHref);
						launchPage(openPageRequest);
					}
					
				}
			});
			
			// Expands or collapses the tapped row; rows without children do nothing.
			holder.treeIconToc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int tag = (Integer)holder1.treeIconToc.getTag();
					NavigationElement navigation = null;
					CustomNavigationElement item = null;
					if(listElements != null) {
						item = listElements.get(tag);
						navigation = item.element;
					}
					if(navigation == null || navigation.getChildren() == null || navigation.getChildren().size() <= 0) {
						// child items are not available
					}
					else {
						if(!isOpenTree(item)) {
							expandTree(tag, item.level, item.element);
							myOpenItems.add(item);
							notifyDataSetChanged();
						}
						else {
							collapseTree(navigation, tag);
							notifyDataSetChanged();
						}	
					}
				}
			});
			// The last-read marker appears only on top-level rows whose content file name equals
			// the saved name, ignoring case.
			if((lastMarkedPosition != null) && lastMarkedPosition.equalsIgnoreCase(getEpubContentName(tree)) && (tree.level == 0)) {
				holder.lastTopic.setVisibility(View.VISIBLE);
			}
			setIcon(holder.treeIconToc, tree);
			holder.assetText.setText(tree.element.getTitle());
			
			setPadding(tree);
			// The level-based value becomes the icon's right padding, so the title starts further
			// in for each nesting level.
			holder.treeIconToc.setPadding(10,0,leftPadding,0);
			holder.lineBeforeTopic.setBackgroundColor(Color.parseColor("#dfdfe0"));
			// Only the final row shows the closing separator line.
			if(position == listElements.size() - 1) {
				holder.lineAtEndOfTopics.setBackgroundColor(Color.parseColor("#dfdfe0"));
				holder.lineAtEndOfTopics.setVisibility(View.VISIBLE);
			} else {
				holder.lineAtEndOfTopics.setVisibility(View.GONE);
			}
			return tocView;
		}
		/**
		 * Maps depth to 5, 25, 45 or 65 dp for levels 0 to 3; a deeper row keeps whatever value
		 * the previous bound row left in leftPadding.
		 */
		private void setPadding(CustomNavigationElement tree) {
			if(tree.level == 0) {
				leftPadding = com.altelin.ui.tools.Utils.dpToPx(5);
			}
			else if(tree.level == 1) {
				leftPadding = com.altelin.ui.tools.Utils.dpToPx(25);
			}
			else if(tree.level == 2) {
				leftPadding = com.altelin.ui.tools.Utils.dpToPx(45);
			}
			else if(tree.level == 3) {
				leftPadding = com.altelin.ui.tools.Utils.dpToPx(65);
			}
		}
		private void setAssetTextProperties(android.widget.TextView assetText) {
			assetText.setPadding(3, 5, 30, 5);
			assetText.setGravity(Gravity.CENTER_VERTICAL);
			assetText.setTextColor(Color.parseColor("#4d4d4d"));
			assetText.setVerticalScrollBarEnabled(true);
			assetText.setSingleLine();
		}
		private class ViewHolder {
			
			LinearLayout assestLayout;
			android.widget.TextView assetText;
			ImageView assetIcon;
			ImageView treeIconToc;
			View lineBeforeTopic;
			View lineAtEndOfTopics;
			ImageView lastTopic;
		}
		/**
		 * Shows a minus icon for an open row with children and a plus icon for a closed one;
		 * INVISIBLE on leaf rows keeps the icon's space so titles stay aligned.
		 */
		protected final void setIcon(ImageView tx,final CustomNavigationElement tree) {

			if((tree.element.getChildren() != null) && (tree.element.getChildren().size()>0))  {
				if(isOpenTree(tree)) {
					tx.setImageResource(R.drawable.toc_minimize_epub);
					tx.setVisibility(View.VISIBLE);
				}
				else {
					tx.setImageResource(R.drawable.toc_maximize_epub);
					tx.setVisibility(View.VISIBLE);
				}
			}
			else {
				tx.setVisibility(View.INVISIBLE);
			}
			
		}
		@Override
		public int getCount() {
			
			return listElements != null ? listElements.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			
			return listElements != null ? listElements.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}
		/**
		 * CustomNavigationElement does not override equals or hashCode, so membership here is by
		 * object identity.
		 */
		public boolean isOpenTree(CustomNavigationElement item) {
			return myOpenItems.contains(item);
		}
		/**
		 * Inserts the element's children directly after the parent row, one level deeper, each
		 * remembering the parent's content; for a parent at row 2 with three children they land at
		 * rows 3 to 5, and earlier rows 3 onward shift down by three.
		 */
		public void expandTree(final int parentPosition, final int parentLevel, final NavigationElement element) {
	        List<NavigationElement> elementChildren = element.getChildren();
	        if(elementChildren != null && elementChildren.size() > 0) {
	        	int counterIndex = parentPosition;
	        	for(NavigationElement element1 : elementChildren) {
	        		CustomNavigationElement tempElement = new CustomNavigationElement();
	        		tempElement.element = element1;
	        		tempElement.level = parentLevel + 1;
	        		tempElement.parent = element.getContent();
	        		listElements.add(++counterIndex, tempElement);
	        	}
	        }
	    }
	    
	    /**
	     * Removes the row from the open set and removes its child rows from last to first,
	     * collapsing any open child first; an element without children has its own row removed
	     * instead.
	     */
	    public void collapseTree(final NavigationElement element, final int position) {
	    	myOpenItems.remove(getItem(position));
	    	List<NavigationElement> elementChildren = element.getChildren();
	    	if(elementChildren != null && elementChildren.size() > 0) {
	    		for(int i = elementChildren.size(); i > 0; i--) {
	    			NavigationElement element1 = elementChildren.get(i - 1);
	    			if(isOpenTree(((CustomNavigationElement)getItem(position + i)))) {
	    				collapseTree(element1, position + i);
	    			}
	    			listElements.remove(position + i);
	    		}
	    	}
	    	else {
	    		listElements.remove(position);
	    	}
	    }
	    
	}
	
	/**
	 * Re-reads the launch extras, points the catalog at this book and restores it as the current
	 * book if another one took its place meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		launchFrombook = getIntent().getBooleanExtra("launch_from_book", false);
		directLaunchFromShelf =  getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF", false);
		Bundle bundle = getIntent().getExtras();

		containerId = bundle.getLong("container_id");
		bookPath = bundle.getString("bookpath");
		AltelinCatalog.getinstance().setContentItemPath(bundle.getString("bookpath"));
		AltelinCatalog.getinstance().setPackage(true);
		String book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();

		if(currentBook != null && !currentBook.getBookId().equals(book_id)){
			AltelinCatalog.getinstance().setCurrentBook(currentBook);
		}
		// An empty TOC goes straight to the reader; otherwise, if ReaderContext flags a reload,
		// the book is reloaded in resume mode and the flag is cleared.
		if(isTocEmpty) {
			OpenPageRequest openPageRequest = OpenPageRequest.fromIdref("toc");
			launchPage(openPageRequest);
		}else if(ReaderContext.getInstance().RELOAD_TOC){
			loadBook(true ,bundle);
			ReaderContext.getInstance().RELOAD_TOC = false;
		}

	}
	/**
	 * Returns the last path segment of the parent's content for child rows, or of the row's own
	 * content for top-level rows; "OEBPS/ch1/p2.xhtml" gives "p2.xhtml". Every child therefore
	 * maps to its top-level ancestor's name, which is the name the last-read marker compares
	 * against.
	 */
	private String getEpubContentName(CustomNavigationElement custElement) {
		String ele;
		if(custElement.parent != null) {
			ele = custElement.parent;
		}
		else {
			ele = custElement.element.getContent();
		}
	    String[] arr = ele.split("/");
		String contentString = arr[arr.length-1];
		return contentString;
	}
	@SuppressWarnings("unused")
	private void setOrientation() {
		
		SharedPreferences sPrefs  =  getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
				
	}
	
	/**
	 * Saves the flag under "orientation" with a synchronous commit, then hands orientation to the
	 * sensor whatever the flag's value.
	 */
	private void addOrientationToPreferences(int flag) {
			// save current orientation
		SharedPreferences sPrefs  =  getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPrefs.edit();
			editor.putInt("orientation", flag);
			editor.commit();
			
			// Change screen orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		
	}
	/**
	 * Starts an explicit MAIN intent in a new task; errors such as a missing component are printed
	 * instead of being thrown.
	 */
	public void launchActivity(String packageName, String className) {
		 
		try {
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.setComponent(new ComponentName(packageName, className));
			startActivity(launchIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int Action = event.getAction();
		boolean consumed = false;

		// Back handling: a screen opened from a book or directly from the shelf simply closes; any
		// other entry reopens the home screen first.
		if (Action == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if(launchFrombook||directLaunchFromShelf){
				finish();
			}
			else {
				launchActivity("com.b2c.cengage", "com.altelin.ignitor.IgnitorHome");
				finish();
			}
		
			consumed = true;

		}
		else {
			consumed = super.onKeyDown(keyCode, event);

		}

		return consumed;
	}
		/**
		 * Row wrapper for the topic tree: level is the nesting depth with 0 at the top, and parent
		 * is the parent row's content, or null for top-level rows.
		 */
		class CustomNavigationElement {
		public NavigationElement element = null;
		public int level = 0;
		public String parent = null;
	}
		/**
		 * Uses a preferences file per book; on the first open the "is_new_book" flag is cleared on
		 * a worker thread and a status broadcast is sent, and any error there is ignored.
		 */
		private void updateBookStatus(String bookName){

		sp = getSharedPreferences(bookName + "_BOOK_INFO", Context.MODE_PRIVATE);
		boolean bookStatus = sp.getBoolean("is_new_book", true);
		if(bookStatus) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("is_new_book", false);
						editor.commit();

						Intent intent  = new Intent();
						intent.setAction("com.altelin.android.books.status.updated");
						sendBroadcast(intent);
					} catch(Exception e) {
					}
				}
			}).start();
		}

	}
	/**
	 * Joins the non-empty values with commas, turning commas inside a value into spaces; ["Smith,
	 * J", "Lee"] with "Authors" gives "Authors : Smith  J,Lee" plus a newline. An empty or
	 * all-empty list yields an empty builder.
	 */
	public StringBuilder appendMetadata(List metadata, String metadataDescription){
		StringBuilder stringBuilder = new StringBuilder();
		final String lineEnd = "\n";
		for(int i = 0; i < metadata.size(); i++){
			if(!metadata.get(i).toString().isEmpty()){
				stringBuilder.append(metadata.get(i).toString().replaceAll(",", " "));
				if(i != metadata.size() -1){
					stringBuilder.append(",");
				}
			}

		}
		if(stringBuilder.length() > 0){
			stringBuilder = new StringBuilder(metadataDescription + " : ").append(stringBuilder).append(lineEnd);
		}
		return stringBuilder;
	}
	/**
	 * Concatenates the metadata sections in a fixed order, one line each, skipping any section
	 * with no values.
	 */
	public String getMetadataString(Metadata bookMetadata){
		StringBuilder stringBuilder =  new StringBuilder();

		List<Author> authors = bookMetadata.getAuthors();
		stringBuilder.append(appendMetadata(authors, "Authors"));

		List<Author> contributors = bookMetadata.getContributors();
		stringBuilder.append(appendMetadata(contributors, "Contributors"));

		List<Date> dates = bookMetadata.getDates();
		stringBuilder.append(appendMetadata(dates, "Date"));

		List<String> rights = bookMetadata.getRights();
		stringBuilder.append(appendMetadata(rights, "Rights"));

		List<String> titles = bookMetadata.getTitles();
		stringBuilder.append(appendMetadata(titles, "Titles"));

		List<Identifier> identifires = bookMetadata.getIdentifiers();
		stringBuilder.append(appendMetadata(identifires, "Identifiers"));

		List<String> subject = bookMetadata.getSubjects();
		stringBuilder.append(appendMetadata(subject,"Subjects"));

		List<String> types = bookMetadata.getTypes();
		stringBuilder.append(appendMetadata(types,"Types"));

		List<String> descriptions = bookMetadata.getDescriptions();
		stringBuilder.append(appendMetadata(descriptions,"Descriptions"));

		List<String> publishers = bookMetadata.getPublishers();
		stringBuilder.append(appendMetadata(publishers,"Publishers"));

		return stringBuilder.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pDial != null || pDial.isShowing()){
			pDial.dismiss();
		}
		// On teardown, BookController is switched back to XHTML TOC mode.
		BookController.getInstance().setXhtmlToc(true);

	}
	
	/**
	 * Maps book ids to their paths as received in onCreate; the Delete option passes this map to
	 * the asset manager.
	 */
	HashMap<String, String> downloadedBookIds = new HashMap<String, String>();
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
