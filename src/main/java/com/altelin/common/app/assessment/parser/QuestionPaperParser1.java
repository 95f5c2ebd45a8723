package com.altelin.common.app.assessment.parser;

import android.content.Context;

import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a version 1 paper in full. A question element:
 *
 * <pre>
 * &lt;question uid="1" type="MCQ" subtype="MCQ" multiple="false" score="1" negative="0"
 *           mathml="false" linked="false" input_type="an" error_rate="0" tag="topic"&gt;
 *   &lt;stem&gt;HTML&lt;/stem&gt;
 *   &lt;option&gt;HTML&lt;/option&gt; ...                       (MCQ, TOF)
 *   &lt;answer&gt;A,C&lt;/answer&gt;
 *   &lt;hint&gt;HTML&lt;/hint&gt; ...   &lt;solution&gt;step 1#!step 2&lt;/solution&gt;
 *   &lt;explanation&gt;HTML&lt;/explanation&gt; &lt;actual_answer&gt;model answer&lt;/actual_answer&gt;
 *   &lt;teacher_comment&gt;...&lt;/teacher_comment&gt;
 *   &lt;blank ignore_case="true"&gt;&lt;value&gt;Paris&lt;/value&gt; ...&lt;/blank&gt; ...    (FIB)
 *   &lt;pair&gt;&lt;lhs&gt;..&lt;/lhs&gt;&lt;rhs&gt;..&lt;/rhs&gt;&lt;/pair&gt; ...           (MTF, DAD)
 *   &lt;step&gt;HTML&lt;/step&gt; ...                            (SS, in the right order)
 * &lt;/question&gt;
 * </pre>
 *
 * type is MCQ, TOF, FIB, MTF, DAD, SS, WS (the stem is the sentence to order), LAQ, SAQ or VSAQ;
 * subtype defaults to type. In version 1 papers the options are named by their letters, A to F,
 * and answers are written as letters. Questions inside a group element are shown and shuffled
 * together; a linked question scores only when the one before it is right.
 */
public class QuestionPaperParser1 extends QuestionPaperParser {

    public QuestionPaperParser1(Context context, File file, String displayName, String contentId, String bookId) {
        super(context, file, displayName, contentId, bookId);
    }

    /** Version 1 papers are never shuffled. */
    @Override
    public boolean isShuffleRequired() {
        return false;
    }

    /** The id of the option at position {@code position}; version 1 uses the letter. */
    protected String optionId(String idAttribute, int position) {
        return String.valueOf((char) ('A' + position));
    }

    @Override
    protected void readBody() throws XmlPullParserException, IOException {
        int depth = xpp.getDepth();
        while (next(depth)) {
            String name = xpp.getName();
            if (name.equals("guidelines")) {
                guidelines = text();
            } else if (name.equals("section")) {
                readSection();
            } else if (name.equals("group")) {
                readGroup(-1);
            } else if (name.equals("question")) {
                readQuestion(-1, 0);
            } else {
                skip();
            }
        }
    }

    private void readSection() throws XmlPullParserException, IOException {
        String id = attr("id", "");
        String name = attr("name", "");
        int sectionIndex = sectionList.size();
        String sectionGuidelines = null;
        int start = questionSets.size();
        int depth = xpp.getDepth();
        while (next(depth)) {
            String tag = xpp.getName();
            if (tag.equals("guidelines")) {
                sectionGuidelines = text();
            } else if (tag.equals("group")) {
                readGroup(sectionIndex);
            } else if (tag.equals("question")) {
                readQuestion(sectionIndex, 0);
            } else {
                skip();
            }
        }
        Section section = new Section(id, name, sectionGuidelines, start);
        section.setSectionEndIndex(questionSets.size());
        sectionList.add(section);
    }

    private void readGroup(int sectionIndex) throws XmlPullParserException, IOException {
        int start = questionSets.size();
        int depth = xpp.getDepth();
        while (next(depth)) {
            if (xpp.getName().equals("question")) {
                readQuestion(sectionIndex, 0);
            } else {
                skip();
            }
        }
        int size = questionSets.size() - start;
        for (int i = start; i < questionSets.size(); i++) {
            questionSets.get(i).setGroupSize(size);
        }
    }

