/*
 * Describes one questionnaire question: an id, the question text, a type code, an answer string, a
 * simpleContent string and a list of ItemQuestion options. The answer string and simpleContent are
 * separate slots. Nothing here links quesType to which of answerStr, simpleContent or optionList
 * is filled.
 */
package com.quanotra.property.entity;

import java.util.List;

/**
 * 问卷题目
 */
public class NotifyQuestion {
    private String quesId;
    private String quesText;
    private String quesType;
    private String answerStr;
    private String simpleContent;
    /**
     * Held by reference exactly as set, and null until setOptionList is called.
     */
    private List<ItemQuestion> optionList;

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

    public String getAnswerStr() {
        return answerStr;
    }

    public void setAnswerStr(String answerStr) {
        this.answerStr = answerStr;
    }

    public String getSimpleContent() {
        return simpleContent;
    }

    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }

    public List<ItemQuestion> getOptionList() {
        return optionList;
    }

    public void setOptionList(List<ItemQuestion> optionList) {
        this.optionList = optionList;
    }
}
