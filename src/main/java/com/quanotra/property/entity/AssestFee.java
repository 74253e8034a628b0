/*
 * Describes one fee entry with a display name, an amount string, a choosable flag and the bill
 * identifiers behind it.
 */
package com.quanotra.property.entity;

public class AssestFee {
	//名称
	private String name;
	//金额
	private String money;
	//是否可收取
	private String isChoose;
	
	//费项id
	private String itemId;
	//账单id
	private String dueId;
	//账单年月
	private String dueYm;
	
	public AssestFee()
	{
		super();
	}
	/**
	 * Sets only name, money and isChoose, leaving itemId, dueId and dueYm null until their setters
	 * run; the no-argument constructor leaves all six fields null.
	 */
	public AssestFee(String name,String money,String isChoose)
	{
		this.name = name;
		this.money = money;
		this.isChoose = isChoose;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getIsChoose() {
		return isChoose;
	}
	public void setIsChoose(String isChoose) {
		this.isChoose = isChoose;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getDueId() {
		return dueId;
	}
	public void setDueId(String dueId) {
		this.dueId = dueId;
	}
	public String getDueYm() {
		return dueYm;
	}
	public void setDueYm(String dueYm) {
		this.dueYm = dueYm;
	}

	

}
