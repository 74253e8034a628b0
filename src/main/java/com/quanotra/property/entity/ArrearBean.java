/*
 * Holds one billing line shaped like the sample in the comment below, with ids, period and every
 * amount kept as text. Nothing here parses or totals amounts. Callers must convert strings such as
 * "20.05" before doing arithmetic and must handle null or empty values themselves.
 */
package com.quanotra.property.entity;

import java.io.Serializable;

public class ArrearBean implements Serializable{
		/*
		"dueId": "24710124",
		"itemId": "100",
		"dueName": "电费",
		"dueYm": "201606",
		"adjustAmount": "0",
		"recAmount": "20.05",
		"remark": "1231231",
		"dueTotalAmount": "12.05"*/
	
		private String dueId;
		private String itemId;
		private String dueName;
		/**
		 * Year and month as six digits, such as "201606", so values of the same width sort as text
		 * in date order.
		 */
		private String dueYm;
		private String adjustAmount;
		private String recAmount;
		private String remark;
		/**
		 * The amount fields are independent strings; nothing checks that dueTotalAmount agrees
		 * with recAmount or adjustAmount.
		 */
		private String dueTotalAmount;
		//是否可以选择
		private String isChoose="1";
		
		//单价和数量
		private String unitPrice;
		private String unitNumber;
		
		public String getUnitPrice() {
			return unitPrice;
		}
		public void setUnitPrice(String unitPrice) {
			this.unitPrice = unitPrice;
		}
		public String getUnitNumber() {
			return unitNumber;
		}
		public void setUnitNumber(String unitNumber) {
			this.unitNumber = unitNumber;
		}
		public String getDueId() {
			return dueId;
		}
		public void setDueId(String dueId) {
			this.dueId = dueId;
		}
		public String getItemId() {
			return itemId;
		}
		public void setItemId(String itemId) {
			this.itemId = itemId;
		}
		public String getDueName() {
			return dueName;
		}
		public void setDueName(String dueName) {
			this.dueName = dueName;
		}
		public String getDueYm() {
			return dueYm;
		}
		public void setDueYm(String dueYm) {
			this.dueYm = dueYm;
		}
		public String getAdjustAmount() {
			return adjustAmount;
		}
		public void setAdjustAmount(String adjustAmount) {
			this.adjustAmount = adjustAmount;
		}
		public String getRecAmount() {
			return recAmount;
		}
		public void setRecAmount(String recAmount) {
			this.recAmount = recAmount;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getDueTotalAmount() {
			return dueTotalAmount;
		}
		public void setDueTotalAmount(String dueTotalAmount) {
			this.dueTotalAmount = dueTotalAmount;
		}
		/**
		 * Defaults to "1", so a bean never given an isChoose value still reports that code.
		 */
		public String getIsChoose() {
			return isChoose;
		}
		public void setIsChoose(String isChoose) {
			this.isChoose = isChoose;
		}
		

}
