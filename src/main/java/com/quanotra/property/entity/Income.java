/*
 * Holds one income entry as four strings: an amount, a sequence number and the id and name of its
 * xq, with no logic beyond getters and setters.
 */
package com.quanotra.property.entity;

public class Income {
	private String amount;
	private String seqNo;
	private String xqId;
	private String xqName;
	

	public String getXqName() {
		return xqName;
	}

	public void setXqName(String xqName) {
		this.xqName = xqName;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}

	public String getXqId() {
		return xqId;
	}

	public void setXqId(String xqId) {
		this.xqId = xqId;
	}
}
