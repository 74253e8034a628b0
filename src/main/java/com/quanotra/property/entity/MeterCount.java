/*
 * Holds one usage line as four strings: a name, a count, a fee and a needed fee. There is no
 * arithmetic between them, so needFee is stored rather than computed.
 */
package com.quanotra.property.entity;

public class MeterCount {
	private String useName;
	private String acount;
	private String fee;
	private String needFee;
	
	public String getUseName() {
		return useName;
	}
	public void setUseName(String useName) {
		this.useName = useName;
	}
	public String getAcount() {
		return acount;
	}
	public void setAcount(String acount) {
		this.acount = acount;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getNeedFee() {
		return needFee;
	}
	public void setNeedFee(String needFee) {
		this.needFee = needFee;
	}
	
	
}
