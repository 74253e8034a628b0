/*
 * Holds one staff member's attendance record for a day: scheduled begin and end times, punch-in
 * and punch-out times with their final values, several status codes, leave type, dates, an int id
 * and an update time. It extends LitePal's DataSupport, so the same object can be stored in the
 * local database. It implements Serializable so it can be passed whole, for example inside a
 * ClockHistory list. Every code and time is kept as a string exactly as set, and the class parses,
 * validates and converts nothing.
 */
package com.quanotra.property.entity;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockResult extends DataSupport implements Serializable {
	
	//作息的上下班时间
	
	private String classBeginTime;
	
	/**
	 * The begin time's field is declared above these accessors and the end time's field below
	 * them; Java allows members in any order, so the placement has no effect.
	 */
	public String getClassBeginTime() {
		return classBeginTime;
	}

	public void setClassBeginTime(String classBeginTime) {
		this.classBeginTime = classBeginTime;
	}

	public String getClassEndTime() {
		return classEndTime;
	}

	public void setClassEndTime(String classEndTime) {
		this.classEndTime = classEndTime;
	}

	//处理掉的结束时间
	
	private String classEndTime;
	/*非考勤点——展示“尚未签到”
	*早到到岗——展示“正常到岗”
	*迟到到岗——展示“迟到到岗”
	*早退离岗——展示“早退离岗”
	*未签到——展示“未签到”
	*遗漏离岗——展示“遗漏离岗”
	*请假——展示“请假”
	*补签到-审批通过——展示“补打卡”
	*离岗——展示“准时下班”
	*/
	/**考勤状态  EC_05_1113 142000001 142000002 142000003 142000004 142000005 142000006 142000007 142000008 142000009
	 在职员工本月考勤状态（"0"：未签到，"1"：正常到岗，"2"：早退离岗，"3"：请假，"4"：补签到，"5"：，"6"：非考勤点，"7"：迟到到岗，"8"：遗漏离岗，"9"）		*/
	private String attendStatus;
	
	
	/**签到时间状态  EC_05_1114 11120030
	   "准时签到"
	   "迟到"
	   "早退"*/
	private String punchinStatus;
	
	/**签退时间状态  EC_05_1114 11120030
	  "准时签退"
      "早退"
      "迟到"*/
	private String punchoutStatus;
	
	/**
	 * 休假状态 EC_05_1115 10740003 10740005 10740007
	全日（"0"）
	上午（"1"）
	下午（"2"）
	*/
	private String attendType;
	
	/** 请假类别    qjFlag
	11060100	事假
	11060200	休息
	11060300	病假
	11060400	婚嫁
	11060500	丧假
	11060600	产假
	11060700	外出（依次编码)
	*/
	private String qjFlag;
	
	//考勤描述
	private String attendDesc;
	
	//月考勤情况名称 ID  
	private String attendId;
	
	//员工ID
	private String staffId;
	
	/**考勤日期*/
	private String attendDate;
	
	//签到时间
	private String punchinTime;
	
	//签退时间
	private String punchoutTime;
	
	//业务实体状态 EC_05_1113 142000001 142000002 142000003 142000004 142000005 142000006 142000007 142000008 142000009	
	private String status;
	
	/** 等同与attendStatus
	考勤状态      11120010 11120010-1:出勤；
			11120020 11120020-1:迟到；
			11120030 11120030-1:迟到；
		11120060 11120060-1:事假；
		11120070 11120070-1:休息；
		11120080 11120080-1:病假；
		11120090 11120090-1:婚嫁；
		11120100 11120100-1:丧假；
		11120110 11120110-1:产假；
		11120120 11120120-1:外出；
	*/
	private String processStatus;
	
	//备注
	private String remark;
	
	//星期
	private String attendWeekDay;
	
	//最终签退时间
	private String finalPunchoutTime;
	
	//最终签到时间
	private String finalPunchinTime;
	
	//月参考时间格式20120003
	private String attendMonthDay;
	
	/**
	 * （attendStatus）
	串行： 
	非考勤点（"否"：正是，"是"：非）；
	进入时间 ；
	离开时间 ；
	实际考勤状态  ；
	*/
	
	private List<String> attendExpandInfo;
	
	/**
	 * Defaults to 0 for a new object; LitePal uses a field named id as the table's primary key, so
	 * it is separate from attendId and staffId.
	 */
	private int id;
	
	/**
	 * 同步时间
	 */
	private String updateTime;

	/**
	 * Setters store whatever string they receive, null included, and getters return it unchanged,
	 * so the code lists in the field comments are followed only by whoever fills the object.
	 */
	public String getAttendStatus() {
		return attendStatus;
	}

	public void setAttendStatus(String attendStatus) {
		this.attendStatus = attendStatus;
	}

	public String getPunchinStatus() {
		return punchinStatus;
	}

	public void setPunchinStatus(String punchinStatus) {
		this.punchinStatus = punchinStatus;
	}

	public String getPunchoutStatus() {
		return punchoutStatus;
	}

	public void setPunchoutStatus(String punchoutStatus) {
		this.punchoutStatus = punchoutStatus;
	}

	public String getAttendType() {
		return attendType;
	}

	public void setAttendType(String attendType) {
		this.attendType = attendType;
	}

	public String getQjFlag() {
		return qjFlag;
	}

	public void setQjFlag(String qjFlag) {
		this.qjFlag = qjFlag;
	}

	public String getAttendDesc() {
		return attendDesc;
	}

	public void setAttendDesc(String attendDesc) {
		this.attendDesc = attendDesc;
	}

	public String getAttendId() {
		return attendId;
	}

	public void setAttendId(String attendId) {
		this.attendId = attendId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getAttendDate() {
		return attendDate;
	}

	public void setAttendDate(String attendDate) {
		this.attendDate = attendDate;
	}

	public String getPunchinTime() {
		return punchinTime;
	}

	public void setPunchinTime(String punchinTime) {
		this.punchinTime = punchinTime;
	}

	public String getPunchoutTime() {
		return punchoutTime;
	}

	public void setPunchoutTime(String punchoutTime) {
		this.punchoutTime = punchoutTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * processStatus and attendStatus are separate fields: setting one never changes the other, so
	 * a caller that needs both to match must set both.
	 */
	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAttendWeekDay() {
		return attendWeekDay;
	}

	public void setAttendWeekDay(String attendWeekDay) {
		this.attendWeekDay = attendWeekDay;
	}

	public String getFinalPunchoutTime() {
		return finalPunchoutTime;
	}

	public void setFinalPunchoutTime(String finalPunchoutTime) {
		this.finalPunchoutTime = finalPunchoutTime;
	}

	/**
	 * The final punch times are stored apart from punchinTime and punchoutTime; nothing here
	 * copies one pair into the other.
	 */
	public String getFinalPunchinTime() {
		return finalPunchinTime;
	}

	public void setFinalPunchinTime(String finalPunchinTime) {
		this.finalPunchinTime = finalPunchinTime;
	}

	public String getAttendMonthDay() {
		return attendMonthDay;
	}

	public void setAttendMonthDay(String attendMonthDay) {
		this.attendMonthDay = attendMonthDay;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits through it change this record; it is
	 * null until a list is set.
	 */
	public List<String> getAttendExpandInfo() {
		return attendExpandInfo;
	}

	public void setAttendExpandInfo(List<String> attendExpandInfo) {
		this.attendExpandInfo = attendExpandInfo;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Kept as a string like every other time in the class, so no ordering or freshness check
	 * happens here.
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	
}
