/*
 * Shows annotations and sticky notes as two swipeable pages and opens the reader at a chosen
 * annotation. A ViewPager and two clickable tabs drive the same page index. setTab recolours the
 * two bottom bars to mark the selected page, whether the change came from a click or a swipe. One
 * BookMarks instance is built in onCreate, handed to the pager adapter and exposed through
 * getBookmarks. onAnnotationSelected checks the license, resolves the book's path, starts either
 * the SWF player or the web reader, then finishes this activity. Leaving by the back button or the
 * back key sets RESULT_OK.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.lib.utils.Utils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.adapters.AnnotationsPagerAdapter;
import com.altelin.lib.AltelinSecureFragmentActivity;

import org.readium.sdk.android.launcher.model.OpenPageRequest;

public class AnnotationsActivity  extends AltelinSecureFragmentActivity  implements OnClickListener{

	private ImageButton backBtn;
	
	private RelativeLayout annotationsTab;
	private RelativeLayout stickyNotesTab;
	
	private PagerAdapter adapter; 
	private ViewPager mViewPager; 
	
	private TextView bottombar1;
	private TextView bottombar2;
	private BookMarks mBookmarks = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, which is why this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes);
		
		
		backBtn = (ImageButton) findViewById(R.id.notes_back_btn);
		annotationsTab = (RelativeLayout) findViewById(R.id.tab_1);
		stickyNotesTab = (RelativeLayout) findViewById(R.id.tab_2);
		
		bottombar1= (TextView) findViewById(R.id.bottom_bar_1);
		bottombar2= (TextView) findViewById(R.id.bottom_bar_2);
		annotationsTab.setOnClickListener(this);
		stickyNotesTab.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding to onTouchEvent and returning its result keeps normal click handling,
				// so the click listener still fires; the helper only adds the transparency
				// feedback.
				boolean val = v.onTouchEvent(event);

				Utils.makeButtonTransparent(v, event, 0.3);
				return val;
			}

		});
		mBookmarks = new BookMarks(this);
		adapter = new AnnotationsPagerAdapter(getSupportFragmentManager(),mBookmarks);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter); 
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	          @Override
	          public void onPageSelected(int position) {
	              // When swiping between pages, select the
	              // corresponding tab.
	        	  setTab(position);
	          }
	      });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tab_1:
			mViewPager.setCurrentItem(0);
			// The explicit setTab updates the bars at once, including when the pager already shows
			// that page.
			setTab(0);
			break;
		case R.id.tab_2:
			mViewPager.setCurrentItem(1);
			setTab(1);
			break;
		case R.id.notes_back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	public void setTab(int pos){
		// Position 0 marks the first bar white; every other position marks the second.
		if(pos==0){
			bottombar1.setBackgroundColor(Color.WHITE);
			bottombar2.setBackgroundColor(getResources().getColor(R.color.lp_primary_color));
		}
		else{
			bottombar1.setBackgroundColor(getResources().getColor(R.color.lp_primary_color));
			bottombar2.setBackgroundColor(Color.WHITE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public BookMarks getBookmarks(){
		return mBookmarks;
	}
	
	public void onAnnotationSelected(BookMark bm) {
		AltelinCatalog altelinCatalog = AltelinCatalog.getinstance();
		AltelinCourse course = altelinCatalog.getCurrentCourse(); 
		if(course!= null){
			TimeSynchronizer timeSynhronizer = TimeSynchronizer.getInstance(this);
			timeSynhronizer.getTodayDate();
			AltelinBook book = course.getBookById(bm.getBookId());
			
			if(book!=null){
				// && binds tighter than ||, so epub books are checked by book id alone and any
				// other type by content URI and book id.
				if(book.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccess(bm.getBookId())
					|| !book.getBookType().equalsIgnoreCase("epub") && AccessControlManager.hasAccessUri(bm.getContentURI(), bm.getBookId())){
					
					AssetManager assetManager = AssetManager.getInstance();
					AssetMetadata assetMetadata = assetManager.getMetadata(bm.getContentURI(), bm.getBookId());
					String bookpath = "";
					// Without asset metadata only an epub book can open, from its package
					// location; other types return with no message.
					if(assetMetadata==null ){
						if( book.getBookType().equalsIgnoreCase("epub")){
							bookpath = AssetManager.getInstance().getBookPackageLocation(bm.getBookId());
							if(bookpath==null){
								Toast.makeText(this, "Content Not Available!", Toast.LENGTH_SHORT).show();
								return;
							}
						}else{
							return;
						}
					}else{
						// Parent path and source are joined as they are, with no separator
						// inserted between them.
						bookpath = assetMetadata.getParentPath()+assetMetadata.getSrc();
					}
					AltelinCatalog.getinstance().setCurrentBook(book);
					
					Intent nIntent = new Intent();
					
					nIntent.putExtra("CONTENT_ID", bm.getContentURI());
					nIntent.putExtra("bookmarkid", bm.getId());
					nIntent.putExtra("PAGENUM", bm.pageNumber);
					nIntent.putExtra("DIRECT_LAUNCH_FROM_SHELF",false);
					nIntent.putExtra("BOOK_ID", bm.getBookId());
					nIntent.setData(Uri.parse(bookpath));
					nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					
					// PDF annotations go to the SWF player with only the common extras. The rest
					// open in the web reader, which also gets the catalog path, the package flag
					// and the page request.
					if(bm.pdfannot){
						nIntent.setClass(this, AltelinSWFPlayerActivity.class);
					}else{
						AltelinCatalog.getinstance().setContentItemPath(bookpath);
					AltelinCatalog.getinstance().setPackage(true);
					
					nIntent.setClass(this, WebViewActivity.class);
					bm.getData();
					
					String annotationFile = bm.getSectionID();
					String annotationBody = bm.getCfi();
					// The request opens the annotation's section at index 0, and the exact spot
					// travels separately as the CFI extra.
					OpenPageRequest req = OpenPageRequest.fromIdrefAndIndex(annotationFile, 0);
					try {
						String openPageRequestJSON = req.toJSON().toString();
						nIntent.putExtra("openPageRequestData", openPageRequestJSON);
						nIntent.putExtra("bookpath", bookpath);
						nIntent.putExtra("openPageRequestCFIData", annotationBody);
						
					} catch (Exception e) {
						// If the JSON step throws, the reader is still started, but without these
						// three extras.
						e.printStackTrace();
					}
					}
					
					startActivity(nIntent);
					finish();
					
				}else{
					
					// A missing course or book ends the method silently; only a failed license
					// check shows this message.
					Toast.makeText(this, "Sorry, the item is not licensed", Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}
}
