/*
 * Runs a single open-format test attempt. Question data comes from the parser, and the class
 * records which options the user picks for each question. Picks are persisted through a message
 * handler and the "CRASH_STATE" preferences so an interrupted attempt can be rebuilt, and the test
 * is scored and stored on submit. Most per-question maps are keyed by zero-based question index,
 * but the flag map is keyed by one-based question number. In exam mode 3, the stored result row is
 * read back to refill those maps, which the option-colouring methods then draw from.
 * mSharedPreferencesHandler must be set before any selection or flag change is recorded.
 */
package com.altelin.openformat.apv.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.TestOnFrontService;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds all state of one attempt in fields. The answer maps, takeUserIdFromState and
 * mSharedPreferencesHandler are public, so code outside the class can read or replace them
 * directly.
 */
public class OpenFormatHandler implements IOpenFormatHandler {

	private Context mContext = null;
	private IQuestionPaperParser mParser = null;
	private String mExamType = null;
	private String mPdfSourceFile = null;
	private int mode = 0;
	/**
	 * Filled from the parser in initialise. Position i here matches key i of every zero-based
	 * per-question map.
	 */
	private ArrayList<IQuestionSet> questionSets = new ArrayList<IQuestionSet>();
	/**
	 * Cache refreshed by getTotalQuestions. initialise, submitTest, getSubmitMessage and
	 * getAttemptedCount loop up to this value rather than asking the parser.
	 */
	private int totalQuestions;
	/**
	 * Comma-separated option names per question in selection order, e.g. "A,C". An empty string
	 * means not attempted, and submitTest scores this string against the question's answer.
	 */
	public HashMap<Integer, String> attemptedAnswersList = new HashMap<Integer, String>();
	/**
	 * Same selections as option ids instead of names. This is the form written into the stored
	 * result and used to colour option buttons.
	 */
	public HashMap<Integer, String> attemptedAnswersIdsList = new HashMap<Integer, String>();
	/**
	 * Unix time in seconds of the latest selection for the question, as a string. It is blanked
	 * once the question has no options left.
	 */
	public HashMap<Integer, String> attemptedsOrderList = new HashMap<Integer, String>();
	private String mDisplayName = "";
	private float mTotalTime = 0f;
	/**
	 * Keyed by one-based question number (index + 1), unlike the other maps. The value is always
	 * "true", and unflagging removes the key.
	 */
	private HashMap<Integer, String> flaggedQuestionsList = new HashMap<Integer, String>();
	/**
	 * Mark per zero-based index: 0 from initialise, then the awarded or penalised mark from
	 * submitTest, or values read back from a stored result.
	 */
	private HashMap<Integer, Float> marksList = new HashMap<Integer, Float>();
	/**
	 * JSON object whose keys are zero-based indexes as strings and whose values are marks. It is
	 * rebuilt on each submit and stored with the result.
	 */
	private JSONObject marksString = new JSONObject();
	/**
	 * Starts as "Not attempted". Every updateAttemptsStore call replaces it with "Attempted;
	 * Options selected: " plus the current option names.
	 */
	private HashMap<Integer, String> reviewAttemptStatusList = new HashMap<Integer, String>();
	/**
	 * testScore is a running sum added to in submitTest. totalMarks is the sum of question scores
	 * from initialise, and percentage is testScore over totalMarks times 100.
	 */
	private float testScore = 0f, totalMarks = 0f, percentage;
	private String mContentId = "";
	private String mBookId = "";
	/**
	 * Submit time in Unix seconds. parseDatabaseAttemptedAnswers uses it to pick which stored row
	 * belongs to this attempt.
	 */
	private long mLastModified = 0L;
	private IgnitorApplication applicationInstance;
	/**
	 * When takeUserIdFromState is true, a nonzero id set here is kept at write time. Otherwise the
	 * id is looked up again in writeResultsToDatabase.
	 */
	private Integer mUserId = 0;
	public boolean takeUserIdFromState = false;
    /**
     * Receives message 1001 for a selection change and 1002 for a flag change. Posting to it while
     * it is null throws NullPointerException.
     */
    public Handler mSharedPreferencesHandler = null;
	/**
	 * Hours read from the parser at write time, stored in the result as seconds.
	 */
	private float showAnswersAfter, showScoresAfter;
	private int testTakenTime;
	private boolean hasTestResultSynced = false;
	/**
	 * Stay -1 until a stored result carries published, taken and rank values in its display_name
	 * JSON.
	 */
	private int toNofStudentsPublished = -1,nofStudentsTaken = -1,studentRank = -1;
	private boolean isFirstAttempted = false;
    /**
     * Maps each question id to "1" for right, "0" for wrong and "2" for not attempted. It is
     * stored as extras2 in the result row.
     */
    JSONObject statsObj;

    /**
     * Runs initialise at once, so the parser must already hold the parsed questions. The
     * application context must be an IgnitorApplication or the cast throws ClassCastException.
     */
    public OpenFormatHandler(Context context, IQuestionPaperParser parser, String type, String pdfSourceFile, String contentId,String bookId) {

        mContext = context;
		mParser = parser;
		mExamType = type;
		mPdfSourceFile = pdfSourceFile;
		mContentId = contentId;
		mBookId = bookId;
		applicationInstance = (IgnitorApplication) mContext.getApplicationContext();
		initialise();
	}

	@Override
	public String getPDFSource() {
		return mPdfSourceFile;
	}

	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public String getExamType() {
		return mExamType;
	}

