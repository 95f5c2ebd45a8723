package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment that shows an assessment and handles navigation between its questions,
 * the question index buttons, section guide lines, flagging, options, and submitting
 * or pausing the test.
 */
@SuppressLint("WrongViewCast,ValidFragment")
public class AssessmentFrameworkFragment extends Fragment implements
        View.OnClickListener, HintsSubmitDialog.DialogCommInterface,
		View.OnTouchListener
{

    /**
     * Static, so every instance shares one list. Entries are read by
     * QuestionIndexTag.sectionListPosition.
     */
    protected static ArrayList<Section> sectionsList;

    View examView;
    QuestionSet questionSet;
    public long startQuestionTime=0;


    protected LinearLayout indexQuestionsLayout;
    protected AltelinWebView webView;
    protected ImageButton btnPrev, btnNext;
    protected ImageButton gotoPrevQues, gotoNextQues;
    protected int totalQuestions = 0, currentQuestionIndex = 0;
   private boolean isTestDetailsExpanded;
    public boolean mathJaxLoaded = false;
    protected Spinner spinnerSections;
    protected WebView webViewSectionGuideLines;
    private InputMethodManager inputMethodManager;
    protected ImageButton mSubmitButtonExpander;
    private LinearLayout mTestDetailsTextView;
    private ImageButton testInstructionsButton;
    protected boolean indexLayoutButtonClicked = false;
    /**
     * Keyed by question index, not by layout child position, so guide-lines buttons do not shift
     * the keys.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
    protected boolean presentQuestionIndexButtonGuideLines = false;
    protected boolean presentQuestionIndexButtonGuideLines1 = false;
    /**
     * -1 means no guide-lines button has been shown yet.
     */
    protected int lastGuideIndexButtonClicked=-1;

    HintsSubmitDialog newHintsSubmitDialog;
    IAssessmentHandler handler;


    /**
     * Tag on each child of indexQuestionsLayout. It marks section edges, guide-lines buttons with
     * their layout position, and the section's place in sectionsList.
     */
    class QuestionIndexTag {


        public boolean startOfSection = false;
        public boolean endOfSection = false;
        public boolean isGuideLines = false;
        public int startSectionIndex = 0;
        public int endSectionIndex = 0;
        public int noOfGuideLinesButtons = 0;
        public int guideLinesButtonPosition = 0;
        public int sectionListPosition = 0;
        public int noOfQuestions = 0;
    }

    @Override
    public void onClick(final View v) {

            int viewID = v.getId();
            int id = v.getId();
            // Every click is ignored until MathJax has loaded in the question page.
            if (!mathJaxLoaded) {
                return;
            }
            if (id == R.id.hints) {
                showHintsDialog();

            } else if (id == R.id.SubmitTest_container) {
                // While the instruction page is shown, this button only toggles it away.
                if (presentQuestionIndexButtonGuideLines1)
                    toggleInstructionPage();
                else {
                    // On the last question this button submits. It does not submit while the hints
                    // dialog is open.
                    if (currentQuestionIndex + 1 == totalQuestions) {

                        if (newHintsSubmitDialog == null || !newHintsSubmitDialog.isShowing()) {
                            submitHere(true);
                        }

                    } else {

                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);
                        QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();

                        QuestionIndexTag nextTemptag = null;

                        if (currentQuestionIndex + 1 != totalQuestions) {
                            // The button after the current question sits at layout child position
                            // current index + guide-lines buttons before it + 1. For example,
                            // question 4 with one guide-lines button ahead of it reads child 6,
                            // which may be a guide-lines button.
                            nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
                        }

                        // A guide-lines page is put between sections. This happens only when the
                        // current question ends its section, the next child is a guide-lines
                        // button, and no guide-lines page is showing yet.
                        if (tempTag.endOfSection && nextTemptag != null && nextTemptag.isGuideLines && !presentQuestionIndexButtonGuideLines) {

                            // time spent on the current question, in whole seconds
                            int tempTimeTaken =0;
                            if(startQuestionTime>0) {

                                // Elapsed milliseconds are cut down to whole seconds, so 1999 ms
                                // gives 1 and 999 ms gives 0. If startQuestionTime is 0, the value
                                // stays 0.
                                tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                            }

                            // presentQuestionIndexButtonGuideLines is false in this branch, so the
                            // move only happens after at least one full second on the question.
                            // Otherwise the tap is dropped.
                            if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                                presentQuestionIndexButtonGuideLines = true;
                                hideOptionsGuideLines();
                                setIndexButtonDefault(currentQuestionIndex);
                                saveAttemptedAnswer((RelativeLayout) indexChild,0);
                                Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);
                                String tempSEctionName = tempSection.get_section_name();

                                // The name gets a "Section " prefix unless it already starts with
                                // "section" in any letter case. So "A" becomes "Section A", and
                                // "SECTION 2" is left as it is.
                                if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                    tempSEctionName = "Section " + tempSEctionName;

                                }
                                // The numbers are shown 1-based. For example, start index 0 and
                                // end index 9 appear as "1 - 10".
                                String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (tempSection.getSectionStartIndex() + 1) + " - " + (tempSection.getSectionEndIndex() + 1) + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>";
                                webViewSectionGuideLines.setVisibility(View.VISIBLE);
                                // The asset base URL lets relative resources in the guide-lines
                                // HTML load from the app's assets.
                                webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                                setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
                                // This holds a layout child position, not a question index. Later
                                // it is used to clear this button's highlight and to read its tag
                                // when going back.
                                lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;
                                scrollHorizontalScroll(lastGuideIndexButtonClicked);
                            }

                        } else {

                            int tempTimeTaken =0;
                            if(startQuestionTime>0) {

                                tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                            }

                            if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                                unhideOptionsGuideLines();
                                drawNextQuestion();
                                navigateQuestions(
                                        currentQuestionIndex, indexChild);
                                scrollHorizontalScroll();
                                if (presentQuestionIndexButtonGuideLines) {

                                    // When leaving a guide-lines page, its highlighted button goes
                                    // back to the default look.
                                    setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                                }
                                presentQuestionIndexButtonGuideLines = false;
                            }

                        }
                    }
                }

            } else if (id == R.id.prevQuestion || id == R.id.prev_Question_Btn) {
                    if (presentQuestionIndexButtonGuideLines1)
                        toggleInstructionPage();

                    if (presentQuestionIndexButtonGuideLines) {

                        // While a guide-lines page is shown, going back from the first section's
                        // guide lines (start index 0) does nothing.
                        QuestionIndexTag tempTag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked).getTag();
                        if (tempTag.startSectionIndex == 0)
                            return;
                    }



                    int tempTimeTaken =0;
                    if(startQuestionTime>0) {

                        tempTimeTaken = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                    }

                    // Leaving a guide-lines page is allowed at once. Leaving a question needs at
                    // least one full second on it.
                    if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken >= 1)) {

                        examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);
                        indexLayoutButtonClicked = true;


                        // indexChild is read before drawPreviousQuestion runs. It therefore
                        // belongs to the index held before that call, and it goes to
                        // navigateQuestions together with the index afterwards.
                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);

                        drawPreviousQuestion();
                        gotoNextQues.setClickable(true);
                        btnNext.setClickable(true);
                        // Both previous buttons stop responding on the first question. Both next
                        // buttons are turned back on, since a step back always leaves a question
                        // ahead.
                        if (currentQuestionIndex == 0) {
                            btnPrev.setClickable(false);
                            gotoPrevQues.setClickable(false);
                        } else {
                            btnPrev.setClickable(true);
                            gotoPrevQues.setClickable(true);
                        }


                        navigateQuestions(currentQuestionIndex,
                                indexChild);
                        scrollHorizontalScroll();
                        presentQuestionIndexButtonGuideLines = false;

                        if(BuildName.CENGAGE == Constants.BUILD_NAME) {
                            mTestDetailsTextView.setVisibility(View.VISIBLE);
                        }
                    }
            } else if (id == R.id.nextQuestion || id == R.id.next_Question_Btn) {
                    if (presentQuestionIndexButtonGuideLines1)
                        toggleInstructionPage();

                    examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                    examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                    testInstructionsButton.setImageResource(R.drawable.info_icon);

                    int tempTimeTaken1 =0;
                    if(startQuestionTime>0) {

                        tempTimeTaken1 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                    }

                    if ( (presentQuestionIndexButtonGuideLines || tempTimeTaken1 >= 1)) {
                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons
                                .get(currentQuestionIndex);


                        QuestionIndexTag tempTag = (QuestionIndexTag) indexChild.getTag();

                        QuestionIndexTag nextTemptag = null;

                        if (currentQuestionIndex + 1 != totalQuestions) {
                            nextTemptag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1).getTag();
                        }

                        if (tempTag.endOfSection && nextTemptag != null && nextTemptag.isGuideLines && (!presentQuestionIndexButtonGuideLines)) {

                            presentQuestionIndexButtonGuideLines = true;
                            hideOptionsGuideLines();
                            setIndexButtonDefault(currentQuestionIndex);
                            saveAttemptedAnswer((RelativeLayout) indexChild,0);

                            Section tempSection = sectionsList.get(nextTemptag.sectionListPosition);
                            String tempSEctionName = tempSection.get_section_name();

                            if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                tempSEctionName = "Section " + tempSEctionName;

                            }
                            // This header shows the display names of the questions at the section
                            // start index and at end index minus one. The header built further up
                            // shows the 1-based start and end numbers instead.
                            String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>");
                            webViewSectionGuideLines.setVisibility(View.VISIBLE);

                            webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                            setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1));
                            lastGuideIndexButtonClicked = currentQuestionIndex + tempTag.noOfGuideLinesButtons + 1;
                            scrollHorizontalScroll(lastGuideIndexButtonClicked);

                            // The section spinner and topic title follow the section whose guide
                            // lines are now shown.
                            int tempSectionPosition = spinnerSections.getSelectedItemPosition();
                            if (tempSectionPosition != nextTemptag.sectionListPosition) {
                                spinnerSections.setSelection(nextTemptag.sectionListPosition);
                                ((TextView) examView.findViewById(R.id.topic_name)).setText(tempSEctionName);
                            }

                        } else {
                            unhideOptionsGuideLines();
                            drawNextQuestion();


                            gotoPrevQues.setClickable(true);
                            btnPrev.setClickable(true);
                            // Both next buttons stop responding once the last question is reached.
                            if (currentQuestionIndex + 1 == totalQuestions) {
                                gotoNextQues.setClickable(false);
                                btnNext.setClickable(false);

                            } else {
                                gotoNextQues.setClickable(true);
                                btnNext.setClickable(true);
                            }


                            navigateQuestions(currentQuestionIndex, indexChild);
                            scrollHorizontalScroll();
                            if (presentQuestionIndexButtonGuideLines) {

                                setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                            }
                            presentQuestionIndexButtonGuideLines = false;
                        }
                        if(Constants.BUILD_NAME==BuildName.CENGAGE) {
                            mTestDetailsTextView.setVisibility(View.VISIBLE);
                        }
                    }
            } else if (id == R.id.flag) {

                    View indexChild = tempQuestionIndexButtons
                            .get(currentQuestionIndex);

                    // The index button is taken before the flag changes, and it is redrawn
                    // afterwards by navigateQuestions.
                    onFlagButtonClicked(questionSet);
                    navigateQuestions(currentQuestionIndex, indexChild);
                    scrollHorizontalScroll();

            } else if (id == R.id.A || id == R.id.B || id == R.id.C
                    || id == R.id.D || id == R.id.E || id == R.id.F) {
                    onOptionButtonClick(v);

            } else if (id == R.id.reset) {

                    // MTF and FIB questions are reset by script inside the web view. All other
                    // formats clear their option check boxes.
                    final String typeQues = questionSet.getQuestionFormatType();
                    if (typeQues.equalsIgnoreCase("MTF")
                            || typeQues.equalsIgnoreCase("FIB")) {
                        webView.loadUrl("javascript:reset()");

                    } else { // mcq's, true/false single, multiple question

                        clearCheckBoxOptions();

                    }

            } else if (id == R.id.test_disp_mod_test_details_pause) {
                    pauseTest();

            } else if (id == R.id.test_disp_mod_test_details_final_submit) {
                    submit(true);    // final submit
            } else if (id == R.id.test_disp_mod_test_details_back) {
                    examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                    examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                    examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                    testInstructionsButton.setImageResource(R.drawable.info_icon);


                    // For this build name, the test details view stays visible after going back.
                    // For other builds it is hidden.
                    if(BuildName.CENGAGE == Constants.BUILD_NAME) {
                        mTestDetailsTextView.setVisibility(View.VISIBLE);
                    } else {
                        mTestDetailsTextView.setVisibility(View.GONE);
                    }

                    isTestDetailsExpanded = false;

                    mSubmitButtonExpander.setImageResource(R.drawable.test_details);
            } else if (id == R.id.test_disp_mod_test_details_submit_button) {
                    boolean isSubjective=false;

                    // handler must be a TestHandler here. Subjective tests go straight to submit,
                    // while objective tests use submitHere.
                    if(!((TestHandler)handler).isObjective()) {
                        isSubjective = true;
                    }
                    if(isSubjective) {
                        submit(true);
                    } else {
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);

                        submitHere(true);
                    }
            } else if (id == R.id.instruction_homescreen_startTest) {
                    toggleInstructionPage();
            } else {
                    if (presentQuestionIndexButtonGuideLines1)
                        toggleInstructionPage();
                    // Question index buttons use their question index as view id. Ids outside 0 to
                    // getTotalQuestions() go on to the tag check below.
                    if (viewID >= 0 && viewID <= handler.getParser().getTotalQuestions()) {


                        if (viewID == 0) {
                            gotoPrevQues.setClickable(false);
                            btnPrev.setClickable(false);
                        } else {
                            gotoPrevQues.setClickable(true);
                            btnPrev.setClickable(true);
                        }
                        // The next buttons are turned off when the chosen question is the last
                        // one, and the previous buttons when it is the first.
                        if ((viewID) == totalQuestions - 1) {
                            gotoNextQues.setClickable(false);
                            btnNext.setClickable(false);
                        } else {
                            gotoNextQues.setClickable(true);
                            btnNext.setClickable(true);
                        }


                        examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
                        examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
                        examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
                        testInstructionsButton.setImageResource(R.drawable.info_icon);

                        int tempTimeTaken2 =0;

                        if(startQuestionTime>0) {

                            tempTimeTaken2 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                        }

                        // A jump from a question shown for less than a second is dropped, unless a
                        // guide-lines page is showing.
                        if (!presentQuestionIndexButtonGuideLines && tempTimeTaken2 < 1) {
                            return;
                        }

                        unhideOptionsGuideLines();
                        indexLayoutButtonClicked = true;

                        View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);

                        // The old button is reset before the new one is handled, so only the
                        // chosen question stays highlighted.
                        setIndexButtonDefault(currentQuestionIndex);
                        onIndexButtonClicked(viewID, v, 0);
                        navigateQuestions(viewID, indexChild);

                        if (presentQuestionIndexButtonGuideLines) {

                            setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
                        }
                        presentQuestionIndexButtonGuideLines = false;
                    }
                    else if (v.getTag() != null){
                        if (v.getTag() instanceof QuestionIndexTag) {
                            QuestionIndexTag tempTag = (QuestionIndexTag) v
                                    .getTag();
                            // The soft keyboard is hidden before the guide-lines page covers the
                            // question.
                            View currentFocus = getActivity().getCurrentFocus();
                            if (currentFocus != null) {
                                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }

                            // The question timer stops, and the instruction timer restarts for the
                            // tapped section.
                            stopInstructionTimer();
                            stopQuestionTimer();
                            startInstructionTimer(tempTag.sectionListPosition);

                            View indexChild = tempQuestionIndexButtons.get(currentQuestionIndex);
                            if (tempTag.isGuideLines) {

                                hideOptionsGuideLines();

                                Log.e("asd",":::::::::::::::"+presentQuestionIndexButtonGuideLines+"::lastguideindex::"+lastGuideIndexButtonClicked+"::currentquestionindex::"+currentQuestionIndex+"::section:"+tempTag.sectionListPosition);
                                // If a guide-lines page is already shown, only its button
                                // highlight is cleared. Coming from a question, the one-second
                                // rule applies, and the answer is saved before leaving.
                                if ((presentQuestionIndexButtonGuideLines)) {

                                    setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));

                                }else{

                                    int tempTimeTaken3 =0;
                                    if(startQuestionTime>0) {

                                        tempTimeTaken3 = (int) ((System.currentTimeMillis() - startQuestionTime) / (1000D));
                                    }

                                    if (tempTimeTaken3 < 1) {
                                        return;
                                    }

                                    setIndexButtonDefault(currentQuestionIndex);
                                    saveAttemptedAnswer((RelativeLayout) indexChild,0);

                                }


                                Section tempSection = sectionsList.get(tempTag.sectionListPosition);
                                String tempSEctionName = tempSection.get_section_name();

                                if (!tempSEctionName.toLowerCase().startsWith("section")) {

                                    tempSEctionName = "Section " + tempSEctionName;

                                }
                                String guideLinesHTML = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + tempSEctionName + ": " + (handler.getQuestionData().get(tempSection.getSectionStartIndex()).getIndexDisplayName() + " - " + handler.getQuestionData().get(tempSection.getSectionEndIndex() - 1).getIndexDisplayName() + "</b><br>" + tempSection.getGuideLines() + "</div></body></html>");
                                webViewSectionGuideLines.setVisibility(View.VISIBLE);
                                webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLinesHTML, "text/html", "utf-8", null);
                                presentQuestionIndexButtonGuideLines = true;
                                setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(tempTag.guideLinesButtonPosition));
                                lastGuideIndexButtonClicked = tempTag.guideLinesButtonPosition;

                                int tempSectionPosition = spinnerSections.getSelectedItemPosition();
                                btnNext.setClickable(true);
                                gotoNextQues.setClickable(true);
                                // This reads the spinner position before the selection is changed
                                // below, so it reflects the section shown before the tap.
                                if (tempSectionPosition == 0) {
                                    btnPrev.setClickable(false);
                                    gotoPrevQues.setClickable(false);
                                } else {
                                    btnPrev.setClickable(true);
                                    gotoPrevQues.setClickable(true);

                                }
                                if (tempSectionPosition != tempTag.sectionListPosition) {
                                    spinnerSections.setSelection(tempTag.sectionListPosition);
                                    ((TextView) examView.findViewById(R.id.topic_name)).setText(tempSEctionName);
                                }
                            }
                        }
                    }
                    if(Constants.BUILD_NAME==BuildName.CENGAGE) {
                        mTestDetailsTextView.setVisibility(View.VISIBLE);
                    }
            }

    }
}
