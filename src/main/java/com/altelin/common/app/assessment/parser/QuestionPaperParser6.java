package com.altelin.common.app.assessment.parser;

import android.content.Context;

import com.altelin.ignitor.assessment.api.IQuestionSet;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an open-format paper: the questions are in the PDF named by the root's pdf_src (beside
 * the paper), and the paper holds only the answer sheet:
 *
 * <pre>
 * &lt;etx version="6.0" redirect="true" pdf_src="paper.pdf" evaluation_policy="true" ...&gt;
 *   &lt;question id="q1" multiple="false" score="4" wrong="1" blank="0"&gt;
 *     &lt;option id="q1a"&gt;A&lt;/option&gt; &lt;option id="q1b"&gt;B&lt;/option&gt; ...
 *     &lt;answer&gt;A&lt;/answer&gt;
 *   &lt;/question&gt;
 * &lt;/etx&gt;
 * </pre>
 *
 * wrong and blank are the marks taken off for a wrong answer and for a question left blank;
 * answers name options, joined by "," when several are right. The stored attempt keeps option
 * ids (the option's position when it has no id). evaluation_policy false means the
 * sheet is not scored on the device.
 */
public class QuestionPaperParser6 extends QuestionPaperParser {

    public boolean evaluationPolicy = true;

    private final ArrayList<IQuestionSet> sheet = new ArrayList<IQuestionSet>();

    public QuestionPaperParser6(Context context, String filePath, String displayName, String contentId, String bookId) {
        super(context, new File(filePath), displayName, contentId, bookId);
    }

    /** Opens, reads and closes the paper in one go. */
    @Override
    public void populateDataFromAnXMLOF() {
        createETXParser();
        populateDataFromAnXML();
        close();
    }

    @Override
    protected void readHeader() {
        super.readHeader();
        evaluationPolicy = flag("evaluation_policy", true);
    }

    @Override
    protected void readBody() throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (next(depth)) {
            String name = xpp.getName();
            if (name.equals("guidelines")) {
                guidelines = text();
            } else if (name.equals("question")) {
                readQuestion();
            } else {
                skip();
            }
        }
    }

    private void readQuestion() throws XmlPullParserException, IOException {
        String id = attr("id", String.valueOf(sheet.size() + 1));
        boolean multiple = flag("multiple", false);
        float score = (float) number("score", 1);
        double wrong = number("wrong", 0);
        double blank = number("blank", 0);
        String answer = "";
        ArrayList<String[]> options = new ArrayList<String[]>();
        int depth = xpp.getDepth();
        while (next(depth)) {
            if (xpp.getName().equals("option")) {
                String optionId = attr("id", String.valueOf(options.size()));
                options.add(new String[]{optionId, text()});
            } else if (xpp.getName().equals("answer")) {
                answer = text();
            } else {
                skip();
            }
        }
        QuestionSet2 question = new QuestionSet2(id, answer, score, wrong, blank, multiple);
        ArrayList<String> right = new ArrayList<String>();
        for (String name : answer.split(",")) {
            right.add(name.trim());
        }
        for (String[] option : options) {
            question.getOptionsData().add(new OptionData(option[0], option[1], option[1], right.contains(option[1])));
        }
        sheet.add(question);
        answerList.add(answer);
        scoreList.add(score);
    }

    @Override
    public int getTotalQuestions() {
        return sheet.size();
    }

    @Override
    public ArrayList<IQuestionSet> getQuestionData() {
        return sheet;
    }
}
