package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.assessment.api.QuestionSet;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/** The rules a test's score rests on (TestHandler over a version 2 paper). */
@RunWith(RobolectricTestRunner.class)
public class ScoringRulesTest {

    private static final String URI = "/book-1/ch4/practice-tests/rules";

    @Before
    public void setUp() {
        Exam.signIn();
    }

    /** Scores the paper with the given answers (JSON arrays for fill-in questions, "0" for none). */
    private static TestHandler score(String questions, String... answers) throws Exception {
        File file = Etx.write("rules", Etx.paper("version=\"2.0\" id=\"R1\"", questions));
        QuestionPaperParser parser = new QuestionPaperParser2(Exam.ctx(), file, "Rules", URI, Etx.BOOK);
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();
        TestHandler handler = new TestHandler(Exam.ctx(), parser, "assessment-practice-tests");
        ArrayList<QuestionSet> sets = handler.getQuestionData();
        for (int i = 0; i < answers.length; i++) {
            if (sets.get(i).getQuestionFormatType().equals("FIB")) {
                sets.get(i).setAttemptedAnswer(answers[i].equals("0") ? null : new JSONArray(answers[i]), false);
            } else {
                sets.get(i).setAttemptedAnswer(answers[i], false);
            }
        }
        handler.calculateFinalScore();
        return handler;
    }

    private static String[] row() {
        Cursor c = Exam.rows(URI);
        c.moveToLast();
        String[] row = {c.getString(c.getColumnIndex("marks")), c.getString(c.getColumnIndex("percentage")),
                c.getString(c.getColumnIndex("questions_attempt_data")), c.getString(c.getColumnIndex("attempt"))};
        c.close();
        return row;
    }

    private static String fib(int uid, String attributes, String... blanks) {
        StringBuilder q = new StringBuilder("<question uid=\"" + uid + "\" type=\"FIB\" score=\"4\" negative=\"1\" " + attributes + "><stem>?</stem>");
        for (String blank : blanks) {
            q.append(blank);
        }
        return q.append("</question>").toString();
    }

    @Test
    public void optionAnswersScoreWhenExactlyRightAndLoseTheNegativeMarkWhenWrong() throws Exception {
        String paper = Etx.mcq(1, "11,13", "score=\"4\" negative=\"1\" multiple=\"true\"")
                + Etx.mcq(2, "20", "score=\"4\" negative=\"1\"")
                + Etx.choice(3, "TOF", "30", "score=\"4\" negative=\"1\"", "True", "False")
                + Etx.mcq(4, "41,43", "score=\"4\" negative=\"-2\" multiple=\"true\"");
        TestHandler handler = score(paper, "11,13", "21", "0", "41");
        // right +4, wrong -1, unanswered 0, partly right counts as wrong: -|-2|
        assertEquals(1f, handler.getScore(), 0);
        assertEquals("1|6|{\"1\":\"1\",\"2\":\"0\",\"3\":\"2\",\"4\":\"0\"}|1.11,13;2.21;3.0;4.41;",
                String.join("|", row()));
        assertEquals(-1, handler.getQuestionData().get(2).isRight);
    }

    @Test
    public void fillInBlanksAreRightOnlyWhenEveryBlankIs() throws Exception {
        String paris = "<blank><value>Paris</value><value>Paris city</value></blank>";
        String parisAnyCase = "<blank ignore_case=\"true\"><value>Paris</value></blank>";
        String twenty = "<blank><value>20</value></blank>";
        String paper = fib(1, "", paris) + fib(2, "", parisAnyCase) + fib(3, "input_type=\"n\" error_rate=\"5\"", twenty)
                + fib(4, "input_type=\"n\" error_rate=\"5\"", twenty) + fib(5, "", paris, parisAnyCase) + fib(6, "", paris);
        TestHandler handler = score(paper, "[\"paris\"]", "[\" PARIS \"]", "[\"20.9\"]", "[\"21.5\"]",
                "[\"Paris city\",\"Rome\"]", "[\"\"]");
        // case-sensitive miss -1, any case +4, within 5% +4, outside 5% -1, one wrong blank of
        // two -1, all blanks empty: not attempted, 0
        assertEquals(5f, handler.getScore(), 0);
        assertEquals("{\"1\":\"0\",\"2\":\"1\",\"3\":\"1\",\"4\":\"0\",\"5\":\"0\",\"6\":\"2\"}", row()[2]);
        assertEquals(-1, handler.getQuestionData().get(5).isRight);
    }

    @Test
    public void aBlankMatchingItsSecondAcceptedValueIsRight() throws Exception {
        // "Paris city" is the blank's second value: full marks, not wrong
        TestHandler handler = score(fib(1, "", "<blank><value>Paris</value><value>Paris city</value></blank>"), "[\"Paris city\"]");
        assertEquals(4f, handler.getScore(), 0);
        assertEquals("{\"1\":\"1\"}", row()[2]);
    }

    @Test
    public void descriptiveAnswersCountAsWrongUntilMarkedAndUnansweredOnesCostNothing() throws Exception {
        String paper = "<question uid=\"1\" type=\"LAQ\" score=\"5\" negative=\"1\"><stem>Explain.</stem></question>"
                + "<question uid=\"2\" type=\"SAQ\" score=\"5\" negative=\"1\"><stem>Define.</stem></question>"
                + Etx.mcq(3, "31", "score=\"2\"");
        TestHandler handler = score(paper, "[\"Because.\"]", "0", "31");
        assertEquals(1f, handler.getScore(), 0);
        assertEquals("{\"1\":\"0\",\"2\":\"2\",\"3\":\"1\"}", row()[2]);
    }

    @Test
    public void aLinkedQuestionScoresOnlyAfterTheQuestionBeforeItIsRight() throws Exception {
        String paper = Etx.mcq(1, "11", "score=\"2\" negative=\"1\"") + Etx.mcq(2, "21", "score=\"2\" negative=\"1\" linked=\"true\"")
                + Etx.mcq(3, "31", "score=\"2\" negative=\"1\"") + Etx.mcq(4, "41", "score=\"2\" negative=\"1\" linked=\"true\"");
        TestHandler handler = score(paper, "10", "21", "31", "40");
        // 1 wrong -1; 2 right but after a wrong one: no marks; 3 right +2; 4 linked and wrong: no penalty
        assertEquals(1f, handler.getScore(), 0);
        assertEquals("{\"1\":\"0\",\"2\":\"0\",\"3\":\"1\",\"4\":\"0\"}", row()[2]);
    }
}
