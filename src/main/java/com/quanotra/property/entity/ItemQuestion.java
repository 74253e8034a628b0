/*
 * Holds one answer option of a question, tied to that question by quesId, with its text and sort
 * value, two selection markers and two counters.
 */
package com.quanotra.property.entity;

public class ItemQuestion {
	
	//选项，一题多个选项
	
	//选项id
	private String optionId;

	//问题id
	private String quesId;
	
	//选项编码
	private String optionNo;
	
	//选项描述
	private String optionText;
	
	//选项排序
	private String optionSort;
	
	//是否已为当前审核选项  0未选中当前选项，1选中当前选项
	private String isSelected;
	
	/**
	 * A Boolean wrapper that starts at false and is kept apart from the string isSelected. The
	 * setter accepts null, and unboxing a null value to boolean would throw NullPointerException.
	 */
	private Boolean isChoose = false;
	
	/**
	 * Both counters are plain ints that start at 0 and change only through their setters; nothing
	 * here keeps selectedNum at or below allAnswerNum.
	 */
	private int selectedNum;
	
	private int allAnswerNum;
	
	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getOptionNo() {
		return optionNo;
	}

	public void setOptionNo(String optionNo) {
		this.optionNo = optionNo;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}

	public String getOptionSort() {
		return optionSort;
	}

	public void setOptionSort(String optionSort) {
		this.optionSort = optionSort;
	}

	public String getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(String isSelected) {
		this.isSelected = isSelected;
	}
	
	public Boolean getIsChoose() {
		return isChoose;
	}

	public void setIsChoose(Boolean isChoose) {
		this.isChoose = isChoose;
	}

	public int getSelectedNum() {
		return selectedNum;
	}

	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
	}

	public int getAllAnswerNum() {
		return allAnswerNum;
	}

	public void setAllAnswerNum(int allAnswerNum) {
		this.allAnswerNum = allAnswerNum;
	}
	
}
