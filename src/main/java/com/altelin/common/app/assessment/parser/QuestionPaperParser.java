package com.altelin.common.app.assessment.parser;

import android.content.Context;
import android.util.Xml;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The first pass over a test paper: reads only the root element's settings (version, exam type,
 * password, redirect, time window, ...) and the paper's guidelines, so the caller can pick the
 * parser of the paper's version. The .etx paper is XML:
 *
 * <pre>
 * &lt;etx version="2.0" exam_type="assessment-practice-tests" id="paper id" publisher_id="..."
 *      time="minutes" level="Easy" password="" redirect="false" pdf_src="" shuffle="false"
 *      allow_pause="false" show_scores="true" multi_answer="true" start_time="epoch s"
 *      end_time="epoch s" show_answers_after="hours" show_scores_after="hours"&gt;
 *   &lt;guidelines&gt;HTML&lt;/guidelines&gt;
 *   &lt;section id="" name="A"&gt; &lt;guidelines&gt;HTML&lt;/guidelines&gt;
 *     &lt;question uid="1" type="MCQ" ...&gt;...&lt;/question&gt;
 *     &lt;group&gt; &lt;question .../&gt; ... &lt;/group&gt;
 *   &lt;/section&gt;
 * &lt;/etx&gt;
 * </pre>
 *
 * (questions may also sit straight under the root when the paper has no sections; see
 * QuestionPaperParser1 for the question element).
 */
public class QuestionPaperParser implements IQuestionPaperParser {

    protected final Context context;
    protected final File file;
    protected String displayName;
    protected String contentId;
    protected String bookId;

    protected XmlPullParser xpp;
    protected InputStream input;

    protected String versionNumber = "";
    protected String examType = "";
    protected String testPaperId = "";
    protected String publisherId = "";
    protected int time = 0;
    protected String level = "";
    protected String password = "";
    protected boolean redirect = false;
    protected String pdfSource = "";
    protected boolean shuffle = false;
    protected boolean allowPause = false;
    protected boolean showScores = true;
    protected boolean multiAnswer = true;
    protected long startTime = 0;
    protected long endTime = 0;
    protected float hoursToShowAnswer = 0;
    protected float hoursToShowScores = 0;
    protected String guidelines = "";

    protected final ArrayList<Section> sectionList = new ArrayList<Section>();
    protected final ArrayList<QuestionSet> questionSets = new ArrayList<QuestionSet>();
    protected final HashMap<Integer, QuestionSet> questionSetsByUid = new HashMap<Integer, QuestionSet>();
    protected final ArrayList<String> answerList = new ArrayList<String>();
    protected final ArrayList<Float> scoreList = new ArrayList<Float>();
    protected final HashMap<String, Integer> tags = new HashMap<String, Integer>();

    public QuestionPaperParser(Context context, File file, String displayName, String contentId, String bookId) {
        this.context = context;
        this.file = file;
        this.displayName = displayName;
        this.contentId = contentId;
        this.bookId = bookId;
    }

    @Override
    public void createETXParser() {
        try {
            input = new FileInputStream(file);
            xpp = Xml.newPullParser();
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(input, null);
        } catch (IOException | XmlPullParserException e) {
            Log.e("QuestionPaperParser", "cannot read " + file + ": " + e);
            close();
        }
    }

