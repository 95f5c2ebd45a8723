package com.altelin.common.app.assessment.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.AssessmentFrameworkFragment;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Confirmation dialog for submitting or pausing a test. It shows which questions were attempted,
 * skipped, unread or flagged.
 */
public class HintsSubmitDialog extends Dialog{

	public interface DialogCommInterface {
		public void submit(boolean mEvaluate) throws NullPointerException;

		public void pauseTest();
	}

	/**
	 * Back only dismisses the dialog; it neither submits nor pauses.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
	}
	

	/**
	 * These fields are static, so every new dialog overwrites the values used by any dialog still
	 * showing.
	 */
	private static boolean mIsEvaluate;
	private static IAssessmentHandler mHandler;
	private static AssessmentFrameworkFragment mParentFragment;
    static int mDialogType;//1 submit, 2 pause
	/**
	 * @param dialogType <br>
	 * 			One (1) means its Submit dialog. <br>
	 * 			Two (2) means its Pause dialog.
	 * @param mIsEvaluation <br>
	 * If you're viewing the dialog for submiting a test then true else false.
	 */
	public HintsSubmitDialog(
			AssessmentFrameworkFragment parentFragment,
			int dialogType, IAssessmentHandler Handler,
			boolean mIsEvaluation, Activity mContext) {
		super(mContext);
		mParentFragment = parentFragment;
		HintsSubmitDialog.mDialogType = dialogType;
		HintsSubmitDialog.mHandler = Handler;
		HintsSubmitDialog.mIsEvaluate = mIsEvaluation;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);			
		
		OnKeyListener keyListener = new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
				Log.d("HintsSubmitDialogFragment",  "onKey");							
				if (arg1 == KeyEvent.KEYCODE_HOME) {					
				    Log.d("HintsSubmitDialogFragment",  "KEYCODE_HOME");
				}

