/*
 * Shows an assessment's start screen: it parses the question paper off the UI thread, then offers
 * to resume an interrupted attempt, asks for a password or starts. onActivityCreated calls
 * initLayout, which runs QuestionPaperParsing; its initiateTest reads the intent, extras and
 * content providers, then hands off to parsingFOROF for redirect papers or continueParsing
 * otherwise. Both keep the launch in SharedPreferences (CRASH_STATE or assessment_recentstate),
 * and resumingCrash splits them into a first pass that stops on a saved record and a second, via
 * ResumeAsyncParsing, that restores or rewrites it. Afterwards initialize builds a test or quiz
 * handler, or initializeOF prepares OpenFileActivity.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.common.app.assessment.dialogs.ResumePageDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.openformat.apv.activities.OpenFileActivity;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The class-level onClick is empty; every button gets its own anonymous listener. Many methods
 * cast the host to AssessmentApplicationActivity and write resolved launch values into its fields,
 * so the fragment only works inside that activity.
 */
public class LandingPageFragment extends Fragment implements OnClickListener {

	/**
	 * Built in askForPassword and read again by its own login and cancel listeners, which need the
	 * same instance to read the typed password and dismiss it.
	 */
	private LoginPageDialog loginDialog;
	
	/**
	 * Replaced during parsing: initiateTest builds a QuestionPaperParser, continueParsing may swap
	 * in a version-specific parser, and parsingFOROF swaps in a QuestionPaperParser6. Every later
	 * reader sees whichever was assigned last.
	 */
	private IQuestionPaperParser parser;
	/**
	 * hasPassword is reset to true in initiateTest and set to false when the extras hold a
	 * HAS_PASSWORD key, whatever its value; isHomework is set true in continueParsing for
	 * home-work class types.
	 */
	private boolean isHomework, hasPassword = true;
	/**
	 * When true, the first pass writes no saved-launch record, the password prompt is skipped and
	 * initialize goes straight to the results screen.
	 */
	private boolean launch_explanations = false;
	/**
	 * Taken from the LAST_MODIFIED extra or the saved record; 0 means no value was given, and it
	 * is passed on to OpenFileActivity.
	 */
	private long last_modified = 0;

	/**
	 * Copied from the parser after the first parse; it selects the CRASH_STATE store and
	 * parsingFOROF when true, or assessment_recentstate and continueParsing when false.
	 */
	private boolean				isRedirect;
	/**
	 * Either supplied by the constructor or created in initialize as a TestHandler or QuizHandler;
	 * MCQHandler and setGuidelines read question data and guidelines through it.
	 */
	IAssessmentHandler handler;
	private String displayLabel;

	/**
	 * Used when the caller already has a parser and handler; the bundle given here takes
	 * precedence in initialize over the activity's intent extras.
	 */
	public LandingPageFragment(IQuestionPaperParser parser, boolean isHomework, String displayLabel, IAssessmentHandler handler, Bundle extras) {
		this.parser = parser;
		this.isHomework = isHomework;
		this.displayLabel = displayLabel;
		this.handler = handler;
		this.extras = extras;
	}

	/**
	 * Leaves parser, handler and extras null, so everything is filled in later from the intent
	 * during initiateTest and initialize.
	 */
	public LandingPageFragment() {		
	}

	/**
	 * Must run before any other method, since mActivity, mTalkToActivity and applicationInstance
	 * are read everywhere; a host that does not implement ILandingPageInterface fails here with a
	 * ClassCastException.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mTalkToActivity = (ILandingPageInterface) activity;	
		applicationInstance = (IgnitorApplication) mActivity.getApplicationContext();
	}

	/**
	 * Callbacks the start button hands control to once the paper is ready: one for test types, one
	 * for quiz types.
	 */
	public interface ILandingPageInterface {
		public void populateFragmentForTest();
		public void populateFragmentForQuiz();
	}

	/***********************Variable Declarations*******************/
	private 	String 		contentId,examType;
	/**
	 * Resolved in initiateTest from the provider row's class column, the CLASS_TYPE extra, a
	 * default, or the content id path, and saved in the launch record as CLASSTYPE.
	 */
	public 	String 		classType;
	/**
	 * The question paper file; taken from the intent data path or the FILEPATH extra, or restored
	 * from the saved record on resume.
	 */
	private 	File 		filePath;
	/**
	 * Paired with contentId both in the provider queries and when askForResumeTest decides whether
	 * the saved attempt is the current one.
	 */
	private 	String 		bookId;

	/**
	 * Read from the from_toc extra and kept in the normal-mode record as FROM_TOC so a resumed
	 * launch restores it.
	 */
	private boolean from_toc = false;

	/**
	 * Bundle handed to the constructor; initialize falls back to the intent extras when it is
	 * null. initiateTest declares its own local extras, so it does not touch this field.
	 */
	private				Bundle 		extras					= null;	

	/**
	 * isFromServiceTab comes from the IS_FROM_SERVICE_TAB intent extra; requestUserID is true when
	 * the device value requestUserID equals "1", ignoring case.
	 */
	public boolean 		isFromServiceTab 		= false, requestUserID = false;
	/**
	 * Only exposed through isReviewMode and setReviewMode.
	 */
	private boolean		isReviewMode 			= false;

	/**
	 * Title shown on the landing page; filled from the provider row, the LAUNCH_FILE_DISPLAY_NAME
	 * extra, the last content id segment or the saved record.
	 */
	private 	String		displayName;

	/**
	 * startTest has no listener from initLayout until parsing ends, when renderQuestion,
	 * initialize or initializeOF installs the real one.
	 */
	private 	Button 		startTest,	reviewTest;
	/**
	 * Configured in initLayout; MCQHandler calls a JavaScript function in it.
	 */
	private 	AltelinWebView renderWebView;
	/**
	 * Spinner image that initLayout sets rotating while the paper is parsed.
	 */
	private 	ImageView 	mProgressBar ;
	/**
	 * Checked before building a new dialog so askForResumeTest never stacks a second one over a
	 * showing one.
	 */
	public 	ResumePageDialog 		resumeDialog;
	/**
	 * True when the build requests a user id or the LOGIN_USER extra is true; parsingFOROF then
	 * stores the numeric user id on the open format handler.
	 */
	private 	boolean		mLoginUser 				= false;

	/**
	 * Host activity captured in onAttach; used instead of getActivity for preferences, intents,
	 * toasts and casts.
	 */
	private	 	Activity			mActivity;
	private 	LinearLayout 		landingPageView;
	/**
	 * The same host object as mActivity, typed as the callback interface.
	 */
	private ILandingPageInterface	mTalkToActivity;

	/**
	 * For redirect launches not from the service tab and without login it becomes "ES-" plus the
	 * device user id; getUserId turns its last hyphen-separated token into a number.
	 */
	public 	String		userLoginId;
	/**
	 * The application object, used to share the parser, open format handler and exam mode with the
	 * rest of the app.
	 */
	private		IgnitorApplication 	applicationInstance;
	/**
	 * pdfSourceFile is the PDF name read by QuestionPaperParser6; test_password is read from the
	 * first parse, and a non-empty value makes the post-parse steps show the password dialog.
	 */
	private				String 		pdfSourceFile, test_password;
	/**
	 * Created in parsingFOROF when exam mode is not 3; storeInDB and the crash restore go through
	 * it.
	 */
	private 			IOpenFormatHandler 	handlerOF;
	/**
	 * Two-pass flag: the first parsing pass sets it true and returns early when a saved record
	 * exists, and the second pass, seeing true, restores from that record. initialize resets it
	 * after restoring answers.
	 */
	private boolean		resumingCrash;
	/**
	 * Reset to false at the start of initiateTest.
	 */
	protected 	boolean		doNotResumeCrash			= false;
	/**
	 * Colour string for the quiz loading text; onCreateView replaces it for one build.
	 */
	public String 	themeColor2 = "#003865";

	/**
	 * From the FIRST_ATTEMPT extra or the saved record; the password dialog appears only when it
	 * is true.
	 */
	public boolean isFirstAttempt = true;
	protected boolean	instructionsPageShown	= false;