	/**
	 * Reads the count from the parser on every call and overwrites the cached totalQuestions as a
	 * side effect.
	 */
	@Override
	public int getTotalQuestions() {
		totalQuestions = mParser.getTotalQuestions();
		return totalQuestions;
	}

	/**
	 * Gives each question a zero mark and a "Not attempted" status, and sums the question scores
	 * into totalMarks. Scores 4, 4 and 2 give totalMarks 10. The parser must return at least
	 * totalQuestions sets or get(i) throws.
	 */
	private void initialise() {
        getTotalQuestions();
		questionSets = mParser.getQuestionData();
		for (int i = 0; i < totalQuestions; i++) {
			marksList.put(i, 0.0f);
			totalMarks += questionSets.get(i).getScore();
			reviewAttemptStatusList.put(i, "Not attempted");
		}
	}

	/**
	 * Reads back the keys written by writeAttemptedData. A missing key becomes an empty string, so
	 * every index 0..totalQuestions-1 ends up with an entry in all three maps.
	 */
	public void restoreData() {
		SharedPreferences settings = mContext.getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
		if (settings != null) {
			for (int i = 0; i < totalQuestions; i++)  {
				attemptedAnswersList.put(i, settings.getString("QuestionAttempt_" + i, ""));
				attemptedAnswersIdsList.put(i, settings.getString("QuestionAttempt_ID_" + i, ""));
				attemptedsOrderList.put(i,settings.getString("QuestionAttemptOrder_"+i,""));
                // Flags are saved under the zero-based index and re-keyed to the one-based number
                // here.
                if (settings.contains("QuestionFlagged_" + i)) {
                    flaggedQuestionsList.put(i + 1, "true");
                }
			}
		}
	}

