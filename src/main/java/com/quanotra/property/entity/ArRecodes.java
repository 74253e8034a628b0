package com.quanotra.property.entity;

import java.io.Serializable;

public class ArRecodes implements Serializable {
	/*ecName	string	物品名称
	ecId	string	物品ID
	ecNums	int	可用次数
	useOnceMax	int	一次性取用上限
	ecInfo	string	物品介绍
	expDate	string	有效期限*/
	
	private static final long serialVersionUID = 1L;
	
	/**
		ecId	string	物品ID
	 */
	private String ecId;
	
	/**
		ecName	string	物品名称
	 */
	private String ecName;
	
	/**
		ecInfo	string	物品介绍
	 */
	private String ecInfo;
	
	/**
		useOnceMax	int	一次性取用上限	套
	 */
	private int useOnceMax;
	
	/**
		expDate	string	有效期限
	 */
	private String expDate;
	
	/**
		ecNums	int	可用次数	次
	 */
	private int ecNums;
	
	/**
		unitAndNums	string	单位和数量	
	 */
	private String unitAndNums;
	public String getEcId() {
		return ecId;
	}
	public void setEcId(String ecId) {
		this.ecId = ecId;
	}
	public String getEcName() {
		return ecName;
	}
	public void setEcName(String ecName) {
		this.ecName = ecName;
	}
	public String getEcInfo() {
		return ecInfo;
	}
	public void setEcInfo(String ecInfo) {
		this.ecInfo = ecInfo;
	}
	public int getUseOnceMax() {
		return useOnceMax;
	}
	public void setUseOnceMax(int useOnceMax) {
		this.useOnceMax = useOnceMax;
	}
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public int getEcNums() {
		return ecNums;
	}
	public void setEcNums(int ecNums) {
		this.ecNums = ecNums;
	}
	public String getUnitAndNums() {
		return unitAndNums;
	}
	public void setUnitAndNums(String unitAndNums) {
		this.unitAndNums = unitAndNums;
	}
	
	
	
}