    @Override
    public void populateDataFromAnXML() {
        if (xpp == null) {
            return;
        }
        try {
            while (xpp.next() != XmlPullParser.START_TAG) {
                if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                    return;
                }
            }
            readHeader();
            readBody();
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e("QuestionPaperParser", "bad paper " + file + ": " + e);
        }
    }

    /** The first pass reads the same settings as populateDataFromAnXML. */
    @Override
    public void populateDataFromAnXMLOF() {
        createETXParser();
        populateDataFromAnXML();
        close();
    }

    @Override
    public void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        input = null;
        xpp = null;
    }

    /** Reads the root element's attributes; the parser stands on the root start tag. */
    protected void readHeader() {
        versionNumber = attr("version", "");
        examType = attr("exam_type", "");
        testPaperId = attr("id", "");
        publisherId = attr("publisher_id", "");
        time = (int) number("time", 0);
        level = attr("level", "");
        password = attr("password", "");
        redirect = flag("redirect", false);
        pdfSource = attr("pdf_src", "");
        shuffle = flag("shuffle", false);
        allowPause = flag("allow_pause", false);
        showScores = flag("show_scores", true);
        multiAnswer = flag("multi_answer", true);
        startTime = (long) number("start_time", 0);
        endTime = (long) number("end_time", 0);
        hoursToShowAnswer = (float) number("show_answers_after", 0);
        hoursToShowScores = (float) number("show_scores_after", 0);
    }

    /**
     * Reads what is inside the root element; the first pass keeps only the paper's guidelines
     * and skips the rest.
     */
    protected void readBody() throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (next(depth)) {
            if (xpp.getDepth() == depth + 1 && xpp.getName().equals("guidelines")) {
                guidelines = text();
            } else {
                skip();
            }
        }
    }

    /** Moves to the next start tag inside the element at depth; false at its end. */
    protected boolean next(int depth) throws XmlPullParserException, IOException {
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.END_DOCUMENT) {
                return false;
            }
            if (event == XmlPullParser.END_TAG && xpp.getDepth() == depth) {
                return false;
            }
            if (event == XmlPullParser.START_TAG) {
                return true;
            }
        }
    }

    /** The text of the current element (CDATA included); leaves the parser on its end tag. */
    protected String text() throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        int depth = xpp.getDepth();
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.TEXT) {
                sb.append(xpp.getText());
            } else if (event == XmlPullParser.START_TAG) {
                // markup written without CDATA is kept as markup
                sb.append('<').append(xpp.getName());
                for (int i = 0; i < xpp.getAttributeCount(); i++) {
                    sb.append(' ').append(xpp.getAttributeName(i)).append("=\"")
                            .append(xpp.getAttributeValue(i).replace("\"", "&quot;")).append('"');
                }
                sb.append('>');
            } else if (event == XmlPullParser.END_TAG) {
                if (xpp.getDepth() == depth) {
                    break;
                }
                sb.append("</").append(xpp.getName()).append('>');
            } else if (event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return sb.toString().trim();
    }

    /** Skips the current element and everything in it. */
    protected void skip() throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.END_DOCUMENT
                    || (event == XmlPullParser.END_TAG && xpp.getDepth() == depth)) {
                return;
            }
        }
    }

    protected String attr(String name, String def) {
        String value = xpp.getAttributeValue(null, name);
        return value == null ? def : value.trim();
    }

    protected boolean flag(String name, boolean def) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes");
    }

    protected double number(String name, double def) {
        String value = xpp.getAttributeValue(null, name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            Log.e("QuestionPaperParser", "attribute " + name + " is not a number: " + value);
            return def;
        }
    }

    @Override
    public String getVersionNumber() {
        return versionNumber;
    }

    @Override
    public String getExamType() {
        return examType;
    }

    @Override
    public void setExamType(String examType) {
        this.examType = examType;
    }

    /** A paper with a time limit is a practice test, one without is a quiz. */
    @Override
    public String inferExamType() {
        return time > 0 ? "assessment-practice-tests" : "assessment-quiz";
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFilePath() {
        return file.getPath();
    }

    @Override
    public String getRelativePath() {
        String parent = file.getAbsoluteFile().getParent();
        if (parent == null) {
            return "";
        }
        while (parent.startsWith("/")) {
            parent = parent.substring(1);
        }
        return parent + "/";
    }

    @Override
    public String getTestPaperId() {
        return testPaperId;
    }

    @Override
    public String getPublisherId() {
        return publisherId;
    }

    @Override
    public String getExamId() {
        return testPaperId;
    }

    @Override
    public int getTotalQuestions() {
        return questionSets.size();
    }

    @Override
    public int getTime() {
        return time;
    }

    @Override
    public String getGuidelines() {
        return guidelines;
    }

    @Override
    public String getLevelAsString() {
        return level;
    }

    @Override
    public ArrayList<Section> getSectionList() {
        return sectionList;
    }

    @Override
    public ArrayList<QuestionSet> getQuestionSets() {
        return questionSets;
    }

    @Override
    public HashMap<Integer, QuestionSet> getQuestionSetsHashMap() {
        return questionSetsByUid;
    }

    @Override
    public ArrayList<String> getAnswerList() {
        return answerList;
    }

    @Override
    public ArrayList<Float> getScoreList() {
        return scoreList;
    }

    @Override
    public HashMap<String, Integer> getAllTagsInfo() {
        return tags;
    }

    /** Only an open-format paper has answer-sheet questions. */
    @Override
    public ArrayList<IQuestionSet> getQuestionData() {
        return new ArrayList<IQuestionSet>();
    }

    @Override
    public boolean getIsPausedAllowed() {
        return allowPause;
    }

    @Override
    public boolean shouldAllowPause() {
        return allowPause;
    }

    @Override
    public boolean getIsMultiAnswer() {
        return multiAnswer;
    }

    @Override
    public boolean isShuffleRequired() {
        return shuffle;
    }

    @Override
    public boolean shouldScoresBeShown() {
        return showScores;
    }

    @Override
    public float getHoursToShowAnswer() {
        return hoursToShowAnswer;
    }

    @Override
    public float getHoursToShowScores() {
        return hoursToShowScores;
    }

    @Override
    public long getTestStartTime() {
        return startTime;
    }

    @Override
    public long getTestEndTime() {
        return endTime;
    }

    @Override
    public String getTestPassword() {
        return password;
    }

    @Override
    public boolean getIsRedirect() {
        return redirect;
    }

    @Override
    public String getPdfSourceFile() {
        return pdfSource;
    }
}