	/**
	 * Loads the stored answers only in exam mode 3. It returns true whenever that load throws no
	 * parse or I/O exception, even if no matching row was found.
	 */
	@Override
	public boolean prepareForExplanationsMode() {
		if (applicationInstance.getExamMode() == 3) {
			try {
				parseDatabaseAttemptedAnswers();
				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public ArrayList<IQuestionSet> getQuestionData() {
		return mParser.getQuestionData();
	}

	/**
	 * status true means an option was selected and false means it was deselected. Both the name
	 * and the id lists are updated the same way, and the method returns the new attempted count
	 * from getAttemptedCount.
	 */
	@Override
	public int updateAttemptsStore(boolean status, final int row, int col, String optionName, String id) {
		String attempt = attemptedAnswersList.get(row);
		String attemptId = attemptedAnswersIdsList.get(row);
		String attemptOrder = attemptedsOrderList.get(row);
		// Each question set must be a QuestionSet2, since its multi_answer field decides between
		// appending and replacing.
		ArrayList<IQuestionSet> tempQuestionSet = getQuestionData();

		if (attempt == null) {
			attempt = "";
		}
		if (attemptId == null) {
			attemptId = "";
		}
		if(attemptOrder == null){
			attemptOrder = "";
		}
		
		if (status) {
            // Every selection refreshes the timestamp, including one of an option already present.
            attemptOrder = "" + System.currentTimeMillis()/1000;
			// An option name already in the list is not added again. On a multi-answer question
			// "A" plus "C" gives "A,C", while on a single-answer question "C" replaces "A".
			if (!attempt.contains(optionName)) {
				boolean multi_choice = true;
				if (tempQuestionSet != null) {
					IQuestionSet iQuestionSet = tempQuestionSet.get(row);
					if (iQuestionSet != null)
						multi_choice = ((QuestionSet2) iQuestionSet).multi_answer;
				}

				if (!attempt.isEmpty() && multi_choice)
					attempt += ("," + optionName);
				else
					attempt = optionName;
			}
			
			// The id is compared against whole comma-separated tokens, so a repeated id is not
			// added twice.
			if(!Arrays.asList(attemptId.split(",")).contains(id)){
				boolean multi_choice = true;
				if (tempQuestionSet != null) {
					IQuestionSet iQuestionSet = tempQuestionSet.get(row);
					if (iQuestionSet != null)
						multi_choice = ((QuestionSet2) iQuestionSet).multi_answer;
				}

				if (!attemptId.isEmpty() && multi_choice)
					attemptId += ("," + id);
				else
					attemptId = id;
			}
		} else {
			// Deselecting rebuilds the list without the matching token, comparing without case and
			// keeping the rest in order. "A,B,C" minus "B" gives "A,C".
			if (attempt.contains(optionName)) {
				String[] attemptSplit = attempt.split(",");
				int len = attemptSplit.length;
				String attemptTemp = "";
				for (int i = 0; i < len; i++) {
					if (attemptSplit[i].equalsIgnoreCase(optionName))
						continue;
					else {
						if (attemptTemp.isEmpty())
							attemptTemp += attemptSplit[i];
						else
							attemptTemp += (","+attemptSplit[i]);
					}
				}
				attempt = attemptTemp;
			}

			if (attemptId.contains(id)) {
				String[] attemptSplit = attemptId.split(",");
				int len = attemptSplit.length;
				String attemptTemp = "";
				for (int i = 0; i < len; i++) {
					if (attemptSplit[i].equalsIgnoreCase(id))
						continue;
					else {
						if (attemptTemp.isEmpty())
							attemptTemp += attemptSplit[i];
						else
							attemptTemp += (","+attemptSplit[i]);
					}
				}
				attemptId = attemptTemp;
			}
			// Clearing the last option clears the timestamp too, so the order string shows the
			// question as unanswered.
			if(attempt.isEmpty()){
				attemptOrder = "";
			}
		}

        // The in-memory maps change immediately. Writing to preferences is left to the handler,
        // which receives attempt, attemptid, attemptorder and row.
        attemptedsOrderList.put(row, attemptOrder);
		attemptedAnswersList.put(row, attempt);
		attemptedAnswersIdsList.put(row, attemptId);
        Bundle data = new Bundle();
        data.putString("attempt", attempt);
        data.putString("attemptid", attemptId);
        data.putString("attemptorder", attemptOrder);
        data.putInt("row", row);

        Message msg = mSharedPreferencesHandler.obtainMessage(1001);
        msg.setData(data);
        mSharedPreferencesHandler.sendMessage(msg);

		// This status is written on every call, even when the last option has just been removed.
		reviewAttemptStatusList.put(row, ("Attempted; Options selected: " + attempt));
		return getAttemptedCount();
	}

	@Override
	public HashMap<Integer, String> getReviewStatusList() {
		return reviewAttemptStatusList;
	}

	@Override
	public HashMap<Integer, String> getFlaggedQuestionsList() {
		return flaggedQuestionsList;
	}

	/**
	 * Counts indexes whose name string is neither null, empty nor a lone comma. For entries "A",
	 * "" and "," the result is 1.
	 */
	@Override
	public int getAttemptedCount() {
		int attempts = 0;
		int length = totalQuestions;
		for (int i = 0; i < length; i++) {
			String tempAttempt = attemptedAnswersList.get(i);
			if (tempAttempt == null || tempAttempt.isEmpty() || tempAttempt.equalsIgnoreCase(","))
				continue;
			else
				attempts += 1;
		}
		return attempts;
	}

	/**
	 * num is zero-based. The flag map stores num + 1, while message 1002 carries the zero-based
	 * row and the flag state.
	 */
	@Override
	public void updateFlaggedQuestionsList(int num, boolean isFlagged) {
        if (isFlagged)
			flaggedQuestionsList.put(num + 1, "true");
		else
			flaggedQuestionsList.remove(num + 1);
        Bundle data = new Bundle();
        data.putBoolean("flag", isFlagged);
        data.putInt("row", num);

        Message msg = mSharedPreferencesHandler.obtainMessage(1002);
        msg.setData(data);
        mSharedPreferencesHandler.sendMessage(msg);
	}

	@Override
	public String getDisplayName() {
		// Refreshes the cached name from the parser on each call; getTotalTime does the same for
		// the time.
		mDisplayName = mParser.getDisplayName();
		return mDisplayName;
	}

	@Override
	public float getTotalTime() {
		mTotalTime = mParser.getTime();
		return mTotalTime;
	}

	/**
	 * Summary of flagged, unattempted and attempted questions shown before submitting.
	 * 
	 * @return submit message
	 */
	@Override
	public String getSubmitMessage() {
		// Builds three comma-separated lists of one-based question numbers: attempted, unattempted
		// and flagged. With four questions, answers on 1 and 3 and a flag on 2, the result reads
		// "You have flagged question number(s) : 2", then "You have not attempted question
		// number(s) : 2,4", then "You have attempted 2/4 questions".
		String attemptsString = "";
		String unAttemptsString = "";
		String flaggedQuestions = "";
		int length = totalQuestions;

		for (int i = 0; i < length; i++) {
			// A question counts as attempted here when its entry exists and is not empty.
			if (attemptedAnswersList.get(i) != null && (attemptedAnswersList.get(i) == null || !attemptedAnswersList.get(i).isEmpty())) {
				if (attemptsString.isEmpty())
					attemptsString += (i + 1);
				else
					attemptsString += ("," + (i + 1));
			} else {
				if (unAttemptsString.isEmpty()) {
					unAttemptsString += (i + 1);
				} else {
					unAttemptsString += ("," + (i + 1));
				}
			}
			String stringFlagged = flaggedQuestionsList.get(i + 1);
			if (stringFlagged != null) {
				if (flaggedQuestions.isEmpty())
					flaggedQuestions += (i + 1);
				else
					flaggedQuestions += ("," + (i + 1));
			}
		}

		if (flaggedQuestions.isEmpty())
			flaggedQuestions = "You have no flagged questions";
		else
			flaggedQuestions = "You have flagged question number(s) : " + flaggedQuestions;

		// When nothing is attempted, the unattempted line is blanked, so the middle line of the
		// message is empty.
		if (attemptsString.isEmpty()) {
			attemptsString = "You have not attempted any questions";
			unAttemptsString = "";
		} else if (unAttemptsString.isEmpty()) {
			attemptsString = "You have attempted all questions; You might want to check your answers before submitting";
		} else {
			// The count comes from getAttemptedCount, which also skips entries that are a lone
			// comma.
			attemptsString = "You have attempted " + getAttemptedCount() + "/" + totalQuestions + " questions";
			unAttemptsString = "You have not attempted question number(s) : " + unAttemptsString;
		}
		
		// Lines are joined in the order flagged, unattempted, attempted.
		attemptsString = flaggedQuestions + "\n" + unAttemptsString + "\n" + attemptsString;
		return attemptsString;
	}

	/**
	 * Assigns score question wise and totals the score.
	 */
	@Override
	public float submitTest() {
		// For each question the mark is its score if right, minus its wrong-answer penalty if
		// wrong, and minus its blank penalty if empty. isRight is set to 1, 0 or -1 to match. With
		// score 4 and wrong penalty 1, a wrong answer gives -1.
		marksString = new JSONObject();
		statsObj = new JSONObject();
		for (int i = 0; i < totalQuestions; i++) {
			QuestionSet2 questionSet = (QuestionSet2) questionSets.get(i);
			String attemptedAnswer = attemptedAnswersList.get(i);
			if (attemptedAnswer == null) {
				attemptedAnswer = "";
			}
			String answer = questionSet.getAnswer();
			float scoreCorrect = questionSet.getScore();
			// Both penalties come from the question as positive numbers and are negated here.
			float scoreIncorrect = (float) (-1 * questionSet.getQuestionWrongNScore());
			float scoreNotAttempted = (float) (-1 * questionSet.getQuestionBlankNScore());

			if (attemptedAnswer.isEmpty()) {
				marksList.put(i, scoreNotAttempted);
				try {
                    statsObj.put(questionSet.getQuestionId()+"","2");
                    questionSet.isRight = -1;
                } catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (attemptedAnswer.equals(answer)) {
				// An exact string match with the answer gets full marks without splitting into
				// tokens.
				marksList.put(i, scoreCorrect);
				try {
					statsObj.put(questionSet.getQuestionId() + "","1");
                    questionSet.isRight = 1;
                } catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
                // The right options in another order also score full marks. The counts must match
                // and every answer token must occur in the attempted string, so answer "A,C" with
                // attempt "C,A" gets scoreCorrect. Occurrence is an exact match against the
                // attempted tokens.
                String[] arrayAttempted = attemptedAnswer.split(",");
				String[] arrayAnswer = answer.split(",");

				int attemptedLength = arrayAttempted.length;
				int answerLength = arrayAnswer.length;

				if (attemptedLength != answerLength) {
					marksList.put(i, scoreIncorrect);
					try {
                        statsObj.put(questionSet.getQuestionId()+"","0");
                        questionSet.isRight = 0;
                    } catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					int correctAnswers = 0;
					for (int j = 0; j < answerLength; j++) {
						if (Arrays.asList(arrayAttempted).contains(arrayAnswer[j])) {
							correctAnswers+=1;
						}
					}
					if (correctAnswers == answerLength) {
						marksList.put(i, scoreCorrect);
						try {
                            statsObj.put(questionSet.getQuestionId()+"","1");
                            questionSet.isRight = 1;
                        } catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						marksList.put(i, scoreIncorrect);
						try {
                            statsObj.put(questionSet.getQuestionId()+"","0");
                            questionSet.isRight = 0;
                        } catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Every branch above puts a mark, so each question adds its mark to testScore.
			Float q = marksList.get(i);
			if (q != null) {
				testScore += q;
			}
			try {
				// Keys are zero-based index strings. parseDatabaseAttemptedAnswers later reads
				// them back by position "0", "1", and so on.
				marksString.put(i + "", q);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A testScore of 7 over totalMarks of 10 gives 70.0. Float division by a zero totalMarks
		// yields NaN or Infinity rather than throwing.
		percentage = (testScore / totalMarks) * 100f;

		// START_TIME is read before writeResultsToDatabase clears these preferences. It is 0 when
		// never stored.
		SharedPreferences settings = mContext.getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
		long startTime = 0L;
		if(settings.contains("START_TIME"))
			startTime = settings.getLong("START_TIME", 0L);
		
		// The row is written before the broadcast so that the user id sent in the broadcast is the
		// one resolved during the write.
		writeResultsToDatabase(testScore, percentage, marksString,startTime);
		postTestResults();
		return testScore;
	}

	/**
	 * Broadcasts the exam id and user id. FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped
	 * apps get it.
	 */
	private void postTestResults() {
		Intent intent = new Intent();
		intent.setAction("com.b2c.cengage.com.altelin.data.send.testresults.openformat");
		intent.putExtra("TEST_ID", mParser.getExamId());
		intent.putExtra("USER_ID", mUserId);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Writes the test results to the database
	 * 
	 * @param score
	 * @param securedPercentage
	 */
	  void writeResultsToDatabase(float score, float securedPercentage, JSONObject marksString,long startTime) {
		// The percentage is truncated toward zero for storage, so 66.7 becomes 66.
		int percentage = (int) securedPercentage;
		// The stored attempt string holds option ids, not names; the order string holds
		// per-question timestamps in the same layout.
		String attemptedAnswersString = generateAttemptedString(attemptedAnswersIdsList);
		String attemptedAnswersOrderString = generateAttemptedString(attemptedsOrderList);
		// The submit time also becomes mLastModified, which is the key
		// parseDatabaseAttemptedAnswers uses to find this row again.
		long answersSubmittedTime = System.currentTimeMillis() / 1000;
		mLastModified = answersSubmittedTime;

		showAnswersAfter = mParser.getHoursToShowAnswer();
		showScoresAfter = mParser.getHoursToShowScores();
		JSONObject showAfter = new JSONObject();
		try {
			// Hours become seconds, so 1.5 hours is stored as 5400.
			showAfter.put("showAnswersAfter", showAnswersAfter * 3600);
			showAfter.put("showScoresAfter", showScoresAfter * 3600);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject jsn = new JSONObject();
		try {
			jsn.put("test_type", "open_format");
			jsn.put("start_time", startTime);
			jsn.put("test_taken_time", testTakenTime);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// An id set through setUserIdFromUserLoginDialog is kept unless it is 0. In every other
		// case the id is looked up from the device.
		if (takeUserIdFromState) {
			if (mUserId == 0) {
				mUserId = DeviceUtils.getUserID(mContext, "OpenFormatHandler");
			}
		} else {
			mUserId = DeviceUtils.getUserID(mContext, "OpenFormatHandler");
		}

        // statsObj is null only if submitTest has not run on this instance.
        String extras2 = (statsObj == null ? "" : statsObj.toString());
		// The version number from the parser must parse as a double, or Double.parseDouble throws
		// NumberFormatException here.
		TestResultEntry testResultEntry = new TestResultEntry(mUserId,mContentId ,testScore ,attemptedAnswersString ,applicationInstance.getExamType()
                ,percentage ,answersSubmittedTime ,"" ,"edit" ,mParser.getExamId() ,Double.parseDouble(mParser.getVersionNumber())
                ,marksString.toString() ,jsn.toString() ,mBookId,extras2 ,showAfter.toString() ,"" ,attemptedAnswersOrderString ,mParser.getPublisherId());
		mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI_OPENFORMAT, TestResultEntry.getContentValues(testResultEntry));
		
		// Starts TestOnFrontService with stop_service set to true.
		Intent intent = new Intent(mContext.getApplicationContext(), TestOnFrontService.class);
        intent.putExtra("stop_service", true);
        mContext.startService(intent);
        
		// Clears every key in these preferences, including START_TIME and the saved answers and
		// flags, so a later crash restore finds nothing from this attempt.
		SharedPreferences settings = mContext.getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		
		Cursor c = null;
		try {
			// Counts stored rows for this content and book. Exactly one row means the result just
			// inserted is the first attempt. Query errors are only logged and leave the flag as it
			// was.
			c= mContext.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT, new String[]{"uri"},"uri=? and bookid=?", new String[]{mContentId,mBookId},null);
			if(c !=null && c.getCount() ==1)
				setFirstAttempt(true);
			else
				setFirstAttempt(false);
				
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null && !c.isClosed()){
				c.close();
			}
		}
	}

	/**
	 * Builds one "questionId.value" segment per question, joined by semicolons, using 0 for an
	 * empty answer. Ids "11" and "12" with answers "a1,a3" and empty give "11.a1,a3;12.0". A
	 * question with an empty id uses its one-based number instead.
	 */
	public String generateAttemptedString(HashMap<Integer, String> attemptedAnswers){
		String attemptedAnswersString = new String();
		String questionId = "";
		// This also refreshes the cached totalQuestions from the parser.
		int size = getTotalQuestions();
		for (int i = 0; i < size; i++) {
			questionId = questionSets.get(i).getQuestionId();
			if(questionId.isEmpty())
				questionId = "" + (i+1);

			String answer = attemptedAnswers.get(i);
			if(answer == null || answer.isEmpty())
				attemptedAnswersString += (questionId+"."+"0"+";");
			else
				attemptedAnswersString += (questionId+"."+answer+";");
		}
		// Drops the trailing semicolon; with no questions the result is an empty string.
		if(attemptedAnswersString.length() > 0)
			attemptedAnswersString = attemptedAnswersString.substring(0, attemptedAnswersString.length()-1);
		return attemptedAnswersString;
	}
	@Override
	public float getTestScore() {
		return testScore;
	}

	@Override
	public float getTotalMarks() {
		return totalMarks;
	}

	@Override
	public String getContentID() {
		return mContentId;
	}

	/**
	 * Loads the stored result of this test and rebuilds the attempted answers from it.
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public HashMap<Integer, String> parseDatabaseAttemptedAnswers() throws XmlPullParserException, IOException {
		// Unless explanations were opened from results, the current in-memory answers are returned
		// and nothing is read from the database.
		if (!applicationInstance.getIsFromExplanations()) {
			Log.d("Directly from Results", "Launch_Explanations from Dashboard = false");
			return attemptedAnswersList;
		}

		// The cursor reads below go by position in this array: 1 attempt, 2 last_modified, 3
		// marks, 4 percentage, 5 play_order, 7 params, 8 display_name, 9 sync, 10
		// questions_attempt_data.
		String[] projection = { "uri", "attempt", "last_modified", "marks"
				, "percentage", "play_order", "extras2", "params", "display_name"
				, "sync", "questions_attempt_data"};

        String selection = "uri=?";
		String[] args = { mContentId };
		if (applicationInstance.getExamMode() == 3) {
			args = new String[] { mContentId};
		}
		// Rows come oldest first, so walking back from the last row meets the newest rows first.
		String orderBy = "last_modified asc";

		Cursor c = null;
		String attemptedAns = "";
		String marksString = "", extras2 = "", params = "";
		try {
			c = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT, projection, selection, args, orderBy);
			if (c == null)
				return null;
			if (c != null) {

                // Walks from the newest row to the oldest and stops at the first row whose
                // last_modified equals mLastModified. If mLastModified is 0 or no row matches,
                // every local string stays empty.
                c.moveToLast();
                if (c.isLast()) {
                    do {
                        setFirstAttempt(false);
                        if (mLastModified != 0 && c.getLong(2) == mLastModified) {
                            // A match on the first row means it is the oldest result for this uri,
                            // so it is treated as the first attempt.
                            if(c.isFirst())
                                setFirstAttempt(true);
                            else
                                setFirstAttempt(false);
                            testScore = c.getFloat(3);
                            attemptedAns = c.getString(1);
                            percentage = c.getFloat(4);
                            marksString = c.getString(5);
                            mLastModified = c.getLong(2);
                            extras2 = c.getString(10);
                            params = c.getString(7);
                            String display_name = c.getString(8);
                            // display_name holds JSON with integer published, taken and rank
                            // values. If parsing fails, the counters keep their earlier values.
                            if (display_name != null && !display_name.isEmpty()) {

                                JSONObject tempResponseJSON = null;
                                try {
                                    tempResponseJSON = new JSONObject(display_name);
                                    setToNofStudentsPublished(tempResponseJSON.getInt("published"));
                                    setNofStudentsTaken(tempResponseJSON.getInt("taken"));
                                    setStudentRank(tempResponseJSON.getInt("rank"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // A sync value of 0 marks the result as synced. Both branches reset
                            // the application's testSyncStart to false.
                            if (c.getInt(9) == 0) {
                                ((IgnitorApplication) mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(true);
                            } else {
                                ((IgnitorApplication) mContext.getApplicationContext()).testSyncStart = false;
                                setTestResultSynced(false);
                            }
                            break;
                        }
                    } while (c.moveToPrevious());
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

        // The JSON maps question ids to 0 for wrong, 1 for right and anything else for not
        // attempted, which becomes isRight -1. Ids not present leave isRight unchanged.
        if (extras2 != null && !extras2.isEmpty()) {
            try {
                JSONObject jsnObjExtras2 = new JSONObject(extras2);
				for (int i = 0; i < questionSets.size(); i++) {
					String qid = questionSets.get(i).getQuestionId();
					if (jsnObjExtras2.has(qid)) {
                        int questionRight = jsnObjExtras2.getInt(qid);
                        if (questionRight == 0) {
                            ((QuestionSet2)questionSets.get(i)).isRight = 0;
                        } else if (questionRight == 1) {
                            ((QuestionSet2)questionSets.get(i)).isRight = 1;
                        } else {
                            ((QuestionSet2)questionSets.get(i)).isRight = -1;
                        }
                    }
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only test_taken_time is read from params. A parse failure is logged and leaves the
        // earlier value.
        if (params != null && !params.isEmpty()) {
            try {
				JSONObject jsnObjParams = new JSONObject(params);
				if(jsnObjParams.has("test_taken_time"))
					setTestTakenTime(jsnObjParams.getInt("test_taken_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		// Marks are read by keys "0" to "n-1", where n is the number of keys in the JSON. An empty
		// string makes JSONObject throw, so marksList is left unchanged.
		try {
			JSONObject jsnObj = new JSONObject(marksString);
			int len = jsnObj.length();
			for (int i = 0; i < len; i++) {
                marksList.put(i, (float) jsnObj.getDouble(i + ""));
            }
		}catch(JSONException je){
			je.printStackTrace();
		}

		// This replaces attemptedAnswersList with the map rebuilt from the stored id string, which
		// also refills attemptedAnswersIdsList.
		attemptedAnswersList = generateListsFromAttemptedString(attemptedAns);

		return attemptedAnswersList;
	}


	/**
	 * Turns the stored "questionId.optionId,optionId;..." string back into option names. Each
	 * stored id is matched to its position in getOptionsData, and the name at the same position in
	 * getOptions is taken. For example "11.a2" with option ids a1,a2 and options "A,B" gives "B,",
	 * trailing comma included. A segment belongs to a question when it starts with that question's
	 * id followed by a dot. The ids are also copied into attemptedAnswersIdsList.
	 */
	private HashMap<Integer, String> generateListsFromAttemptedString(String attemptedAns){
		int len = questionSets.size();
		String[] arrayAttempted = attemptedAns.split(";");
		int lenArr = arrayAttempted.length;
		for (int i = 0; i < len; i++) {
			String id = questionSets.get(i).getQuestionId();
			// The contains check is a coarse filter. The startsWith test below decides whether a
			// segment belongs to this question.
			if(attemptedAns.contains(id)){
				String tempOptionsStr = "";
				for(int j=0; j<lenArr; j++){
					if(arrayAttempted[j].startsWith(id + ".")){
						// Entries are "questionId.optionIds"; keep the last dot-separated part
						StringTokenizer st = new StringTokenizer(arrayAttempted[j],".");
				        String temp="";
				        while(st.hasMoreTokens()) {
				            temp=st.nextToken();
				        }
						if(!temp.isEmpty()){
							String[] tempArr = temp.split(",");
							int lenTemp = tempArr.length;
							
							String[] options= questionSets.get(i).getOptions().split(",");
							ArrayList<OptionData> optionsArr = questionSets.get(i).getOptionsData();
							int opLen = optionsArr.size();
							
							for(int t=0; t<lenTemp; t++){
								for(int op=0; op<opLen; op++){
									// Ids are compared without case, and the option name is taken
									// from the same position in getOptions. getOptions must list
									// at least as many names as there are options.
									if(optionsArr.get(op).getOptionId().equalsIgnoreCase(tempArr[t])){
										if(op >= 0) {
                                            tempOptionsStr = tempOptionsStr + options[op] + ",";
                                        }
									}
								}
							}
						}
						// The id list gets the raw stored ids even when none of them matched an
						// option.
						attemptedAnswersIdsList.put(i, temp);
					}
				}
				// A question whose id does not appear anywhere in the stored string gets an empty
				// answer.
				attemptedAnswersList.put(i, tempOptionsStr);
			}else
				attemptedAnswersList.put(i, "");	
			
		}
		return attemptedAnswersList;
	}

	@Override
	public void setCorrectedOptions(int index, RelativeLayout questionNum, LinearLayout options_lay) {
		// Colours one answered question for review. The number gets a right flag when its mark
		// equals the full score and a wrong flag when it equals the wrong-answer penalty.
		String attemptedString = attemptedAnswersList.get(index);
		if (attemptedString == null) {
			attemptedString = "";
		}
		String attemptedIdsString = attemptedAnswersIdsList.get(index);
		if (attemptedIdsString == null) {
			attemptedIdsString = "";
		}

		float marks = 0f;
		Float floatMarks = marksList.get(index);
		if (floatMarks != null)
			marks = floatMarks;

		QuestionSet2 questionSet = (QuestionSet2) questionSets.get(index);
		float scoreCorrect = questionSet.getScore();
		float scoreIncorrect = (float) (-1 * questionSet.getQuestionWrongNScore());
		int bg_id = 0;
		if (marks == scoreCorrect)
			bg_id = R.drawable.rightflag;
		else if (marks == scoreIncorrect)
			bg_id = R.drawable.wrongflag;

		ArrayList<OptionData> optArr = questionSets.get(index).getOptionsData();
		int optionsLen = optArr.size();
		final int UNATTEMPTED_WRONG = 0;
		final int UNATTEMPTED_RIGHT = 1;
		final int ATTEMPTED_RIGHT = 2;
		final int ATTEMPTED_WRONG = 3;
		
		// Option buttons are laid out five per row
		int ROW =0, COL = 0;
		
		if (!attemptedString.isEmpty()) {
			// For an answered question, the grandparent of questionNum must be a TableRow for the
			// highlight cast to succeed.
			questionNum.setBackgroundResource(R.drawable.omr_qnum_background);
			Drawable option = mContext.getResources().getDrawable(bg_id);
			((TextView) questionNum.findViewById(R.id.q_no_text)).setCompoundDrawablesWithIntrinsicBounds(null, null, option, null);

			((TableRow) questionNum.getParent().getParent()).setBackgroundResource(R.drawable.active_omr_option);
			((TableRow) questionNum.getParent().getParent()).getBackground().setAlpha(175);
			
			Button optionItem;
			int optionTag;

			for (int i = 0; i < optionsLen; i++) {

                // Buttons are found by position: option i sits in row i / 5, column i % 5, so
                // option 7 is row 1, column 2.
                ROW = i / 5;
                COL = i % 5;

                LinearLayout option_row1 = (LinearLayout) options_lay.getChildAt(ROW);

				optionItem = (Button) option_row1.getChildAt(COL).findViewById(R.id.omr_button);
				// The tag is reset for each option before the attempted ids are checked, so states
				// from earlier calls do not carry over.
				optionItem.setTag(R.string.omr_option_tag, UNATTEMPTED_WRONG);

				OptionData optionData = optArr.get(i);
				String[] attempted = attemptedIdsString.split(",");
				int attLen = attempted.length;
				// Each attempted id is checked against this option. A chosen correct option gets
				// ATTEMPTED_RIGHT, which later ids cannot overwrite. A chosen wrong option gets
				// ATTEMPTED_WRONG. An unchosen correct option is shown as the missed right answer.
				for (int j = 0; j < attLen; j++) {
                    optionTag = (Integer) optionItem.getTag(R.string.omr_option_tag);

                    if (attempted[j].equalsIgnoreCase(optionData.getOptionId())) {
                        if (optionData.getIsAnswer()) {
                            optionItem.setBackgroundResource(R.drawable.new_correct_attempted);
                            optionItem.setTag(R.string.omr_option_tag, ATTEMPTED_RIGHT);
                        } else if (optionTag != ATTEMPTED_RIGHT) {
                            optionItem.setBackgroundResource(R.drawable.wrong_attempted);
                            optionItem.setTag(R.string.omr_option_tag, ATTEMPTED_WRONG);
                        }
                    } else if (optionData.getIsAnswer()) {
                        if (optionTag != ATTEMPTED_RIGHT) {
                            optionItem.setBackgroundResource(R.drawable.new_correct_unattempted);

                            optionItem.setTag(R.string.omr_option_tag, UNATTEMPTED_RIGHT);
                        }
                    } else if (optionTag != ATTEMPTED_WRONG) {
                        // A wrong option that was not chosen keeps UNATTEMPTED_WRONG and no
                        // special background.
                        optionItem.setTag(R.string.omr_option_tag, UNATTEMPTED_WRONG);
                    }
                }
			}
		} else {
			Log.d("Unattempted Question ROW : COL",""+ROW+" : "+COL);
			// For an unanswered question only the correct options are marked, and no tags are set.
			for (int i = 0; i < optionsLen; i++) {
                ROW = i / 5;
                COL = i % 5;

                LinearLayout option_row1 = (LinearLayout) options_lay.getChildAt(ROW);
                Button optionItem = (Button) option_row1.getChildAt(COL).findViewById(R.id.omr_button);
                OptionData optionData = optArr.get(i);

                if (optionData.getIsAnswer()) {
                    optionItem.setBackgroundResource(R.drawable.new_correct_unattempted);

                }
            }
        }
    }

	/**
	 * Writes the keys that restoreData and setCrashedState read back. Null entries are skipped,
	 * and each flag key is shifted back to zero-based (key - 1).
	 */
	@Override
	public void writeAttemptedData(SharedPreferences.Editor editor) {
		try {
			int len = questionSets.size();
			for (int i = 0; i < len; i++) {
				String attemptedAnswerID = attemptedAnswersIdsList.get(i);
				if(attemptedAnswerID != null)
					editor.putString("QuestionAttempt_ID_" + i, attemptedAnswerID);
	
				String attemptedAnswer = attemptedAnswersList.get(i);
				if (attemptedAnswer != null)
					editor.putString("QuestionAttempt_" + i, attemptedAnswer);
                String attemptedOrder = attemptedsOrderList.get(i);
                if (attemptedOrder != null)
                    editor.putString("QuestionAttemptOrder_" + i, attemptedOrder);
            }

			int fLen = flaggedQuestionsList.size();
			for (Integer key : flaggedQuestionsList.keySet()) {
				String flaggedQuestion = flaggedQuestionsList.get(key);
				if (flaggedQuestion != null)
					editor.putString("QuestionFlagged_" + (key - 1), flaggedQuestion);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Commits synchronously, even after an exception in the loops above, so whatever was put
		// before the failure is saved.
		editor.commit();
	}

	@Override
	public void setCrashedState(SharedPreferences settings) {
		// Same restore as restoreData, but reads the preferences passed in and loops over
		// questionSets.size() instead of the cached count.
		int len = questionSets.size();
		for (int i = 0; i < len; i++) {
			attemptedAnswersList.put(i, settings.getString("QuestionAttempt_" + i, ""));
			attemptedAnswersIdsList.put(i, settings.getString("QuestionAttempt_ID_" + i, ""));
            attemptedsOrderList.put(i,settings.getString("QuestionAttemptOrder_"+i,""));
            if (settings.contains("QuestionFlagged_" + i)) {
                flaggedQuestionsList.put(i + 1, "true");
            }
		}
	}

	@Override
	public void restoreAttemptedOptions(int index, RelativeLayout questionNum, LinearLayout options_lay) {
		// Marks pressed every button whose option-id tag equals one of the stored ids. Each button
		// must carry a String under omr_option_id_tag, or equals is called on null.
		String attemptedIdsString = attemptedAnswersIdsList.get(index);
		ArrayList<OptionData> optArr = questionSets.get(index).getOptionsData();
		int optionsLen = optArr.size();

		if (attemptedIdsString != null && !attemptedIdsString.isEmpty()) {
			for (int i = 0; i < optionsLen; i++) {
                int ROW = i / 5;
                int COL = i % 5;

                LinearLayout option_row = (LinearLayout) options_lay.getChildAt(ROW);
                Button optionItem = (Button) option_row.getChildAt(COL).findViewById(R.id.omr_button);
                String idHere = (String) optionItem.getTag(R.string.omr_option_id_tag);
                StringTokenizer tokenizer = new StringTokenizer(attemptedIdsString, ",");
                while (tokenizer.hasMoreTokens()) {
                    String attempt = tokenizer.nextToken();
                    if (idHere.equals(attempt)) {
                        optionItem.setBackgroundResource(R.drawable.omr_button_down_bg);
                    }
                }
            }
		}
        // The flag styling runs once per entry in the flag map and applies the same styling each
        // time, so with no flags it never runs. Here the direct parent of questionNum must be a
        // TableRow.
        int fLen = flaggedQuestionsList.size();
        for (int i = 0; i < fLen; i++) {
			try {
                if (flaggedQuestionsList.containsKey(index + 1)) {
                    TextView child = (TextView) questionNum.getChildAt(0);
					questionNum.setSelected(true);
                    questionNum.setBackgroundResource(R.drawable.question_bg_active);
					((TableRow) questionNum.getParent()).setBackgroundResource(R.drawable.active_omr_option);
					((TableRow) questionNum.getParent()).getBackground().setAlpha(175);
					questionNum.setDrawingCacheEnabled(true);
                    Drawable flag = mContext.getResources().getDrawable(R.drawable.flag);
                    child.setCompoundDrawablesWithIntrinsicBounds(null, null, flag, null);
                }
            } catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setLastModified(long lastModified) {
		mLastModified = lastModified;
	}

	/**
	 * Setting takeUserIdFromState makes writeResultsToDatabase keep this id unless it is 0.
	 */
	@Override
	public void setUserIdFromUserLoginDialog(Integer userId) {
		this.mUserId = userId;
		takeUserIdFromState = true;
	}

	@Override
	public long getLastModified() {
		Log.d("GET LAST_MODIFIED", ""+mLastModified);
		return mLastModified;
	}

	/**
	 * The parser must be a QuestionPaperParser6 for the cast to succeed. With no parser the policy
	 * defaults to true.
	 */
	@Override
	public boolean getEvaluationPolicy() {
		return mParser != null?((QuestionPaperParser6)mParser).evaluationPolicy:true;
	}

	@Override
	public int getTestTakenTime() {
		return testTakenTime;
	}

	@Override
	public void setTestTakenTime(int takenTime) {
		this.testTakenTime = takenTime;
	}

	@Override
	public boolean hasTestResultSynced() {
		return hasTestResultSynced;
	}

	@Override
	public void setTestResultSynced(boolean synced) {
		hasTestResultSynced = synced;
	}

	@Override
	public void setToNofStudentsPublished(int value) {
		toNofStudentsPublished = value;
	}

	@Override
	public void setNofStudentsTaken(int value) {
		nofStudentsTaken = value;
	}

	@Override
	public void setStudentRank(int value) {
		studentRank = value;
	}

	@Override
	public int getToNofStudentsPublished() {
		return toNofStudentsPublished;
	}

	@Override
	public int getNofStudentsTaken() {
		return nofStudentsTaken;
	}

	@Override
	public int getStudentRank() {
		return studentRank;
	}

	/**
	 * Set by writeResultsToDatabase after counting rows and by parseDatabaseAttemptedAnswers when
	 * the matched row is the oldest one.
	 */
	@Override
	public void setFirstAttempt(boolean isFirstAttempted) {
		this.isFirstAttempted = isFirstAttempted;
	}

	@Override
	public boolean isFirstAttempted() {
		return isFirstAttempted;
	}

}
