/*
 * Displays "elp" content through a PDFFragment and records usage through the base activity.
 * onCreate reads the content ID, file path and type from the launching intent into inherited
 * fields, then inflates the layout that holds the fragment. The fragment reports content changes
 * through updateURI, which closes the current usage recording and starts a new one for the new
 * content. The back key goes to the fragment first and finishes the activity only when the
 * fragment does not consume it.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.adapters.ContentsRecyclerAdapter;
import com.altelin.lib.AbstractUsageRecorderFragmentActivity;

import java.io.File;

public class AltelinSWFPlayerActivity extends AbstractUsageRecorderFragmentActivity 
            implements PDFFragment.OnURIChangedListener{
	private static final String TAG = "ContentManagerAltelinSWFPlayer";
	private ContentsRecyclerAdapter contentsRecyclerAdapter;

    private RecyclerView contentsRecycler;
	public static final String CURRENT_PDF_CHAPTER=  "current_chapter_id";
	public static final int REQUEST_CODE_SEARCH_RESULT = 1;
	
	private boolean usePDF = false;
	public static final String PDF_VIEWER_PREF = "PDF_ENABLED";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		usePDF=true;

		Intent intent = getIntent();
		
		mContentUri = intent.getStringExtra("CONTENT_ID");
		mFilePath = intent.getData().getEncodedPath();
		mClassType = intent.getStringExtra("content_type");
		Log.i(TAG, "FilePath: " + mFilePath);
		usePDF = true;
		if(usePDF){
		    try{
		    	// Uri.decode turns the encoded path into a file path, so "/books/a%20b.elp"
		    	// becomes "/books/a b.pdf"; whether that file exists is only logged.
		    	String PDFPath = Uri.decode(mFilePath).replaceAll(".elp", ".pdf");
			    Log.i(TAG, "PDFPath: " + PDFPath);
			    File f = new File(PDFPath);
			    boolean pdfContent = f.exists();
			    Log.i(TAG, "PDF content: " + pdfContent);
		    }catch(Exception e){
		    	e.printStackTrace();
			}
		}
		usePDF = true;
		setContentView(R.layout.main_pdf);
		mPdfFragment = (PDFFragment) getSupportFragmentManager().findFragmentById(R.id.pdf_frag);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled;
		// Checking for repeat count 0 handles only the first press, so holding back does not
		// trigger finish repeatedly.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!mPdfFragment.onBackPressed()){
				finish();
			}			
	        handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}
	
	public void onClickSettings(View v) {
		if ((mPdfFragment) != null) {
			mPdfFragment.onClickSettings(v);
		}
	}

	private PDFFragment mPdfFragment;
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void exit(){
		// Sends the current chapter ID back to TopicBrowserActivity, and the flags bring an
		// existing instance to the front instead of stacking a new one.
		String currentPdfId = mPdfFragment.getCurrentContent().getChapterId();

		Intent intent = new Intent(AltelinSWFPlayerActivity.this, TopicBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(CURRENT_PDF_CHAPTER, currentPdfId);
		startActivity(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected String getFileType() {
		return "elp";
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
		
	@Override
	public void onRestart()
	{
	  // A restart finishes this instance and relaunches it with the same intent, so onCreate reads
	  // the extras again.
	  super.onRestart();  
	  finish();
	  startActivity(getIntent());
	}
	
	 @Override
	protected void onStop(){
	   super.onStop();
	}
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		 
	 @Override
    public void updateURI(String uri, String physicalPath) {
         // The old recording is updated before the fields change, so it is charged to the previous
         // content; a new recorder is then created for the new URI and path.
         updateUsageRecording();
		 mContentUri = uri;
		 mFilePath = physicalPath;
		 createUsageRecorderInstance();
		 startUsageRecording();
	 }

}
