/*
 * Shows the result of a finished test attempt as a set of tabs for score, accuracy, attempt rate,
 * speed and topic analysis, and handles result syncing and rank fetching. When the constructor
 * supplies a parser, onActivityCreated lays out the results at once. When the fragment is built
 * without one, onActivityCreated runs initiateTest on a background AsyncTask. That task reads the
 * launch intent and a content-provider row, parses the question paper, and sets up a TestHandler
 * through continueParsing or an OpenFormatHandler kept on the IgnitorApplication through
 * parsingFOROF, chosen by the parser's redirect flag. setFragmentLayout or setFragmentLayoutOF
 * then fill the counter fields that the tab screens read, and hold scores and review back until
 * delays counted from the submission time have passed. State is shared with
 * AssessmentApplicationActivity's fields, the application instance and SharedPreferences, and a 40
 * second timer bounds each wait for a sync reply.
 */
package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.SyncServiceFeedbackListener;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet2;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.openformat.apv.activities.OpenFileActivity;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Fragment which displays the results for a test attempt.
 *
 */
public class ResultScreenFragment extends Fragment implements android.view.View.OnClickListener {
    /**
     * btnBackToBooks and btnExplanations are looked up in resultView by the layout methods;
     * onClick compares the clicked view to these fields by reference to decide what to do, so they
     * must be assigned before any click arrives.
     */
    Button btnBackToBooks, btnScoreCard, btnExplanations;

    /**
     * Inflated once in onCreateView and then reused. Every layout and tab method looks up its
     * widgets in this view, and the sync callbacks check it for null before touching the screen.
     */
    private View resultView;
    String ScoreCard_FILE_LOCATION = "/mnt/sdcard/curriculum/reports/score/ScoreCard.swf";
    /**
     * Score text for the My Score tab, rebuilt by setMyScoreScreen on each visit: plain when the
     * score is whole, two decimals otherwise.
     */
    String report = new String();


    /**
     * In the non-redirect path this is the sum of the per-question marks of the objective
     * questions; in the redirect path it is the handler's total. It is the divisor of percentage
     * and is shown as the total on the score tab.
     */
    private float totalMarks = 0;
    /**
     * Whole-number percentage produced by Math.round and stored as a float; drawn by the score pie
     * graph and printed with a percent sign.
     */
    private float percentage = 0;
    /**
     * Seconds spent on the attempt. The speed tab uses it for the total, the unused time against
     * the limit and the per-question average.
     */
    private int totalTime = 0;
    /**
     * Attempted plus unattempted gives the number of questions counted on the result screen.
     * Subjective questions are left out in the non-redirect path, so this total can be lower than
     * the size of the question data.
     */
    private int attemptedQuestions = 0;
    private int unattemptedQuestions = 0;
    /**
     * Right plus wrong equals attempted; the accuracy tab divides right by attempted and shows
     * both as shares of all counted questions.
     */
    private int totalQuestionsRight = 0;
    private int totalQuestionsWrong = 0;
    /**
     * Tag map taken from the version 1 or 2 parser in continueParsing. setFragmentLayout reads the
     * parser's own map instead when it decides whether the topic tab is shown.
     */
    private HashMap<String, Integer> allTagsInfo = new HashMap();

    /**
     * Host callback, set in onAttach; the back, review and report actions all go through it.
     */
    private OnResultScreenButtonPressedListener mListener;

    /**
     * Attaches the fragment to the parent activity and initiates certain objects.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because initiateTest and the layout methods run after attach. The
        // application context is cast to IgnitorApplication, so a different Application class
        // fails here with ClassCastException.
        mActivity = activity;
        applicationInstance = (IgnitorApplication) mActivity.getApplicationContext();
        try {
            // The cast failure is rethrown with a message naming the required interface, so a host
            // that lacks it fails as soon as the fragment attaches instead of at the first button
            // press.
            mListener = (OnResultScreenButtonPressedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnResultScreenButtonPressedListener");
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnResultScreenButtonPressedListener {

        /**
         * Called by the review button once answers are unlocked. It is also called after
         * background parsing when the test is not objective, and in that case the results root is
         * never made visible.
         */
        public void onReviewTest();

        /**
         * Called by the back button after the sync timer has been cancelled.
         */
        public void onBackToBooks();