				if (arg1 == KeyEvent.KEYCODE_BACK) {
				    Log.d("HintsSubmitDialogFragment",  "KEYCODE_BACK");
				}
				// Returning false leaves every key to default handling. This listener only logs.
				return false;
			}
		};
		setOnKeyListener(keyListener);
		
		
		
		String submitText;
		Button button_positive = (Button) findViewById(R.id.btn_yes);
		Button button_negative = (Button) findViewById(R.id.btn_no);
		Button button_neutral = (Button) findViewById(R.id.btn_neutral);
		
		// All buttons start hidden, and each dialog type shows its own. A type other than 1 or 2
		// shows no content and no buttons.
		button_positive.setVisibility(View.GONE);
		button_negative.setVisibility(View.GONE);
		button_neutral.setVisibility(View.GONE);
		
		AltelinWebView webViewHints = (AltelinWebView) findViewById(R.id.content_web);
        
		webViewHints.setLongClickable(false);
        webViewHints.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume long clicks so no text selection starts
                return true;
            }
        });
        
		if (mDialogType == 2) // Pause
		{
			submitText = setStats();
			setTitle("Do you want to Pause the test?");			
			// The pause message comes before the stats built by setStats.
			submitText = "<html><body>" + "You can retake the test later"+ "</body></html>" + submitText;
			
			webViewHints.setVisibility(View.VISIBLE);
			// The handler's relative path is the base URL so relative references in the HTML
			// resolve. The submit type loads without a base.
			webViewHints.loadDataWithBaseURL(mHandler.getRelativePath(), submitText, "text/html", "utf-8", null);
			
		    
			 button_positive.setText("");
			 button_positive.setVisibility(View.VISIBLE);
			 button_positive.setBackgroundColor(Color.parseColor("#00a9e0"));
			 button_positive.setText("Pause");
			 button_positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mParentFragment.pauseTest();
						HintsSubmitDialog.this.dismiss();
					}
				});
			 button_negative.setText("Cancel");
			 button_negative.setVisibility(View.VISIBLE);
			 button_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {						
						HintsSubmitDialog.this.dismiss();
					}
				});
			 button_neutral.setVisibility(View.VISIBLE);
			 button_neutral.setText("");
			 button_neutral.setBackgroundColor(Color.parseColor("#00a9e0"));
			 button_neutral.setText("Submit");
			 button_neutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						 // Submit from the pause dialog always passes true, whatever mIsEvaluate
						 // holds.
						 mParentFragment.submit(true);
						 HintsSubmitDialog.this.dismiss();
					}
				});
		}
		else if (mDialogType == 1) // Submit
		{
			submitText = setStats();
			
			webViewHints.setVisibility(View.VISIBLE);
			webViewHints.loadData(submitText, "text/html", "utf-8");
			
			 button_positive.setText("Submit");
			 button_positive.setVisibility(View.VISIBLE);
			 button_positive.setBackgroundColor(Color.parseColor("#00a9e0"));
			 button_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					 Log.d("Inside Dialog",  ""+mIsEvaluate);
					 // Quiz fragments always submit with false. Other fragments pass the evaluate
					 // flag given at construction.
					 if (mParentFragment instanceof QuizAssessmentFragment)
					 {
						 mParentFragment.submit(false);
						 HintsSubmitDialog.this.dismiss();
					 }
					 else
					 {
						 mParentFragment.submit(mIsEvaluate);
						 HintsSubmitDialog.this.dismiss();
					 }
				}
			 });
			 button_negative.setText("Cancel");
			 button_negative.setVisibility(View.VISIBLE);
			 button_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HintsSubmitDialog.this.dismiss();
					}
				});
		}
	}
	

	/**
	 * Builds the HTML summary and also sets the dialog title according to mIsEvaluate. Question
	 * numbers are 1-based.
	 */
	private String setStats() {
		
		String	submitText = "<html><head>";		
		String infoAttempt = "<p> You have attempted Question Number(s): <br>";
		String infoUnattempt = "<p> You have not attempted Question Number(s): <br>";
		String infoFlagged =  "<p> You have flagged Question Number(s): <br>";
		String infoUnread =  "<p> You have not read Question Number(s): <br>";

		
		ArrayList<QuestionSet> questionSets = mHandler.getQuestionData();
		
		int len = questionSets.size();
		
		
		String inter = "";
		JSONArray mAlternatives = new JSONArray();
				
		String attemped = "";
		String unAttemped = "";
		String flagged = "";
		String unRead = "";
		String type ="";
		
		for ( int i = 0; i< len; i++) {
			QuestionSet questionSetTemp = questionSets.get(i);
			type = questionSetTemp.getQuestionFormatType();
			// Fill-in-the-blank questions count as attempted by the flag alone. Other types also
			// need an answer other than "0".
			if(type.equalsIgnoreCase("FIB"))
			{
				mAlternatives = questionSetTemp.getAttemptedAnswerJSON();
				if(!questionSetTemp.getIsAttempted())
				{
					
					// Questions that are not attempted go into the unattempted list if read,
					// otherwise into the unread list.
					if(questionSetTemp.getIsRead())
					   unAttemped = unAttemped + (i + 1) + "," ;
					else 
						unRead = unRead + (i + 1) +",";	
				}
				else
				{
					attemped = attemped + (i + 1) + "," ;
				}
			}
			else
			{
			  inter = questionSetTemp.getAttemptedAnswer();
			  if(questionSetTemp.getIsAttempted() && !inter.equalsIgnoreCase("0"))
				  attemped = attemped + (i + 1) + ",";
			  else
			  {
				  if(questionSetTemp.getIsRead())
					   unAttemped = unAttemped + (i + 1) + "," ;
					else 
						unRead = unRead + (i + 1) +",";	 				  
			  }	
			}
				
			// Flagging is checked separately, so a flagged question also appears in one of the
			// other lists.
			if (questionSetTemp.isFlagged())
				flagged = (flagged + (i + 1) + ",");

		}

		// Every list entry ends with a comma, so only the last one is dropped. For example, "1,3,"
		// becomes "1,3".
		unAttemped 	= truncateExtraCharacter(unAttemped);
		unRead 		= truncateExtraCharacter(unRead);
		attemped 	= truncateExtraCharacter(attemped);
		flagged		= truncateExtraCharacter(flagged); 
		
		
		unAttemped 	= (!unAttemped.isEmpty()) 		? infoUnattempt + unAttemped 	+ "</p>" : unAttemped;
		unRead 		= (unRead.isEmpty()) 			? "" 									: infoUnread + unRead+ "</p>" ;
		attemped 	= (!attemped.equalsIgnoreCase("0"))			? infoAttempt + attemped 		+ "</p>" : attemped;
		flagged		= (!flagged.isEmpty()) 			? infoFlagged + flagged 		+ "</p>" : flagged;
		
				
		if (mIsEvaluate) {
			setTitle("Are you sure you want to Submit the Test?");				
			submitText = submitText + "</head><body>"  + unAttemped + unRead+ flagged  + attemped +"</body></html>" ;
		} else {
			setTitle("Are you sure you want to exit? This attempt will be recorded.");
			submitText = submitText + unAttemped + unRead + flagged  + attemped + "</body></html>";
		}
		Log.e("submitbox", "=====================" + submitText);
				
		return submitText;
	}
	
	private String truncateExtraCharacter(String finalString) {
		// removing last comma
		int length = finalString.length();
		// Strings of one character or less are returned unchanged.
		if(length > 1)
			finalString = finalString.substring(0, length - 1);
		return finalString;
	}

}