    private void readQuestion(int sectionIndex, int groupSize) throws XmlPullParserException, IOException {
        int uid = (int) number("uid", questionSets.size() + 1);
        String type = attr("type", "MCQ").toUpperCase();
        String subtype = attr("subtype", type);
        boolean multiple = flag("multiple", false);
        float score = (float) number("score", 1);
        float negative = (float) number("negative", 0);
        boolean mathMl = flag("mathml", false);
        boolean linked = flag("linked", false);
        String inputType = attr("input_type", "an");
        float errorRate = (float) number("error_rate", 0);
        String tag = attr("tag", "");

        String stem = "", answer = "", solution = "", explanation = "", actualAnswer = "", comment = "";
        ArrayList<String[]> options = new ArrayList<String[]>();
        ArrayList<String> hints = new ArrayList<String>();
        ArrayList<String> steps = new ArrayList<String>();
        ArrayList<MTFOptionData> pairs = new ArrayList<MTFOptionData>();
        ArrayList<String> blanks = new ArrayList<String>();
        ArrayList<Boolean> blanksIgnoreCase = new ArrayList<Boolean>();

        int depth = xpp.getDepth();
        while (next(depth)) {
            String name = xpp.getName();
            if (name.equals("stem")) {
                stem = text();
            } else if (name.equals("option")) {
                String id = attr("id", "");
                options.add(new String[]{id, text()});
            } else if (name.equals("answer")) {
                answer = text();
            } else if (name.equals("hint")) {
                hints.add(text());
            } else if (name.equals("solution")) {
                solution = text();
            } else if (name.equals("explanation")) {
                explanation = text();
            } else if (name.equals("actual_answer")) {
                actualAnswer = text();
            } else if (name.equals("teacher_comment")) {
                comment = text();
            } else if (name.equals("step")) {
                steps.add(text());
            } else if (name.equals("pair")) {
                pairs.add(readPair());
            } else if (name.equals("blank")) {
                blanksIgnoreCase.add(flag("ignore_case", false));
                blanks.add(readBlank());
            } else {
                skip();
            }
        }

        QuestionData data = new QuestionData(type, stem);
        for (int i = 0; i < options.size(); i++) {
            String letter = String.valueOf((char) ('A' + i));
            data.getOptionList().add(new OptionData(optionId(options.get(i)[0], i), letter, options.get(i)[1]));
        }
        data.getHintList().addAll(hints);
        data.getMTFOptionsPairs().addAll(pairs);
        for (int i = 0; i < blanks.size(); i++) {
            data.getSequenceStepsObj().put(i, blanks.get(i), blanksIgnoreCase.get(i));
        }
        for (int i = 0; i < steps.size(); i++) {
            data.getSequenceStepsObj().put(i + 1, steps.get(i), false);
        }

        QuestionSet questionSet = new QuestionSet(uid, type, subtype, data, answer, score, negative);
        String hintText = "";
        for (String hint : hints) {
            hintText += hintText.isEmpty() ? hint : "<br>" + hint;
        }
        questionSet.setTexts(hintText, solution, explanation, actualAnswer, comment);
        questionSet.setForm(inputType, errorRate, mathMl);
        questionSet.setGroupSize(groupSize);
        questionSet.multiple_choice = multiple;
        questionSet.linkedQuestion = linked;
        questionSet.sectionIndex = Math.max(sectionIndex, 0);
        questionSet.setTag(tag);

        questionSets.add(questionSet);
        questionSetsByUid.put(uid, questionSet);
        answerList.add(answer);
        scoreList.add(score);
        if (!tag.isEmpty()) {
            Integer count = tags.get(tag);
            tags.put(tag, count == null ? 1 : count + 1);
        }
    }

    private MTFOptionData readPair() throws XmlPullParserException, IOException {
        MTFOptionData pair = new MTFOptionData();
        int depth = xpp.getDepth();
        while (next(depth)) {
            if (xpp.getName().equals("lhs")) {
                pair.getOptionLHS().add(text());
            } else if (xpp.getName().equals("rhs")) {
                pair.getOptionRHS().add(text());
            } else {
                skip();
            }
        }
        return pair;
    }

    /** A blank's accepted answers as the JSON text the pages and scoring read: {"0":"a","1":"b"}. */
    private String readBlank() throws XmlPullParserException, IOException {
        JSONObject values = new JSONObject();
        int depth = xpp.getDepth();
        try {
            while (next(depth)) {
                if (xpp.getName().equals("value")) {
                    values.put(String.valueOf(values.length()), text());
                } else {
                    skip();
                }
            }
        } catch (JSONException e) {
            throw new XmlPullParserException(e.toString());
        }
        return values.toString();
    }
}