        public void onCheckReports();
    }

    /**
     * Set in onAttach. The parsing code casts it to AssessmentApplicationActivity to share the
     * parsed state, so the background path needs the host to be that class.
     */
    private Activity mActivity;
    /**
     * Set only in continueParsing, when the class type is home-work and no DISPLAY_LABEL extra was
     * given; the value is mirrored onto the activity.
     */
    private boolean isHomework;


    /**
     * Either passed to the constructor or built as a TestHandler in continueParsing; the redirect
     * path keeps its handler on the application instance instead.
     */
    private IAssessmentHandler handler;
    /**
     * Starts as the constructor argument or null. initiateTest replaces it with the base parser,
     * continueParsing may replace that with a version-specific parser, and parsingFOROF with
     * QuestionPaperParser6.
     */
    private IQuestionPaperParser parser;
    /**
     * Taken from the content row's class column, or from CLASS_TYPE when the launch comes from the
     * service tab or the row gives none. assessment-quiz is the last default. It later decides
     * examType.
     */
    private String classType;
    private IgnitorApplication applicationInstance;
    /**
     * Test file, taken from the intent's data path, else from the FILEPATH extra, else an empty
     * File; continueParsing replaces it with the stored path when it resumes.
     */
    private File filePath;
    /**
     * Looked up together with bookId to find the content row and saved in the recent-state record;
     * Content_Id is the placeholder when no id is given.
     */
    private String contentId;
    private String displayLabel;
    /**
     * The content row's name comes first, then the LAUNCH_FILE_DISPLAY_NAME extra, then the last
     * segment of the content id. Take is used only when reading the row throws and the extra is
     * absent.
     */
    private String displayName;
    private String bookId;


    /**
     * Set by setLandingPageViewExamType to Test, Quiz or dashes.
     */
    private String examText;
    /**
     * Bundle from the constructor. initiateTest and continueParsing work with the intent's extras
     * through a local variable and a parameter of the same name.
     */
    private Bundle extras;

    /**
     * Spinner that rotates while the background parse runs.
     */
    private ImageView mProgressBar;
    /**
     * Set in continueParsing when the TestHandler reports the test as not objective; onPostExecute
     * then opens review instead of showing the results.
     */
    private boolean isSubjective = false;
    /**
     * Count of subjective questions left out of the totals; when it is above zero, a note on
     * screen reports it.
     */
    private int noOfSubjQues = 0;
    /**
     * Used when the system recreates the fragment. parser is then null, so onActivityCreated
     * parses in the background.
     */
    public ResultScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Gives the fragment a ready handler, bundle and parser so it can lay out at once. These
     * values are not kept in the fragment's arguments, so a fragment recreated by the system comes
     * up through the empty constructor and parses again.
     */
    @SuppressLint("ValidFragment")
    public ResultScreenFragment(IAssessmentHandler handler, Bundle extras, IQuestionPaperParser parser) {
        this.handler = handler;
        this.extras = extras;
        this.parser = parser;
    }


    /**
     * Inflates the layout for the fragments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }

        // A second call returns the view built before. It keeps the results already filled in
        // rather than inflating a blank layout.
        if (resultView != null) {
            return resultView;
        }

        resultView = inflater.inflate(R.layout.result_screen, container, false);
        // Without a parser the results are not ready yet. The root stays invisible until
        // QuestionPaperParsing finishes and either shows it or switches to review.
        if (parser == null) {
            resultView.findViewById(R.id.root_view).setVisibility(View.INVISIBLE);
        }
        return resultView;
    }

    /**
     * Read from the base parser; an empty password lets initiateTest go on parsing.
     */
    private String test_password;
    /**
     * A service-tab launch takes the class type from CLASS_TYPE, skips the generated user id,
     * makes examType follow classType and passes the login id to the handler in parsingFOROF.
     */
    private boolean isFromServiceTab;
    /**
     * For an explanations launch the recent state is neither written nor kept after parsing, and
     * crash-state restore is skipped.
     */
    private boolean launch_explanations;
    /**
     * Submission time from LAST_MODIFIED. When it is nonzero, continueParsing builds the
     * TestHandler with it and checks objectivity and shuffling; the redirect handler also receives
     * it.
     */
    private long last_modified;
    /**
     * Only saved to and restored from the recent-state record and mirrored onto the activity.
     */
    private boolean from_toc;
    private String examType;
    /**
     * True when the device value requestUserID is "1"; it forces mLoginUser.
     */
    private boolean requestUserID;
    private String userLoginId;
    /**
     * When set, parsingFOROF passes the numeric part of userLoginId to the open-format handler.
     */
    private boolean mLoginUser;
    /**
     * Created in parsingFOROF when the application's exam mode is not 3, and then stored on the
     * application.
     */
    private IOpenFormatHandler handlerOF;
    /**
     * Name of the PDF file. loadAssessmentFragmentActivity resolves it against the test file's
     * directory.
     */
    private String pdfSourceFile;
    /**
     * Redirect flag from the base parser; it chooses parsingFOROF over continueParsing.
     */
    private boolean isRedirect;

    /**
     *is this method is to intialize test handler and parser to carry in assessment screen.
     */

    private void initiateTest() {
        // Runs on the AsyncTask worker thread. When the intent carries no data URI, getData()
        // returns null and the call throws NullPointerException. The catch lets the FILEPATH extra
        // supply the path below.
        try {
            String encodedPath = mActivity.getIntent().getData().getEncodedPath();

            if (encodedPath != null) {
                // The encoded path is decoded first, so %20 in the URI becomes a space in the file
                // name.
                filePath = new File(Uri.decode(encodedPath));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle extras = mActivity.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("CONTENT_ID")) {
                contentId = extras.getString("CONTENT_ID");
            }

            if (extras.containsKey("BOOK_ID")) {
                bookId = extras.getString("BOOK_ID");
            }
            from_toc = extras.getBoolean("from_toc", false);
            // new File(null) throws NullPointerException, so when the URI gave no path this line
            // needs the FILEPATH extra to be present.
            if (filePath == null) {
                filePath = new File(extras.getString("FILEPATH"));
            }
            Cursor cursor = null;
            Log.d("contentId", contentId + "");
            try {
                // The row is looked up first in the dynamic content provider, restricted to
                // content entries. If nothing is found, it is looked up in the logical entries
                // table by uri and book id alone. In the projection, index 1 is the class and
                // index 2 is the name.
                if (contentId != null) {
                    ContentResolver cr = mActivity.getApplicationContext().getContentResolver();
                    String[] projection = new String[]{"uri", "class", "name", "book_id"};
                    cursor = cr.query(ContentDynamicContentProvider.CONTENT_URI,
                            projection
                            ,
                            "uri=? and book_id=? and is_content=?",
                            new String[]{contentId, bookId, "true"},
                            null);
                    // An empty cursor is closed before the fallback query runs, so the first
                    // cursor is not left open.
                    if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        cursor = cr.query(ContentLogicalEntry.CONTENT_URI,
                                projection
                                ,
                                "uri=? and book_id=?",
                                new String[]{contentId, bookId}, null);
                    }

                    if (cursor != null) {
                        // On an empty cursor moveToFirst returns false, and the later getString
                        // calls throw and are caught. The values from extras are kept.
                        cursor.moveToFirst();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the extra is absent, the name is read from the row. A null cursor or an empty
            // row throws, and Take becomes the fallback.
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
                if (extras != null) {
                    if (extras.containsKey("DISPLAY_LABEL")) {
                        displayLabel = extras.getString("DISPLAY_LABEL");
                    }
                }
            }
            catch (Exception npe){
                npe.printStackTrace();
            }
            // The value is compared with "1" ignoring case; any other value, null included, gives
            // false.
            requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(mActivity, "requestUserID"));
            isFromServiceTab = mActivity.getIntent().getBooleanExtra("IS_FROM_SERVICE_TAB", false);
            // The id the host took from its login dialog, as LandingPageFragment is given it.
            userLoginId = ((AssessmentApplicationActivity) mActivity).userLoginId;
            // A device that requests a user id always counts as logged in. Otherwise the
            // LOGIN_USER extra decides, and it is false when the extra is absent.
            if (requestUserID) {
                mLoginUser = true;
            } else {

                if (extras.containsKey("LOGIN_USER")) {
                    mLoginUser = mActivity.getIntent().getExtras().getBoolean("LOGIN_USER");

                } else {
                    mLoginUser = false;
                }
            }
            // A name read from the row overrides the LAUNCH_FILE_DISPLAY_NAME extra read above.
            // The extra is used again only when the row gives null.
            if (cursor != null)
                try {
                    displayName = cursor.getString(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (displayName == null) {
                Log.d("displayName", displayName);
                if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
                    displayName = extras.getString("LAUNCH_FILE_DISPLAY_NAME");
                }
            }
            if (cursor != null)
                try {
                    classType = cursor.getString(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            try {
                // The row's class is kept unless the launch is from the service tab. In that case
                // CLASS_TYPE takes over when present. A null or empty result falls back to
                // assessment-quiz.
                if (isFromServiceTab || (classType == null)) {
                    if (extras.containsKey("CLASS_TYPE"))
                        classType = extras.getString("CLASS_TYPE");
                    if ((classType == null || classType.isEmpty())) {
                        classType = "assessment-quiz";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The explanations and last-modified extras are optional; when a key is absent,
                // the field keeps false or 0.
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
            // The cursor is closed only after the name and class columns have been read.
            if (cursor != null)
                cursor.close();
        }

        String[] split1 = new String[10];
        int len = 0;
        if (contentId != null) {
            split1 = contentId.split("/");
        }
        // With no name from the row or the extras, the last segment of the content id is used:
        // a/b/quiz1 gives quiz1. split drops trailing empty strings, so a/b/ gives b.
        if (contentId != null && displayName == null) {
            len = split1.length;
            Log.d("split[len-1]", split1[len - 1]);
            displayName = split1[len - 1];
        }
        // Guesses the class from path segments. The checks run in order, and later matches win: an
        // id containing both /practice-tests/ and /content/ ends as assessment-quiz, and /iit/
        // overrides the first two checks.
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
            if (classType == null) {
                classType = "assessment-quiz";
            }
        }
        // Placeholders, so the parser constructors never receive a null id or a null path.
        if (contentId == null)
            contentId = "Content_Id";
        if (bookId == null)
            bookId = "Book_Id";
        if (filePath == null)
            filePath = new File("");
        // The base parser is read first to learn the password, the redirect flag and the version
        // that continueParsing uses to pick a specific parser. It stays in use when the version is
        // neither 1 nor 2.
        parser = new QuestionPaperParser(mActivity, filePath, displayName, contentId, bookId);
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();
        test_password = parser.getTestPassword();
        isRedirect = parser.getIsRedirect();
        // The mere presence of HAS_PASSWORD, whatever its value, marks the password as already
        // handled and clears hasPassword.
        boolean hasPassword = true;
        Log.d("TEST PASSWORD", "TEST PASSWORD" + hasPassword);
        if (extras != null) {
            if (extras.containsKey("HAS_PASSWORD")) {
                hasPassword = false;
                Log.d("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER" + hasPassword);
            }
        }
        Log.d("LAUNCH_EXPLANATIONS", launch_explanations + "");
        // Parsing goes on for an explanations launch, a password handled elsewhere or a test
        // without a password. Otherwise neither method runs and only the base parser is set. The
        // redirect flag then chooses the open-format path or the TestHandler path.
        if (launch_explanations || !hasPassword || test_password.isEmpty()) {
            if(isRedirect){
                parsingFOROF();

            }
            else
                continueParsing(extras);
        }

    }


    /**
     * Parses the XML file if the test url is OF build.
     *
     */

    private void parsingFOROF(){
        // A user id is generated only for a launch outside the service tab by a user who is not
        // logged in. It has the form ES- followed by the device's user id.
        if (!isFromServiceTab) {
            if (!mLoginUser) {
                userLoginId = "ES-" + DeviceUtils.getUserID(mActivity, "Open Format");
            }
        }
        ((AssessmentApplicationActivity) mActivity).filePath = new File(filePath.getAbsolutePath());
        ((AssessmentApplicationActivity) mActivity).contentId = contentId;
        ((AssessmentApplicationActivity) mActivity).bookId = bookId;
        // resumingCrash is cleared here. This path checks the crash-state file below instead of
        // the recent-state record, and it resets the application's PDF restart flag before making
        // a new handler.
        resumingCrash = false;
        applicationInstance.setRestartPDF(false);
        try {
            Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=1");
            // QuestionPaperParser6 takes the absolute path as a string and is filled by
            // populateDataFromAnXMLOF. Failures are printed and the method goes on with whatever
            // state was reached.
            parser = new QuestionPaperParser6(mActivity, filePath.getAbsolutePath(), displayName, contentId, bookId);
            try {
                parser.populateDataFromAnXMLOF();

                // A known class type wins and is pushed to the parser. The parser's own exam type
                // applies only when classType and examType are both empty.
                if (classType != null && !classType.isEmpty()) {
                    examType = classType;
                    parser.setExamType(examType);
                } else if (examType == null || examType.isEmpty()) {
                    examType = parser.getExamType();
                }
                pdfSourceFile = parser.getPdfSourceFile();
                Log.e("OFE", "=================1::::::::::::::::::::" + pdfSourceFile);
                // Stores the path, ids, name and both types on the application instance for the
                // redirect path.
                applicationInstance.setData(filePath.getAbsolutePath(),
                        contentId, displayName, classType, examType);
                Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=2========");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("Respective Fragment", "#########################################" + launch_explanations + "::" + applicationInstance.getRestartPDF() + "::" + mLoginUser + ";;" + requestUserID + ":::" + applicationInstance.getExamMode() + ":::3");
        // Read before the block below sets the mode to 3, because the crash-state check further
        // down needs the mode as it was before this call.
        int examModeBefore = applicationInstance.getExamMode();
        // When the exam mode is already 3, the application keeps its existing parser and handler,
        // and this call creates no OpenFormatHandler.
        if (applicationInstance.getExamMode() != 3) {
            applicationInstance.setIsFromExplanations(launch_explanations);
            // The parser is shared through both the application and the activity.
            applicationInstance.setParser(parser);
            ((AssessmentApplicationActivity) mActivity).parser = parser;
            applicationInstance.setRestartPDF(false);
            handlerOF = new OpenFormatHandler(mActivity, parser, classType, pdfSourceFile, contentId, bookId);
            if (isFromServiceTab && userLoginId != null && !userLoginId.isEmpty()) {
                storeInDB(userLoginId);
            }
            applicationInstance.setHandler(handlerOF);
            handlerOF.setLastModified(last_modified);
            // Mode 3 is set before prepareForExplanationsMode. A later call made while the mode is
            // still 3 skips this whole block.
            applicationInstance.setExamMode(3);
            handlerOF.prepareForExplanationsMode();
        }
        try {
            // Failures here, such as an empty or non-numeric login id, are logged and ignored.
            if (mLoginUser) {
                // Runs for logged-in users whether or not the block above created handlerOF. When
                // both the service-tab and login conditions hold, the id is passed twice.
                storeInDB(userLoginId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Crash state is restored only when the saved FILEPATH equals this test's absolute path,
        // the exam mode before this call was 1, and the launch is not for explanations. Mode 1
        // means the block above ran, so handlerOF is an OpenFormatHandler at this point.
        SharedPreferences data = mActivity.getSharedPreferences("CRASH_STATE", Activity.MODE_PRIVATE);
        if (data.contains("FILEPATH") && examModeBefore == 1) {
            String file = data.getString("FILEPATH", "filePath");
            if (file.equals(filePath.getAbsolutePath())) {
                if (!launch_explanations) {
                    ((OpenFormatHandler) handlerOF).restoreData();
                }
            }
        }
        if (handlerOF == null) {
            Log.e("qp", "=================================###############parsing bg8");
        }
        if (applicationInstance.getHandler() == null) {
            Log.e("qp", "=================================###############parsing bg9");
        }
    }

    /**
     * Opens the PDF viewer activity for OF tests, pointing it at the PDF source file next to the test file.
     */
    public void loadAssessmentFragmentActivity() {
        Intent mIntent = new Intent(mActivity, OpenFileActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);

        // Rebuilds the test file's directory by joining every path segment except the last.
        // /sdcard/t/test.xml splits into an empty segment, sdcard, t and test.xml, giving
        // /sdcard/t/ followed by pdfSourceFile. The leading empty segment restores the root slash.
        String[] split = filePath.getAbsolutePath().split("/");
        String newPath = "";
        int len = split.length;
        for (int i = 0; i < len - 1; i++) {
            newPath = newPath + split[i] + "/";
        }
        newPath = newPath + pdfSourceFile;

        Log.e("OFEA", "-------------------------------" + newPath);
        // The viewer receives the PDF as a full path and as a bare file name, along with the test
        // path and the submission time.
        mIntent.putExtra("pdf_path", newPath);
        mIntent.putExtra("path", filePath.getAbsolutePath());
        final Uri data = mIntent.getData();
        mIntent.putExtra("data", data);
        mIntent.putExtra("scheme", "file");

        mIntent.putExtra("PDFSrc", pdfSourceFile);
        mIntent.putExtra("last_modified", last_modified);
        startActivity(mIntent);
    }

    /**
     * Passes the numeric user id taken from the given altelin id to the open format handler.
     *
     * @param altelinId
     */
    private void storeInDB(String altelinId) {
        // getUserId throws on an empty or non-numeric id, and the exception reaches the caller.
        // handlerOF must already exist.
        Integer userId = getUserId(altelinId);
        handlerOF.setUserIdFromUserLoginDialog(userId);
    }

    /**
     * Get user id for a particular user using altelin id.
     *
     * @param altelinId
     * @return userId
     */

    private Integer getUserId(String altelinId) {
        // Keeps the last dash-separated token: ES-1234 gives 1234 and A-B-42 gives 42. An id
        // without a dash is parsed whole. An empty id leaves the empty string, and parseInt then
        // throws NumberFormatException, as it does for any non-numeric token.
        StringTokenizer st = new StringTokenizer(altelinId, "-");
        String user_id = "";
        while (st.hasMoreElements()) {
            user_id = (String) st.nextElement();
        }
        Integer userId = Integer.parseInt(user_id);
        return userId;
    }

    private boolean resumingCrash;

    /**
     * Restores or saves the launch state and parses the question paper of a non OF test to set up the test handler.
     *
     * @param extras
     */
    private void continueParsing(Bundle extras) {
        // Reset so that only a stored record found below marks this run as a resumption.
        resumingCrash = false;
        // The recent-state file records the launch so a restarted activity can rebuild the same
        // test. Both FILEPATH and CONTENT_ID must be present for a resume.
        SharedPreferences data = mActivity.getSharedPreferences("assessment_recentstate", Activity.MODE_PRIVATE);
        if (data.contains("FILEPATH") && data.contains("CONTENT_ID")) {
            resumingCrash = true;
            // On resume every launch value comes from the stored record and is mirrored onto the
            // activity, replacing the intent's values. Missing keys become empty strings, false or
            // 0.
            filePath = new File(data.getString("FILEPATH", ""));
            ((AssessmentApplicationActivity) mActivity).filePath = new File(data.getString("FILEPATH", ""));
            contentId = data.getString("CONTENT_ID", "");
            ((AssessmentApplicationActivity) mActivity).contentId = contentId;
            bookId = data.getString("BOOK_ID", "");
            ((AssessmentApplicationActivity) mActivity).bookId = bookId;
            displayName = data.getString("DISPLAY_NAME", "");
            ((AssessmentApplicationActivity) mActivity).displayName = displayName;
            displayLabel = data.getString("DISPLAY_LABEL", "");
            ((AssessmentApplicationActivity) mActivity).displayLabel = displayLabel;
            classType = data.getString("CLASSTYPE", "");
            ((AssessmentApplicationActivity) mActivity).classType = classType;
            userLoginId = data.getString("USER_LOGIN_ID", "");
            ((AssessmentApplicationActivity) mActivity).userLoginId = userLoginId;
            isFromServiceTab = data.getBoolean("IS_FROM_SERVICE_TAB", false);
            ((AssessmentApplicationActivity) mActivity).isFromServiceTab = isFromServiceTab;
            launch_explanations = data.getBoolean("LAUNCH_EXPLANATIONS", false);
            ((AssessmentApplicationActivity) mActivity).launch_explanations = launch_explanations;
            from_toc = data.getBoolean("FROM_TOC", false);
            ((AssessmentApplicationActivity) mActivity).from_toc = from_toc;
            last_modified = data.getLong("LAST_MODIFIED", 0);
            ((AssessmentApplicationActivity) mActivity).last_modified = last_modified;
            examType = data.getString("EXAMTYPE", "");
            ((AssessmentApplicationActivity) mActivity).examType = examType;
        } else {
            // A new launch records its values, except for an explanations launch. clear() drops
            // any older record first. EXAMTYPE is not written here because it is known only after
            // the parsing below.
            if (!launch_explanations) {
                SharedPreferences.Editor editor = data.edit();
                editor.clear();
                editor.putString("FILEPATH", filePath.getAbsolutePath());
                ((AssessmentApplicationActivity) mActivity).filePath = new File(filePath.getAbsolutePath());
                editor.putString("CONTENT_ID", contentId);
                ((AssessmentApplicationActivity) mActivity).contentId = contentId;
                editor.putString("BOOK_ID", bookId);
                ((AssessmentApplicationActivity) mActivity).bookId = bookId;
                editor.putString("DISPLAY_NAME", displayName);
                ((AssessmentApplicationActivity) mActivity).displayName = displayName;
                editor.putString("DISPLAY_LABEL", displayLabel);
                ((AssessmentApplicationActivity) mActivity).displayLabel = displayLabel;
                editor.putString("CLASSTYPE", classType);
                ((AssessmentApplicationActivity) mActivity).classType = classType;
                editor.putString("USER_LOGIN_ID", userLoginId);
                ((AssessmentApplicationActivity) mActivity).userLoginId = userLoginId;

                editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
                ((AssessmentApplicationActivity) mActivity).isFromServiceTab = isFromServiceTab;
                editor.putBoolean("LAUNCH_EXPLANATIONS", launch_explanations);
                ((AssessmentApplicationActivity) mActivity).launch_explanations = launch_explanations;
                editor.putBoolean("FROM_TOC", from_toc);
                ((AssessmentApplicationActivity) mActivity).from_toc = from_toc;
                editor.putLong("LAST_MODIFIED", last_modified);
                ((AssessmentApplicationActivity) mActivity).last_modified = last_modified;
                ((AssessmentApplicationActivity) mActivity).examType = examType;
                // commit() writes synchronously on this worker thread, so the record is on disk
                // before parsing starts.
                editor.commit();
            }
        }

        // The version comes from the base parser built in initiateTest on the intent's file. A
        // resumed run re-parses filePath as restored from preferences.
        String versionNumber = parser.getVersionNumber();

        // Version 1 or 1.0, and 2 or 2.0, compared ignoring case, each pick a specific parser. Any
        // other value keeps the base parser, and allTagsInfo then keeps its empty map.
        if (versionNumber.equalsIgnoreCase("1.0") || versionNumber.equalsIgnoreCase("1")) {
            parser = new QuestionPaperParser1(mActivity, filePath, displayName, contentId, bookId);
            parser.createETXParser();
            parser.populateDataFromAnXML();
            allTagsInfo = parser.getAllTagsInfo();
            parser.close();
        } else if (versionNumber.equalsIgnoreCase("2.0") || versionNumber.equalsIgnoreCase("2")) {
            parser = new QuestionPaperParser2(mActivity, filePath, displayName, contentId, bookId);
            parser.createETXParser();
            parser.populateDataFromAnXML();
            allTagsInfo = parser.getAllTagsInfo();
            parser.close();
        }

        if (extras != null) {
            // Homework requires class type home-work and no DISPLAY_LABEL extra.
            if (!extras.containsKey("DISPLAY_LABEL") && classType != null && classType.equalsIgnoreCase("home-work")) {
                isHomework = true;
                ((AssessmentApplicationActivity) mActivity).isHomework = isHomework;
            }
        }
        // The parser's own exam type comes first, then classType, then the parser's inference. A
        // service-tab launch then replaces the result with classType.
        examType = parser.getExamType();



        if (examType == null || examType.isEmpty()) {
            if (classType != null && !classType.isEmpty()) {
                examType = classType;
                parser.setExamType(examType);
            } else {
                examType = parser.inferExamType();
            }
        }
        if (isFromServiceTab) {
            examType = classType;
        }

        parser.setExamType(examType);
        // Only a fresh launch updates the record. For the seven test types outside explanations
        // mode the record is kept, unless the paper has no questions; every other case clears it.
        // On commit, Editor.clear() is applied before this editor's puts, so a cleared record
        // still holds EXAMTYPE. Without FILEPATH and CONTENT_ID, though, the next launch will not
        // resume.
        if (!resumingCrash) {
            SharedPreferences.Editor editor = data.edit();
            editor.putString("EXAMTYPE", examType);
            if (examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit") || examType.equalsIgnoreCase("assessment-practice-tests") || examType.equalsIgnoreCase("assessment-subjective-test") || examType.equalsIgnoreCase("assessment-inclass") || examType.equalsIgnoreCase("assessment-olympiad") || examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
                if (!launch_explanations) {
                    if (parser.getTotalQuestions() == 0) {
                        editor.clear();
                    }
                    editor.commit();
                } else {
                    editor.clear();
                    editor.commit();
                }

            } else {
                editor.clear();
                editor.commit();
            }
        }

        // A nonzero submission time builds the handler for a submitted attempt and reads
        // objectivity and shuffle order. With 0, the plain constructor is used and isSubjective
        // stays false.
        if (last_modified != 0) {
            handler = new TestHandler(mActivity, parser, examType, last_modified);
            if (!((TestHandler)handler).isObjective()) {
                isSubjective = true;
            }
            if (handler.shouldQuestionsBeShuffled()) {
                handler.setQuestionSetsInShuffledOrder();
            }
            ((AssessmentApplicationActivity) mActivity).handler = handler;


        } else {
            handler = new TestHandler(mActivity, parser, examType);
            ((AssessmentApplicationActivity) mActivity).handler = handler;

        }
        try {
            // Loads the saved answers into the question data. XML and IO errors are printed and
            // the method goes on.
            handler.setAttemptedAnswers();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((AssessmentApplicationActivity) mActivity).examType = examType;
        ((AssessmentApplicationActivity) mActivity).parser = parser;
    }

    /**
     * set quiz title to the exam type.
     */
    public void setLandingPageViewExamType() {
        examText = new String();
        String examType = null;
        if (parser != null) {
            examType = parser.getExamType();

        }
        // A null exam type, including the case where parser is null, gives dashes. The seven test
        // types give Test, and every other type, listed or not, gives Quiz.
        if (examType == null) {
            examText = "-----";
        } else {
            if (examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit") || examType.equalsIgnoreCase("assessment-practice-tests") || examType.equalsIgnoreCase("assessment-subjective-test") || examType.equalsIgnoreCase("assessment-inclass") || examType.equalsIgnoreCase("assessment-olympiad") || examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
                examText = "Test";
            } else if (examType.equalsIgnoreCase("assessment-quiz") || examType.equalsIgnoreCase("assessment-end-chapter-quiz") || examType.equalsIgnoreCase("assessment-end-topic-quiz") || examType.equalsIgnoreCase("assessment-in-topic-quiz")) {
                examText = "Quiz";

            } else {
                examText = "Quiz";
            }
        }
    }

    /**
     * Sets up the layout for the result screen.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a parser from the constructor, the results are laid out at once. The redirect flag
        // selects the open-format layout, which reads from the application's handler and parser.
        if (parser != null) {
            if (!parser.getIsRedirect()) {
                setFragmentLayout();
                // A 40000 ms timer ticking every second starts only when the result is not yet
                // synced and no timer is marked running. The feedback listener is installed on the
                // application only if none is set.
                if (handler != null && !handler.hasTestResultSynced() && (syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))) {
                    syncTimerCountDown = new TempSyncCountDownTimer(2 * 20 * 1000, 1000);
                    syncTimerCountDown.start();
                    if (applicationInstance != null && applicationInstance.tempFeedbackListener == null) {
                        applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
                    }
                }
            } else {
                setFragmentLayoutOF();
                if (applicationInstance != null && applicationInstance.getHandler() != null && !applicationInstance.getHandler().hasTestResultSynced() && (syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))) {
                    syncTimerCountDown = new TempSyncCountDownTimer(2 * 20 * 1000, 1000);
                    syncTimerCountDown.start();
                    if (applicationInstance != null && applicationInstance.tempFeedbackListener == null) {
                        applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
                    }
                }

            }
        }
        // Without a parser, the tab and button listeners are cleared so taps do nothing before the
        // data exists, and parsing moves to a background task. The layout methods attach the
        // listeners again once scores are unlocked.
        if (parser == null && resultView != null) {
            resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_speed).setOnClickListener(null);

            btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
            // Build-specific text and icon for the back button; the same setup appears in both
            // layout methods.
            if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                btnBackToBooks.setText(" Contents Page");
                btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
            }
            if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
                btnBackToBooks.setText("Back to Contents");
            }
            btnBackToBooks.setOnClickListener(null);


            btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
            btnExplanations.setOnClickListener(null);
            mProgressBar = (ImageView) resultView.findViewById(R.id.resultscreen_question_progress);
            // The rotation runs while initiateTest works in the background.
            Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_load);
            mProgressBar.startAnimation(rotate);
            QuestionPaperParsing mQuestionPaperParsing = new QuestionPaperParsing();
            mQuestionPaperParsing.execute();

        }
    }

    /**
     * Runs initiateTest off the main thread, then lays out the results on the main thread.
     * onPostExecute relies on initiateTest having set parser and, in the non-redirect path, on
     * continueParsing having stored the handler on the activity.
     */
    class QuestionPaperParsing extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.e("qp", "=================================###############parsing bg1");
            if (applicationInstance.getHandler() == null) {
                Log.e("qp", "=================================###############parsing bgggggggggggggggggg");
            }
            // The handler field is refreshed from the activity, where continueParsing stored it.
            if (!parser.getIsRedirect()) {
                handler = ((AssessmentApplicationActivity) mActivity).handler;
                setFragmentLayout();
            } else {
                setFragmentLayoutOF();
            }
            // A test that is not objective goes straight to review through the listener, and the
            // results root stays invisible. Otherwise the root is shown now that it holds data.
            if(isSubjective) {
                mListener.onReviewTest();
            }
            else {
                resultView.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // All parsing, provider queries and preference writes happen here, on the worker
            // thread.
            initiateTest();
            Log.e("qp", "=================================###############parsing bg");
            return null;
        }

    }

    /**
     * set Result screen layout in the case of Taken test url is non OF and should be loaded in quiz engine.
     */
    private void setFragmentLayout() {

        // The score list is indexed like the question data: entry i holds the marks of question i.
        ArrayList<Float> tempScoreList = handler.getParser().getScoreList();
        // Submission time in seconds; it is compared below against System.currentTimeMillis() /
        // 1000.
        long last_modified = handler.getAnswersSubmittedTime();
        float showResultAfterHours = handler.getParser().getHoursToShowAnswer();
        float showScoresAfterHours = handler.getParser().getHoursToShowScores();

        long currentTime = System.currentTimeMillis() / 1000;
        boolean canShowScores = false;
        boolean canShowAnswers = false;

        // The delay in seconds is cast to long after multiplying, so fractional hours are kept.
        // A delay of 1.5 counts as 5400 s, and a submission at 1000 s unlocks scores at 1000 + 5400 =
        // 6400 s. A delay of 0 unlocks at once.
        long scheduledTimeScore = last_modified + (long) (showScoresAfterHours * 60 * 60);
        long scheduledTimeAnswer = last_modified + (long) (showResultAfterHours * 60 * 60);

        if (scheduledTimeScore <= currentTime) {
            canShowScores = true;
        }
        if (scheduledTimeAnswer <= currentTime) {
            canShowAnswers = true;
        }

        btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            btnBackToBooks.setText(" Contents Page");
            btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
        }
        if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            btnBackToBooks.setText("Back to Contents");
        }
        btnBackToBooks.setOnClickListener(this);
        // Counters are reset before the loop, so calling this method again recounts instead of
        // adding to old totals.
        if (canShowScores) {

            tempScoreList.size();
            totalMarks = 0;
            totalTime = 0;
            int num = handler.getQuestionData().size();
            totalQuestionsRight = 0;
            totalQuestionsWrong = 0;
            attemptedQuestions = 0;
            unattemptedQuestions = 0;
            noOfSubjQues = 0;
            String questionFormatType = null;

            for (int i=0; i<num; i++) {

                QuestionSet questionSetTemp = handler.getQuestionData().get(i);
                boolean isAttempted = false;

                // A question counts as attempted when any element of its answer JSON differs from
                // the empty string. A JSONException leaves it unattempted. Non-string elements
                // never equal the empty string, so they count as attempted.
                JSONArray jsonArr = questionSetTemp.getAttemptedAnswerJSON();
                if (jsonArr != null) {
                    try {
                        int len = jsonArr.length();

                        for (int j = 0; j < len; j++) {

                            if (!(jsonArr.get(j)).equals("")) {
                                isAttempted = true;
                            }
                        }
                    } catch (JSONException e) {
                        isAttempted = false;
                        e.printStackTrace();
                    }
                }

                // Some builds classify questions by subset question type and the others by
                // question format type. Either value feeds the subjective check and the FIB rule
                // below.
                if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR || Constants.BUILD_NAME == BuildName.AAKASH) {
                    questionFormatType = questionSetTemp.getSubsetQType();
                } else {
                    questionFormatType = questionSetTemp.getQuestionFormatType();
                }

                // subjective questions are left out of the marks, time and attempt counts
                if(questionFormatType.equalsIgnoreCase("LAQ") || questionFormatType.equalsIgnoreCase("SAQ") || questionFormatType.equalsIgnoreCase("VSAQ") || questionFormatType.equalsIgnoreCase("project") || questionFormatType.equalsIgnoreCase("desc")) {
                    noOfSubjQues++;
                    continue;
                }

                // Only objective questions add marks and time, so totalMarks is the maximum over
                // those questions alone.
                totalMarks = totalMarks + tempScoreList.get(i);

                totalTime = (int) (totalTime + questionSetTemp.getTimeTaken());

                // For fill-in-the-blank questions, attempted is judged from the answer JSON, and
                // an isRight of -1 or 0 both count as wrong. Other formats use isRight alone, and
                // -1 counts as unattempted. So a FIB with typed text and isRight -1 is attempted
                // and wrong, while any other format with isRight -1 is unattempted.
                if (questionFormatType.equalsIgnoreCase("FIB")) {

                    if (!isAttempted) {
                        unattemptedQuestions++;
                    }
                    else {
                        attemptedQuestions++;
                        if (questionSetTemp.isRight == -1) {
                            totalQuestionsWrong++;
                        }
                        else if (questionSetTemp.isRight == 0) {
                            totalQuestionsWrong++;
                        }
                        else {
                            totalQuestionsRight++;
                        }
                    }
                }
                else {

                    if (questionSetTemp.isRight == -1) {
                        unattemptedQuestions++;
                    }
                    else {
                        attemptedQuestions++;
                        if (questionSetTemp.isRight == 0) {
                            totalQuestionsWrong++;
                        }
                        else {
                            totalQuestionsRight++;
                        }
                    }
                }

            }

            // The topic-wise tab is shown when the parser has at least one non-empty tag name.
            HashMap<String, Integer> map = parser.getAllTagsInfo();
            for (String key : map.keySet()){
                if (!key.isEmpty()) {
                    resultView.findViewById(R.id.result_screen_topicwise_analysis).setVisibility(View.VISIBLE);
                    break;
                }
            }
            // A score of 7.5 out of 10 marks gives 75. With 0 total marks, a 0 score gives NaN,
            // which Math.round turns into 0.
            percentage = Math.round(handler.getScore() / totalMarks * 100);

            if(noOfSubjQues > 0) {
                ((TextView)resultView.findViewById(R.id.num_subj_questions)).setText(noOfSubjQues + " Subjective questions data \n has been excluded");
            }


            resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_speed).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_topicwise_analysis).setOnClickListener(this);

            if (Constants.BUILD_NAME == BuildName.AAKASH) {
                ((ImageView) resultView.findViewById(R.id.result_screen_myscore_image)).setImageResource(R.drawable.my_score_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_myaccuracy_image)).setImageResource(R.drawable.my_accuracy_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_attempt_image)).setImageResource(R.drawable.my_attempt_rate_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_speed_image)).setImageResource(R.drawable.my_speed_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_analysis)).setImageResource(R.drawable.my_attempt_rate_blue);
            }
            // Once answers are unlocked, the review button goes through onClick. Before that, its
            // own listener shows the unlock time in a toast instead.
            if (canShowAnswers) {
                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(this);
            } else {
                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Recomputed on each tap from the handler's current values.
                        long last_modified = handler.getAnswersSubmittedTime();
                        float showResultAfterHours = handler.getParser().getHoursToShowAnswer();
                        long scheduledTimeAnswer = (long) (last_modified + showResultAfterHours * 60 * 60);
                        SimpleDateFormat tempFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                        // Seconds are multiplied by 1000 because Date takes milliseconds. The text
                        // is formatted in the device's default time zone, time first and then
                        // date.
                        Date unlockTime = new Date(scheduledTimeAnswer *1000);

                        String time = tempFormat.format(unlockTime);
                        Toast.makeText(mActivity, "Review the attempted test after " + time, Toast.LENGTH_LONG).show();
                    }
                });

            }

            // The score tab opens as the default view.
            setMyScoreScreen();
        } else {
            // While scores are locked, the container shows only when they unlock. In this branch
            // only the back button gets a listener, so the tabs and the review button do nothing.
            resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#40a1cd6b"));
            ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
            View childLayout = inflater.inflate(R.layout.results_delay, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
            SimpleDateFormat tempFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Date unlockTime = new Date(scheduledTimeScore * 1000);
            String time = tempFormat.format(unlockTime);

            ((TextView) childLayout.findViewById(R.id.results_delay_time)).setText(time);
        }

    }

    /**
     * set Result screen layout in the case of Taken test url is OF and should be loaded in a pdf viewer.
     */
    private void setFragmentLayoutOF() {

        // Every value here comes from the handler and parser kept on the application instance, not
        // from this fragment's handler field.
        totalMarks = applicationInstance.getHandler().getTotalMarks();
        long last_modified = applicationInstance.getHandler().getLastModified();
        float showResultAfterHours = applicationInstance.getParser().getHoursToShowAnswer();
        float showScoresAfterHours = applicationInstance.getParser().getHoursToShowScores();
        long currentTime = System.currentTimeMillis() / 1000;
        boolean canShowScores = false;
        boolean canShowAnswers = false;

        long scheduledTimeScore = last_modified + (long) (showScoresAfterHours * 60 * 60);
        long scheduledTimeAnswer = last_modified + (long) (showResultAfterHours * 60 * 60);

        if (scheduledTimeScore <= currentTime) {
            canShowScores = true;
        }
        if (scheduledTimeAnswer <= currentTime) {
            canShowAnswers = true;
        }

        btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            btnBackToBooks.setText(" Contents Page");
            btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
        }
        if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            btnBackToBooks.setText("Back to Contents");
        }
        btnBackToBooks.setOnClickListener(this);
        if (canShowScores) {

            // The percentage depends only on the handler's score and totalMarks, so it is computed
            // before the counters are reset.
            percentage = Math.round(applicationInstance.getHandler().getTestScore() / totalMarks * 100);
            Log.e("asd", "================================OF marks" + totalMarks + ":::" + applicationInstance.getHandler().getTestScore());
            Log.e("asd", "================================OF marks" + applicationInstance.getHandler().getPDFSource() + "::::" + applicationInstance.getParser().getPdfSourceFile());
            totalTime = 0;
            // Each of the first getTotalQuestions() entries is cast to QuestionSet2. There is no
            // FIB or subjective rule here: -1 counts as unattempted, 0 as wrong and anything else
            // as right.
            int num = applicationInstance.getHandler().getTotalQuestions();
            totalQuestionsRight = 0;
            totalQuestionsWrong = 0;
            attemptedQuestions = 0;
            unattemptedQuestions = 0;

            for (int i=0; i<num; i++) {
                totalTime = (int) (totalTime + applicationInstance.getHandler().getQuestionData().get(i).getTimeTaken());
                if (((QuestionSet2) applicationInstance.getHandler().getQuestionData().get(i)).isRight == -1) {
                    unattemptedQuestions++;
                }
                else {
                    attemptedQuestions++;
                    if (((QuestionSet2) applicationInstance.getHandler().getQuestionData().get(i)).isRight == 0) {
                        totalQuestionsWrong++;
                    }
                    else {
                        totalQuestionsRight++;
                    }
                }
            }
            // The per-question sum above is replaced by the handler's test-taken time, and that
            // value is what the speed tab shows.
            totalTime = applicationInstance.getHandler().getTestTakenTime();

            resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_speed).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_topicwise_analysis).setOnClickListener(this);

            btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
            if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                btnBackToBooks.setText(" Contents Page");
                btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
            }
            if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
                btnBackToBooks.setText("Back to Contents");
            }
            btnBackToBooks.setOnClickListener(this);
            if (canShowAnswers) {
                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(this);
            } else {

                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same unlock rule as in setFragmentLayout, with the times read from the
                        // application's handler and parser on each tap.
                        long last_modified = applicationInstance.getHandler().getLastModified();
                        float showResultAfterHours = applicationInstance.getParser().getHoursToShowAnswer();
                        long scheduledTimeAnswer = (long) (last_modified + showResultAfterHours * 60 * 60);
                        SimpleDateFormat tempFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                        Date unlockTime = new Date(scheduledTimeAnswer *1000);

                        String time = tempFormat.format(unlockTime);
                        Toast.makeText(mActivity, "Review the attempted test after " + time, Toast.LENGTH_LONG).show();
                    }
                });

            }


            setMyScoreScreen();
        } else {
            // Scores are locked: the same delay view as in the non-redirect path, with the scores'
            // unlock time.
            resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#40a1cd6b"));
            ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
            View childLayout = inflater.inflate(R.layout.results_delay, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
            SimpleDateFormat tempFormat = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            Date unlockTime = new Date(scheduledTimeScore* 1000);
            String time = tempFormat.format(unlockTime);

            ((TextView) childLayout.findViewById(R.id.results_delay_time)).setText(time);
        }

    }


    /**
     * Set the inner Fragment with Result Screen layout and displays marks in the form of pie chart.
     */
    private void setMyScoreScreen() {
        // Each tab screen follows the same steps: reset every tab's colour, mark its own tab
        // white, empty the shared container, and inflate its layout into it.
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.WHITE);
        ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.resultscreen_myscore, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        boolean setSectionScreen=false;
        boolean setMyrankScreen = false;

        // Sections exist only in the non-redirect path, where they are read from the handler's
        // parser.
        if(!parser.getIsRedirect()) {
            final ArrayList<Section> sectionList = handler.getParser().getSectionList();
            if (sectionList != null && !sectionList.isEmpty()) {
                setSectionScreen = true;
            }
        }

        if (setMyrankScreen || setSectionScreen ) {
            ((LinearLayout) childLayout.findViewById(R.id.section_rank_container)).setVisibility(View.VISIBLE);
            ((TextView) childLayout.findViewById(R.id.divider)).setVisibility(View.VISIBLE);
            final RelativeLayout myrank_identifier = (RelativeLayout) childLayout.findViewById(R.id.homescreen_test_rank);
            final RelativeLayout myrank_container = (RelativeLayout) childLayout.findViewById(R.id.myrank_container);
            final ListView mysection_container = (ListView) childLayout.findViewById(R.id.result_screen_myscore_section_table);
            final RelativeLayout mysection_identifier = (RelativeLayout) childLayout.findViewById(R.id.homescreen_test_section);
            final TextView rank_tv = (TextView) childLayout.findViewById(R.id.homescreen_test_myscore_highlight);
            final TextView section_tv = (TextView) childLayout.findViewById(R.id.homescreen_test_section_highlight);
            final TextView sync_tv = (TextView) childLayout.findViewById(R.id.resultscreen_myscore_sync_status_message);
            Button sync_button = (Button) childLayout.findViewById(R.id.resultscreen_myscore_syncnow);
            if (setMyrankScreen && setSectionScreen) {
                myrank_identifier.setVisibility(View.VISIBLE);
                mysection_identifier.setVisibility(View.VISIBLE);
                rank_tv.setVisibility(View.VISIBLE);
                myrank_container.setVisibility(View.VISIBLE);
                sync_tv.setVisibility(View.VISIBLE);
                sync_button.setVisibility(View.VISIBLE);
                myrank_identifier.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rank_tv.setVisibility(View.VISIBLE);
                        section_tv.setVisibility(View.INVISIBLE);
                        myrank_container.setVisibility(View.VISIBLE);
                        mysection_container.setVisibility(View.GONE);
                    }
                });
                mysection_identifier.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        rank_tv.setVisibility(View.INVISIBLE);
                        section_tv.setVisibility(View.VISIBLE);
                        myrank_container.setVisibility(View.GONE);
                        mysection_container.setVisibility(View.VISIBLE);
                    }
                });
                showSectionsScore(childLayout);

            } else if (!setMyrankScreen && setSectionScreen) {
                mysection_identifier.setVisibility(View.VISIBLE);
                section_tv.setVisibility(View.VISIBLE);
                mysection_container.setVisibility(View.VISIBLE);
                showSectionsScore(childLayout);
            }
        }

        // percentage was computed by whichever layout method ran before, so this screen needs
        // setFragmentLayout or setFragmentLayoutOF to have run first.
        PieGraph pg = (PieGraph) childLayout.findViewById(R.id.resultscreen_myscore_percentage_container);
        pg.setPercentage(percentage);

        DecimalFormat twoDForm = new DecimalFormat("0.00");
        if (!parser.getIsRedirect()) {
            // A whole score is shown as it is; a fractional one gets two decimals, so 7.333 shows
            // as 7.33.
            if (handler.getScore()%1 == 0)
                report = "" + handler.getScore();
            else
                report = "" + twoDForm.format(handler.getScore());
        } else {
            if (applicationInstance.getHandler().getTestScore()%1 == 0)
                report = "" + applicationInstance.getHandler().getTestScore();
            else
                report = "" +  twoDForm.format(applicationInstance.getHandler().getTestScore());
        }
        ((TextView) childLayout.findViewById(R.id.resultscreen_myscore_scored)).setText(report);
        ((TextView) childLayout.findViewById(R.id.resultscreen_myscore_total)).setText(totalMarks + "");
        // A negative percentage, such as one from a negative score, is shown as 0%.
        if (percentage >= 0) {
            ((TextView) childLayout.findViewById(R.id.resultscreen_myscore_percentage)).setText(percentage + "%");
        } else {
            ((TextView) childLayout.findViewById(R.id.resultscreen_myscore_percentage)).setText("0%");
        }
    }

    /**
     * show sections in tabular format along with marks scored in each section.
     * @param childLayout
     */
    private void showSectionsScore(View childLayout) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ListView resultsSectionView = (ListView) childLayout.findViewById(R.id.result_screen_myscore_section_table);
        ArrayList<Section> sectionList = handler.getParser().getSectionList();
        if (sectionList != null && !sectionList.isEmpty()) {
            // setMyScoreScreen inflated this list just before, so each list gets one header. The
            // header's count is attempted plus unattempted, which leaves out subjective questions.
            View header = inflater.inflate(R.layout.section_scores_header, null, false);
            ((TextView)header.findViewById(R.id.total_questions)).setText("No. of Qns:"+(attemptedQuestions+unattemptedQuestions));
            resultsSectionView.addHeaderView(header);
            // One adapter is kept for the fragment and handed the latest section list on each
            // visit.
            if (sectionAdapter == null) {
                sectionAdapter = new SimpleSectionArrayAdapter();

            }
            sectionAdapter.sectionListTemp = sectionList;
            resultsSectionView.setAdapter(sectionAdapter);
            sectionAdapter.notifyDataSetChanged();

        } else {
            Log.d("Section list", "sectionlist empty");
        }

    }


    private SimpleSectionArrayAdapter sectionAdapter;

    /**
     * shows each section time interval.
     * @param childLayout
     * @param height row height of each section.
     */

    private void setSectionsTime(View childLayout, int height)
    {
        ArrayList<Section> sectionList = handler.getParser().getSectionList();
        if (sectionList != null && !sectionList.isEmpty()) {
            ListView lv = (ListView) childLayout.findViewById(R.id.setion_time);
            lv.setVisibility(View.VISIBLE);
            // A new adapter is built on each visit and carries the row height worked out by the
            // speed screen.
            SimpleSectionTimeArrayAdapter adpter = new SimpleSectionTimeArrayAdapter();
            adpter.height = height;
            adpter.sectionListTemp = sectionList;
            lv.setAdapter(adpter);
            adpter.notifyDataSetChanged();
        } else {
            Log.d("Section list", "sectionlist empty");
        }
    }

    /**
     * Display the attempt function button in the case of pie chart layout and on clicking this user can see the
     * no of attempted and unattempted questions.
     */
    private void setMyAttemptScreen() {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_attempt).setBackgroundColor(Color.WHITE);

        ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.resultscreen_myattempt, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        // 7 attempted out of 9 gives 700 / 9 = 77.8, rounded to 78. With no questions, 0f / 0 is
        // NaN and Math.round gives 0. The same value drives the pie, the label and the progress
        // bar.
        int attemptPercentage = Math.round((float) (attemptedQuestions * 100) / (attemptedQuestions + unattemptedQuestions));
        int total = attemptedQuestions + unattemptedQuestions;
        PieGraph pg = (PieGraph) childLayout.findViewById(R.id.resultscreen_myattempt_attempt_container);
        pg.setPercentage(attemptPercentage);

        ((TextView) childLayout.findViewById(R.id.myaccuracy_description)).setText(attemptedQuestions + " out of " + total);
        ((TextView) childLayout.findViewById(R.id.resultscreen_myattempt_attempt)).setText(attemptPercentage + "%");
        ((TextView) childLayout.findViewById(R.id.resultscreen_myattempt_totalquestions)).setText(" " + total);

        ((TextView) childLayout.findViewById(R.id.resultscreen_myattempt_attemptedtext)).setText(attemptedQuestions + "");
        ((TextView) childLayout.findViewById(R.id.resultscreen_myattempt_unattemptedtext)).setText(unattemptedQuestions + "");

        ((ProgressBar) childLayout.findViewById(R.id.resultscreen_myattempt_attempt_pb)).setProgress(attemptPercentage);
    }

    /**
     * Display the accuracy function button inside result_screen fragment.
     * on clicking this displays user's scored accuracy.
     */

    private void setMyAccuracyScreen() {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_myaccuracy).setBackgroundColor(Color.WHITE);

        ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.resultscreen_myaccuracy, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
        int accuracyPercentage = 0;
        // Accuracy is right over attempted, and it stays 0 when nothing was attempted.
        if (attemptedQuestions != 0) {
            accuracyPercentage = Math.round((float) (totalQuestionsRight * 100) / attemptedQuestions);
        }
        int total = attemptedQuestions + unattemptedQuestions;
        // Right and wrong are shares of all counted questions, and the not-attempted bar takes the
        // remainder, so the three bars add up to 100. With 3 questions, 1 right and 1 wrong give
        // 33, 33 and 34. With no questions, both shares are 0 and the remainder is 100.
        int correctPercentage = Math.round((float) (totalQuestionsRight * 100) / total);
        int wrongPercentage = Math.round((float) (totalQuestionsWrong * 100) / total);

        ((TextView) childLayout.findViewById(R.id.myaccuracy_description)).setText(totalQuestionsRight + " out of " + attemptedQuestions);
        PieGraph pg = (PieGraph) childLayout.findViewById(R.id.resultscreen_myaccuracy_accuracy_container);
        pg.setPercentage(accuracyPercentage);
        ((TextView) childLayout.findViewById(R.id.resultscreen_myaccuracy_accuracy)).setText(accuracyPercentage + "%");

        ((TextView) childLayout.findViewById(R.id.resultscreen_accuracy_totalquestions)).setText(" " + total);
        ((TextView) childLayout.findViewById(R.id.resultscreen_accuracy_na_text)).setText(unattemptedQuestions + "");
        ((TextView) childLayout.findViewById(R.id.resultscreen_accuracy_tick_text)).setText(totalQuestionsRight + "");
        ((TextView) childLayout.findViewById(R.id.resultscreen_accuracy_wrong_text)).setText(totalQuestionsWrong + "");

        ((ProgressBar) childLayout.findViewById(R.id.resultscreen_accuracy_na_pb)).setProgress(100 - correctPercentage - wrongPercentage);
        ((ProgressBar) childLayout.findViewById(R.id.resultscreen_accuracy_tick_pb)).setProgress(correctPercentage);
        ((ProgressBar) childLayout.findViewById(R.id.resultscreen_accuracy_wrong_pb)).setProgress(wrongPercentage);
    }

    /**
     * Show the time spent by the user on each secion and overall inside result_screen fragment.
     */
    private void setMySpeedScreen() {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_speed).setBackgroundColor(Color.WHITE);


        ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.resultscreen_myspeed_notime, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
        int time_unused;
        float  spendTimePercentage;
        // The parser's time limit is in minutes and is converted to seconds. A 45 minute limit is
        // 2700 s; with 1800 s used, unused time shows 00:15:00 and the pie shows about 66.7%. A
        // limit of 0 or less shows No Time Limit and a pie of 0.
        if(handler!=null) {
            if (handler.getParser().getTime() > 0) {
                ((TextView) childLayout.findViewById(R.id.resultscreen_myspeed_time)).setText(formatInterval((long) handler.getParser().getTime() * 60));
                time_unused = handler.getParser().getTime() * 60 - totalTime;
                ((TextView) childLayout.findViewById(R.id.time_unused_time)).setText(formatInterval(time_unused));
                spendTimePercentage = (totalTime / ((float) handler.getParser().getTime() * 60)) * 100.0f;
            } else {
                ((TextView) childLayout.findViewById(R.id.resultscreen_myspeed_time)).setText("No Time \n Limit");
                ((TextView) childLayout.findViewById(R.id.time_unused_time)).setText("No Time Limit");
                spendTimePercentage = 0;
            }
        }
        else {
            // Without a handler, the fragment's parser supplies the limit.
            if (parser.getTime() > 0) {
                ((TextView) childLayout.findViewById(R.id.resultscreen_myspeed_time)).setText(formatInterval((long) parser.getTime() * 60));
                time_unused = parser.getTime() * 60 - totalTime;
                ((TextView) childLayout.findViewById(R.id.time_unused_time)).setText(formatInterval(time_unused));
                spendTimePercentage = (totalTime / ((float) parser.getTime() * 60)) * 100.0f;
            } else {
                ((TextView) childLayout.findViewById(R.id.resultscreen_myspeed_time)).setText("No Time \n Limit");
                ((TextView) childLayout.findViewById(R.id.time_unused_time)).setText("No Time Limit");
                spendTimePercentage = 0;
            }
        }
        PieGraph pg = (PieGraph) childLayout.findViewById(R.id.resultscreen_myspeed_time_container);
        pg.setPercentage(spendTimePercentage);
        ((TextView) childLayout.findViewById(R.id.time_total_text)).setText(formatInterval(totalTime));
        // The average per counted question uses integer division: 1800 s over 9 questions is 200
        // s, shown as 00:03:20. It is 0 when there are no questions.
        int totalTimeQuestion = (attemptedQuestions + unattemptedQuestions) == 0 ? 0 : totalTime / (attemptedQuestions + unattemptedQuestions);
        ((TextView) childLayout.findViewById(R.id.time)).setText(formatInterval(totalTimeQuestion));
        RelativeLayout layout = (RelativeLayout) childLayout.findViewById(R.id.test_container);

        // A quarter of the container's current height becomes the height of each section-time row;
        // getHeight() returns 0 if the container has not been laid out.
        int height = ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).getHeight() / 4;
        if(!parser.getIsRedirect()) {
            ArrayList<Section> sectionList = handler.getParser().getSectionList();
            if (sectionList != null && !sectionList.isEmpty()){
                childLayout.findViewById(R.id.section_seperator).setVisibility(View.VISIBLE);
                ((LinearLayout) childLayout.findViewById(R.id.section_time_container)).setVisibility(View.VISIBLE);
                // Section times appear only in the non-redirect path, and only when sections
                // exist.
                setSectionsTime(childLayout, height);
            }}

    }

    /**
     * Set time format in the form of hours, minutes and seconds.
     * @param l time in seconds.
     * @return  time in the form of hours:minutes:seconds.
     */

    private String formatInterval(final long l) {
        // Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives
        // 01:02:05. Hours do not wrap at 24, so 90000 gives 25:00:00, and a negative value such as
        // -30 gives 00:00:-30.
        final long hr = TimeUnit.SECONDS.toHours(l);
        final long min = TimeUnit.SECONDS.toMinutes(l - TimeUnit.HOURS.toSeconds(hr));
        final long sec = TimeUnit.SECONDS.toSeconds(l - TimeUnit.HOURS.toSeconds(hr) - TimeUnit.MINUTES.toSeconds(min));
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    /**
     * Resets the background of all option buttons in the result screen fragment.
     */

    private void disableAllOptionButtons() {
        // All five tabs get the same unselected colour, and the calling screen then marks its own
        // tab white.
        resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_myaccuracy).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_attempt).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_speed).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_topicwise_analysis).setBackgroundColor(Color.parseColor("#e6e6e6"));
    }

    /**
     * On selecting an item based on its position user can see the page inside result_screen fragment.
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Leaving the screen for the books or for review stops the sync timer first.
        if (v == btnBackToBooks) {
            if(syncTimerCountDown != null){
                syncTimerCountDown.cancel();
            }
            mListener.onBackToBooks();
        } else if (v == btnExplanations) {
            if(syncTimerCountDown != null){
                syncTimerCountDown.cancel();
            }
            mListener.onReviewTest();
        } else if (v == btnScoreCard) {
            btnScoreCard.setBackgroundResource(R.drawable.orange);
            mListener.onCheckReports();
            setButtonColorToDefault();
        } else {
            // Any other view is matched by id to the tab that was tapped; unknown ids are ignored.
            int id = v.getId();
            if (id == R.id.result_screen_myscore) {
                setMyScoreScreen();
            } else if (id == R.id.result_screen_myaccuracy) {
                setMyAccuracyScreen();
            } else if (id == R.id.result_screen_attempt) {
                setMyAttemptScreen();
            } else if (id == R.id.result_screen_speed) {
                setMySpeedScreen();
            } else if (id == R.id.result_screen_topicwise_analysis) {
                setMyAnalysisScreen();
            }
        }
    }

    /**
     * Sets the layout showing the topic-wise analysis of the attempt.
     */
    private void setMyAnalysisScreen() {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_topicwise_analysis).setBackgroundColor(Color.WHITE);


        ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View childLayout = inflater.inflate(R.layout.resultscreen_topicwise_analysis, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        final RecyclerView tags_list = (RecyclerView) childLayout.findViewById(R.id.tags_list);
        tags_list.setVerticalScrollBarEnabled(true);
        tags_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built from the parser and from the RecyclerView it fills.
        TagRecommendationsRecyclerAdapter tagsAdapter = new TagRecommendationsRecyclerAdapter(getActivity(), parser, tags_list);
        tags_list.setAdapter(tagsAdapter);

        TextView tauci = (TextView) childLayout.findViewById(R.id.tauci_tv);
        // The spans use fixed character offsets into the layout's text. setSpan throws
        // IndexOutOfBoundsException if that text is shorter than the largest end offset.
        SpannableString spannableString = new SpannableString(tauci.getText());
        spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 6, 7, 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 4, 5, 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 8, 9, 0);
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 8, 9, 0);
        tauci.setText(spannableString);

        ImageView tauciBtn = (ImageView) childLayout.findViewById(R.id.tauci_btn);
        tauciBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // inflate the custom popup layout
                LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = inflater.inflate(R.layout.tauci_abbrevatioon_popup, null);
                TextView tauciInfo = (TextView) popupView.findViewById(R.id.tauci_info);

                SpannableString spannableString = new SpannableString(tauciInfo.getText());
                // Same fixed-offset styling for the popup's text, reaching up to offset 65.
                spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 40, 51, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, 0);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 10, 23, 0);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 24, 39, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 24, 39, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 52, 65, 0);
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 52, 65, 0);
                tauciInfo.setText(spannableString);
                // create the popup window
                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;
                // WRAP_CONTENT lets the popup size itself to the inflated text.
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

                // show the popup window
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Placed at the button's screen position, moved 2 px right and 8 px up. With
                // NO_GRAVITY, the offsets are measured from the top-left corner.
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + 2, location[1] - 8);
                // After 2000 ms the popup's content view is hidden and the popup is dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.setVisibility(View.GONE);
                        popupWindow.dismiss();
                    }
                }, 2000);
            }
        });
    }

    /**
     * After a particular set of time interval, set the color of the button to default mode.
     */
    private void setButtonColorToDefault() {
        // Serves as a one-shot delay: onFinish fires about 1010 ms after start, the tick does
        // nothing, and both button backgrounds are restored.
        CountDownTimer aCounter = new CountDownTimer(1010, 1000) {

            @Override
            public void onFinish() {
                btnScoreCard.setBackgroundResource(R.drawable.button);
                btnExplanations.setBackgroundResource(R.drawable.button);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        aCounter.start();
    }

    public void syncTestData() {

        // The redirect path checks the application's handler and the other path checks the
        // fragment's handler; after that check, both branches do the same thing.
        if(parser.getIsRedirect()){
            // A result that is already synced only needs its rank, which SyncTestRankData fetches.
            if(applicationInstance.getHandler().hasTestResultSynced()) {
                SyncTestRankData mSyncTestRankData = new SyncTestRankData();
                mSyncTestRankData.execute();
            } else{
                ((IgnitorApplication) (mActivity.getApplicationContext())).testSyncStart = true;
                // The broadcast is sent with FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in
                // stopped applications get it too. The reply is expected through
                // RFSyncServiceFeedback, and the timer bounds the wait.
                Intent intent = new Intent();
                intent.setAction("com.b2c.cengage.com.altelin.data.send.testresults");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mActivity.getApplicationContext().sendBroadcast(intent);
                // An existing timer is restarted with start(), which begins the 40 second count
                // again; a new timer is made only when none exists.
                if(syncTimerCountDown == null || (syncTimerCountDown!= null && !syncTimerCountDown.isRunning)) {
                    if (syncTimerCountDown == null) {
                        syncTimerCountDown = new TempSyncCountDownTimer(1000 * 20 * 2, 1000);
                    }
                    syncTimerCountDown.start();

                }
                // While syncing, the status text is hidden and the button shows Syncing and
                // ignores taps, until the reply or the end of the timer restores it.
                if (resultView != null) {
                    resultView.findViewById(R.id.resultscreen_myscore_sync_status_message).setVisibility(View.INVISIBLE);
                    Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    tempSyncNow.setClickable(false);
                    tempSyncNow.setText("Syncing");
                    TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                    if (tempSyncStatus != null)
                        tempSyncStatus.setVisibility(View.INVISIBLE);
                }
            }

        }else {
            if (handler.hasTestResultSynced()) {
                SyncTestRankData mSyncTestRankData = new SyncTestRankData();
                mSyncTestRankData.execute();
            } else {
                ((IgnitorApplication) (mActivity.getApplicationContext())).testSyncStart = true;
                Intent intent = new Intent();
                intent.setAction("com.b2c.cengage.com.altelin.data.send.testresults");
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mActivity.getApplicationContext().sendBroadcast(intent);
                Log.e("sync data", "*************************************************1111");
                if (syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning)) {
                    if (syncTimerCountDown == null) {
                        syncTimerCountDown = new TempSyncCountDownTimer(1000 * 20 * 2, 1000);
                    }
                    syncTimerCountDown.start();

                }
                if (resultView != null) {
                    resultView.findViewById(R.id.resultscreen_myscore_sync_status_message).setVisibility(View.INVISIBLE);
                    Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    tempSyncNow.setClickable(false);
                    tempSyncNow.setText("Syncing");
                    TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                    if (tempSyncStatus != null)
                        tempSyncStatus.setVisibility(View.INVISIBLE);
                }


            }
        }
        // The application holds the feedback listener, and an existing one is kept rather than
        // replaced.
        if (applicationInstance.tempFeedbackListener == null) {
            applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
        }
    }

    /**
     * Installed as the application's tempFeedbackListener. It matches the sync reply against the
     * current attempt and updates the synced flag, the button and the status text.
     */
    public class RFSyncServiceFeedback implements SyncServiceFeedbackListener {
        @Override
        public void testResultSynced(JSONArray syncData, boolean syncStatus, String errorMessage) {
            Log.e("test result synced","================================="+syncData+":::"+syncStatus+":::"+errorMessage);
            // The reply stops the timeout, so the timer's onFinish will not also restore the
            // screen.
            if (syncTimerCountDown != null) {
                syncTimerCountDown.cancel();
                syncTimerCountDown.isRunning = false;
            }
            // Apart from stopping the timer, a null syncData changes nothing.
            if (syncData != null) {
                Log.e("test result synced length", "=================================" + syncData.length());
                int i = 0;
                // i is declared outside the loop, so after the loop it equals the array length
                // only when no entry matched and no break ran.
                for (; i < syncData.length(); i++) {
                    try {
                        JSONObject tempJSON = syncData.getJSONObject(i);
                        // An entry with a missing key or a non-numeric last_modified throws, and
                        // the catch skips it.
                        String uid = tempJSON.getString("uid");
                        String last_modified_temp = tempJSON.getString("last_modified");

                        Log.e("test result synced length", "==================1111111===============" + uid + ":::" + last_modified_temp);
                        long last_modified_temp1 = 0;
                        if (last_modified_temp != null) {
                            last_modified_temp1 = Long.parseLong(last_modified_temp);

                        }
                        if (parser != null && parser.getIsRedirect()) {
                            Log.e("test result synced length", "==================1111111===============" + uid + ":::" + last_modified_temp1 + ":::::" + applicationInstance.getParser().getExamId() + ":::" + applicationInstance.getHandler().getLastModified());
                            // A match needs the uid to equal the exam id, ignoring case, and
                            // last_modified to equal the handler's submission time exactly. With
                            // entries A at 100 and B at 200, and test B submitted at 200, the loop
                            // breaks at i = 1.
                            if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null && applicationInstance.getParser().getExamId().equalsIgnoreCase(uid) && applicationInstance.getHandler().getLastModified() == last_modified_temp1) {
                                applicationInstance.getHandler().setTestResultSynced(true);
                                break;
                            }
                        } else if (parser != null) {
                            Log.e("test result synced length", "==================1111111===============" + uid + ":::" + last_modified_temp + ":::::" + parser.getTestPaperId() + ":::" + handler.getAnswersSubmittedTime());
                            if (parser.getTestPaperId().equalsIgnoreCase(uid) && handler.getAnswersSubmittedTime() == last_modified_temp1) {
                                handler.setTestResultSynced(true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When no entry matches, the current attempt is marked not synced, even if it was
                // marked synced before.
                if (i == syncData.length()) {
                    if (parser != null && parser.getIsRedirect()) {
                        if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null) {
                            applicationInstance.getHandler().setTestResultSynced(false);
                        }

                    } else if (parser != null) {
                        handler.setTestResultSynced(false);
                    }

                }
                if (resultView != null) {
                    // The Sync Now button is enabled again and wired to syncTestData.
                    Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    if (tempSyncNow != null) {
                        tempSyncNow.setText("Sync Now");
                        tempSyncNow.setClickable(true);
                        tempSyncNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                syncTestData();
                            }
                        });

                    }
                }
                // The status text reports the synced flag as it was set above.
                if (parser != null && parser.getIsRedirect()) {
                    if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null) {
                        if(applicationInstance.getHandler().hasTestResultSynced()){
                            if (resultView != null) {
                                TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                if (tempSyncStatus != null) {
                                    tempSyncStatus.setVisibility(View.VISIBLE);
                                    tempSyncStatus.setText("Current test attempt data synced");
                                }
                            }

                        }
                        else{
                            if (resultView != null) {
                                TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                if (tempSyncStatus != null) {
                                    tempSyncStatus.setVisibility(View.VISIBLE);
                                    tempSyncStatus.setText("Current test attempt data not synced");
                                }
                            }
                        }
                    }
                } else if (parser != null) {
                    if(handler.hasTestResultSynced()){
                        if (resultView != null) {
                            TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                            if (tempSyncStatus != null) {
                                tempSyncStatus.setVisibility(View.VISIBLE);
                                tempSyncStatus.setText("Current test attempt data synced");
                            }
                        }

                    }
                    else{
                        if (resultView != null) {
                            TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                            if (tempSyncStatus != null) {
                                tempSyncStatus.setVisibility(View.VISIBLE);
                                tempSyncStatus.setText("Current test attempt data not synced");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Progress updates are ignored.
         */
        @Override
        public void testResultSyncing() {

        }

    }


    /**
     * Fetches rank data on a worker thread. A syncing state is shown before the fetch and the rank
     * after it.
     */
    class SyncTestRankData extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (resultView != null) {
                TextView temp = (TextView) resultView.findViewById(R.id.resultscreen_myscore_rank_sync_status_message);
                if (temp != null)
                    temp.setVisibility(View.GONE);
                Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                if (tempSyncNow != null) {
                    tempSyncNow.setClickable(true);
                    tempSyncNow.setText("Sync Now");
                }
                // The rank views are filled only when the published count is not -1; otherwise
                // they keep their old text.
                int toNoOfStudentsPublished = -1;
                int noOfStudentsTaken = 0;
                int studentRank = 0;
                // These values are read from the same handler that syncTestRankData wrote to.
                if (parser.getIsRedirect()) {
                    toNoOfStudentsPublished = applicationInstance.getHandler().getToNofStudentsPublished();
                    noOfStudentsTaken = applicationInstance.getHandler().getNofStudentsTaken();
                    studentRank = applicationInstance.getHandler().getStudentRank();
                } else {
                    toNoOfStudentsPublished = handler.getToNofStudentsPublished();
                    noOfStudentsTaken = handler.getNofStudentsTaken();
                    studentRank = handler.getStudentRank();
                }
                if (toNoOfStudentsPublished != -1) {
                    ((TextView) resultView.findViewById(R.id.resultscreen_myscore_myrank_tv)).setText(studentRank + "");
                    ((TextView) resultView.findViewById(R.id.resultscreen_myscore_students_taken)).setText(noOfStudentsTaken + "");
                    ((TextView) resultView.findViewById(R.id.resultscreen_myscore_total_students)).setText(toNoOfStudentsPublished + "");
                }
            }
            // The failure toast is shown even when resultView is gone.
            if (!result) {
                Toast.makeText(mActivity, "Retrieval of ‘Rank’ data failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (resultView != null) {
                TextView temp = (TextView) resultView.findViewById(R.id.resultscreen_myscore_rank_sync_status_message);
                if (temp != null)
                    temp.setVisibility(View.VISIBLE);
                Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                if (tempSyncNow != null) {
                    tempSyncNow.setClickable(false);
                    tempSyncNow.setText("Syncing");
                }


            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread. AsyncTask runs onPostExecute after this returns, and the
            // handler values set here are visible there.
            return syncTestRankData();
        }
    }

    public boolean syncTestRankData() {
        boolean status = true;
        try {
            // Host, port and scheme come from the device settings; https is used when the device
            // says so.
            String SERVER_IP = DeviceUtils.getServerIp(mActivity.getApplicationContext());
            int SERVER_PORT = DeviceUtils.getServerPort(mActivity.getApplicationContext());
            String PROTOCOL;
            if (DeviceUtils.isHttps(mActivity.getApplicationContext())) {
                PROTOCOL = "https";
            } else {
                PROTOCOL = "http";
            }
            HttpHost targetHost = new HttpHost(SERVER_IP, SERVER_PORT, PROTOCOL);

            JSONObject inpJson = new JSONObject();
            try {
                // The request carries the current parser's publisher id and the device's user id.
                // An error while building it is printed, and the request goes out with whatever
                // fields were already put.
                if (parser.getIsRedirect()) {
                    inpJson.put("publish_id", ((IgnitorApplication) (mActivity.getApplicationContext())).getParser().getPublisherId());
                } else {
                    inpJson.put("publish_id", handler.getParser().getPublisherId());
                }


                String altelinId = DeviceUtils.getAltelinID(mActivity.getApplicationContext(), "TestRankData");
                inpJson.put("user_id", altelinId);


            } catch (Exception e) {
                e.printStackTrace();
            }
            String response = "";
            try {
                // An exception from the POST ends the method with false before any handler value
                // changes.
                response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), inpJson, "/get_user_group_rank.json", mActivity.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
                return status;
            }
            Log.e("testrankdata", ")))))))))))))))))))))))))))))))))))))" + response);
            if (response != null && !response.isEmpty()) {
                try {
                    // published, taken and rank must all be integers in the reply. A missing key
                    // throws and the method returns false, possibly after the earlier setters have
                    // already run.
                    JSONObject tempResponseJSON = new JSONObject(response);
                    if (parser.getIsRedirect()) {
                        applicationInstance.getHandler().setToNofStudentsPublished(tempResponseJSON.getInt("published"));
                        applicationInstance.getHandler().setNofStudentsTaken(tempResponseJSON.getInt("taken"));
                        applicationInstance.getHandler().setStudentRank(tempResponseJSON.getInt("rank"));
                    } else {
                        handler.setToNofStudentsPublished(tempResponseJSON.getInt("published"));
                        handler.setNofStudentsTaken(tempResponseJSON.getInt("taken"));
                        handler.setStudentRank(tempResponseJSON.getInt("rank"));
                    }

                    // The whole raw reply is stored in the display_name column of the stored test
                    // result, matched by uid and submission time. The update count is not checked,
                    // so the method returns true even when no row matches.
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("display_name", response);
                    if (!parser.getIsRedirect()) {
                        mActivity.getContentResolver().update(
                                TestResultEntry.CONTENT_URI,
                                updateValues,
                                "uid=? and last_modified=?",
                                new String[]{handler.getParser().getTestPaperId(), handler.getAnswersSubmittedTime() + ""});
                    } else {
                        mActivity.getContentResolver().update(
                                TestResultEntry.CONTENT_URI,
                                updateValues,
                                "uid=? and last_modified=?",
                                new String[]{applicationInstance.getParser().getExamId(), applicationInstance.getHandler().getLastModified() + ""});
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;

                }
            } else {
                // A null or empty reply counts as failure.
                status = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }

    /**
     * Shared by onActivityCreated, syncTestData, onClick and the feedback listener.
     * onActivityCreated replaces it with a new timer, while syncTestData restarts the existing
     * one.
     */
    public TempSyncCountDownTimer syncTimerCountDown;

    /**
     * Bounds how long the screen waits for a sync reply. When the time runs out, it resets the
     * sync flag and restores the button and the status text.
     */
    class TempSyncCountDownTimer extends CountDownTimer {
        boolean isRunning = false;

        public TempSyncCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.e("timer", "=====================================fnish#####" + millisInFuture + ":::" + countDownInterval);
            // isRunning is true from construction, before start() is called. onFinish clears it,
            // and so does the sync reply that cancels the timer. CountDownTimer.cancel() does not
            // call onFinish, so other cancels keep the flag as it was.
            isRunning = true;
        }

        @Override
        public void onFinish() {
            isRunning = false;
            if (syncTimerCountDown != null) {
                syncTimerCountDown.cancel();
            }
            Log.e("timer", "=====================================fnish");
            ((IgnitorApplication) (mActivity.getApplicationContext())).testSyncStart = false;
            // The button and status text are restored the same way as in RFSyncServiceFeedback,
            // showing whatever synced flag the handler holds. Any exception while touching the
            // views is printed.
            try {
                if (resultView != null) {
                    Button tempSyncNow = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    if (tempSyncNow != null) {
                        tempSyncNow.setText("Sync Now");
                        tempSyncNow.setClickable(true);
                        tempSyncNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                syncTestData();
                            }
                        });

                    }
                    if (parser != null && parser.getIsRedirect()) {
                        if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null) {
                            if(applicationInstance.getHandler().hasTestResultSynced()){
                                if (resultView != null) {
                                    TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if (tempSyncStatus != null) {
                                        tempSyncStatus.setVisibility(View.VISIBLE);
                                        tempSyncStatus.setText("Current test attempt data synced");
                                    }
                                }

                            }
                            else{
                                if (resultView != null) {
                                    TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if (tempSyncStatus != null) {
                                        tempSyncStatus.setVisibility(View.VISIBLE);
                                        tempSyncStatus.setText("Current test attempt data not synced");
                                    }
                                }
                            }
                        }
                    } else if (parser != null) {
                        if(handler.hasTestResultSynced()){
                            if (resultView != null) {
                                TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                if (tempSyncStatus != null) {
                                    tempSyncStatus.setVisibility(View.VISIBLE);
                                    tempSyncStatus.setText("Current test attempt data synced");
                                }
                            }

                        }
                        else{
                            if (resultView != null) {
                                TextView tempSyncStatus = (TextView) resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                if (tempSyncStatus != null) {
                                    tempSyncStatus.setVisibility(View.VISIBLE);
                                    tempSyncStatus.setText("Current test attempt data not synced");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRunning = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.e("timer", "=====================================fnish:::" + millisUntilFinished);
            // Each tick keeps the flag true while the count runs.
            isRunning = true;
        }
    }

    /**
     * Holds a book id, a chapter name and a chapter id in the order given. Its constructor is
     * private, so only code within this fragment class can create one.
     */
    public class Item {
        String book_id;
        String chap_name;
        String chap_id;
        private Item(String field1, String field2, String field3) {
            book_id = field1;
            chap_name = field2;
            chap_id = field3;
        }
    }

    /**
     * Shows one row per section with its name, question count and marks. showSectionsScore sets
     * the section list from outside.
     */
    private class SimpleSectionArrayAdapter extends BaseAdapter {

        public ArrayList<Section> sectionListTemp = null;

        @Override
        public int getCount() {
            // A null list gives an empty table.
            return sectionListTemp == null ? 0 : sectionListTemp.size();
        }

        @Override
        public Section getItem(int position) {
            return sectionListTemp.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View resultSection, ViewGroup parent) {

            // Recycled rows are reused; new rows are inflated without a parent.
            if (resultSection == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                resultSection = inflater.inflate(R.layout.section_scores_row, null);
            }
            TextView section_name = (TextView) resultSection.findViewById(R.id.section_name);
            TextView question_num = (TextView) resultSection.findViewById(R.id.section_total_questions);
            TextView marks_scored = (TextView) resultSection.findViewById(R.id.section_marks_scored);
            final Section section = getItem(position);
            float totalScore = 0.0f;
            // A section covers question indexes from its start, inclusive, to its end, exclusive.
            // The row's total is the sum of those questions' scores.
            for (int j = section.getSectionStartIndex(); j < section.getSectionEndIndex(); j++) {
                QuestionSet questionSet = handler.getQuestionData().get(j);
                totalScore += questionSet.getScore();
            }
            section_name.setText(section.get_section_name());
            // The count works out to end minus start: start 5 and end 10 give diff 4, and 5
            // questions are shown.
            int diff = section.getSectionEndIndex() - (section.getSectionStartIndex() + 1);
            question_num.setText((diff + 1) + "");
            marks_scored.setText(section.getMarksScored() + "/" + totalScore);
            return resultSection;
        }

    }

    /**
     * Shows each section's name and time spent, with every row set to the height given by
     * setSectionsTime.
     */
    private class SimpleSectionTimeArrayAdapter extends BaseAdapter {
        public ArrayList<Section> sectionListTemp = null;

        public int height;

        @Override
        public int getCount() {
            return sectionListTemp == null ? 0 : sectionListTemp.size();
        }

        @Override
        public Section getItem(int position) {
            return sectionListTemp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View resultSection, ViewGroup parent) {

            if (resultSection == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                resultSection = inflater.inflate(R.layout.time_table_row, null);
            }
            // The layout params are set on every call, recycled rows included, so all rows keep
            // that height.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            resultSection.setLayoutParams(lp);

            Section section = getItem(position);
            TextView section_name = (TextView) resultSection.findViewById(R.id.time_label);
            TextView section_duration = (TextView) resultSection.findViewById(R.id.time);
            section_name.setText(section.get_section_name());
            int i = section.getSectionEndIndex() - section.getSectionStartIndex();
            int sectionTime = 0;
            // Adds the time taken over the section's index range. LAQ, SAQ and VSAQ questions,
            // judged by question format type, are left out.
            for (int j = section.getSectionStartIndex(); j < section.getSectionEndIndex(); j++) {
                QuestionSet questionSet = handler.getQuestionData().get(j);
                String qType = questionSet.getQuestionFormatType();
                if(qType.equalsIgnoreCase("LAQ") || qType.equalsIgnoreCase("SAQ") || qType.equalsIgnoreCase("VSAQ")) {
                    continue;
                }
                sectionTime += questionSet.getTimeTaken();
            }
            // Shown through formatInterval as hours, minutes and seconds.
            section_duration.setText(formatInterval(sectionTime));
            return resultSection;
        }

    }
}
