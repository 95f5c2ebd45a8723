package com.altelin.common.app.assessment.parser;

import android.content.Context;

import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a version 2 paper: as version 1, but each option carries its own id
 * (&lt;option id="31"&gt;) and answers are written as option ids ("31,33"), and the paper may
 * ask for its questions to be shuffled (shuffle="true").
 *
 * questionIndex lists the positions of the units a shuffle moves: a plain question, or the first
 * question of a group (its members follow it); a linked question is not a unit, it stays behind
 * the question before it. Each section's units are questionIndex[tempStartIndex..tempEndIndex).
 * groupQuestionsMapper maps a group's first position to the positions of its members.
 */
public class QuestionPaperParser2 extends QuestionPaperParser1 {

    public HashMap<Integer, ArrayList> groupQuestionsMapper = new HashMap<Integer, ArrayList>();
    public ArrayList<String> questionIndex = new ArrayList<String>();

    public QuestionPaperParser2(Context context, File file, String displayName, String contentId, String bookId) {
        super(context, file, displayName, contentId, bookId);
    }

    @Override
    public boolean isShuffleRequired() {
        return shuffle;
    }

    @Override
    protected String optionId(String idAttribute, int position) {
        return idAttribute.isEmpty() ? super.optionId(idAttribute, position) : idAttribute;
    }

    @Override
    public void populateDataFromAnXML() {
        super.populateDataFromAnXML();
        questionIndex.clear();
        groupQuestionsMapper.clear();
        int sectionPosition = 0;
        Section section = sectionList.isEmpty() ? null : sectionList.get(0);
        if (section != null) {
            section.tempStartIndex = 0;
        }
        int i = 0;
        while (i < questionSets.size()) {
            while (section != null && i >= section.getSectionEndIndex()) {
                section.tempEndIndex = questionIndex.size();
                sectionPosition++;
                section = sectionPosition < sectionList.size() ? sectionList.get(sectionPosition) : null;
                if (section != null) {
                    section.tempStartIndex = questionIndex.size();
                }
            }
            QuestionSet questionSet = questionSets.get(i);
            if (questionSet.isGroupQuestion()) {
                ArrayList<Integer> members = new ArrayList<Integer>();
                for (int m = 0; m < questionSet.noOfGroupQuestions(); m++) {
                    members.add(i + m);
                }
                groupQuestionsMapper.put(i, members);
                questionIndex.add(String.valueOf(i));
                i += questionSet.noOfGroupQuestions();
            } else {
                if (!questionSet.linkedQuestion || i == 0) {
                    questionIndex.add(String.valueOf(i));
                }
                i++;
            }
        }
        while (section != null) {
            section.tempEndIndex = questionIndex.size();
            sectionPosition++;
            section = sectionPosition < sectionList.size() ? sectionList.get(sectionPosition) : null;
            if (section != null) {
                section.tempStartIndex = questionIndex.size();
            }
        }
    }
}
