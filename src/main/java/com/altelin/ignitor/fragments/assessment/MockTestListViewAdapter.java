/*
 * Backs a list of mock tests, showing either the practice set or the institute set depending on
 * `mode`, with rows in reverse list order. `getView` inflates or reuses a cell, binds the row's
 * item through view tags, and reads the latest stored result for that test from the results
 * provider. `updateTestResults` and `setTestScoresInfo` write the attempt, score and answer-count
 * state onto the `ContentItem`. `drawTestScores` then renders that state as buttons. Every click
 * path ends in `launchFile`, which resolves the content path and starts the assessment activity.
 */
package com.altelin.ignitor.fragments.assessment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongViewCast")
public class MockTestListViewAdapter extends ArrayAdapter<ContentItem>{
	/**
	 * Used for inflating views, querying and updating content providers, and starting the
	 * assessment activity.
	 */
	public Context mContext = null;
	/**
	 * Row source when `mode` is 0. It may stay null, in which case the list is empty.
	 */
	public ArrayList<ContentItem> mockPracticeTestData = null;
	/**
	 * Row source when `mode` is 1. It may stay null, in which case the list is empty.
	 */
	public ArrayList<ContentItem> mockInstituteTestData = null;
	/**
	 * Selects the list that `getCount` and `getContentItemAtIndex` read. Any value other than 0 or
	 * 1 gives an empty list.
	 */
	public int mode = 0;

	public MockTestListViewAdapter(Context context, int resource) {
		super(context, resource);
		this.mContext = context;
	}

	/**
	 * mode = 0 --means mock practice tests, mode =1 -- mock institute tests
	 * */
	public int getCount(){

		// A null list in the selected mode also counts as zero rows. The list for the other mode
		// is never consulted.
		if(this.mode ==0 && this.mockPracticeTestData != null){
			return this.mockPracticeTestData.size();
		}
		else if(this.mode ==1 && this.mockInstituteTestData !=null){
			return this.mockInstituteTestData.size();
		}
		else{
			return 0;
		}
	}

	/**
	 * Maps a list position to the item, reversed, so row 0 shows the last element. With 5 items,
	 * position 0 reads index 4 and position 4 reads index 0. It returns null when the selected
	 * list is null.
	 */
	public ContentItem getContentItemAtIndex(int position){

		if (this.mode == 0 && this.mockPracticeTestData != null) {
			return this.mockPracticeTestData.get(getCount() - position - 1);
		} else if (this.mode == 1 && this.mockInstituteTestData != null) {
			return this.mockInstituteTestData.get(getCount() - position - 1);
		}
		return null;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Styling, the icon and the score colours are applied only when a cell is first inflated.
		// Recycled cells keep them, so only per-item state is set below.
		if(convertView == null) 
		{

			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.mock_list_view_cell, null);
			setAssetTextProperties((TextView)convertView.findViewById(R.id.mock_list_cell_name));
			drawAssetIcon((com.altelin.ignitor.views.TextView)convertView.findViewById(R.id.mock_list_cell_name));
			setTestScoresUI(convertView);
		}
		
		final ContentItem tempItem = this.getContentItemAtIndex(position);
		
		TextView tempTextView = (TextView)convertView.findViewById(R.id.mock_list_cell_name);
		tempTextView.setText(tempItem.getName());

		// The item is stored as a tag so the click handlers read the row's current item from the
		// view rather than a captured position. This matters because cells are recycled across
		// positions.
		convertView.findViewById(R.id.mock_list_cell_name).setTag(tempItem);
		
