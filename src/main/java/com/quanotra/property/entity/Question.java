/*
 * Holds one exam question as a plain serializable bean: its id, text, type, score fields, answer
 * fields, a sign value and its list of options, each read and written only through its getter and
 * setter, with no checks or conversions.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 考试题目
 */
public class Question implements Serializable {
    private String quesId;
    private String quesText;
    private String quesType;
    /**
     * Score values are kept as strings exactly as set; nothing here parses them, so any numeric
     * handling is left to the caller.
     */
    private String score;
    private String daScore;
    private String answer;
    /**
     * answer and answerStr are separate fields with no link between them here; setting one leaves
     * the other unchanged.
     */
    private String answerStr;
    private String rightAnswer;
    private String sign;
    /**
     * Elements are the nested Question.Option type declared below, not the package-level Option it
     * extends; the list is null until setOptionList is called.
     */
    private List<Option> optionList;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public String getQuesText() {
        return quesText;
    }

    public void setQuesText(String quesText) {
        this.quesText = quesText;
    }

    public String getQuesType() {
        return quesType;
    }

    public void setQuesType(String quesType) {
        this.quesType = quesType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDaScore() {
        return daScore;
    }

    public void setDaScore(String daScore) {
        this.daScore = daScore;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<Option> getOptionList() {
        return optionList;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through getOptionList.
     */
    public void setOptionList(List<Option> optionList) {
        this.optionList = optionList;
    }

    /**
     * 题目的选项（Question.Option；题目中的 optionList 即此类型）
     */
    public static class Option extends com.quanotra.property.entity.Option {
    }
}