	/****************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the container check, so the colour is chosen even when no view is created.
		if (Constants.BUILD_NAME == BuildName.GT)
			themeColor2 = "#006298";

		// No container means there is nowhere to place the layout, so no view is inflated.
		if (container == null) {
			return null;
		}
		else if (landingPageView != null) {
			return landingPageView;
		}

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		landingPageView = (LinearLayout) inflater.inflate(R.layout.homescreen, container, false);

		return landingPageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("LPF", "---------------------onactivitycreated-------------------------");
		// initLayout runs here rather than in onCreateView because it needs the host activity's
		// intent and the inflated view together.
		initLayout();
	}

	/**
	 * The argument is not read; the method installs the test start listener and hides the
	 * processing indicator. MCQHandler calls it with the next question index after saving rendered
	 * data.
	 */
	public void renderQuestion(final int questionNumber) {
		if (startTest != null) {
			startTest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Test_Started is what QuestionPaperParsing checks on a later launch to decide
					// whether an unfinished attempt is offered for resume.
					SharedPreferences	crashSharedPrefs 	= mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);			
					SharedPreferences.Editor 	temp 		= crashSharedPrefs.edit();
					temp.putBoolean("Test_Started", true);
					// commit writes synchronously, so the flag is on disk before the test screen
					// takes over even if the process dies soon after.
					temp.commit();

					mTalkToActivity.populateFragmentForTest();	
				}
			});
			landingPageView.findViewById(R.id.homescreen_processing).setVisibility(View.GONE);    
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * The extras argument is not read. The dialog cannot be dismissed by back, shows only the
	 * password field, and either continues to initialize or initializeOF on a match or wipes the
	 * saved record and closes the activity on cancel.
	 */
	private void askForPassword(final Bundle extras) {
		String testPasswordTemp = parser.getTestPassword();
		loginDialog = new LoginPageDialog(mActivity);
		loginDialog.show();
		loginDialog.setCancelable(false);
		loginDialog.header.setText("Please Enter Password to Continue");
		loginDialog.login.setText("Take Test");
		loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
		loginDialog.userId.setVisibility(View.INVISIBLE);
		loginDialog.password.setVisibility(View.VISIBLE);

		loginDialog.login.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				String enteredPassword = loginDialog.password.getText().toString();
				// Re-read on each click so the comparison uses the current parser's password.
				final String testPassword = parser.getTestPassword();
				final Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);

				// A blank or whitespace-only entry such as "   " trims to empty and gets the
				// "Please enter your password" error. The match itself uses the untrimmed text and
				// is case-sensitive, so " abc" does not match "abc".
				if (enteredPassword != null && ! enteredPassword.trim().equals("")) {
					if (testPassword.equals(enteredPassword)) {
						// The click already runs on the UI thread, so runOnUiThread runs the setup
						// at once, before the dialog is dismissed on the next line.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!parser.getIsRedirect()) {
									initialize();	
								}else {
									initializeOF();
								}								
							}
						});
						loginDialog.dismiss();
					} else {
						
						// A wrong password keeps the dialog open, shakes the field and shows the
						// error.
						mActivity.runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								loginDialog.password.requestFocus();
								loginDialog.password.setAnimation(shake);
								loginDialog.password.setError("Incorrect Password", null);
							}
						});					

					}
				} else {
					mActivity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							loginDialog.password.requestFocus();
							loginDialog.password.setAnimation(shake);
							loginDialog.password.setError("Please enter your password", null);
						}
					});					
				}
			}
		});
		// Cancelling wipes the whole store for the current mode, so the next launch does not find
		// a half-started attempt, and then closes the activity.
		loginDialog.loginCancel.setOnClickListener(new OnClickListener() {				
			public void onClick(View v) {
				loginDialog.dismiss();
				SharedPreferences crashSharedPrefs;
				if(isRedirect){
			 		crashSharedPrefs 	= mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
				}else
				 crashSharedPrefs 	= mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
				SharedPreferences.Editor 	editor 				= crashSharedPrefs.edit();
				editor.clear();
				editor.commit();				
				mActivity.finish();
			}
		});		
	}

	/**
	 * Shows a dialog once the first pass has found a started attempt. If the saved content and
	 * book ids match the current ones, the user picks Resume or Retake; otherwise a different test
	 * is unfinished and the dialog only offers Go Back.
	 */
	private void askForResumeTest() {
		String contentIDTemp;
		if(isRedirect){
	 		// The two stores use different defaults when CONTENT_ID is missing; this value is only
	 		// used in log text.
	 		contentIDTemp 	= mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE).getString("CONTENT_ID", "contentId");
		}else{
			contentIDTemp 	= mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE).getString("CONTENT_ID", "");
		}
		final String tempContentID = contentIDTemp;

		Log.event(mActivity, "Test " + contentIDTemp + ": has been interrupted. Asking user permission to resume test", EventLogEntry.EventLogType.USER, "Assessment", DeviceUtils.getUserID(mActivity, "Assessment"));

		if (resumeDialog == null || ! resumeDialog.isShowing()) {
			SharedPreferences crashSharedPrefs;
			if(isRedirect){
		 		crashSharedPrefs 	= mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
			}else
			 crashSharedPrefs 	= mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
			final String 				tempcontentId 	= crashSharedPrefs.getString("CONTENT_ID", "contentId");
			final String 				tempbookId 		= crashSharedPrefs.getString("BOOK_ID", "bookId");

			resumeDialog = new ResumePageDialog(mActivity);
			resumeDialog.show();
			resumeDialog.setCanceledOnTouchOutside(false);
			// Cancelable by back but not by touching outside; cancelling closes the activity
			// through the listener below.
			resumeDialog.setCancelable(true);

			resumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getActivity().finish();
				}
			});

			// Both ids are compared ignoring case, so a saved "Book1" and a current "book1" count
			// as the same attempt.
			if (tempcontentId.equalsIgnoreCase(contentId) && tempbookId.equalsIgnoreCase(bookId)) {
				resumeDialog.headerText.setText("Assessment " + displayName + " is already ongoing \n" + " Do you want to resume the previous attempt?");
				resumeDialog.login.setText("Resume");
				resumeDialog.loginCancel.setText("Retake");
				resumeDialog.login.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.event(mActivity, "Test " + tempContentID + ": has been resumed from interrupted state", EventLogEntry.EventLogType.USER, "Assessment", DeviceUtils.getUserID(mActivity, "Assessment"));						
						// Resume keeps the saved record, so the second pass, with resumingCrash
						// still true, restores the saved launch values and initialize later
						// restores the answers.
						new ResumeAsyncParsing().execute();
						resumeDialog.dismiss();
					}
				});
				resumeDialog.loginCancel.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Retake clears the record and the flag, so the second pass takes the
						// fresh-record branch and writes the current launch values.
						resumingCrash = false;
						Log.event(mActivity, "User canceled Test " + tempContentID + ": from resuming from previous interrupted state.", EventLogEntry.EventLogType.USER, "Assessment", DeviceUtils.getUserID(mActivity, "Assessment"));
						
						if(isRedirect){
					 		SharedPreferences crashSharedPrefs 	= mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);					
							SharedPreferences.Editor 	editor 				= crashSharedPrefs.edit();
							editor.clear();
							editor.commit();
						}else{
							SharedPreferences crashSharedPrefs 	= mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);					
							SharedPreferences.Editor 	editor 				= crashSharedPrefs.edit();
							editor.clear();
							editor.commit();	
						}
						new ResumeAsyncParsing().execute();
						resumeDialog.dismiss();
					}
				});					
			} else {
				// These locals shadow the fields of the same names; they describe the other,
				// unfinished attempt and are used only for the message.
				String booksName = "", chapterName = "", bookId = "", displayNameInterrupted = " ";				
				if(crashSharedPrefs.contains("BOOK_ID"))	{
					bookId = crashSharedPrefs.getString("BOOK_ID", "");
				}
				if(crashSharedPrefs.contains("DISPLAY_NAME")){	
					displayNameInterrupted = crashSharedPrefs.getString("DISPLAY_NAME", "");
				}
				// A book unknown to the catalog gets the "Mock Tests" label and no chapter name.
				booksName = AltelinCatalog.getinstance().getBookName(bookId, getActivity());
				if(booksName == null) {
					booksName= "Mock Tests";
				}
				else {						
					if(crashSharedPrefs.contains("CONTENT_ID")){
						String savedContentId = crashSharedPrefs.getString("CONTENT_ID", "");					
						if(savedContentId != "") {
							// The chapter name is the second "/"-separated segment of the saved
							// content id: "b1/ch3/test2" gives "ch3".
							String[] temp = savedContentId.split("/");

							chapterName = temp[1];
						}
					}				
				}

	
				resumeDialog.headerText.setText("Assessment - " + displayNameInterrupted + "- in BOOK " + booksName+ "in CHAPTER-"+ chapterName + " - is already ongoing \n" + "Please go back and resume - " + 
						displayNameInterrupted + " - assessment");
				resumeDialog.login.setVisibility(View.GONE);
				resumeDialog.noteText.setVisibility(View.GONE);
				resumeDialog.loginCancel.setText("Go Back");
	
				// In this case only Go Back remains: it shows a toast and closes the activity so
				// the user can reopen the unfinished test.
				resumeDialog.loginCancel.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity, "Please launch the last unattempted test", Toast.LENGTH_LONG).show();
						resumeDialog.dismiss();
						mActivity.finish();
					}
				});
			}
			Log.e("OFResume","---------+---------------------showing resume dialoggggggggggg----");
		}
	}

	/**
	 * Redirect counterpart of initialize. Outside the paper's start–end window it clears
	 * CRASH_STATE and closes the app with the message; inside it, it shares the exam type and
	 * parser with the activity, fills the landing views and arms the start button.
	 */
	private void initializeOF() {
		
		// An empty result means the test is open now or has no window set.
		String text = checkForTestSTART_ENDTime();
		if (text != null && !text.isEmpty()) {
			if (parser.getIsRedirect()) {
				SharedPreferences crashSharedPrefs = mActivity
						.getSharedPreferences("CRASH_STATE",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				editor.clear();
				editor.commit();
			} else {
				SharedPreferences crashSharedPrefs = mActivity
						.getSharedPreferences(
								"assessment_recentstate",
								Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				editor.clear();
				editor.commit();
			}
			((AssessmentApplicationActivity) mActivity).closeApplication(text);
		} else {
			((AssessmentApplicationActivity) mActivity).examType = examType;
			((AssessmentApplicationActivity) mActivity).parser = parser;
			// The handler checks and log lines from here on only trace whether the application has
			// an open format handler; they do not change state.
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt");
			Log.e("qp",
					"=================================###############parsing bg2");
			setLandingPageViewExamType();
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt11");
			Log.e("qp",
					"=================================###############parsing bg3");
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt22");
			Log.e("qp",
					"=================================###############parsing bg4");
			setTimer();
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt33");
			Log.e("qp",
					"=================================###############parsing bg5");
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt44");
			Log.e("qp",
					"=================================###############parsing bg6");
			String level = this.parser.getLevelAsString();
			((TextView) this.landingPageView
					.findViewById(R.id.level))
					.setText(level);

			((TextView) this.landingPageView
					.findViewById(R.id.totalQuestionsHere))
					.setText(parser.getTotalQuestions() + " ");

			this.landingPageView.findViewById(
					R.id.homescreen_processing).setVisibility(
					View.GONE);
			((TextView) this.landingPageView
					.findViewById(R.id.homescreen_topicName))
					.setText(this.displayName);
			if (applicationInstance.getHandler() != null)
				Log.e("qp",
						"=================================###############parsing bgtttttttttt55");
			// This listener writes Test_Started to CRASH_STATE rather than assessment_recentstate,
			// matching the store redirect launches use.
			startTest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences crashSharedPrefs = mActivity
							.getSharedPreferences(
									"CRASH_STATE",
									Activity.MODE_PRIVATE);
					SharedPreferences.Editor temp = crashSharedPrefs
							.edit();
					temp.putBoolean("Test_Started", true);
					temp.commit();
					Log.e("OFMode",
							"++++++++++++++++++---------------------============="
									+ "++++++++++++++++"
									+ ((IgnitorApplication) mActivity
											.getApplicationContext()).getExamMode());
					loadAssessmentFragmentActivity();
				}
			});

			if (applicationInstance != null && applicationInstance.getHandler() == null) {
				Log.e("qp",
						"=================================###############parsing bg7");
			}
		}
	}
	
	public boolean isReviewMode() {
		return isReviewMode;
	}

	public void setReviewMode(boolean isReviewMode) {
		this.isReviewMode = isReviewMode;
	}

	/**
	 * First parsing pass, run from QuestionPaperParsing.doInBackground. It resolves file path,
	 * content and book ids, display name, class type and flags, parses the paper once with the
	 * base parser to learn its password, redirect flag and version, then passes to the redirect or
	 * normal path.
	 */
	private void initiateTest() {
		
		try {
			// A launch without intent data throws here and the exception is caught, leaving
			// filePath for the FILEPATH extra below. The path is URL-decoded:
			// "/sdcard/My%20Test.xml" becomes "/sdcard/My Test.xml".
			final String data = mActivity.getIntent().getData().getEncodedPath();
			if (data != null) {
				filePath = new File(Uri.decode(data));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		Cursor cursor 			= null;
		// Reset on every first pass; ResumeAsyncParsing skips this method, which is how a true
		// flag set by the first pass reaches the second.
		resumingCrash 			= false;
		doNotResumeCrash 		= false;
		// This local bundle shadows the extras field, so values read here come only from the
		// intent.
		Bundle extras 			= mActivity.getIntent().getExtras();


		if (extras != null) {
			if (extras.containsKey("CONTENT_ID")) {
				contentId = extras.getString("CONTENT_ID");
			}
			from_toc = extras.getBoolean("from_toc", false);

			if(filePath==null){
				filePath = new File(extras.getString("FILEPATH"));
			}
			// Writes the resolved path back into the intent, so later readers of the intent extras
			// find FILEPATH even when it came from the data URI.
			if(mActivity!=null && filePath!=null && (!extras.containsKey("FILEPATH"))){
				mActivity.getIntent().putExtra("FILEPATH", filePath.getAbsolutePath());
			}

			if (extras.containsKey("BOOK_ID")) {
				bookId = extras.getString("BOOK_ID");
			}
			Log.d("contentId", contentId + "");
			try {
				if (contentId != null) {
					// The dynamic content provider is tried first, limited to content rows; when
					// it returns nothing the logical entry provider is queried for the same uri
					// and book id. Column 1 is the class and column 2 the name.
					cursor = mActivity.getApplicationContext().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, new String[] {"uri","class","name","book_id"}, "uri=? and book_id=? and is_content=?",
							new String[] { contentId, bookId, "true" }, null);
					if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
						if (cursor != null) {
							cursor.close();
						}
						cursor = mActivity.getApplicationContext().getContentResolver().query(ContentLogicalEntry.CONTENT_URI, new String[] {"uri","class","name","book_id"}, "uri=? and book_id=?",
										new String[] { contentId, bookId }, null);
					}
					if (cursor != null) {
						// On an empty result moveToFirst fails and the getString calls below
						// throw; those are caught, leaving the values from other sources.
						cursor.moveToFirst();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The extra is read first, but the cursor name below overwrites it whenever the row is
			// readable: extra "Unit 1" with row name "Algebra" ends as "Algebra". "Take" is used
			// only when neither source gave a name.
			if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
				displayName = extras.getString("LAUNCH_FILE_DISPLAY_NAME");
			} else {

				try {
					displayName = cursor.getString(2);
				} catch (Exception e) {
					if (displayName == null) {
						displayName = "Take";
					}
				}
			}
			try {
				if (extras!=null && extras.containsKey("DISPLAY_LABEL")) {
					displayLabel = extras.getString("DISPLAY_LABEL");
				}
			} catch (Exception npe) {
				npe.printStackTrace();
			}

			// Whether the build requires an external user id
			requestUserID = ("1").equalsIgnoreCase(DeviceUtils.getValue(mActivity, "requestUserID"))? true:false;

			isFromServiceTab = mActivity.getIntent().getBooleanExtra("IS_FROM_SERVICE_TAB", false);
			// The build setting wins over the LOGIN_USER extra; with neither, no login is used.
			if(requestUserID){
				mLoginUser = true;
			}else if (extras.containsKey("LOGIN_USER")) {
				mLoginUser = mActivity.getIntent().getExtras()
						.getBoolean("LOGIN_USER");
			} else {
				mLoginUser = false;
			}
			if (cursor != null)
				try {
					displayName = cursor.getString(2);

				} catch (Exception e) {
					e.printStackTrace();
				}

			// Applies the extra again when the cursor row held a null name.
			if (displayName == null) {
				Log.d("displayName", displayName);
				try {
					if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
						displayName = extras.getString("LAUNCH_FILE_DISPLAY_NAME");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The class column of the provider row becomes the class type when it can be read.
			if (cursor != null)
				try {
					classType = cursor.getString(1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			if (cursor != null)
				try {
					classType = cursor.getString(1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			try {
				// For service-tab launches the CLASS_TYPE extra replaces the provider value; when
				// nothing is left, "assessment-insti-tests" is the default.
				if (isFromServiceTab || classType == null) {
					if (extras.containsKey("CLASS_TYPE")) {
						classType = extras.getString("CLASS_TYPE");
					}
					if (classType == null || classType.isEmpty())
						classType = "assessment-insti-tests";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(extras.containsKey("LAUNCH_EXPLANATIONS")){ 
					launch_explanations = extras.getBoolean("LAUNCH_EXPLANATIONS");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(extras.containsKey("LAST_MODIFIED")){ 
					last_modified = extras.getLong("LAST_MODIFIED");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("DATA: ", displayName + " : " + contentId + " : " + filePath
					+ " : " + examType+":"+last_modified);

			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Filled with the content id's "/"-separated segments when there is an id; otherwise the
		// ten-slot array stays unread.
		String[] split1 = new String[10];
		if (contentId != null)
			split1 = contentId.split("/");

		// Falls back to the last path segment as the title: "books/b1/ch2/quiz-4" gives "quiz-4".
		if (contentId != null && displayName == null) {
			int i = split1.length;
			Log.d("split[len-1]", split1[i - 1]);
			displayName = split1[i - 1];
		}
		// Reached only when the class type is still null, which with extras present cannot happen
		// since the block above defaults it. Later checks override earlier ones: a path holding
		// both "/practice-tests/" and "/content/" ends as "assessment-quiz", and "/iit/" wins over
		// both.
		if (contentId != null && classType == null) {
			if (contentId != null && contentId.contains("/practice-tests/")) {
				classType = "assessment-practice-tests";
				Log.d("TEST", contentId + ":" + classType);
			}
			if (contentId != null && contentId.contains("/subjective-test/")) {
				classType = "assessment-subjective-test";
				Log.d("TEST", contentId + ":" + classType);
			}
			if (contentId != null && contentId.contains("/iit/")) {
				classType = "assessment-iit";
				Log.d("TEST", contentId + ":" + classType);
			} else if (contentId != null && contentId.contains("/content/")) {
				classType = "assessment-quiz";
				Log.d("QUIZ", contentId + ":" + classType);
			}
			if(classType == null){
				classType = "assessment-quiz";
			}
		}
	

		// Placeholder values so the parser never receives a null id or file.
		if (contentId == null) {
			contentId = "Content_Id";
		}
		if (filePath == null) {
			filePath = new File("");
		}
		examType = classType;
		// This first parse uses the base parser only to read the password, redirect flag, version
		// and time window; continueParsing or parsingFOROF replace it with the parser that matches
		// the paper.
		parser = new QuestionPaperParser(mActivity,
				filePath, displayName,
				contentId, bookId);

		parser.createETXParser();
		parser.populateDataFromAnXML();
		parser.close();
		
		
		test_password = parser.getTestPassword();	
		isRedirect = parser.getIsRedirect();
		hasPassword = true;		
		Log.d("TEST PASSWORD", "TEST PASSWORD" +hasPassword);
		
		// The presence of the key alone turns the flag off; its value is not checked.
		if(extras != null){
			if(extras.containsKey("HAS_PASSWORD")){
				hasPassword = false;
				Log.e("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER" +hasPassword);
			}
		}
		
		if(extras != null){
			isFirstAttempt = extras.getBoolean("FIRST_ATTEMPT", true);
		}
		Log.e("LAUNCH_EXPLANATIONS", launch_explanations + "^^^^^^^^^^^^"+ hasPassword+"::::"+test_password);
		// Redirect papers keep their record in CRASH_STATE and use the open format parser; all
		// others use assessment_recentstate.
		if (isRedirect) {
			
			parsingFOROF();	

		} else {
			continueParsing(extras);
		}
	}
	/**
	 * Redirect path, run on the background thread in both passes. Unless explanations are
	 * launched, it stops the first pass on a saved record, restores the record on the second, or
	 * writes a new one. It then parses with QuestionPaperParser6, registers the data with the
	 * application and, unless exam mode is 3, creates the open format handler.
	 */
	private void parsingFOROF()
	{
		// Default login id when no user logged in through a dialog
		if (!isFromServiceTab && !mLoginUser) {
			// Service-tab and login launches bring their own id; everyone else gets one built from
			// the device user id.
			userLoginId = "ES-" + DeviceUtils.getUserID(mActivity, "Open Format");
		}

		SharedPreferences crashSharedPrefs;
		if(!launch_explanations) {
			crashSharedPrefs = mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
			if (crashSharedPrefs.contains("FILEPATH")) {
				// First pass with a saved record: return now so QuestionPaperParsing can decide
				// between the resume dialog and a fresh start.
				if (!resumingCrash) {
					resumingCrash = true;
					return;
				}
				String file = crashSharedPrefs.getString("FILEPATH", "filePath");
				Log.e("OFE", "##" + file+"##" + filePath+"##"+  userLoginId+"##"+crashSharedPrefs.getString("USER_LOGIN_ID", "ES-xxxx"));
				// Second pass: every launch value comes from the saved record and is mirrored into
				// the activity, so the resumed attempt opens the same file under the same ids.
				filePath = new File(crashSharedPrefs.getString(
						"FILEPATH", "filePath"));
				((AssessmentApplicationActivity) mActivity).filePath = new File(crashSharedPrefs.getString(
						"FILEPATH", "filePath"));
				contentId = crashSharedPrefs.getString(
						"CONTENT_ID", "contentId");
				bookId = crashSharedPrefs.getString(
						"BOOK_ID", "bookId");
				((AssessmentApplicationActivity) mActivity).contentId = contentId;
				((AssessmentApplicationActivity) mActivity).bookId = bookId;

				displayName = crashSharedPrefs.getString(
						"DISPLAY_NAME", "displayName");
				classType = crashSharedPrefs.getString(
						"CLASSTYPE", "classType");
				examType = crashSharedPrefs.getString(
						"EXAMTYPE", "examType");
				userLoginId = crashSharedPrefs.getString(
						"USER_LOGIN_ID", "ES-xxxx");
				// Stays true after restoring; the second pass's post-execute step does not read
				// it.
				resumingCrash = true;
				isFirstAttempt = crashSharedPrefs.getBoolean("FIRST_ATTEMPT", true);
				((AssessmentApplicationActivity) (getActivity())).isFirstAttempt = isFirstAttempt;
			} else {
				// No saved record: start one from the current launch values, clearing anything
				// left over first.
				SharedPreferences.Editor editor = crashSharedPrefs
						.edit();
				editor.clear();

				editor.putString("FILEPATH", filePath.getAbsolutePath());
				((AssessmentApplicationActivity) mActivity).filePath = new File(filePath.getAbsolutePath());
				editor.putString("CONTENT_ID",
						contentId);
				editor.putString("BOOK_ID",
						bookId);
				((AssessmentApplicationActivity) mActivity).contentId = contentId;
				((AssessmentApplicationActivity) mActivity).bookId = bookId;

				editor.putString("DISPLAY_NAME", displayName);
				editor.putString("CLASSTYPE",
						classType);
				editor.putString("EXAMTYPE",
						examType);
				Log.e("OFE", "##$$" + userLoginId + "&&&" + filePath);
				editor.putString("USER_LOGIN_ID", userLoginId);
				editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
				editor.putBoolean("FIRST_ATTEMPT", isFirstAttempt);
				
				// Committed synchronously so a later launch after a crash finds a complete record.
				editor.commit();
				resumingCrash = false;
				applicationInstance.setRestartPDF(false);
				((AssessmentApplicationActivity) (getActivity())).isFirstAttempt = isFirstAttempt;
			}
		}

		try {
			Log.e("ETXParser","Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=1");

			parser = new QuestionPaperParser6(mActivity,
					filePath.getAbsolutePath(), displayName, contentId,
					bookId);

			try {
				parser.populateDataFromAnXMLOF();
				// A known class type is pushed into the parser; otherwise the exam type comes from
				// the paper itself when none was restored.
				if (classType != null && !classType.isEmpty()) {
					examType = classType;
					parser.setExamType(examType);
				} else if (examType == null || examType.isEmpty()) {
					examType = parser.getExamType();
				}
				pdfSourceFile = parser.getPdfSourceFile();
				Log.e("OFE", "=================1::::::::::::::::::::"
						+ pdfSourceFile);

				// Registers the current file, ids, name and types with the application object for
				// the screens that follow.
				applicationInstance.setData(filePath.getAbsolutePath(), contentId, 
						displayName,classType, examType);
				Log.e("ETXParser","Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=2========");
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.e("Respective Fragment", "#########################################"
+ launch_explanations + "::"+applicationInstance.getRestartPDF() +"::"+ 
mLoginUser +";;"+ requestUserID+":::"+applicationInstance.getExamMode()+":::3");
		// In exam mode 3 the parser and handler already held by the application are kept, and no
		// new handler is made.
		if (applicationInstance.getExamMode() != 3)
		{
			applicationInstance.setParser(parser);
			applicationInstance.setRestartPDF(false);
			applicationInstance.setExamMode(1);
			handlerOF = new OpenFormatHandler(mActivity,
					parser, classType, pdfSourceFile,
					contentId, bookId);

		
			// The id is parsed by getUserId; a non-numeric last token throws
			// NumberFormatException, caught here.
			if (isFromServiceTab && userLoginId != null && !userLoginId.isEmpty()) {
				try {
					storeInDB(userLoginId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			applicationInstance.setHandler(handlerOF);

		}

		try {
			// Runs even for service-tab launches already stored above; any exception is caught.
			if(mLoginUser){
			
				storeInDB(userLoginId);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		crashSharedPrefs = mActivity.getSharedPreferences(
				"CRASH_STATE", Activity.MODE_PRIVATE);
		Log.e("LPF", "***************%%%%%%%%%%%%%%%%%*"
				+ applicationInstance.getExamMode() + "::::1");
		// Exam mode is 1 here whenever the branch above ran, since it sets mode 1.
		if (crashSharedPrefs.contains("FILEPATH")
				&& applicationInstance.getExamMode() == 1) {
			String file = crashSharedPrefs.getString("FILEPATH",
					"filePath");
			Log.e("LPF",
					"********************************" + file
							+ "::::" + filePath.getAbsolutePath());
			// Saved handler data is restored only when the record belongs to the same file, and
			// never for explanation launches.
			if (file.equals(filePath.getAbsolutePath()) && !launch_explanations) {
				((OpenFormatHandler)handlerOF).restoreData();
			}
		}

		if (handlerOF == null)
			Log.e("qp",
					"=================================###############parsing bg8");
		if (applicationInstance.getHandler() == null)
			Log.e("qp",
					"=================================###############parsing bg9");
	}

	/**
	 * Opens OpenFileActivity with the PDF located beside the question paper. For
	 * "/sdcard/books/b1/paper.xml" and pdfSourceFile "paper.pdf" the split gives "", "sdcard",
	 * "books", "b1", "paper.xml", the loop joins all but the last into "/sdcard/books/b1/", and
	 * pdf_path becomes "/sdcard/books/b1/paper.pdf".
	 */
	public void loadAssessmentFragmentActivity(){
		Intent i = new Intent(mActivity,
				OpenFileActivity.class);
		i.setAction("android.intent.action.MAIN");
		String[] temp = filePath.getAbsolutePath().split("/");
		int length = temp.length;
		String path = "";
		for (int j = 0; j < length - 1; j++) {
			path += temp[j] + "/";
		}

		path += pdfSourceFile;
		Log.e("OFEA", "-------------------------------"
				+ path);
		i.putExtra("pdf_path", path);
		i.putExtra("path", filePath.getAbsolutePath());
		Uri uri = i.getData();
		i.putExtra("data", uri);
		i.putExtra("scheme", "file");
		i.putExtra("PDFSrc", pdfSourceFile);
		i.putExtra("last_modified", last_modified);
		i.putExtra("FIRST_ATTEMPT", isFirstAttempt);

		startActivity(i);

	}
	/**
	 * Converts the login id to a number and hands it to the open format handler; callers catch the
	 * parsing exception.
	 */
	private void storeInDB(String altelinId) {

		// getting the user_id

		Integer user_id = getUserId(altelinId);

		handlerOF.setUserIdFromUserLoginDialog(user_id);
	}
	
	/**
	 * Keeps the last token between hyphens: "ES-1234" gives 1234, and an id without hyphens is
	 * parsed whole. An empty id leaves s empty and Integer.parseInt throws NumberFormatException.
	 */
	private Integer getUserId(String altelinId) {
		StringTokenizer st = new StringTokenizer(altelinId, "-");
		String s = "";
		while (st.hasMoreElements()) {
			s = (String) st.nextElement();
		}
		Integer s1 = Integer.parseInt(s);
		return s1;
	}

	/**
	 * Normal-mode counterpart of parsingFOROF. A record counts as saved only when it holds both
	 * FILEPATH and CONTENT_ID; the first pass then returns, the second restores every value into
	 * fields and activity. It then chooses a version-specific parser, resolves the exam type and
	 * keeps or clears the record by type.
	 */
	private void continueParsing(Bundle extras) {
		SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);

		if (crashSharedPrefs.contains("FILEPATH") && crashSharedPrefs.contains("CONTENT_ID")) {
			if (resumingCrash == false) {
				resumingCrash = true;
				return;
			} else {
				resumingCrash = true;
				// Each restored value is also written into the activity so later screens read the
				// resumed values, not the intent's.
				filePath = new File(crashSharedPrefs.getString("FILEPATH", ""));
				((AssessmentApplicationActivity) mActivity).filePath = new File(crashSharedPrefs.getString("FILEPATH", ""));			
				contentId = crashSharedPrefs.getString("CONTENT_ID", "");
				bookId = crashSharedPrefs.getString("BOOK_ID", "");
				((AssessmentApplicationActivity) (mActivity)).contentId = contentId;
				((AssessmentApplicationActivity) (mActivity)).bookId = bookId;
				
				displayName = crashSharedPrefs.getString("DISPLAY_NAME", "");
				((AssessmentApplicationActivity) (mActivity)).displayName = displayName;
				displayLabel = crashSharedPrefs.getString("DISPLAY_LABEL", "");
				((AssessmentApplicationActivity) (mActivity)).displayLabel = displayLabel;
				classType = crashSharedPrefs.getString("CLASSTYPE", "");
				((AssessmentApplicationActivity) (mActivity)).classType = classType;
				userLoginId = crashSharedPrefs.getString("USER_LOGIN_ID", "");
				((AssessmentApplicationActivity) (mActivity)).userLoginId = userLoginId;
				isFromServiceTab = crashSharedPrefs.getBoolean("IS_FROM_SERVICE_TAB", false);	
				((AssessmentApplicationActivity) (mActivity)).isFromServiceTab = isFromServiceTab;
				launch_explanations = crashSharedPrefs.getBoolean("LAUNCH_EXPLANATIONS", false);
				((AssessmentApplicationActivity) (mActivity)).launch_explanations = launch_explanations;
				from_toc = crashSharedPrefs.getBoolean("FROM_TOC", false);
				((AssessmentApplicationActivity) (mActivity)).from_toc = from_toc;
				last_modified = crashSharedPrefs.getLong("LAST_MODIFIED", 0l);
				((AssessmentApplicationActivity) (mActivity)).last_modified = last_modified;
				
				examType = crashSharedPrefs.getString("EXAMTYPE", "");
				((AssessmentApplicationActivity) (mActivity)).examType = examType;
				isFirstAttempt = crashSharedPrefs.getBoolean("FIRST_ATTEMPT", true);
				((AssessmentApplicationActivity) (getActivity())).isFirstAttempt = isFirstAttempt;
			}
		} else {
			// Explanation launches leave the store untouched, so they never create a resumable
			// record.
			if(!launch_explanations){
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
			editor.clear();

			editor.putString("FILEPATH", filePath.getAbsolutePath());
			((AssessmentApplicationActivity) (mActivity)).filePath = new File(filePath.getAbsolutePath());		
			editor.putString("CONTENT_ID", contentId);
			editor.putString("BOOK_ID", bookId);
			((AssessmentApplicationActivity) (mActivity)).contentId = contentId;
			((AssessmentApplicationActivity) (mActivity)).bookId = bookId;
		
			editor.putString("DISPLAY_NAME", displayName);
			((AssessmentApplicationActivity) (mActivity)).displayName = displayName;
			editor.putString("DISPLAY_LABEL", displayLabel);
			((AssessmentApplicationActivity) (mActivity)).displayLabel = displayLabel;
			editor.putString("CLASSTYPE", classType);
			((AssessmentApplicationActivity) (mActivity)).classType = classType;
			editor.putString("USER_LOGIN_ID", userLoginId);
			((AssessmentApplicationActivity) (mActivity)).userLoginId = userLoginId;
			editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
			((AssessmentApplicationActivity) (mActivity)).isFromServiceTab = isFromServiceTab;
			editor.putBoolean("LAUNCH_EXPLANATIONS", launch_explanations);
			((AssessmentApplicationActivity) (mActivity)).launch_explanations = launch_explanations;
			editor.putBoolean("FROM_TOC", from_toc);
			((AssessmentApplicationActivity) (mActivity)).from_toc = from_toc;
			editor.putLong("LAST_MODIFIED", last_modified);
			((AssessmentApplicationActivity) (mActivity)).last_modified = last_modified;
	
			((AssessmentApplicationActivity) (mActivity)).examType = examType;
			editor.putBoolean("FIRST_ATTEMPT", isFirstAttempt);
			
			editor.commit();
			((AssessmentApplicationActivity) (getActivity())).isFirstAttempt = isFirstAttempt;
			}
		}		
		String versionNumber = parser.getVersionNumber();
		// Papers marked "1"/"1.0" or "2"/"2.0" are re-parsed with the matching parser; any other
		// version keeps the base parser from the first parse.
		if (versionNumber.equalsIgnoreCase("1.0") || versionNumber.equalsIgnoreCase("1")) {
			parser = new QuestionPaperParser1(mActivity,filePath, displayName, contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();
			parser.close();		
		} else if (versionNumber.equalsIgnoreCase("2.0") || versionNumber.equalsIgnoreCase("2")) {
			parser = new QuestionPaperParser2(mActivity, filePath, displayName, contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();
			parser.close();		
		}	
		
		// A home-work class type sets the homework flag only when the launch did not supply its
		// own DISPLAY_LABEL.
		if(extras!=null && !extras.containsKey("DISPLAY_LABEL")  && classType!=null && classType.equalsIgnoreCase("home-work")) {
			isHomework = true;
			((AssessmentApplicationActivity) (mActivity)).isHomework = isHomework;
		}

		// Order of precedence: the restored exam type, then the class type, then the type the
		// paper declares, then the type the parser infers. A service-tab launch then forces the
		// class type regardless.
		if (examType == null || examType.isEmpty()) {
			if (classType != null && !classType.isEmpty()) {
				examType = classType;
				parser.setExamType(examType);
			} else {
				examType = parser.getExamType();
				if (examType == null || examType.isEmpty()) {
					examType = parser.inferExamType();
				}
			}
		}
		if(isFromServiceTab) {
			examType = classType;			
		}
		parser.setExamType(examType);
		
		// Fresh launches only. The seven test types other than subjective tests keep the record
		// with EXAMTYPE added, unless the paper has no questions, while every other type is
		// cleared so it can never be resumed. Under explanations nothing is committed.
		if(!resumingCrash) {
			SharedPreferences.Editor editor = crashSharedPrefs.edit();
			editor.putString("EXAMTYPE", examType);

			if (examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit")
					|| examType.equalsIgnoreCase("assessment-practice-tests") || examType.equalsIgnoreCase("assessment-inclass")
					|| examType.equalsIgnoreCase("assessment-olympiad") || examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
				if(!launch_explanations){
				if (parser.getTotalQuestions() == 0) {
					editor.clear();
				}
				editor.commit();
				}
			} else {
				editor.clear();
				editor.commit();

			}
		}

		((AssessmentApplicationActivity) (mActivity)).examType = examType;
		((AssessmentApplicationActivity) (mActivity)).parser = parser;

	}
	
	/**
	 * Returns a message when the current time lies outside the paper's window, or "" inside it or
	 * when either bound is not positive. The bounds are in seconds, since they are compared with
	 * currentTimeMillis()/1000: with start 5000, end 9000 and now 4000 s it returns "Test starts
	 * at ..." formatted in the default time zone.
	 */
	private String checkForTestSTART_ENDTime(){
		
		long curTime = System.currentTimeMillis();

		SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
		
		long testEndTime = parser.getTestEndTime();
		long testStartTime = parser.getTestStartTime();
		Log.d("checkForTestSTART_ENDTime", testStartTime+" : "+curTime/1000+" : "+testEndTime);
		// A window is enforced only when both bounds are set; one missing bound disables the
		// check.
		if(testStartTime > 0 && testEndTime > 0) {
			if(testStartTime > curTime/1000) {
				String dateString = formatter.format(new Date(testStartTime*1000));
				CharSequence text = "Test starts at "+dateString;
				Log.d("checkForTestSTART_ENDTime", text.toString());
				Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
				toast.show();
				return text.toString();
			} else if(testEndTime < curTime/1000) {
				String dateString = formatter.format(new Date(testEndTime*1000));
				CharSequence text = "Test expired on "+dateString;
				Log.d("checkForTestSTART_ENDTime", text.toString());
				Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
				toast.show();				
				return text.toString();
			}
			Log.d("checkForTestSTART_ENDTime", "NOTHINGGG");		
		}
		
		return "";
	}

	/**
	 * Sections of the paper, used for the section guidelines tab and for deciding whether that tab
	 * is shown.
	 */
	protected ArrayList<Section> sectionsList;

	protected LinearLayout testGuideLinesButton,testSectionGuideLinesButton;

	protected AltelinWebView instructionsWebView;
	private ImageButton
	testInstructionsButton;

	/**
	 * Normal-mode setup after parsing, on the UI thread. Explanation launches go to the results
	 * screen; quiz types build a QuizHandler; test types check the time window, build a
	 * TestHandler and restore saved answers. Every path then wires the guideline tabs and fills
	 * the instructions view.
	 */
	private void initialize() {

		if (extras == null) { 

			if (mActivity != null && mActivity.getIntent() != null) {
				extras = mActivity.getIntent().getExtras();			
			}

			// Without any extras there is nothing to start, so the fragment backs out.
			if (extras == null) {
				if (mActivity != null) {
					mActivity.onBackPressed();
				}
				return;
			}
		}
		if(extras.getBoolean("LAUNCH_EXPLANATIONS", false))
		{
			// This local shadows the field and comes straight from the extras; a non-zero value
			// selects the TestHandler constructor that takes it.
			long last_modified = extras.getLong("LAST_MODIFIED", 0);
			if (last_modified != 0)
			{
				handler = new TestHandler(mActivity, parser,
					examType,last_modified);
				if (handler.shouldQuestionsBeShuffled())
				{
					handler.setQuestionSetsInShuffledOrder();
				} 
				((AssessmentApplicationActivity)(mActivity)).handler = handler;		 
			}
			else
			{
				handler = new TestHandler(mActivity, parser, examType);
				((AssessmentApplicationActivity)(mActivity)).handler = handler;		 
			}
			
			
			((AssessmentApplicationActivity)(mActivity)).onResultsShow();
			
		}
		else if(!(examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit") || 
				examType.equalsIgnoreCase("assessment-practice-tests") ||examType.equalsIgnoreCase("assessment-subjective-test") ||examType.equalsIgnoreCase("assessment-inclass") ||
				examType.equalsIgnoreCase("assessment-olympiad") || examType.equalsIgnoreCase("assessment-end-chapter-tests"))) {

			// Types that are neither tests nor one of the four named quiz types also get a
			// QuizHandler but wait for the start button.
			if(!(examType.equalsIgnoreCase("assessment-quiz") || examType.equalsIgnoreCase("assessment-end-chapter-quiz") || examType.equalsIgnoreCase("assessment-end-topic-quiz") || examType.equalsIgnoreCase("assessment-in-topic-quiz") )) {

				handler = new QuizHandler( mActivity, parser, examType);
				((AssessmentApplicationActivity)(mActivity)).handler = handler;				
				setLandingPageViewExamType();
				setTimer();

				String level = parser.getLevelAsString();
				((TextView) landingPageView.findViewById(R.id.level)).setText(level);	

				((TextView) landingPageView.findViewById(R.id.totalQuestionsHere)).setText(parser.getTotalQuestions() + " ");

				landingPageView.findViewById(R.id.homescreen_processing).setVisibility(View.GONE);

				startTest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTalkToActivity.populateFragmentForQuiz();						
					}
				});				
			} else {
				// The four named quiz types start immediately below, matching the loading overlay
				// initLayout shows for them; the button disables itself after one click.
				handler = new QuizHandler( mActivity, parser, examType);
				((AssessmentApplicationActivity)(mActivity)).handler = handler;				
				setLandingPageViewExamType();
				setTimer();

				String level = parser.getLevelAsString();
				((TextView) landingPageView.findViewById(R.id.level)).setText(level);	
				((TextView) landingPageView.findViewById(R.id.totalQuestionsHere)).setText(parser.getTotalQuestions() + " ");

				landingPageView.findViewById(R.id.homescreen_processing).setVisibility(View.GONE);

				 
				startTest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTalkToActivity.populateFragmentForQuiz();
						v.setClickable(false);
					}
				});
				 
				mTalkToActivity.populateFragmentForQuiz();
			}
		} else {
			// Test types are blocked outside their window: the matching store is wiped and the app
			// closes with the message.
			String text = checkForTestSTART_ENDTime();
			if (text.isEmpty())	{
				handler = new TestHandler(mActivity, parser, examType);
				// Shuffling happens before restoring, so answers are matched by question UID, not
				// by position.
				if (handler.shouldQuestionsBeShuffled()) {

					handler.shuffleLists();						
				}
				// Restore User Attempted questions to the location they left
				// off
				if (resumingCrash == true) {					
					// Saved state per question uses keys "qno_" plus the UID for the answer,
					// "qno_seconds_" plus the UID for time taken and "qno_flagged_" plus the UID
					// for the flag.
					int totalQuestions = parser.getTotalQuestions();
					SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
					for (int i = 0; i < totalQuestions; i++) {
						QuestionSet tempSet = handler
								.getQuestionData().get(i);

						if (crashSharedPrefs.contains("qno_"
								+ tempSet.getUID())) {
							// MCQ and TOF answers are stored as a plain string; other formats as
							// JSON array text, which is rebuilt into a JSONArray. Unparsable text
							// is logged and that answer skipped.
							if (!tempSet.getQuestionFormatType().equalsIgnoreCase(
									"MCQ")
									&& !tempSet.getQuestionFormatType().equalsIgnoreCase(
											"TOF")) {
								String tempAttemptedAnswer = crashSharedPrefs.getString("qno_"+ tempSet.getUID(), "");

								if (!tempAttemptedAnswer.isEmpty()) {
									try {
										tempSet.setAttemptedAnswer(new JSONArray(tempAttemptedAnswer), false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							} else {
								tempSet.setAttemptedAnswer(crashSharedPrefs.getString("qno_" + tempSet.getUID(), ""),	false);																
							}
							try {
								// Uses the loop index, which after shuffling is the question's
								// current position.
								handler.updateAttemptedCount(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (crashSharedPrefs.contains("qno_seconds_"+ tempSet.getUID())) {
							tempSet.setTimeTaken(crashSharedPrefs.getFloat("qno_seconds_" + tempSet.getUID(), 0));
						}
						if (crashSharedPrefs.contains("qno_flagged_"+ tempSet.getUID())) {
							tempSet.setFlagged(crashSharedPrefs.getBoolean("qno_flagged_"+ tempSet.getUID(), false));
						}

					}
					// Cleared so a later call does not restore the same answers again.
					resumingCrash = false;
				}
				((AssessmentApplicationActivity)(mActivity)).handler = handler;				
				setLandingPageViewExamType();		
				setTimer();
				String level = parser.getLevelAsString();
				((TextView) landingPageView.findViewById(R.id.level)).setText(level);	
				((TextView) landingPageView.findViewById(R.id.totalQuestionsHere)).setText(parser.getTotalQuestions() + " ");

				renderQuestion(0);
			} else {
				if (parser.getIsRedirect()) {
					SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.clear();
					editor.commit();
				} else {
					SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.clear();
					editor.commit();
				}
				((AssessmentApplicationActivity)(mActivity)).closeApplication(text);
			}
		}
		// The external user id is stored only for service-tab launches or builds that request one.
		// It is skipped when no handler was created above.
		if((isFromServiceTab || requestUserID) && handler != null){
			//Only a build with a specified externaluserid option.
			handler.storeExternalUserID(userLoginId);
		}

		// Guidelines tab: the bg1 background marks the selected tab, and the general guidelines
		// replace whatever the web view showed.
		testGuideLinesButton = (LinearLayout) landingPageView.findViewById(R.id.test_guidelines_selector_button);

		testGuideLinesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
				instructionsWebView.loadData(guideLinesHTML, "text/html",  "utf-8");
			}
		});

		instructionsWebView = (AltelinWebView) landingPageView.findViewById(R.id.instructions_WebView);

		testInstructionsButton = (ImageButton) landingPageView.findViewById(R.id.test_instructions_button);
		testInstructionsButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});

		// The handler's parser is preferred so sections match any shuffled order it holds.
		if (handler != null) {
			sectionsList = handler.getParser().getSectionList();
		} else {
			sectionsList = parser.getSectionList();
		}

		testSectionGuideLinesButton = (LinearLayout) landingPageView.findViewById(R.id.section_guidelines_selector_button);
		testSectionGuideLinesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each section becomes one block titled with a 1-based start and the stored end
				// index: name "A", start 0, end 10 gives "Section A: 1 - 10". The "Section "
				// prefix is dropped when the name already starts with "section" in any case.
				if (sectionsList!= null && sectionsList.size() > 0) {
					testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
					String guideLinesHTML = "<html><body>";
					for (int i = 0; i < sectionsList.size(); i++) {
						Section temp = sectionsList.get(i);
						String tempSectionName = "Section ";
						if (temp.get_section_name() != null && temp.get_section_name().toLowerCase().startsWith("section")) {
							tempSectionName = "";
						}
						tempSectionName += temp.get_section_name();
						String tempGuidlines = temp.getGuideLines();
						if(tempGuidlines == null)
						{
							// Sections without guidelines show the app's null_instruction text.
							tempGuidlines = getResources().getString(R.string.null_instruction);
						}
						guideLinesHTML += "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSectionName + ": " + (temp.getSectionStartIndex() + 1) + " - " + 
								temp.getSectionEndIndex()+ "</b><br>" + tempGuidlines +"</div>";
					}				
					guideLinesHTML += "</body></html>";
					instructionsWebView.loadData(guideLinesHTML, "text/html",  "utf-8");

				}
			}
		});
		displayInfo(sectionsList);
	}

	private String examText;
	/**
	 * Uses the parser's exam type, not the field: the seven test types show "Test", a missing
	 * parser or type shows "-----", and every other type shows "Quiz". It also refreshes the topic
	 * name.
	 */
	public void setLandingPageViewExamType() {
		examText = new String();
		String examType = null;
		if(parser != null) {
			examType = parser.getExamType();
		}
		if (examType == null) {
			examText = "-----";
		} else if (examType.equalsIgnoreCase("assessment-insti-tests")
				|| examType.equalsIgnoreCase("assessment-iit")
				|| examType.equalsIgnoreCase("assessment-practice-tests")
				|| examType.equalsIgnoreCase("assessment-subjective-test")
				|| examType.equalsIgnoreCase("assessment-inclass")
				|| examType.equalsIgnoreCase("assessment-olympiad")
				|| examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
			examText = "Test";
		} else {
			if(examType.equalsIgnoreCase("assessment-quiz") 
					|| examType.equalsIgnoreCase("assessment-end-chapter-quiz") 					
					|| examType.equalsIgnoreCase("assessment-end-topic-quiz") 
					|| examType.equalsIgnoreCase("assessment-in-topic-quiz")){
				examText = "Quiz";
			}else{
			examText = "Quiz";
			}
		}
		((TextView) landingPageView.findViewById(R.id.exam_type)).setText(examText);
		((TextView) landingPageView.findViewById(R.id.homescreen_topicName)).setText(displayName);
	}
	
	/**
	 * First pass: initiateTest runs off the UI thread, then the post-execute step, on the UI
	 * thread, picks the next step from the flag, the Test_Started mark, the password and the
	 * redirect flag.
	 */
	class QuestionPaperParsing extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
		}

		@Override
		protected Void doInBackground(Void... params) {
			initiateTest();
			Log.e("qp", "=================================###############parsing bg");
			return null;		
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("qp", "=================================###############parsing bg1");
			if (applicationInstance.getHandler() == null)
				Log.e("qp", "=================================###############parsing bgggggggggggggggggg");
			// A true flag here means the first pass found saved state and stopped early. An attempt
			// that had started is offered for resume. Otherwise the matching store is cleared
			// before ResumeAsyncParsing runs, so the rerun takes the fresh-state branch and writes
			// the current launch values.
			if(resumingCrash == true && mActivity.getSharedPreferences(isRedirect ? "CRASH_STATE" : "assessment_recentstate", Activity.MODE_PRIVATE).getBoolean("Test_Started", false)) {
				askForResumeTest();
			} else if(resumingCrash == true) {
				resumingCrash = false;
				if (isRedirect) {
					SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.clear();
					editor.commit();
				} else {
					SharedPreferences crashSharedPrefs = mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = crashSharedPrefs.edit();
					editor.clear();
					editor.commit();
				}
				new ResumeAsyncParsing().execute();
			} else if ((!launch_explanations) && (!test_password.isEmpty()) && isFirstAttempt) {

				askForPassword(extras);
			} else {
				// No saved record, or nothing to ask: go straight to setup for the paper's mode.
				if (!parser.getIsRedirect()) {					
					initialize();
				} else {
					initializeOF();
				}
			}
		}		
	}

	/**
	 * Second pass, started after the resume dialog or the automatic clear. It skips initiateTest,
	 * so the launch values and the resumingCrash flag from the first pass carry over, and it never
	 * shows the resume dialog.
	 */
	class ResumeAsyncParsing extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reruns the same mode path as the first pass; with the flag true it now restores the
			// record or, after a clear, writes a fresh one.
			if (isRedirect) {
				parsingFOROF();
			} else {
				continueParsing(extras);
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (!launch_explanations && (!test_password.isEmpty()) && isFirstAttempt) {

				askForPassword(extras);
			} else {
				if (!parser.getIsRedirect()) {					
					initialize();
				} else {
					initializeOF();
				}
			}
		}		
	}	
	
	/**
	 * Sets the landing page to a loading state before parsing: placeholders, web view settings, a
	 * start button with no listener and a spinner. The intent must carry extras, since they are
	 * read without a null check. It ends by starting QuestionPaperParsing.
	 */
	public void initLayout() {

		Bundle tempExtrasQuiz = mActivity.getIntent().getExtras();
		if (tempExtrasQuiz.containsKey("content_type")) {
			String contentType = tempExtrasQuiz.getString("content_type");

			// These four quiz types hide the normal page and show a rotating loading overlay,
			// since initialize starts them without waiting for a tap.
			if (
					contentType.equalsIgnoreCase("assessment-quiz") || 
					contentType.equalsIgnoreCase("assessment-end-chapter-quiz") 					|| 
					contentType.equalsIgnoreCase("assessment-end-topic-quiz") 					|| 
					contentType.equalsIgnoreCase("assessment-in-topic-quiz")
					) {
				landingPageView.findViewById(R.id.rendering_webview).setVisibility(View.GONE);
				landingPageView.findViewById(R.id.homescreen_container_1).setVisibility(View.GONE);
				landingPageView.findViewById(R.id.homescreen_header).setVisibility(View.GONE);				

				landingPageView.findViewById(R.id.homescreen_loading_quiz_container).setVisibility(View.VISIBLE);
				((TextView) landingPageView.findViewById(R.id.homescreen_quiz_text_view)).setTextColor(Color.parseColor(themeColor2));					
				Animation rotateAboutCornerAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_load);					
				landingPageView.findViewById(R.id.homescreen_quiz_progressBar1).startAnimation(
					rotateAboutCornerAnimation);
			}
		}

		setLandingPageViewExamType();
		((TextView) landingPageView.findViewById(R.id.exam_type)).setText(examText);
		String guidelines = "----";
		Log.d("GUIDELINES!!!!!!!!!!!!", guidelines);

		((TextView) landingPageView.findViewById(R.id.homescreen_topicName)).setText(displayName);
		// Placeholder until setTimer reads the paper: with 0 the label shows "----" and the
		// "finish it in" text is hidden.
		int time = 0;
		Log.d("TIME IN LANDING PAGE FRAGMENT", time + "");
		((TextView) landingPageView.findViewById(R.id.mins_textView)).setText(time > 0 ? (time + "") : "----");
		if (time > 0) {
			((TextView) landingPageView.findViewById(R.id.finish_it_in_textView)).setVisibility(View.VISIBLE);
			((TextView) landingPageView.findViewById(R.id.mins_textView)).setVisibility(View.VISIBLE);
		} else {
			((TextView) landingPageView.findViewById(R.id.finish_it_in_textView)).setVisibility(View.GONE);
		}

		((TextView) landingPageView.findViewById(R.id.totalQuestionsHere)).setText("----");
		String level = "----";
		// Only a parser passed to the constructor exists this early; otherwise the level stays
		// "----".
		if(parser != null) {
			level = parser.getLevelAsString();
		}
		((TextView) landingPageView.findViewById(R.id.level)).setText(level);			
		renderWebView 							= (AltelinWebView) landingPageView.findViewById(R.id.rendering_webview);	
		LinearLayout 		layout 				= (LinearLayout) 		landingPageView.findViewById(R.id.layout1);	
		LinearLayout.LayoutParams 		params 				= new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		WebSettings webSettings = renderWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		webSettings.setAllowFileAccess(true);
		// 1024 * 1024 * 160 = 167,772,160 bytes, a 160 MB application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 160);
		webSettings.setAppCacheEnabled(true);

		renderWebView.clearCache(true);

		renderWebView.setWebChromeClient(new WebChromeClient());
		renderWebView.setFocusableInTouchMode(true); 
		renderWebView.setFocusable(true);
		renderWebView.requestFocus();

		startTest = (Button) landingPageView.findViewById(R.id.homescreen_startTest);		
		startTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTalkToActivity.populateFragmentForTest();
			}
		});		

		reviewTest = (Button) landingPageView.findViewById(R.id.review_startTest);		
		reviewTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});		

		// The listener set above is removed at once, so tapping Start does nothing until parsing
		// installs the real listener.
		if (startTest != null) {
			startTest.setOnClickListener(null);
		}
		
		mProgressBar = (ImageView)landingPageView.findViewById(R.id.homescreen_question_progress);
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_load);
		mProgressBar.startAnimation(rotate);

		new QuestionPaperParsing().execute();
	}	
	
	/**
	 * Adds one circular button per question to the given layout with the given parameters.
	 */
	private void setHeaderScrollView(LinearLayout ll, LinearLayout.LayoutParams lp) {
		int i = 0;
		for (i = 0; i < parser.getTotalQuestions(); i++) {
			Button myButton = new Button(getActivity());
			myButton.setBackgroundResource(R.drawable.circle_question_index);
			myButton.setText(i);
			myButton.setTextColor(R.color.dark_gray);
			ll.addView(myButton, lp);
		}
	}
	
	/**
	 * Shows the paper's limit in minutes: 45 gives "45 mins" with the "finish it in" label
	 * visible, and 0 or less gives "No Time Limit" with that label hidden.
	 */
	private void setTimer() {

		int time = parser.getTime();

		Log.d("TIME IN LANDING PAGE FRAGMENT", time + "");

		((TextView) landingPageView.findViewById(R.id.mins_textView)).setText(time > 0 ? (time + " mins") : "No Time Limit");
		if (time > 0) {
			((TextView) landingPageView.findViewById(R.id.finish_it_in_textView)).setVisibility(View.VISIBLE);
			((TextView) landingPageView.findViewById(R.id.mins_textView)).setVisibility(View.VISIBLE);
		} else {
			((TextView) landingPageView.findViewById(R.id.finish_it_in_textView)).setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a line about earlier attempts from stored results for this user and content, sorted
	 * by marks ascending so the last row holds the best score. Three rows with marks 4, 7 and 9
	 * give "attempt number: 4 ... maximum score is: 9". Any failure leaves the text empty, and the
	 * cursor is closed in finally.
	 */
	private String getHistory() {
		String history = "";
		Cursor cursor = null;
		if (parser == null) {
			return history;
		}
		try {
			String[] projectionArgs = { "" + DeviceUtils.getUserID(mActivity, "LandingPageFragment"), parser.getContentId() };
			String selection = "user_id=? AND uri=?";

			String[] projection = { "marks" };

			cursor = mActivity.getContentResolver().query(TestResultEntry.CONTENT_URI, projection, selection, projectionArgs, "marks ASC");
			//cursor is sorted in ascending order
			if (cursor.getCount() < 1) {
				history = "This is your first attempt at this test. All the best!!";
			} else {
				cursor.moveToLast();
				int max = cursor.getInt(0);
				history = "This is attempt number: " + (cursor.getCount() + 1) + " at this test. Your maximum score is: " + max + ".";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return history;

	}

	/**
	 * Reads guidelines through the handler's parser: empty without a handler, the paper's own text
	 * when present, otherwise the build's control help.
	 */
	public String setGuidelines() {
		String guidelines = "";

		if (handler == null) {
			return guidelines;
		} else if (handler.getParser().getGuidelines() != null && !handler.getParser().getGuidelines().isEmpty()) {
			return handler.getParser().getGuidelines();
		} else {
			String html = getControlsHtml();
			Log.d("Guidelines", guidelines);
			guidelines += html;
		}
		return guidelines;
	}

	/**
	 * Finishes the host activity.
	 */
	public void killAssessmentApplication() {
		ActivityManager m = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

		mActivity.finish();
	}

	/**
	 * Needs the two tab buttons and the instructions web view assigned by initialize. The section
	 * tab is shown only when sections exist; the general tab is selected and its guidelines loaded
	 * with a permanently visible scroll bar.
	 */
	private void displayInfo(ArrayList<Section> sectionsList) {	

		View view = landingPageView.findViewById(R.id.instructions_WebView_container);
		view.setVisibility(View.VISIBLE);

		if (sectionsList != null && !sectionsList.isEmpty()) {
			
			testSectionGuideLinesButton.setVisibility(View.VISIBLE);
			testSectionGuideLinesButton.setSelected(false);
		} else {	
			testSectionGuideLinesButton.setVisibility(View.GONE);
			testSectionGuideLinesButton.setSelected(false);
		}

		testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
		testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
		testGuideLinesButton.setSelected(true);
		String guideLinesHTML = "<html><body>" + getGuidelines() + "</body></html>";
		instructionsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		instructionsWebView.setScrollbarFadingEnabled(false);
		instructionsWebView.setWebChromeClient(new WebChromeClient());
		instructionsWebView.setFocusableInTouchMode(true);
		instructionsWebView.setFocusable(true);
		instructionsWebView.requestFocus();
		instructionsWebView.setVerticalScrollBarEnabled(true);
		instructionsWebView.loadData(guideLinesHTML, "text/html",  "utf-8");

	}
	
	@NonNull
	private String getControlsHtml() {
		String html;
		if (Constants.BUILD_NAME == BuildName.CENGAGE) {
			html = "<div><font size='5'><b>" + "." + "</b></font>" + "<font size='4'><small>" + " Read all the questions carefully." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Choose the correct answer for each question."  + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Click on the \"Hint\" button if you require help to answer selected questions." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " You may flag a question to check it again before submitting the test." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " The Submit button will only appear on the screen for the last question." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " You will be able to review the test after submission." + "</small></font></div>";
		} else if (Constants.BUILD_NAME == BuildName.MSG) {
			html = "<div><font size='5'><b>" + "." + "</b></font>" + "<font size='4'><small>" + " The assessment is a set of multiple choice type questions." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Please read the question and options carefully and select the correct answer for each question."  + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Submit button will submit the assessment." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Next and Previous button will take you forward and backward to the next and previous question respectively." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Reset button will reset your response for a question." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Flag button will flag the questions." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " After submitting the assessment, a performance report will be displayed, showing your Score, Accuracy, Attempt Rate and Speed." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Assessment can be reviewed by pressing the Review button." + "</small></font></div>";

		} else {
			html = "<div><font size='5'><b>" + "." + "</b></font>" + "<font size='4'><small>" + " A Hints button will appear if there are any hints for that question." + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " Clicking on the \"Flag/Unflag\" button will mark/unmark the question."  + "</small></font></div>" +
					"<div><font size='5'><b>" + "." + "</b> </font> " + "<font size='4'><small>" + " The Submit button will only appear on the screen for the last question." + "</small></font></div>";
		}
		return html;
	}

	/**
	 * The paper's guidelines are wrapped in their own small-font html with a scrolling style;
	 * callers wrap the result in html and body again. Without paper guidelines the build's control
	 * help is used.
	 */
	private String getGuidelines() {

		String guidelines = "";
		if (parser== null)
			return guidelines;
		else if(parser.getGuidelines()!= null && !parser.getGuidelines().isEmpty()){
			guidelines += ("<html><div><font size='4'><small>" + parser.getGuidelines() + "</small></font></div><style type=\"text/css\">"+"html {overflow-y:scroll;}"+"</style>"+"</html>");
			return guidelines;
		} else {
			String html = getControlsHtml();
			Log.d("Guidelines", guidelines);
			guidelines += html;
		}
		return guidelines;
	}
	
	/**
	 * Holds one question index and moves rendered data between the rendering web view and the
	 * handler's question list; questionNumber must be set and within the list before its methods
	 * are called.
	 */
	class MCQHandler {

		String html_data;

		public
		int questionNumber;

		public void start_rendering() {
			getActivity().runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					// Calls the setHtmlBody function of the page loaded in the rendering web view;
					// posted to the UI thread because web view calls must run there.
					renderWebView.loadUrl("javascript:setHtmlBody()");
				}
			});
		}

		public void save_html_data(String data) {
			handler.getQuestionData().get(questionNumber).mathml_body = data;			
		}

		public void save_style_data(String data) {					

			// Storing the style marks the question as rendered and then moves on to the next
			// index.
			handler.getQuestionData().get(questionNumber).mathml_style = data;	

			handler.getQuestionData().get(questionNumber).renderedMathML = true;

			getActivity().runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					renderQuestion(questionNumber+1);
				}
			});					
		}

		/**
		 * Builds the question body from the question text, its options, the handler's option
		 * labels and the question's display options.
		 */
		public String get_body() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			String question = questionSet.getQuestionData().getQuestionValue();
			ArrayList<OptionData> opd = questionSet.getQuestionData().getOptionList();
			ArrayList<String> optionsTextList = handler.getOptionsTextList();
			String finalQuestion = handler.handleForMCQcumTOFsOnlyBody(opd, optionsTextList, question, false, "", "", questionSet.displayOptions);
			return finalQuestion;
		}
	}
	
}
