/*
 * Runs one assessment session in a single activity. When a user ID is needed, onCreate asks for it
 * through a login dialog or a background sign-in; either path then calls initiateTest.
 * initiateTest fills the shared fields from the launch intent and the content provider, then
 * parses the question paper. From there a password prompt leads to continueParsing and initialize,
 * which build a TestHandler or QuizHandler and show a landing, test, quiz, result or explanations
 * fragment. The "assessment_recentstate" preferences record an unfinished timed test, so a later
 * launch resumes it or is turned away. The fragments call back into the listener methods, which
 * swap fragments in android.R.id.content, and currentFragment tells back, pause and resume which
 * fragment is showing.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.BatteryDialog;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.dialogs.ResumePageDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.altelin.openformat.apv.activities.OpenFileActivity;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class AssessmentApplicationActivity extends AbstractUsageRecorderActivity
		implements AssessmentFrameworkFragment.OnExamSubmittedListener,
		ResultScreenFragment.OnResultScreenButtonPressedListener,
		LandingPageFragment.ILandingPageInterface {

	/**
	 * Starts as a base QuestionPaperParser built in initiateTest to read the password, redirect
	 * flag and version number. continueParsing may replace it with a version-specific parser, and
	 * every handler and fragment built afterwards receives whichever instance is current.
	 */
	public IQuestionPaperParser parser;

	/**
	 * The fragment most recently placed in android.R.id.content by the methods that assign it.
	 * onBackPressed, onPause, onResume and OnExamSubmitted branch on its runtime type, so a new
	 * screen that should react to back or pause must update it.
	 */
	private Fragment currentFragment;
	/**
	 * Taken from the intent data path, else from the FILEPATH extra, else set to an empty File.
	 * continueParsing overwrites it with the saved path when resuming a recorded test.
	 */
	public File filePath;
	/**
	 * When true, the activity opens the results of a finished test instead of the landing page.
	 * onResume re-reads it from the current intent on every resume, and continueParsing saves it
	 * in the recent state.
	 */
	public boolean launch_explanations = false;
	public boolean from_toc = false;
	/**
	 * The LAST_MODIFIED extra. A nonzero value makes initialize use the TestHandler constructor
	 * that takes it and reapply the stored shuffle order.
	 */
	public long last_modified = 0;
	/**
	 * The CONTENT_ID extra, used as the uri key for the provider query. It falls back to
	 * "Content_Id" when absent, and onResume compares it with handler.getContentId() to decide
	 * whether to rebuild the screen.
	 */
	public String contentId;

	/**
	 * Cached fragment manager. It is null until a method assigns it, which is why several
	 * transactions catch NullPointerException and fetch the manager again.
	 */
	private FragmentManager manager;
	private AssessmentFrameworkFragment assessmentFragment;
	private LandingPageFragment landingPageFragment;
	private ResultScreenFragment resultScreenFragment;
	private QuizAssessmentFragment quizManagerFragment;
	private ExplanationsManagerFragment explanationsManagerFragment;
	/**
	 * Filled from the parser in initiateTest. An empty value means no password prompt is shown.
	 */
	String test_password = new String();
	public String bookId;
	/**
	 * Resolved in this order: the provider's class column, then the CLASS_TYPE extra (always for
	 * service-tab launches), then path segments of contentId, then "assessment-quiz". It feeds
	 * examType when the parser gives none.
	 */
	public String classType;
	/**
	 * Set when the provider row's extras JSON has container_type "homework", or when classType is
	 * "home-work" and no DISPLAY_LABEL extra was passed.
	 */
	public boolean isHomework = false;
	public String examType;
	public String displayName;
	public String displayLabel;
	/**
	 * True only when the device value "requestUserID" equals "1". It forces the ID dialog, lets
	 * unregistered IDs through, and makes initialize pass the entered ID to
	 * handler.storeExternalUserID.
	 */
	public boolean requestUserID = false;
	/**
	 * The parser's redirect flag. When set, the paper is opened by an external exam activity
	 * through handleRedirectToOpenFormatApp instead of the fragments here.
	 */
	public boolean isRedirect = false;
	public LoginPageDialog loginDialog;
	public ProgressDialog mProgDialog;
	/**
	 * The ID typed into the login dialog in request or service-tab mode. It is passed to the
	 * landing page, the redirect intent, the saved recent state and the handler.
	 */
	public String userLoginId = new String();
	/**
	 * Lets the anonymous dialog listeners reach this activity without qualifying this.
	 */
	public Activity mActivity = this;
	public boolean isFromServiceTab = false;
	public DisplayMetrics metrics = null;
	/**
	 * Set by continueParsing when the recent-state preferences already hold FILEPATH and
	 * CONTENT_ID. initialize then restores the saved answers and sets it back to false.
	 */
	public boolean resumingCrash = false;
	/**
	 * Copied into each AssessmentFrameworkFragment that populateFragmentForTest creates.
	 */
	public boolean isFirstAttempt = true;

	/**
	 * Created only in initialize: a TestHandler for timed test types and explanations, otherwise a
	 * QuizHandler. Callbacks such as onResultsShow, populateFragmentForTest and OnExamSubmitted
	 * dereference it, so they need initialize to have run first.
	 */
	protected IAssessmentHandler handler;

	/**
	 * Dim-screen wake lock taken when the test fragment is shown. It is released on submission,
	 * exit, back press and destroy.
	 */
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Obtained and disabled in onCreate so the lock screen stays off while this activity exists.
	 * onDestroy re-enables it.
	 */
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("keyguard");
		keyguardLock.disableKeyguard();

		metrics = getResources().getDisplayMetrics();
		launch_explanations = false;
		// Calling equalsIgnoreCase on the literal makes a missing (null) device value read as
		// false rather than throwing.
		requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(this, "requestUserID"));
		isFromServiceTab = getIntent().hasExtra("IS_FROM_SERVICE_TAB");
		Log.d("isFromServiceTab : requestUserID", isFromServiceTab + ":" + requestUserID);
		String current_user = DeviceUtils.getAltelinID(AssessmentApplicationActivity.this, "AssessmentApplication 1");
		// The ID prompt is needed for service-tab launches, when no current user is stored, or
		// when requestUserID is set.
		if (isFromServiceTab || current_user == null || requestUserID) {
			askForAltelinID();
		}
		// Copies the content type, content ID and file path extras into the mClassType,
		// mContentUri and mFilePath fields.
		mClassType = getIntent().getStringExtra("content_type");
		mContentUri = getIntent().getStringExtra("CONTENT_ID");
		mFilePath = getIntent().getStringExtra("FILEPATH");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Builds the session fields from the intent and the content provider, parses the paper with
	 * the base parser, then chooses the next screen. The choices are redirect, landing page,
	 * blocked-resume dialog, result screen, or the password prompt that leads to continueParsing.
	 */
	private void initiateTest() {
		try {
			// getData() is null when the launch carries no URI. The resulting NullPointerException
			// is caught here, filePath stays null, and the FILEPATH extra below supplies it
			// instead.
			String data = this.getIntent().getData().getEncodedPath();

			// If the encoded path is not null then use the decoded one
			if (data != null) {
				// Uri.decode turns escapes back into characters, e.g. "/sdcard/My%20Test.zip"
				// becomes "/sdcard/My Test.zip".
				filePath = new File(Uri.decode(data));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Cursor cursor = null;

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("CONTENT_ID")) {
				contentId = extras.getString("CONTENT_ID");
			}

			if (extras.containsKey("BOOK_ID")) {
				bookId = extras.getString("BOOK_ID");
			}

			from_toc = extras.getBoolean("from_toc", false);

			// Fall back to passed data if the getIntent().getData() fails
			if (filePath == null && extras.getString("FILEPATH") != null) {
				filePath = new File(extras.getString("FILEPATH"));
			}

			// Writes the resolved path back into the intent, so bundles fetched later with
			// getIntent().getExtras(), such as those given to the landing and result fragments,
			// carry FILEPATH.
			if (filePath != null && !extras.containsKey("FILEPATH")) {
				// Fall back if Intent string fails
				this.getIntent().putExtra("FILEPATH", filePath.getAbsolutePath());
			}

			Log.d("contentId", "" + contentId);

			try {
				if (contentId != null) {
					// Get the display name and content class from contents
					// table
					final ContentResolver r = this.getContentResolver();
					// Column order matters: the getString calls below read index 1 as class, 2 as
					// name and 3 as the extras JSON.
					final String[] projection = { "uri", "class", "name", "extras" };
					String where = "uri=? and is_content=?";
					// Looks first in the dynamic content table for a row whose uri equals
					// contentId and whose is_content is "true".
					cursor = r.query(ContentLogicalEntry.DYNAMIC_CONTENT_URI, // URI
							projection, // Projection
							where, // Selection
							new String[] { contentId, "true" }, // Selection Args
							null); // Sort by

					// If we couldnt find it in the dynamic content get it from
					// the old content table
					if (cursor == null || (cursor != null && cursor.getCount() == 0)) {

						// A null or empty result falls back to the content table, matched on uri
						// alone. The first cursor is closed before being replaced.
						if (cursor != null) {
							cursor.close();
						}

						cursor = r.query(ContentLogicalEntry.CONTENT_URI, projection, // Projection
								// Selection
								"uri=?", new String[] { contentId }, // Selection Args
								null); // Sort by

					}

					if (cursor != null) {
						// The result of moveToFirst is not checked. With zero rows, each later
						// getString throws, and the surrounding catch blocks leave the field as it
						// was.
						cursor.moveToFirst();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The extra is used first here, but the cursor read below replaces it whenever the
			// name column is readable. "Take" is used only when there is no extra and the cursor
			// read fails.
			if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
				displayName = extras.getString("LAUNCH_FILE_DISPLAY_NAME");
			} else {
				try {
					displayName = cursor.getString(2); // display_name
				} catch (Exception e) {
					if (displayName == null) {
						displayName = "Take";
					}
				}
			}

			try {
				if (extras != null) {
					// The homework check on the extras JSON runs only when no DISPLAY_LABEL extra
					// exists. A JSON value without container_type throws JSONException, which is
					// caught, so isHomework stays false.
					if (extras.containsKey("DISPLAY_LABEL")) {
						displayLabel = extras.getString("DISPLAY_LABEL");
					} else {
						String extrasJson = null;
						if (cursor != null) {
							try {
								extrasJson = cursor.getString(3);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (extrasJson != null) {
							JSONObject temp = new JSONObject(extrasJson);
							if (temp.getString("container_type").equalsIgnoreCase("homework")) {
								isHomework = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reading the name column again even when LAUNCH_FILE_DISPLAY_NAME was given means a
			// readable provider row overrides the extra.
			if (cursor != null) {
				try {
					displayName = cursor.getString(2); // display_name
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reached only if the provider returned a null name. The extra is then used again as a
			// fallback.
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

			if (cursor != null) {
				try {
					// The provider's class column takes priority; the block below replaces it only
					// for service-tab launches or when it is null.
					classType = cursor.getString(1); // class_type
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// An empty or absent CLASS_TYPE extra here yields "assessment-quiz", so with a
				// bundle present classType is normally non-null after this block.
				if (isFromServiceTab || classType == null) {
					if (extras.containsKey("CLASS_TYPE")) {
						classType = extras.getString("CLASS_TYPE");
					}

					if (classType == null || classType.isEmpty()) {
						classType = "assessment-quiz";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (extras.containsKey("LAUNCH_EXPLANATIONS")) {
					launch_explanations = extras.getBoolean("LAUNCH_EXPLANATIONS");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (extras.containsKey("LAST_MODIFIED")) {
					last_modified = extras.getLong("LAST_MODIFIED");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.d("DATA: ", displayName + " : " + contentId + " : " + filePath + " : " + examType + ":" + last_modified);

			// The cursor is opened and closed only inside the extras block.
			if (cursor != null) {
				cursor.close();
			}

		}

		// Default array of ten nulls, replaced by the '/'-separated segments when contentId
		// exists.
		String[] split = new String[10];
		if (contentId != null) {
			split = contentId.split("/");
		}

		// Uses the last path segment as the name, e.g. contentId "books/b1/content/quiz7" gives
		// displayName "quiz7".
		if (contentId != null && displayName == null) {
			int len = split.length;

			Log.d("split[len-1]", split[len - 1]);

			displayName = split[len - 1];
		}

		// Reached only when no earlier step set classType. Later matches overwrite earlier ones:
		// "x/practice-tests/content/y" first becomes practice-tests, then the "/content/" check
		// turns it into "assessment-quiz".
		if (contentId != null && classType == null) {
			// Infer the class type from the path segments of contentId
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

			if (classType == null) {
				classType = "assessment-quiz";
			}
		}

		// Placeholder values when nothing was passed
		if (contentId == null) {
			contentId = "Content_Id";
		}

		if (bookId == null) {
			bookId = "Book_Id";
		}
		if (filePath == null) {
			filePath = new File("");
		}

		// This base parse exists only to read the password, redirect flag and version. The create,
		// populate, close order must be kept, because populate reads from the parser that create
		// opens.
		parser = new QuestionPaperParser(this, filePath, displayName, contentId, bookId);
		// 1. Create parser
		parser.createETXParser();
		// 2. Populate All Data and store in memory
		parser.populateDataFromAnXML();
		// 3. Release parser
		parser.close();

		test_password = parser.getTestPassword();
		isRedirect = parser.getIsRedirect();
		// The password starts as required. The mere presence of a HAS_PASSWORD extra, whatever its
		// value, skips the prompt.
		boolean hasPassword = true;
		Log.d("TEST PASSWORD", "TEST PASSWORD" + hasPassword);
		if (extras != null) {
			if (extras.containsKey("HAS_PASSWORD")) {
				hasPassword = false;
				Log.d("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER" + hasPassword);
			}
		}

		Log.d("LAUNCH_EXPLANATIONS", "" + launch_explanations);

		// The password dialog appears only when all three hold: not in explanations mode, no
		// HAS_PASSWORD extra, and a non-empty paper password. Every other case is settled here.
		if (launch_explanations || (!hasPassword) || test_password.isEmpty()) {
			if (isRedirect) {
				handleRedirectToOpenFormatApp();
			} else if (!launch_explanations) {
				// This landing page is built without continueParsing or initialize, so it receives
				// handler as it currently is, which is null on the first run.
				landingPageFragment = new LandingPageFragment(parser, isHomework, displayLabel, handler,
						(getIntent() == null ? null : getIntent().getExtras()));
				landingPageFragment.classType = classType;
				landingPageFragment.isFromServiceTab = isFromServiceTab;
				landingPageFragment.userLoginId = userLoginId;
				landingPageFragment.requestUserID = requestUserID;

				manager = this.getFragmentManager();

				final FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(android.R.id.content, landingPageFragment);
				transaction.commit();
			} else {
				// In explanations mode, a recorded unfinished test blocks viewing: the dialog only
				// offers going back, and cancelling it finishes the activity.
				SharedPreferences crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
				if (crashSharedPrefs.contains("FILEPATH") && crashSharedPrefs.contains("CONTENT_ID")) {
					String displayNameInterrupted = "";
					final ResumePageDialog resumeDialog = new ResumePageDialog(mActivity);
					resumeDialog.show();
					resumeDialog.setCanceledOnTouchOutside(false);
					resumeDialog.setCancelable(true);
					resumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							AssessmentApplicationActivity.this.finish();
						}
					});
					if (crashSharedPrefs.contains("DISPLAY_NAME")) {
						displayNameInterrupted = crashSharedPrefs.getString("DISPLAY_NAME", "");
					}
					resumeDialog.headerText.setText("Assessment " + displayNameInterrupted + " is already ongoing \n Please go back and resume "
							+ displayNameInterrupted + " assessment");
					resumeDialog.login.setVisibility(View.GONE);
					resumeDialog.noteText.setVisibility(View.GONE);
					resumeDialog.loginCancel.setText("Go Back");
					resumeDialog.loginCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mActivity, "Please launch the last unattempted test", Toast.LENGTH_LONG).show();
							mActivity.finish();
						}
					});
				} else {
					resultScreenFragment = new ResultScreenFragment(handler, this.getIntent().getExtras(), parser);

					FragmentTransaction transaction;

					try {
						// manager is still null here on a first launch; the catch fetches it and
						// retries.
						transaction = manager.beginTransaction();
					} catch (NullPointerException e) {
						e.printStackTrace();
						manager = this.getFragmentManager();
						transaction = manager.beginTransaction();
					}
					transaction.replace(android.R.id.content, resultScreenFragment);
					currentFragment = resultScreenFragment;
					transaction.commit();

				}

			}
		}

		else {

			askForPassword(extras);
		}

	}

	/**
	 * Runs only after the correct password is entered. It restores or records the recent state,
	 * re-parses with the parser for the paper's version, settles examType, keeps or clears the
	 * recorded state by exam type, and then calls initialize unless the paper redirects.
	 */
	private void continueParsing(Bundle extras) {

		resumingCrash = false;
		SharedPreferences crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
		// If a test is already recorded, every stored value replaces the current fields, so the
		// new launch continues the earlier test rather than the one requested.
		if (crashSharedPrefs.contains("FILEPATH") && crashSharedPrefs.contains("CONTENT_ID")) {
			resumingCrash = true;
			filePath = new File(crashSharedPrefs.getString("FILEPATH", ""));
			contentId = crashSharedPrefs.getString("CONTENT_ID", "");
			bookId = crashSharedPrefs.getString("BOOK_ID", "");
			displayName = crashSharedPrefs.getString("DISPLAY_NAME", "");
			displayLabel = crashSharedPrefs.getString("DISPLAY_LABEL", "");
			classType = crashSharedPrefs.getString("CLASSTYPE", "");
			userLoginId = crashSharedPrefs.getString("USER_LOGIN_ID", "");
			isFromServiceTab = crashSharedPrefs.getBoolean("IS_FROM_SERVICE_TAB", false);
			launch_explanations = crashSharedPrefs.getBoolean("LAUNCH_EXPLANATIONS", false);
			from_toc = crashSharedPrefs.getBoolean("FROM_TOC", false);
			last_modified = crashSharedPrefs.getLong("LAST_MODIFIED", 0);
			examType = crashSharedPrefs.getString("EXAMTYPE", "");
		} else if (!launch_explanations) {
			SharedPreferences.Editor editor = crashSharedPrefs.edit();
			editor.clear();
			editor.putString("FILEPATH", filePath.getAbsolutePath());
			editor.putString("CONTENT_ID", contentId);
			editor.putString("DISPLAY_NAME", displayName);
			editor.putString("DISPLAY_LABEL", displayLabel);
			editor.putString("CLASSTYPE", classType);
			editor.putString("USER_LOGIN_ID", userLoginId);
			editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
			editor.putBoolean("LAUNCH_EXPLANATIONS", launch_explanations);
			editor.putBoolean("FROM_TOC", from_toc);
			editor.putLong("LAST_MODIFIED", last_modified);
			editor.commit();
		}
		// "1"/"1.0" selects QuestionPaperParser1 and "2"/"2.0" selects QuestionPaperParser2. Any
		// other version keeps the already populated base parser.
		String versionNumber = parser.getVersionNumber();
		if (versionNumber.equalsIgnoreCase("1.0") || versionNumber.equalsIgnoreCase("1")) {
			parser = new QuestionPaperParser1(this, filePath, displayName, contentId, bookId);
			// 1. Create parser
			parser.createETXParser();
			// 2. Populate All Data and store in memory
			parser.populateDataFromAnXML();
			// 3. Release parser
			parser.close();
		} else if (versionNumber.equalsIgnoreCase("2.0") || versionNumber.equalsIgnoreCase("2")) {
			parser = new QuestionPaperParser2(this, filePath, displayName, contentId, bookId);
			// 1. Create parser
			parser.createETXParser();
			// 2. Populate All Data and store in memory
			parser.populateDataFromAnXML();
			// 3. Release parser
			parser.close();
		}

		if (extras != null) {
			if (!extras.containsKey("DISPLAY_LABEL")) {
				if (classType != null) {
					if (classType.equalsIgnoreCase("home-work")) {
						isHomework = true;
					}
				}
			}
		}
		// Exam type precedence: the parser's own value, then classType (also pushed back into the
		// parser), then parser.inferExamType(). Service-tab launches always use classType.
		examType = parser.getExamType();
		if (examType == null || examType.isEmpty()) {
			if (classType == null || classType.isEmpty()) {
				examType = parser.inferExamType();
			} else {
				examType = classType;
				parser.setExamType(examType);
			}
		}

		if (isFromServiceTab) {
			examType = classType;
		}

		// For a fresh start, the timed test types keep the recorded state so an interrupted test
		// can resume, but a paper with zero questions clears it. All other types clear it. In
		// explanations mode nothing is committed, so the EXAMTYPE edit is dropped.
		if (!resumingCrash) {
			SharedPreferences.Editor editor = crashSharedPrefs.edit();

			editor.putString("EXAMTYPE", examType);

			if ((examType.equalsIgnoreCase("assessment-insti-tests")) || (examType.equalsIgnoreCase("assessment-iit"))
					|| (examType.equalsIgnoreCase("assessment-practice-tests"))
					|| (examType.equalsIgnoreCase("assessment-subjective-test"))
					|| (examType.equalsIgnoreCase("assessment-inclass")) || (examType.equalsIgnoreCase("assessment-olympiad"))
					|| (examType.equalsIgnoreCase("assessment-end-chapter-tests"))) {
				if (!launch_explanations) {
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
		// Redirecting papers stop here; their handling goes through handleRedirectToOpenFormatApp
		// instead.
		if (!parser.getIsRedirect()) {

			initialize();
		}
	}

	/**
	 * Hands the paper to an exam activity in another package, named by a fixed component, passing
	 * the launch state as extras. It then finishes so this activity does not stay behind it.
	 */
	private void handleRedirectToOpenFormatApp() {
		Intent i = new Intent(Intent.ACTION_VIEW, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		i.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.openformat.apv.activities.OpenFormatExamActivity"));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("CONTENT_ID", contentId);
		i.putExtra("FILEPATH", filePath.getPath());
		i.putExtra("LAUNCH_EXPLANATIONS", launch_explanations);
		i.putExtra("LAST_MODIFIED", last_modified);
		i.putExtra("DISPLAY_NAME", displayName);
		i.putExtra("CLASS_TYPE", classType);
		i.putExtra("USER_LOGIN_ID", userLoginId);
		startActivity(i);
		finish();
	}

	/**
	 * Times from the parser are in seconds, so the current time is divided by 1000 and the dates
	 * are multiplied back. The window is checked only when both bounds are positive. Example:
	 * start 5000, now 4000 returns "Test starts at …"; a non-empty result means the test cannot
	 * start.
	 */
	private String checkForTestSTART_ENDTime() {

		long curTime = System.currentTimeMillis();
		// Formats with the device's default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
		long testEndTime = parser.getTestEndTime();
		long testStartTime = parser.getTestStartTime();
		Log.d("checkForTestSTART_ENDTime", testStartTime + " : " + curTime / 1000 + " : " + testEndTime);
		if (testStartTime > 0 && testEndTime > 0) {
			if (testStartTime > curTime / 1000) {
				String dateString = formatter.format(new Date(testStartTime * 1000));
				CharSequence text = "Test starts at " + dateString;

				Log.d("checkForTestSTART_ENDTime", text.toString());

				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);

				toast.show();

				return text.toString();
			} else if (testEndTime < curTime / 1000) {

				String dateString = formatter.format(new Date(testEndTime * 1000));
				CharSequence text = "Test expired at " + dateString;

				Log.d("checkForTestSTART_ENDTime", text.toString());

				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);

				toast.show();

				return text.toString();
			} else {
				Log.d("checkForTestSTART_ENDTime", "NOTHINGGG");
			}
		}

		return "";

	}

	/**
	 * Called by initialize when the time-window check returns a message; that message has already
	 * been shown as a toast.
	 */
	public void closeApplication(CharSequence text) {

		for (int minutes = 0; minutes < 1000; minutes++) {

		}

		this.finish();

	}

	/**
	 * Initializes the handler and the first fragment after parsing is done
	 */
	private void initialize() {
		// Each branch below sets handler, except the blocked-explanations branch, which returns
		// early and also skips the external ID storage at the end.
		SharedPreferences crashSharedPrefs;
		String displayNameInterrupted;
		if (launch_explanations) {
			crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
			if (crashSharedPrefs.contains("FILEPATH") && crashSharedPrefs.contains("CONTENT_ID")) {
				displayNameInterrupted = "";
				final ResumePageDialog resumeDialog = new ResumePageDialog(mActivity);
				resumeDialog.show();
				resumeDialog.setCanceledOnTouchOutside(false);
				resumeDialog.setCancelable(true);
				resumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						AssessmentApplicationActivity.this.finish();
					}
				});
				if (crashSharedPrefs.contains("DISPLAY_NAME")) {
					displayNameInterrupted = crashSharedPrefs.getString("DISPLAY_NAME", "");
				}
				resumeDialog.headerText.setText("Assessment " + displayNameInterrupted + " is already ongoing \n Please go back and resume "
						+ displayNameInterrupted + " assessment");
				resumeDialog.login.setVisibility(View.GONE);
				resumeDialog.noteText.setVisibility(View.GONE);
				resumeDialog.loginCancel.setText("Go Back");
				resumeDialog.loginCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity, "Please launch the last unattempted test", Toast.LENGTH_LONG).show();
						mActivity.finish();
					}
				});
				return;
			}

			// A nonzero last_modified restores the stored shuffle order with
			// setQuestionSetsInShuffledOrder, so results line up with how the questions were
			// presented.
			if (last_modified != 0) {

				handler = new TestHandler(this, parser, examType, last_modified);

				if (handler.shouldQuestionsBeShuffled()) {
					handler.setQuestionSetsInShuffledOrder();
				}
			} else {
				handler = new TestHandler(this, parser, examType);

			}

			// Explanations mode goes straight to the result screen without a landing page.
			onResultsShow();
		}

		else if ((examType.equalsIgnoreCase("assessment-insti-tests")) || (examType.equalsIgnoreCase("assessment-iit"))
				|| (examType.equalsIgnoreCase("assessment-practice-tests")) || (examType.equalsIgnoreCase("assessment-subjective-test"))
				|| (examType.equalsIgnoreCase("assessment-inclass")) || (examType.equalsIgnoreCase("assessment-olympiad"))
				|| (examType.equalsIgnoreCase("assessment-end-chapter-tests"))) {
			// An empty message means the test is within its window, or has no window, and may
			// start.
			String text = checkForTestSTART_ENDTime();

			if (text.isEmpty()) {
				handler = new TestHandler(this, parser, examType);
				// Shuffling happens before the answers are restored, and the saved answers are
				// matched by position i in the resulting list.
				if (handler.shouldQuestionsBeShuffled()) {
					handler.shuffleLists();
				}

				// Saved answers sit under "qno_<n>" with n counted from 1, so the third question
				// reads "qno_3". MCQ and TOF answers are plain strings; other formats are JSON
				// array strings, where an empty value is skipped and bad JSON is logged.
				if (resumingCrash) {
					int totalQuestions = parser.getTotalQuestions();
					crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
					for (int i = 0; i < totalQuestions; i++) {
						QuestionSet tempSet = handler.getQuestionData().get(i);
						if (crashSharedPrefs.contains("qno_" + (i + 1))) {
							if (tempSet.getQuestionFormatType().equalsIgnoreCase("MCQ") || tempSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {
								tempSet.setAttemptedAnswer(crashSharedPrefs.getString("qno_" + (i + 1), ""), false);
							} else {
								String tempAttemptedAnswer = crashSharedPrefs.getString("qno_" + (i + 1), "");
								if (!tempAttemptedAnswer.isEmpty()) {
									try {
										tempSet.setAttemptedAnswer(new JSONArray(tempAttemptedAnswer), false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}
						}
					}
					// Cleared so that a later call does not restore the answers a second time.
					resumingCrash = false;
				}

				populateLandingPageFragment();
			} else {
				closeApplication(text);
			}
		} else if (!examType.equalsIgnoreCase("assessment-quiz") && !examType.equalsIgnoreCase("assessment-end-chapter-quiz")
				&& !examType.equalsIgnoreCase("assessment-end-topic-quiz") && !examType.equalsIgnoreCase("assessment-in-topic-quiz")) {
			// This branch and the next both create a QuizHandler and show the quiz fragment, so
			// any exam type outside the timed-test list runs as a quiz.
			handler = new QuizHandler(this, parser, examType);
			populateFragmentForQuiz();
		} else {
			handler = new QuizHandler(this, parser, examType);
			populateFragmentForQuiz();
		}
		// Passes on the ID typed at the prompt only in the modes that accept unregistered IDs.
		if (isFromServiceTab || requestUserID) {
			handler.storeExternalUserID(userLoginId);
		}
	}

	/**
	 * Adds, rather than replaces, a new landing page. onResume also calls it, at times while
	 * parser and handler are still null.
	 */
	private void populateLandingPageFragment() {

		manager = this.getFragmentManager();
		landingPageFragment = new LandingPageFragment(parser, isHomework, displayLabel, handler, (getIntent() == null ? null : getIntent().getExtras()));

		currentFragment = landingPageFragment;

		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(android.R.id.content, landingPageFragment);
		transaction.commit();
	}

	@Override
	public void populateFragmentForTest() {

		acquireWakeLock();

		handler.setMode(1);
		assessmentFragment = new AssessmentFrameworkFragment(handler);

		assessmentFragment.isFirstAttempt = isFirstAttempt;

		manager = this.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.replace(android.R.id.content, assessmentFragment);

		currentFragment = assessmentFragment;
		transaction.commit();

	}

	@Override
	public void populateFragmentForQuiz() {

		handler.setMode(3);
		quizManagerFragment = new QuizAssessmentFragment(handler);
		quizManagerFragment.setQuizFragmentObject(quizManagerFragment);
		manager = this.getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		transaction.add(android.R.id.content, quizManagerFragment);

		currentFragment = quizManagerFragment;
		transaction.commit();

	}

	@Override
	public void OnExamSubmitted(boolean isEvaluate) {

		releaseWakeLock();
		if (isEvaluate) {
			try {
				QuestionViewDialog questionViewDialog = assessmentFragment.getQuestionViewDialog();

				if (questionViewDialog != null) {
					questionViewDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(currentFragment!=null && currentFragment instanceof ExplanationsManagerFragment)
			{
				((ExplanationsManagerFragment)currentFragment).stopWebViewLoading();
			}
			handler.setMode(2);
			Dialog dialog;
			boolean isSubjective;
			// The cast requires handler to be a TestHandler, which initialize creates for timed
			// test types and for explanations.
			if (!((TestHandler) handler).isObjective()) {
				isSubjective = true;
			} else {
				isSubjective = false;
			}

			// A subjective-test class type skips results and leaves. Other non-objective tests get
			// a dialog offering review or leaving. Objective tests show the result screen.
			if (classType.equals("assessment-subjective-test")) {
				onBackToBooks();
			} else if (isSubjective) {
				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.subjective_review_diaolg);

				dialog.findViewById(R.id.subjective_review).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onReviewTest();
						dialog.dismiss();
					}
				});

				dialog.findViewById(R.id.subjective_back_to_books).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackToBooks();
						dialog.dismiss();
					}
				});

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {

				resultScreenFragment = new ResultScreenFragment(handler, this.getIntent().getExtras(), parser);

				FragmentTransaction transaction = manager.beginTransaction();

				transaction.replace(android.R.id.content, resultScreenFragment);

				currentFragment = resultScreenFragment;
				try {
					// A commit after the activity state is saved throws; in that case the activity
					// is finished rather than left on a stale screen.
					transaction.commit();
				} catch (Exception e) {
					e.printStackTrace();
					this.finish();
				}
			}
		} else {
			OnExitAssessment();
		}
	}

	/**
	 * Shows the result screen in mode 2. In explanations mode it first loads the recorded answers
	 * through setAttemptedAnswers, logging rather than rethrowing any XML or IO failure.
	 */
	public void onResultsShow() {
		handler.setMode(2);
		if (launch_explanations) {
			try {
				handler.setAttemptedAnswers();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		resultScreenFragment = new ResultScreenFragment(handler, this.getIntent().getExtras(), parser);

		FragmentTransaction transaction;
		try {
			transaction = manager.beginTransaction();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			manager = this.getFragmentManager();
			transaction = manager.beginTransaction();
		}

		transaction.replace(android.R.id.content, resultScreenFragment);

		currentFragment = resultScreenFragment;
		transaction.commit();
	}

	@Override
	public void onReviewTest() {
		if (!parser.getIsRedirect()) {
			handler.setMode(2);

			explanationsManagerFragment = new ExplanationsManagerFragment(handler);

			FragmentTransaction transaction;
			try {
				transaction = manager.beginTransaction();

			} catch (NullPointerException npe) {
				npe.printStackTrace();
				manager = this.getFragmentManager();
				transaction = manager.beginTransaction();
			}

			transaction.replace(android.R.id.content, explanationsManagerFragment);

			currentFragment = explanationsManagerFragment;
			transaction.commit();
		} else {
			((IgnitorApplication) getApplicationContext()).setExamMode(2);
			Intent i = new Intent(AssessmentApplicationActivity.this, OpenFileActivity.class);

			// and add the File path to it
			i.putExtra("path", filePath.getAbsolutePath());

			final Uri uri = this.getIntent().getData(); // Get the URI from
														// intent

			i.putExtra("data", uri);
			i.putExtra("scheme", "file");

			// Builds the file's directory by joining all segments but the last.
			// "/sdcard/t/paper.zip" splits to "", "sdcard", "t", "paper.zip", so dirPath becomes
			// "/sdcard/t/" and the PDF path is that plus the parser's source name.
			final String[] splitURL = filePath.getAbsolutePath().split("/");
			final int len = splitURL.length;
			String dirPath = "";

			for (int index = 0; index < (len - 1); index++) {
				dirPath += splitURL[index] + "/";
			}

			final String tempPath = dirPath + parser.getPdfSourceFile();

			i.putExtra("pdf_path", tempPath);
			i.putExtra("PDFSrc", tempPath);

			startActivity(i);

		}
	}

	@Override
	public void onBackToBooks() {
		if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
			onBackPressed();
			finish();
		} else {
			if (launch_explanations) {
				if (!from_toc) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClassName("com.b2c.cengage", "com.altelin.ignitor.CourseScreenActivity");
					startActivity(intent);
				}
				finish();
			}

			if (!from_toc) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClassName("com.b2c.cengage", "com.altelin.ignitor.IgnitorHome");

				startActivity(intent);
			}
			finish();
		}

	}

	@Override
	public void onCheckReports() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName("com.b2c.cengage", "com.altelin.common.reports.dashboard.DashboardActivity"));
		startActivity(intent);

		finish();
	}

	@Override
	public void OnExitAssessment() {
		super.onBackPressed();
		releaseWakeLock();

		finish();
	}

	@Override
	public void onBackPressed() {
		manager = this.getFragmentManager();
		Log.d("onBackPressed", "onBackPressed");
		if (currentFragment instanceof AssessmentFrameworkFragment) {
			if ((currentFragment instanceof ExplanationsManagerFragment)) {
				releaseWakeLock();
				try {
					((ExplanationsManagerFragment) currentFragment).stopWebViewLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onBackPressed();
				finish();
			}
			else if (currentFragment instanceof QuizAssessmentFragment)  {
				super.onBackPressed();
			} else if (((TestHandler) handler).isObjective()) {
				((AssessmentFrameworkFragment) currentFragment).submitHere(true);
			}
		} else {
			if (currentFragment instanceof ResultScreenFragment) {
				try {
					// Stops the result screen's sync countdown so it does not keep running after
					// the activity is gone.
					if (currentFragment != null && ((ResultScreenFragment) currentFragment).syncTimerCountDown != null) {
						((ResultScreenFragment) currentFragment).syncTimerCountDown.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Each preference file is cleared unless its own Test_Started flag is true. Backing
			// out of a landing page therefore drops the state continueParsing recorded, unless
			// that flag was set.
			SharedPreferences crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
			if (!crashSharedPrefs.getBoolean("Test_Started", false)) {
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				editor.clear();
				editor.commit();
			}
			crashSharedPrefs = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
			if (!crashSharedPrefs.getBoolean("Test_Started", false)) {
				SharedPreferences.Editor editor = crashSharedPrefs.edit();
				editor.clear();
				editor.commit();
			}
			((IgnitorApplication) getApplicationContext()).testSyncStart = false;
			((IgnitorApplication) getApplicationContext()).tempFeedbackListener = null;
			releaseWakeLock();

			finish();
			super.onBackPressed();
		}
	}

	/**
	 * Releases only a held lock, then drops the reference so the next acquireWakeLock creates a
	 * new one. This is why OnExitAssessment, onBackPressed and onDestroy can all call it in turn.
	 */
	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = null;
		if (mWakeLock == null)
			;

	}

	/**
	 * SCREEN_DIM_WAKE_LOCK with no timeout keeps the screen on, dimmed, until releaseWakeLock is
	 * called.
	 */
	private void acquireWakeLock() {
		PowerManager pm;
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Assessment_wake_lock");
		mWakeLock.acquire();
	}

	BatteryThread batteryThread;
	public int batteryImg;
	public String batteryMsg;
	/**
	 * Test length in minutes. getBatteryMessage uses it to pick the required battery level.
	 */
	public int mtime;

	/**
	 * Shows the message and image last stored in batteryMsg and batteryImg.
	 */
	private void showDialog() {
		BatteryDialog dialog = new BatteryDialog(this, batteryMsg, batteryImg);
		dialog.show();
	}

	/**
	 * The required charge rises ten points for each 30-minute step: 15 minutes or more needs above
	 * 10%, 240 or more needs above 90%. Example: mtime 130 with level 0.45 takes the 120-minute
	 * branch, 0.45 ≤ 0.5, giving the below-50% warning with the red image. Under 15 minutes, a
	 * level at or below 0.025, including the unknown value −1, reads "almost dead".
	 */
	private String getBatteryMessage(double battery_level) {
		DecimalFormat twoDForm = new DecimalFormat("0.00");
		String batteryMessage = "";
		if (mtime >= 240) {
			if (battery_level <= .9) {
				batteryMessage = "Battery level is less than the required 90%.\nDevice is now at " + twoDForm.format(100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				// A warning forces the red image, overriding the colour getBatteryInfo chose from
				// the level alone.
				batteryImg = R.drawable.battery_red;
			} else if (battery_level > .9) {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 90%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 210) {
			if (battery_level <= .8) {
				batteryMessage = "Battery level is less than the required 80%.\n" + "Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 80%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 180) {
			if (battery_level <= .7) {
				batteryMessage = "Battery level is less than the required 70%.\n" + "Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 70%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 150) {
			if (battery_level <= .6) {
				batteryMessage = "Battery level is less than the required 60%.\n" + "Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 60%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 120) {
			if (battery_level <= .5) {
				batteryMessage = "Battery level is less than the required 50%.\n" + "Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 50%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 90) {
			if (battery_level <= .4) {
				batteryMessage = "Battery level is less than the required 40%.\n" + " Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 40%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 60) {
			if (battery_level <= .3) {
				batteryMessage = "Battery level is less than the required 30%.\n" + " Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 30%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 30) {
			if (battery_level <= .2) {
				batteryMessage = "Battery level is less than the required 20%.\n" + " Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 20%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else if (mtime >= 15) {
			if (battery_level <= .1) {
				batteryMessage = "Battery level is less than the required 10%.\n" + " Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else {
				batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 10%. " + "Test is for " + mtime
						+ " min. All set to go!";
			}
		} else {
			if (battery_level <= .1 && battery_level > .025) {
				batteryMessage = "Battery level is less than the required 10%.\n" + " Device is now at " + (100 * battery_level)
						+ "%.\nDevice might not last throughout this test.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
				batteryImg = R.drawable.battery_red;
			} else if (battery_level <= .025) {
				batteryMessage = "Battery is almost dead.\n" + "Please keep charger connected.\n"
						+ "To help keep battery usage low, you can reduce brightness of device in Settings.";
			} else {
				if (mtime <= 0) {
					batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 10%. "
							+ "The test is for unlimited time. All set to go!";
				} else {
					batteryMessage = "Battery is at " + twoDForm.format(100 * battery_level) + "%, greater than required 10%. " + "The test is for "
							+ mtime + " min. All set to go!";
				}
			}
		}
		return batteryMessage;
	}

	/**
	 * Passing a null receiver returns the sticky battery broadcast without registering anything.
	 * scale is held as a double so the division is fractional, e.g. 45/100.0 = 0.45, which selects
	 * orange (≥0.25 and <0.7). A missing level or scale gives −1 and red.
	 */
	private double getBatteryInfo() {
		Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		double scale = batteryIntent.getIntExtra("scale", -1);
		double level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = rawlevel / scale;
		}

		if (level >= 0.7) {
			batteryImg = R.drawable.battery_green;
		} else if (level >= 0.25) {
			batteryImg = R.drawable.battery_orange;
		} else {
			batteryImg = R.drawable.battery_red;
		}
		return level;
	}

	@Override
	public void onDestroy() {

		releaseWakeLock();

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}

		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Reads the battery off the UI thread, then posts the dialog back with runOnUiThread, because
	 * dialogs must be shown from the UI thread. mtime should be set before it starts.
	 */
	private class BatteryThread extends Thread {

		@Override
		public void run() {
			double battery_level = getBatteryInfo();

			batteryMsg = getBatteryMessage(battery_level);

			if (!batteryMsg.isEmpty()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog();
					}
				});
			} else {
				Log.d("batteryMsg", "batteryMsg : " + batteryMsg);
			}
		}
	}

	/**
	 * Delegates to the test fragment, so it needs populateFragmentForTest to have run.
	 */
	public String getTestRemainingTime() {

		return assessmentFragment.getTestRemaniningTime();
	}

	@Override
	protected void onResume() {

		super.onResume();

		SharedPreferences crashSharedPrefs;
		String displayNameInterrupted;

		boolean initialiseActivity = false;

		// If not set initialize activity
		if ((handler == null && ((IgnitorApplication) getApplicationContext()).getHandler() == null) || this.contentId == null) {
			initialiseActivity = true;
		} else if (handler != null && this.contentId != null && !this.contentId.equalsIgnoreCase(handler.getContentId())) {
			initialiseActivity = true;
		}

		if (this.getIntent() != null) {
			// Re-read on each resume so a relaunch through onNewIntent can switch into or out of
			// explanations mode.
			this.launch_explanations = this.getIntent().getBooleanExtra("LAUNCH_EXPLANATIONS", false);
		}

		if (initialiseActivity) {
			// If its not the explanations mode then initialise
			if (!this.launch_explanations) {

				populateLandingPageFragment();
			} else {

				crashSharedPrefs = getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
				if (crashSharedPrefs.contains("FILEPATH") && crashSharedPrefs.contains("CONTENT_ID")) {
					displayNameInterrupted = "";
					final ResumePageDialog resumeDialog = new ResumePageDialog(mActivity);
					resumeDialog.show();
					resumeDialog.setCanceledOnTouchOutside(false);
					resumeDialog.setCancelable(true);
					resumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							AssessmentApplicationActivity.this.finish();
						}
					});
					if (crashSharedPrefs.contains("DISPLAY_NAME")) {
						displayNameInterrupted = crashSharedPrefs.getString("DISPLAY_NAME", "");
					}
					resumeDialog.headerText.setText("Assessment " + displayNameInterrupted + " is already ongoing \n Please go back and resume "
							+ displayNameInterrupted + " assessment");
					resumeDialog.login.setVisibility(View.GONE);
					resumeDialog.noteText.setVisibility(View.GONE);
					resumeDialog.loginCancel.setText("Go Back");
					resumeDialog.loginCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Toast.makeText(mActivity, "Please launch the last unattempted test", Toast.LENGTH_LONG).show();
							mActivity.finish();
						}
					});
					return;
				}
				resultScreenFragment = new ResultScreenFragment(handler, this.getIntent().getExtras(), parser);

				FragmentTransaction transaction;
				try {
					manager = this.getFragmentManager();
					transaction = manager.beginTransaction();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					manager = this.getFragmentManager();
					transaction = manager.beginTransaction();
				}

				transaction.replace(android.R.id.content, resultScreenFragment);

				currentFragment = resultScreenFragment;
				transaction.commit();
			}
		} else {
			if (currentFragment != null && (currentFragment instanceof AssessmentFrameworkFragment)) {
				if (handler != null) {
					// onPause cancels the test countdown, so it is restarted here, but only while
					// the handler is still in test mode 1.
					if (handler.getMode() == 1) {
						((AssessmentFrameworkFragment) currentFragment).startTestTimer(true);
					}
				}
			}
		}

		// When the application holds a handler and parser with exam mode 3, the result screen is
		// shown on resume.
		IOpenFormatHandler tempHandler = ((IgnitorApplication) getApplicationContext()).getHandler();
		if (tempHandler != null) {
			if (((IgnitorApplication) getApplicationContext()).getParser() != null) {
				if (((IgnitorApplication) getApplicationContext()).getExamMode() == 3) {
					resultScreenFragment = new ResultScreenFragment(handler, this.getIntent().getExtras(), parser);

					FragmentTransaction transaction;
					try {
						manager = this.getFragmentManager();
						transaction = manager.beginTransaction();
					} catch (NullPointerException npe) {
						npe.printStackTrace();
						manager = this.getFragmentManager();
						transaction = manager.beginTransaction();
					}

					transaction.replace(android.R.id.content, resultScreenFragment);

					currentFragment = resultScreenFragment;
					transaction.commit();
				}
			}
		}

	}

	/**
	 * When exactly one user is registered and neither request nor service-tab mode applies, that
	 * user is signed in silently through SignInAsyncTask. Otherwise a login dialog collects an ID.
	 */
	private void askForAltelinID() {
		if (!requestUserID && !isFromServiceTab && DeviceUtils.getNumOfRegUsers(AssessmentApplicationActivity.this) == 1) {
			mProgDialog = new ProgressDialog(AssessmentApplicationActivity.this);
			mProgDialog.setMessage("Initialising...");
			mProgDialog.setCancelable(false);
			new SignInAsyncTask().execute("");
		} else {
			loginDialog = new LoginPageDialog(AssessmentApplicationActivity.this);
			loginDialog.show();
			loginDialog.setCancelable(false);

			loginDialog.login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final String altelinId = loginDialog.userId.getText().toString();
					// Accepts "ES" in either case, a hyphen and exactly five digits; matches()
					// checks the whole input, so "es-12345" passes while "ES-1234" or a value with
					// trailing spaces fails.
					final Pattern pattern = Pattern.compile("[Ee][Ss]-[0-9][0-9][0-9][0-9][0-9]");
					final Matcher matcher = pattern.matcher(altelinId);
					final Animation shake = AnimationUtils.loadAnimation(AssessmentApplicationActivity.this, R.anim.shake);
					if (altelinId != null && !altelinId.trim().equals("")) {
						if (!matcher.matches()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loginDialog.userId.requestFocus();
									loginDialog.userId.setAnimation(shake);
									loginDialog.userId.setError("Invalid Altelin ID! (Ex: ES-xxxxx)", null);
								}
							});

						} else if (!isPrimaryUser(altelinId)) {
							Log.d("!isPrimaryUser(altelinId)", "requestUserID || isFromServiceTab " + requestUserID + " " + isFromServiceTab);
							if (requestUserID || isFromServiceTab) {
								Log.d("PRIMARY USER", "PRIMARYYYYYYYYYYYY");
								userLoginId = altelinId;
								UserStatusEntry userStatus = new UserStatusEntry(altelinId, altelinId, -1, 0);
								updateUserStatus(userStatus);
								loginDialog.dismiss();
								initiateTest();
							}

							else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										loginDialog.userId.requestFocus();
										loginDialog.userId.setAnimation(shake);
										loginDialog.userId.setError("Not a primary user", null);
									}
								});
							}

						} else {
							// A registered user is marked logged in only in normal mode. In
							// request or service-tab mode, userLoginId is left unchanged for this
							// user.
							if (!requestUserID && !isFromServiceTab) {
								UserStatusEntry.setLoginStatus(AssessmentApplicationActivity.this, altelinId, true);
							}
							initiateTest();
							loginDialog.dismiss();

						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loginDialog.userId.requestFocus();
								loginDialog.userId.setAnimation(shake);
								loginDialog.userId.setError("Invalid Altelin ID! (Ex: ES-xxxxx)", null);
							}
						});
					}
				}
			});
			loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the exit as deliberate so onPause and onStop skip their handling.
					finishActivity = true;
					finish();
				}
			});
		}
	}

	/**
	 * Reuses the login dialog, relabelled, as a password prompt. The match is exact and
	 * case-sensitive with no trimming. A correct entry either redirects or continues with
	 * continueParsing, using the extras captured at call time.
	 */
	private void askForPassword(Bundle extras) {
		final String testPassword = parser.getTestPassword();
		loginDialog = new LoginPageDialog(AssessmentApplicationActivity.this);
		loginDialog.show();
		loginDialog.setCancelable(false);
		loginDialog.header.setText("Please Enter Password to Continue");
		loginDialog.login.setText("Take Test");
		loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
		loginDialog.login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String password = loginDialog.userId.getText().toString();
				final Animation shake = AnimationUtils.loadAnimation(AssessmentApplicationActivity.this, R.anim.shake);
				if (password != null && !password.trim().equals("")) {
					if (testPassword.equals(password)) {
						if (isRedirect) {
							handleRedirectToOpenFormatApp();
						} else {
							continueParsing(extras);
						}
						loginDialog.dismiss();
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loginDialog.userId.requestFocus();
								loginDialog.userId.setAnimation(shake);
								loginDialog.userId.setError("Incorrect Password", null);
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loginDialog.userId.requestFocus();
							loginDialog.userId.setAnimation(shake);
							loginDialog.userId.setError("Please enter your password", null);
						}
					});
				}
			}
		});

		loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground marks the device's
	 * current ID as logged in, and onPostExecute dismisses the dialog and calls initiateTest back
	 * on the UI thread.
	 */
	class SignInAsyncTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			mProgDialog.dismiss();
			initiateTest();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			for (UserEntry user : UserEntry.getUsers(AssessmentApplicationActivity.this)) {
				if (!DeviceUtils.getAltelinID(mActivity, "AssessmentApplication 2").equalsIgnoreCase("ES-unregistered")) {
					if (user.section_id > 0) {

					}
				}
			}

			// Sets the login status for the device's current ID, not for a typed one.
			UserStatusEntry.setLoginStatus(AssessmentApplicationActivity.this, DeviceUtils.getAltelinID(mActivity, "AssessmentApplication 3"), true);

			return false;
		}

	}

	/**
	 * Upserts the status row keyed on the ID: it inserts when UserStatusEntry.getUser finds none
	 * and otherwise updates the row with altelin_id matching.
	 */
	private void updateUserStatus(UserStatusEntry userStatus) {
		String altelinId = userStatus.getAltelin_id();
		UserStatusEntry mUser = UserStatusEntry.getUser(this, altelinId);
		if (mUser == null) {
			getContentResolver().insert(UserStatusEntry.CONTENT_URI, UserStatusEntry.getContentValues(userStatus));
		} else {
			getContentResolver().update(UserStatusEntry.CONTENT_URI, UserStatusEntry.getContentValues(userStatus), "altelin_id=?",
					new String[] { altelinId });
		}
	}

	/**
	 * True when UserEntry.getUser returns a record for the ID.
	 */
	private boolean isPrimaryUser(String id) {

		UserEntry user = UserEntry.getUser(AssessmentApplicationActivity.this, id);

		if (user != null) {
			return true;
		}
		return false;
	}

	public void exitTest() {
		this.finish();
	}

	/**
	 * Set only by the ID dialog's cancel button.
	 */
	boolean finishActivity = false;

	@Override
	protected void onPause() {

		super.onPause();
		Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee222");
		if (finishActivity) {
			// Not required
		} else if ((parser != null) && (parser.getIsRedirect())) {
			//
			// If we have launched an external application
			// and need to go to home when tests stop
			// then destroy this activity
			//

			Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee");

			IOpenFormatHandler openFormatHandler = ((IgnitorApplication) getApplicationContext()).getHandler();
			if (openFormatHandler != null) {
				Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee111");
				if (((IgnitorApplication) getApplicationContext()).getExamMode() == 3) {

					try {
						// The result screen's sync countdown is stopped before the application's
						// sync flag and feedback listener are reset.
						if (resultScreenFragment != null && resultScreenFragment.syncTimerCountDown != null) {
							resultScreenFragment.syncTimerCountDown.cancel();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					((IgnitorApplication) getApplicationContext()).testSyncStart = false;
					((IgnitorApplication) getApplicationContext()).tempFeedbackListener = null;
					((IgnitorApplication) getApplicationContext()).setExamMode(-1);
					((IgnitorApplication) getApplicationContext()).setHandler(null);
					((IgnitorApplication) getApplicationContext()).setData(null, null, null, null, null);
					this.finish();
				} else if (((IgnitorApplication) getApplicationContext()).getExamMode() == 1) {
					if (currentFragment != null && (currentFragment instanceof LandingPageFragment)) {
						try {

							if (((LandingPageFragment) currentFragment).resumeDialog != null
									&& ((LandingPageFragment) currentFragment).resumeDialog.isShowing()) {
								((LandingPageFragment) currentFragment).resumeDialog.dismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
		// Explicitly handle action of test finish in explanations tabs
		else if ((parser != null) && ((currentFragment instanceof ExplanationsManagerFragment) || (currentFragment instanceof ResultScreenFragment))) {
			this.finish();
		} else if (currentFragment != null && (currentFragment instanceof AssessmentFrameworkFragment)) {
			try {
				Log.event(getApplicationContext(), "Clicked home button while taking test", EventLogEntry.EventLogType.USER, "Normal Assessment", "");
				try {
					if (currentFragment != null && currentFragment instanceof AssessmentFrameworkFragment
							&& ((AssessmentFrameworkFragment) currentFragment).timerCountDown != null) {
						((AssessmentFrameworkFragment) currentFragment).timerCountDown.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (currentFragment != null && (currentFragment instanceof LandingPageFragment)) {
			try {

				if (((LandingPageFragment) currentFragment).resumeDialog != null && ((LandingPageFragment) currentFragment).resumeDialog.isShowing()) {
					((LandingPageFragment) currentFragment).resumeDialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected String getFileType() {
		return "zip";
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (finishActivity) {
			// Not required
		} else if ((parser != null) && (parser.getIsRedirect())) {

		}
	}
}
