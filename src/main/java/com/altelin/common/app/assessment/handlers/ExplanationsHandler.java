package com.altelin.common.app.assessment.handlers;

import com.altelin.ignitor.assessment.api.OptionData;

import java.util.ArrayList;

/**
 * Holds the review pages of the question being explained (teacher's comment, feedback,
 * explanation and the question itself) and writes the feedback for a wrong answer.
 */
public class ExplanationsHandler {

    private String comment = "";
    private String explanation = "";
    private String feedback = "";
    private String finalQuestion = "";

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setFinalQuestion(String finalQuestion) {
        this.finalQuestion = finalQuestion;
    }

    /**
     * Feedback for a wrong answer: the options chosen and the right ones, by their letters.
     * Answers are option letters in version 1 papers and option ids in later ones.
     */
    public String getOptionFeedbackString(String attemptedAnswer, String answer, ArrayList<OptionData> options,
                                          double versionNumber) {
        String chosen = toLetters(attemptedAnswer, options, versionNumber);
        String right = toLetters(answer, options, versionNumber);
        return "<table><tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
                + "Your answer " + chosen + " is not correct.<br> The correct "
                + (right.contains(",") ? "options are: " : "option is: ") + right
                + "</span></td></tr></table>";
    }

    private static String toLetters(String answer, ArrayList<OptionData> options, double versionNumber) {
        if (answer == null) {
            return "";
        }
        StringBuilder letters = new StringBuilder();
        for (String part : answer.split(",")) {
            String letter = part.trim();
            if (versionNumber >= 2) {
                for (OptionData option : options) {
                    if (option.getOptionId().equals(letter)) {
                        letter = option.getOptionTag();
                        break;
                    }
                }
            }
            if (letters.length() > 0) {
                letters.append(',');
            }
            letters.append(letter);
        }
        return letters.toString();
    }
}