		convertView.findViewById(R.id.mock_list_cell_name).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ContentItem temp = (ContentItem)v.getTag();
				// On the first open of new content, the flag is cleared in memory and then
				// persisted. The provider row is matched by user id, book id and uri, so the "new"
				// badge stays hidden after a restart.
				if(temp.isNewContent())
				{
					temp.setNewContent(false);
					ContentValues contentValues = getContentValues(temp);
					int userId = DeviceUtils.getUserID(mContext , "NEW_CONTENT");
					mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, contentValues, 
							"user_id = ? and book_id = ? and uri =? ", 
							new String[] {""+ userId ,temp.getBookId(),temp.getUri()});

				}	
				((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = temp;
				launchFile(temp.getFilePath() , temp.getUri() , temp.getType(),temp , false);
			}
		});
		
		convertView.findViewById(R.id.take_test_btn).setTag(tempItem);
		
		// This listener is replaced by the ones set on the same button in `drawTestScores`, which
		// runs later in this method, because a view keeps only one click listener.
		convertView.findViewById(R.id.take_test_btn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ContentItem temp = (ContentItem)v.getTag();
				if(temp.isNewContent())
				{
					temp.setNewContent(false);
					ContentValues contentValues = getContentValues(temp);
					int userId = DeviceUtils.getUserID(mContext , "NEW_CONTENT");
					mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, contentValues, 
							"user_id = ? and book_id = ? and uri =? ", 
							new String[] {""+ userId ,temp.getBookId(),temp.getUri()});

				}	
				((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = temp;
				launchFile(temp.getFilePath() , temp.getUri() , temp.getType(),temp , false);
			}
		});
		
		// `INVISIBLE` keeps the badge's space, so row layout does not shift between new and seen
		// items.
		if(tempItem.isNewContent())
		{
			convertView.findViewById(R.id.mock_list_cell_new_alert).setVisibility(View.VISIBLE);
		}
		else{
			convertView.findViewById(R.id.mock_list_cell_new_alert).setVisibility(View.INVISIBLE);
		}

		// The item's result state must be loaded before `drawTestScores` reads it.
		updateTestResults(tempItem);
		drawTestScores(tempItem, convertView);
		
		return convertView;
	}

	private void drawAssetIcon(com.altelin.ignitor.views.TextView assetText) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_practice_tests, 0, 0, 0);
			assetText.setCompoundDrawablePadding(10);
	}

	/**
	 * Only `is_new_content` is written. Callers clear the flag first, so the stored value is
	 * false.
	 */
	private  ContentValues getContentValues(ContentItem tempContentItem){
		ContentValues bookDetailsRecord = new ContentValues();
		bookDetailsRecord.put("is_new_content", tempContentItem.isNewContent());
		return bookDetailsRecord;
	}
	
	private void setTestScoresUI(View cell) {

		// The score row is the first child of the score header layout. `drawTestScores` locates it
		// the same way.
		LinearLayout test_scores_layout = ((LinearLayout)((LinearLayout)cell.findViewById(R.id.mock_list_cell_score_header)).getChildAt(0));
		test_scores_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		Button testStatus_btn = (Button)test_scores_layout.findViewById(R.id.test_status);
		Button review_btn = (Button)test_scores_layout.findViewById(R.id.review_btn);
		Button take_test_btn = (Button)test_scores_layout.findViewById(R.id.take_test_btn);
		Button score_btn = (Button)test_scores_layout.findViewById(R.id.score_btn);
		Button correct_btn = (Button)test_scores_layout.findViewById(R.id.correct_btn);
		Button wrong_btn = (Button)test_scores_layout.findViewById(R.id.wrong_btn);
		Button na_btn = (Button)test_scores_layout.findViewById(R.id.na_btn);
		LinearLayout scores_layout = (LinearLayout)test_scores_layout.findViewById(R.id.score_layout);
		
		
		testStatus_btn.setBackgroundColor(Color.TRANSPARENT);
		take_test_btn.setBackgroundColor(Color.parseColor("#006298"));
		take_test_btn.setTextColor(Color.parseColor("#FFFFFF"));
		scores_layout.setBackgroundColor(Color.parseColor("#00a9e0"));
		review_btn.setBackgroundColor(Color.parseColor("#00a9e0"));
		review_btn.setTextColor(Color.parseColor("#FFFFFF"));
		score_btn.setBackgroundColor(Color.parseColor("#f2f2f2"));
		correct_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
		wrong_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
		na_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		
	}

	private void updateTestResults(ContentItem tempItem)
	{

		// Quiz-type assessments are skipped, so they never show as attempted. Non-assessment types
		// are skipped by the check below.
		if(tempItem.getType().equalsIgnoreCase("assessment-quiz")) return;

		if(tempItem.getType().startsWith("assessment"))
		{
			// Rows with `edit` equal to Paused are excluded, so a paused attempt does not count.
			// No sort order is passed, and `moveToLast` takes whichever row the provider returns
			// last.
			Cursor testResultQuery = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, 
					"uri=? and bookid=? and edit <> ?", 
					new String[]{tempItem.getUri(),"00000000-0000-0000-0000-000000000000","Paused"}, null);
			if (testResultQuery != null) {
				if(testResultQuery.moveToLast()){
					tempItem.setTestAttempted();
					// `last_modified` of the chosen row becomes the item's attempt time. An empty
					// cursor leaves the item unattempted.
					tempItem.setFirstAttemptModifiedTime(testResultQuery.getLong(testResultQuery.getColumnIndex("last_modified")));
					setTestScoresInfo(tempItem,testResultQuery);}
				testResultQuery.close();
			}
		}
	}


	private void setTestScoresInfo(ContentItem tempItem, Cursor testResultQuery) {
		int rA=0;
		int wA=0;
		int nA=0;
		// `extras1` holds optional JSON timing rules. If it is missing or empty, `showTestScores`
		// keeps whatever value the item already had.
		String canShowScoresJSONString = testResultQuery.getString(testResultQuery.getColumnIndex("extras1"));
		if(canShowScoresJSONString != null && !canShowScoresJSONString.isEmpty()){
			JSONObject canShowScoresJSON;
			try {
				canShowScoresJSON = new JSONObject(canShowScoresJSONString);

				int showScoresTime = 0;
				if(canShowScoresJSON.has("showScoresAfter"))
				{
					showScoresTime = canShowScoresJSON.getInt("showScoresAfter");
				}
				
				int showReviewTime = 0;
				if(canShowScoresJSON.has("showAnswersAfter"))
				{
					showReviewTime = canShowScoresJSON.getInt("showAnswersAfter");
				}
				
				// Either delay being positive triggers the check, but the schedule uses
				// `showScoresAfter` only. Times are compared in seconds. For example, an attempt
				// at 1000 plus 600 gives 1600, so at 1500 the scores stay hidden and at 1600 they
				// show.
				if(showScoresTime > 0 || showReviewTime > 0){
					long scheduledTimeScore = tempItem.getTestAttemptedTime()+showScoresTime;
					long currentTime = System.currentTimeMillis()/1000L;
					tempItem.setShowTestScores( scheduledTimeScore <= currentTime);
				}
				
				
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the item's score visibility is left
				// unchanged.
				e.printStackTrace();
			}
		}

		if(tempItem.showTestScores()){
			tempItem.setProductiveUsage(testResultQuery.getFloat(testResultQuery.getColumnIndex("percentage")));
			// Column 3 holds entries separated by semicolons. The part of each entry before the
			// first dot is a question key, which is looked up in the `questions_attempt_data`
			// JSON.
			String[] attemptDataTable = testResultQuery.getString(3).split(";");
			String testEntryAttemptData = testResultQuery.getString(testResultQuery.getColumnIndex("questions_attempt_data"));
			JSONObject testEntryAttemptJson =new JSONObject();
			try {
				if(testEntryAttemptData !=null && !testEntryAttemptData.equalsIgnoreCase("")){
					testEntryAttemptJson = new JSONObject(testEntryAttemptData);
				}
				// Status 1 counts as right, 0 as wrong and 2 as not answered. Missing keys and
				// other values are not counted. For `q1.a;q2.b;q3.c` with `{"q1":1,"q2":0}`, the
				// result is 1 right, 1 wrong and 0 not answered.
				for(int questionIndex=0;questionIndex < attemptDataTable.length ; questionIndex++)
				{
					String[] attemptedQuestionData=attemptDataTable[questionIndex].split("\\.");
					if(testEntryAttemptJson.has(attemptedQuestionData[0])){
						int questionAttemptStatus = testEntryAttemptJson.getInt(attemptedQuestionData[0]);
						if(questionAttemptStatus==1)
						{ 
							rA++;
						}
						else if(questionAttemptStatus ==0){
							wA++;
						}
						else if(questionAttemptStatus==2){
							nA++;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			tempItem.setRightAnswersCount(rA);
			tempItem.setWrongAnswersCount(wA);
			tempItem.setNaAnswersCount(nA);
		}
	}

	/**
	 * Every branch sets the visibility and text of each control it touches, so state from a
	 * recycled cell's previous item does not carry over.
	 */
	private void drawTestScores(final ContentItem contentItem, View cell){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout test_scores_layout = ((LinearLayout)((LinearLayout)cell.findViewById(R.id.mock_list_cell_score_header)).getChildAt(0));
		
		Button testStatus_btn = (Button)test_scores_layout.findViewById(R.id.test_status);
		Button review_btn = (Button)test_scores_layout.findViewById(R.id.review_btn);
		Button take_test_btn = (Button)test_scores_layout.findViewById(R.id.take_test_btn);
		Button score_btn = (Button)test_scores_layout.findViewById(R.id.score_btn);
		Button correct_btn = (Button)test_scores_layout.findViewById(R.id.correct_btn);
		Button wrong_btn = (Button)test_scores_layout.findViewById(R.id.wrong_btn);
		Button na_btn = (Button)test_scores_layout.findViewById(R.id.na_btn);
		LinearLayout scores_layout = (LinearLayout)test_scores_layout.findViewById(R.id.score_layout);
		
		
		if(contentItem.isTestAttempted())
		{
			testStatus_btn.setVisibility(View.GONE);
			take_test_btn.setText("Re-Take Test");
			take_test_btn.setEnabled(true);
			// Re-taking launches without review mode and without the new-content update, since an
			// attempted item has already been opened.
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					launchFile(contentItem.getFilePath() , contentItem.getUri() , contentItem.getType(), contentItem , false);

				}
			});
			
			if(!contentItem.showTestScores()){
				scores_layout.setVisibility(View.GONE);
				review_btn.setVisibility(View.GONE);
			}else{
				scores_layout.setVisibility(View.VISIBLE);
				review_btn.setVisibility(View.VISIBLE);
				review_btn.setText("Review Test");
				review_btn.setEnabled(true);
				review_btn.setBackgroundColor(Color.parseColor("#00a9e0"));
				review_btn.setTextColor(Color.parseColor("#FFFFFF"));
				// Review mode makes `launchFile` add the explanation and last-modified extras,
				// which it does only for attempted items.
				review_btn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						launchFile(contentItem.getFilePath(), contentItem.getUri(), contentItem.getType(), contentItem , true);

					}
				});
				
				// Score buttons are disabled so they act as read-only labels.
				score_btn.setText("Percentage - "+contentItem.getProductiveUsage()+"%");
				score_btn.setEnabled(false);
				correct_btn.setText(""+contentItem.getRightAnswersCount());
				correct_btn.setEnabled(false);
				wrong_btn.setText(""+contentItem.getWrongAnswersCount());
				wrong_btn.setEnabled(false);
				na_btn.setText(""+contentItem.getNaAnswersCount());
				na_btn.setEnabled(false);
				
				
			}
		}
		else
		{
			scores_layout.setVisibility(View.GONE);
			testStatus_btn.setVisibility(View.VISIBLE);
			testStatus_btn.setText("Not Attempted");
			testStatus_btn.setEnabled(false);
			review_btn.setText("Review");
			review_btn.setEnabled(false);
			review_btn.setBackgroundColor(Color.parseColor("#f2f2f2"));

			review_btn.setVisibility(View.GONE);
			take_test_btn.setText("   Take Test   ");
			take_test_btn.setEnabled(true);
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The tag and the captured `contentItem` are the same object, because
					// `getView` tags the button with the item it passes here.
					ContentItem temp = (ContentItem)v.getTag();
					if(temp.isNewContent())
					{
						temp.setNewContent(false);
						ContentValues contentValues = getContentValues(temp);
						int userId = DeviceUtils.getUserID(mContext , "NEW_CONTENT");
						mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI, contentValues, 
								"user_id = ? and book_id = ? and uri =? ", 
								new String[] {""+ userId ,temp.getBookId(),temp.getUri()});

					}	
					contentItem.setNewContent(false);
					launchFile(contentItem.getFilePath(), contentItem.getUri(), contentItem.getType(), contentItem , false);
				}
			});
		}
	}

	
	/**
	 * If no path is given, the physical entry for the item's uri is looked up and cached on the
	 * item. If none is found, the path becomes empty and only the content root is used below.
	 */
	public void launchFile(String path , String contentId , String contentType ,final ContentItem item , boolean isReviewMode){

		if(path == null || path.isEmpty())
		{
			AltelinCatalog.getinstance().setContentItemPath(null);
			ContentPhysicalEntry contentEntry = ContentPhysicalEntry.getContentPhysical(mContext, item.getUri(), null, true);
			if (contentEntry != null) {
				path = contentEntry.src;
				item.setFilePath(path);
			}
			if (path == null)
				path = "";
		}else{
			AltelinCatalog.getinstance().setContentItemPath(item.getParentPath());
		}

		// Paths outside /data/data get the catalog content root prepended, except for weblinks. If
		// no physical entry is found above, path is empty here.
		if (!path.startsWith("/data/data") && !item.getType().equals("weblink"))
			path = AltelinCatalog.getinstance().getContentPath() + path;

		AltelinCatalog.getinstance().setPackage(item.isPackage());
		
		Intent intent = new Intent(mContext, AssessmentApplicationActivity.class);
		intent.putExtra("CONTENT_ID", contentId);
		intent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
		intent.putExtra("from_toc",true);
		intent.putExtra("HAS_PASSWORD", false);
		intent.putExtra("content_type", item.getType());
		// `FIRST_ATTEMPT` is sent only as false for attempted items. Otherwise the extra is
		// absent.
		if (item.isTestAttempted())
			intent.putExtra("FIRST_ATTEMPT", false);
		if(isReviewMode && item != null && item.isTestAttempted()){
			intent.putExtra("LAUNCH_EXPLANATIONS", true);
			intent.putExtra("LAST_MODIFIED", item.getTestAttemptedTime());
		}
		intent.setData(Uri.parse(path));
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("LAUNCH_FILE_URI", contentId);
		broadcastIntent.putExtra("LAUNCH_FILE_NAME", path);
		// The usage broadcast carries the content id and resolved path.
		// `FLAG_INCLUDE_STOPPED_PACKAGES` lets it reach receivers in apps that have not been
		// started.
		broadcastIntent.setAction("com.b2c.cengage.com.altelin.intent.action.USAGE_TRACKER");
		broadcastIntent.addFlags(
				Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when `mContext` is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.sendBroadcast(broadcastIntent);
		if(item != null){
            ((IgnitorApplication)mContext.getApplicationContext()).currentContextItem = item;
        }
        try
		{
			// If no activity can be started, the error is logged and a toast is shown instead of
			// letting the exception escape the click handler.
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "No application available", Toast.LENGTH_LONG).show();
		}
		
	}

	
	/**
	 * The name is a single line with marquee ellipsizing, and `ScrollingMovementMethod` lets long
	 * names scroll within the cell.
	 */
	private void setAssetTextProperties(TextView assetText) 
	{
		assetText.setTextSize(14);
		assetText.setGravity(Gravity.CENTER_VERTICAL);
		assetText.setBackgroundColor(Color.WHITE);
		assetText.setTextColor(Color.parseColor("#4d4d4d"));
		assetText.setSingleLine();
		assetText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		assetText.setSingleLine();
		assetText.setVerticalScrollBarEnabled(true);
		assetText.setMovementMethod(new ScrollingMovementMethod());
	}
	
	
	
}
