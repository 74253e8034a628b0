/*
 * Converts between Date, Calendar, Timestamp and formatted strings, and shifts dates by years,
 * months, days, hours or minutes. Most methods build a new SimpleDateFormat, parse the input, move
 * a Calendar with add or set, and format the result back into a string. The period methods run
 * through nextPeriod or getNextCycle, then formatString and formatDate; the cycle-month methods
 * run through addMonth, strToDate and add. Type codes choose the arithmetic: Y, M and D for years,
 * months and days, and M, Q, HY and Y for monthly, quarterly, half-yearly and yearly cycles. Many
 * methods use the current time when ValidateHelper.isEmpty reports their input empty, and most
 * parse failures give null, 0 or a default instead of throwing.
 */
package com.quanotra.property.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Holds no instance state and every member is static. The public pattern fields are not final, so
 * reassigning one changes the format used by every method that reads it.
 */
public class DateTimeHelper {
	public static String TIME_PATTERN = "HH:mm:ss";//时间格式
	/**
	 * nextPeriod appends these, after a space, to a yyyy-MM-dd string to make a full datetime at
	 * the start or end of that day.
	 */
	public static String ENDTIME = "23:59:59";//每天最后时分秒(with minutes)
	public static String BEGINTIME = "00:00:00";//每天的最开始(with minutes)
	public static String DATE_PATTERN = "yyyy-MM-dd";//日期格式,e.g. "2013-04-21"
	public static String DATE_PATTERN2= "yyyyMMdd";//日期格式,e.g. "20130421"
	public static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";//日期+时间格式e.g. "2013-04-21 00:00:00"
	public static String DATETIME_PATTERN_MILLS = "yyyy-MM-dd HH:mm:ss.SSS";//日期+时间格式e.g. "2013-04-21 00:00:00.002"
	/**
	 * Used with String.matches, which must match the whole string. A date followed by a time
	 * therefore does not match, and callers fall back to DATETIME_PATTERN.
	 */
	public static String DATE_PATTERN_REG = "[0-9]{4}-[0-9]{2}-[0-9]{2}";
	public static String DATETIME_PATTERN_REG = "[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}";
	
	
	/**
	 * 根据开始时间推算后一个周期的时间,开始时间可为(年)、(年-月)、(年-月-日)或(年-月-日 时:分:秒)
	 * endProcess = asbegintime 返回(年-月-日 00:00:00)
	 * endProcess = asendtime 返回(年-月-日 23:59:59)
	 * 其他返回(年-月-日 时:分:秒)
	 * 
	 * @param beginTime 开始时间,为空时取当前时间
	 * @param type(Y,M,D) 周期
	 * @param period (正负数)周期
	 * @param endProcess 结束时间的处理方式
	 * @return 后一个周期
	 */
	public static String nextPeriod(String beginTime, String type, int period, String endProcess) {
		// An empty begin time becomes the current moment as yyyy-MM-dd HH:mm:ss, which takes the
		// datetime parse branch below.
		if(ValidateHelper.isEmpty(beginTime)) {
			beginTime = DateTimeHelper.getNowDateTime();
		}
		// A bare year becomes its January 1st and a year-month becomes its 1st day. A
		// four-character input grows to ten characters here, so the next check does not fire for
		// it. Example: 2013-06 becomes 2013-06-01.
		if(beginTime.length()==4) beginTime+="-01-01";
		if(beginTime.length()==7) beginTime += "-01";
		Date nowdate = null;
		// Date-only strings parse at midnight. Anything else is parsed as yyyy-MM-dd HH:mm:ss, and
		// formatString returns null if that fails.
		if(beginTime.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(beginTime, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(beginTime, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowdate);
		// Y adds years, D adds days, and any other type, including null, adds months. Calendar
		// clamps month ends, so 2013-01-31 plus one month gives 2013-02-28.
		if ("Y".equals(type)) {
			calendar.add(Calendar.YEAR, period);
		} else if ("D".equals(type)) {
			calendar.add(Calendar.DAY_OF_YEAR, period);
		} else {
			calendar.add(Calendar.MONTH, period);
		}
		Date endDate = calendar.getTime();
		String endDateStr = null,returnTimeStr=null;
		// asbegintime and asendtime drop the computed time of day and pin the result to 00:00:00
		// or 23:59:59; any other endProcess keeps the shifted time. Example: 2013-06-04 10:30:00
		// with M, 1 and asendtime gives 2013-07-04 23:59:59.
		if("asbegintime".equals(endProcess)) {
			endDateStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
			returnTimeStr = endDateStr + " " + DateTimeHelper.BEGINTIME;
		} else if("asendtime".equals(endProcess)) {
			endDateStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
			returnTimeStr = endDateStr + " " + DateTimeHelper.ENDTIME;
		} else {
			returnTimeStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATETIME_PATTERN);
		}
		return returnTimeStr;
	}
	/**
	 * 根据开始日期(年-月-日)推算后一个周期的日期(年-月-日)
	 * 比如beginDate='2013-06-04' ,type=Y,period=1 ，返回值为2014-06-04
	 * 比如beginDate='2013-06-04' ,type=M,period=1， 返回值为2013-07-04
	 * 
	 * @param beginDate(年-月-日) 为空时取当前日期
	 * @param type(Y,M,D) 周期
	 * @param period (正负数)周期
	 * @return 后一个周期
	 */
	public static String nextPeriod(String beginDate, String type, int period) {
		// Unlike the four-argument overload, the input is parsed only as yyyy-MM-dd and short
		// forms are not padded. SimpleDateFormat.parse ignores any trailing time, and the result
		// never carries a time.
		Date nowdate = DateTimeHelper.formatString(ValidateHelper.isEmpty(beginDate)?DateTimeHelper.getNowDate():beginDate, DateTimeHelper.DATE_PATTERN);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowdate);
		if ("Y".equals(type)) {
			calendar.add(Calendar.YEAR, period);
		} else if ("D".equals(type)) {
			calendar.add(Calendar.DAY_OF_YEAR, period);
		} else {
			calendar.add(Calendar.MONTH, period);
		}
		Date endDate = calendar.getTime();
		String returnTimeStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
		return returnTimeStr;
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date, String pattern) {
		// A new formatter is built for each call, so no SimpleDateFormat instance is shared
		// between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}
	
	/**
	 * 格式化字符串为指定时间格式
	 * 
	 * @param str
	 * @return
	 */
	public static Date formatString(String str, String pattern) {
		// The formatter is lenient by default, so an out-of-range field such as month 13 rolls
		// into the next year instead of failing. Text after the matched pattern is ignored.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date time = null;
		try {
			// A ParseException is swallowed and null is returned. Callers that pass the result to
			// Calendar.setTime must supply parseable input.
			time = sdf.parse(str);
		} catch (ParseException e) {}
		return time;
	}
	
	/**
	 * 根据日期获取当前时间
	 * 
	 * @return
	 */
	public static String getTimeByDate(Date date) {
		return formatDate(date, TIME_PATTERN);
	}
	
	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getNowTime() {
		return formatDate(new Date(), TIME_PATTERN);
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getNowDate() {
		return formatDate(new Date(), DATE_PATTERN);
	}
	
	public static String getNowDateStr() {
		return formatDate(new Date(),DATE_PATTERN2);
	}
	/**
	 * 获取当前月份
	 * 
	 * @return
	 */
	public static String getNowMonth() {
		return formatDate(new Date(), "yyyy-MM");
	}

	/**
	 * 根据开始时间推算下一个周期的开始日期(年-月-日)
	 * cycleType为1或为空时,年周期取年初,月周期取月初
	 * 
	 * @param startTime
	 * @param calcCycle(Y,M,D)
	 * @param cycleType
	 * @param period
	 * @return
	 */
	public static String getNextCycle(String startTime,String calcCycle,String cycleType,int period) {
		// An empty start time uses the current datetime. It is then parsed with yyyy-MM-dd, which
		// reads the date and ignores the time part.
		if(ValidateHelper.isEmpty(startTime)) {
			startTime = DateTimeHelper.getNowDateTime();
		}
		// Short inputs are padded to a full date as in nextPeriod: 2013 becomes 2013-01-01 and
		// 2013-06 becomes 2013-06-01.
		if(startTime.length()==4) startTime+="-01-01";
		startTime = (String) (startTime.length()==7?(startTime+="-01"):startTime);
		Date nowdate = DateTimeHelper.formatString(startTime, DateTimeHelper.DATE_PATTERN);
		Calendar c = Calendar.getInstance();
		c.setTime(nowdate);
		String endDateStr = null;
		if ("Y".equals(calcCycle)) {
			c.add(Calendar.YEAR, period);
			Date endDate = c.getTime();
			endDateStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
			// Cycle type 1 or an empty cycle type moves a yearly result to January 1st; other
			// cycle types keep the shifted day. Example: 2013-06-04 with Y, null and 1 gives
			// 2014-01-01, while cycle type 2 gives 2014-06-04.
			if("1".equals(cycleType)||ValidateHelper.isEmpty(cycleType)) {
				endDateStr = endDateStr.substring(0, 4)+"-01-01";
			}
		} else if ("D".equals(calcCycle)) {
			// Day cycles are never moved to the start of a period, whatever the cycle type.
			c.add(Calendar.DAY_OF_YEAR, period);
			Date endDate = c.getTime();
			endDateStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
		} else {
			c.add(Calendar.MONTH, period);
			Date endDate = c.getTime();
			endDateStr = DateTimeHelper.formatDate(endDate, DateTimeHelper.DATE_PATTERN);
			// Cycle type 1 or an empty cycle type moves a monthly result to the 1st by keeping
			// only yyyy-MM. Example: 2013-06-04 with M, 1 and 1 gives 2013-07-01.
			if("1".equals(cycleType)||ValidateHelper.isEmpty(cycleType)) {
				endDateStr = endDateStr.substring(0, 7)+"-01";
			}
		}
		return endDateStr;
	}

	/**
	 * 根据参数开始位参数结束我当前月一共有几个周期(同结束周期)
	 * 
	 * @param type
	 * @return
	 */
	public static int getEndMonthNumByType(String type) {
		int monthsNum = 1;
		// The current month number, 1 to 12, is read from the yyyy-MM string of getNowMonth.
		int month = Integer.valueOf(DateTimeHelper.getNowMonth().substring(5,
				7));
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		// An empty type counts as M, which always gives 4. An unknown type keeps the initial value
		// of 1.
		if ("M".equals(type)) {
			monthsNum = 4;
		} else if ("Q".equals(type)) {
			// month % 3, with 0 mapped to 3, is the month's position in its quarter. 4 minus that
			// position counts the months left in the quarter including this one, and 6 is added.
			// Example: May is position 2, giving 2 + 6 = 8.
			monthsNum = (4 - (month % 3 == 0 ? 3 : month % 3)) + 6;
		} else if ("HY".equals(type)) {
			// Same reasoning over half-years: 7 minus the position in the half counts the months
			// left. Example: August is position 2, giving 5 + 6 = 11.
			monthsNum = (7 - (month % 6 == 0 ? 6 : month % 6)) + 6;
		} else if ("Y".equals(type)) {
			// Counts the months to December inclusive, adding another 12 from July on. Example:
			// March gives 10 and September gives 4 + 12 = 16.
			monthsNum = month <= 6 ? 13 - month : 13 - month + 12;
		}
		return monthsNum;
	}

	/**
	 * 根据参数的周期 多少算做一个周期(月为单位)
	 * 
	 * @param type
	 * @return
	 */
	public static int getCycleMonthNum(String type) {
		// Months per cycle are M 1, Q 3, HY 6 and Y 12. An empty type counts as M, and an unknown
		// type keeps this default of 3.
		int monthsNum = 3;
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		if ("M".equals(type)) {
			monthsNum = 1;
		} else if ("Q".equals(type)) {
			monthsNum = 3;
		} else if ("HY".equals(type)) {
			monthsNum = 6;
		} else if ("Y".equals(type)) {
			monthsNum = 12;
		}
		return monthsNum;
	}

	/**
	 * 根据参数的周期 给一个月份算做一个周期的开始月份
	 * 
	 * @param month
	 * @param type
	 * @return
	 */
	public static String getCycleMonthBegin(String month, String type) {
		String cycleBegin = month;
		// Characters 5 and 6 hold the month number, so month must start with yyyy-MM.
		int monthNum = Integer.valueOf(month.substring(5, 7));
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		if ("M".equals(type)) {
			// For M the input string is returned unchanged, including any day part.
			cycleBegin = month;
		} else if ("Q".equals(type)) {
			// i is how many months the input lies after the first month of its quarter. The Q and
			// HY branches go through addMonth, which parses yyyy-MM-dd, so they need a full date.
			// Example: 2013-05-17 gives 2013-04 after the cut to yyyy-MM.
			int i = (monthNum % 3 == 0 ? 3 : monthNum % 3) - 1;
			cycleBegin = DateTimeHelper.addMonth(month, 0 - i).substring(0, 7);
		} else if ("HY".equals(type)) {
			// Half-year version: 2013-08-17 has position 2, so i = 1, giving 2013-07.
			int i = (monthNum % 6 == 0 ? 6 : monthNum % 6) - 1;
			cycleBegin = DateTimeHelper.addMonth(month, 0 - i).substring(0, 7);
		} else if ("Y".equals(type)) {
			// Keeps the yyyy- prefix and appends 01, so both 2013-08 and 2013-08-17 give 2013-01.
			cycleBegin = month.substring(0, 5) + "01";
		}
		return cycleBegin;
	}

	/**
	 * 根据参数的周期 给一个月份算做一个周期的结束月份
	 * 
	 * @param month
	 * @param type
	 * @return
	 */
	public static String getCycleMonthEnd(String month, String type) {
		String cycleEnd = month;
		int monthNum = Integer.valueOf(month.substring(5, 7));
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		if ("M".equals(type)) {
			cycleEnd = month;
		} else if ("Q".equals(type)) {
			// Moves forward by 3 minus the position in the quarter to reach the quarter's last
			// month; like getCycleMonthBegin, this needs a full yyyy-MM-dd date. Example:
			// 2013-05-17 moves 1 month to 2013-06. Clamping keeps the month right: 2013-05-31 plus
			// one month is 2013-06-30.
			cycleEnd = DateTimeHelper.addMonth(month, 3 - (monthNum % 3 == 0 ? 3
					: monthNum % 3)).substring(0, 7);
		} else if ("HY".equals(type)) {
			// Example: 2013-08-17 moves 6 - 2 = 4 months to 2013-12.
			cycleEnd = DateTimeHelper.addMonth(month, 6 - (monthNum % 6 == 0 ? 6
					: monthNum % 6)).substring(0, 7);
		} else if ("Y".equals(type)) {
			cycleEnd = month.substring(0, 5) + "12";
		}
		return cycleEnd;
	}

	/**
	 * 根据参数的周期 给一个月份算做一个周期的名称
	 * 
	 * @param month
	 * @param type
	 * @return
	 */
	public static String getCycleName(String month, String type) {
		// An unknown type returns this empty name, and M returns the input as given.
		String cycleName = "";
		String year = month.substring(0, 4);
		int monthNum = Integer.valueOf(month.substring(5, 7));
		if (ValidateHelper.isEmpty(type)) {
			type = "M";
		}
		if ("M".equals(type)) {
			cycleName = month;
		} else if ("Q".equals(type)) {
			// (monthNum - 1) / 3 + 1 maps months 1 to 3 to quarter 1, through months 10 to 12 to
			// quarter 4. Example: May gives 2013年第2季度.
			cycleName = year + "年" + "第" + (((monthNum - 1) / 3) + 1) + "季度";
		} else if ("HY".equals(type)) {
			// Months 1 to 6 form the first half, and months 7 to 12 the second half.
			cycleName = monthNum <= 6 ? year + "年"
					+ "上半年" : year + "年" + "下半年";
		} else if ("Y".equals(type)) {
			cycleName = month.substring(0, 4) + "年度";
		}
		return cycleName;
	}

	/**
	 * 获取当前日期时间
	 * 
	 * @return
	 */
	public static String getNowDateTime() {
		return formatDate(new Date(), DATETIME_PATTERN);
	}
	
	public static String getNowDateMills(){
		return formatDate(new Date(), DATETIME_PATTERN_MILLS);
	}
	
	/** 根据开始日期，获得该开始日期所属周的第一天。即周一
	 * @param today
	 * @return
	 */
	 public static Date firstDayInTheWeek(Date today)  
	  {  
		 Calendar cal = Calendar.getInstance(); 
		 cal.setTime(today); 
		 // The first day of the week is set to Monday before DAY_OF_WEEK is chosen, so the week
		 // runs Monday to Sunday whatever the default locale. A Sunday input therefore maps back
		 // to the Monday six days earlier, and the time of day is kept.
		 cal.setFirstDayOfWeek(Calendar.MONDAY);
		 cal.set(Calendar.DAY_OF_WEEK , Calendar.MONDAY); 
		 return cal.getTime(); 
	  }  
	 /** 根据开始日期，获得该开始日期所属周的最后一天。即周日
	 * @param today
	 * @return
	 */
	public static Date lastDayInTheWeek(Date today)  
	  {  
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(today); 
		// Uses the same Monday-first week, so the result is the Sunday that ends the week
		// containing the input.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK , Calendar.SUNDAY); 
		return cal.getTime(); 
	  }  
	
	/** 根据开始日期，获得该开始日期所属月的最后一天
	 * @param today
	 * @return
	 */
	public static Date lastDayInTheMonth(Date today)  
	  {  
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(today); 
		// Moving to the 1st before adding a month avoids month-end clamping. Example: 2013-01-31
		// goes to 2013-01-01, then 2013-02-01, then back one day to 2013-01-31. Adding the month
		// first would give 2013-02-28 and end on 2013-02-27.
		cal.set(Calendar.DATE, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
		return cal.getTime(); 
	  }
	
	/**根据开始日期，获得该开始日期所属月的第一天
	 * @param today
	 * @return
	 */
	public static Date firstDayInTheMonth(Date today)  
	  {  
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(today); 
		// Only the day changes; the input's time of day is kept.
		cal.set(Calendar.DATE, 1);
		return cal.getTime(); 
	  }	
	
	/**根据开始日期，获得该开始日期所属月的结束时间【即最后一天】
	 * @param today
	 * @return
	 */
	public static String getMonthEndTime(Date today){
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		String now = null;
		try {
			// Uses the same steps as lastDayInTheMonth: 1st of month, plus one month, minus one
			// day. The time is then replaced by the fixed text 23:59:59.
			c.set(Calendar.DATE, 1);
	        c.add(Calendar.MONTH, 1);
	        c.add(Calendar.DATE, -1);
			now = shortSdf.format(c.getTime())+" 23:59:59";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/**根据开始日期，获得该开始日期所属季度的结束时间【即最后一天】
	 * @param today
	 * @return
	 */
	public static String getQuarterEndTime(Date today){
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		// Calendar.MONTH is zero-based, so 1 is added to get 1 to 12. The set calls below use
		// zero-based months, from 2 for March to 11 for December.
		int currentMonth = c.get(Calendar.MONTH) + 1;
		String now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 3)
			{
			  // Month and day are both set before the calendar recomputes, so no in-between date
			  // is clamped. The fixed day numbers are the last days of March, June, September and
			  // December. Example: 2013-05-17 gives 2013-06-30 23:59:59.
			  c.set(Calendar.MONTH, 2);
			  c.set(Calendar.DATE, 31);
			}
			else if (currentMonth >= 4 && currentMonth <= 6)
			{
			  c.set(Calendar.MONTH, 5);
			  c.set(Calendar.DATE, 30);
			}
			else if (currentMonth >= 7 && currentMonth <= 9)
			{
			  c.set(Calendar.MONTH, 8);
			  c.set(Calendar.DATE, 30);
			}
		    else if (currentMonth >= 10 && currentMonth <= 12)
			{
			  c.set(Calendar.MONTH, 11);
			  c.set(Calendar.DATE, 31);
			}
			now = shortSdf.format(c.getTime())+" 23:59:59";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/**根据开始日期，获得该开始日期所属年的结束时间【即最后一天】
	 * @param today
	 * @return
	 */
	public static String getYearEndTime(Date today){
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		String now = null;
		try {
			
			// Month 11 is December, so the result is always that year's December 31 at 23:59:59.
			c.set(Calendar.MONTH, 11);
			c.set(Calendar.DATE, 31);
			now = shortSdf.format(c.getTime())+" 23:59:59";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/**根据开始日期，获得该开始日期所属半年的结束时间【即最后一天】
	 * @param today
	 * @return
	 */
	public static String getHalfYearEndTime(Date today){
		SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		int currentMonth = c.get(Calendar.MONTH) + 1;
		String now = null;
		try {
			if (currentMonth >= 1 && currentMonth <= 6)
			{
				// January to June ends on June 30, and July to December ends on December 31.
				c.set(Calendar.MONTH, 5);
				c.set(Calendar.DATE, 30);
			}
		    else if (currentMonth >= 7 && currentMonth <= 12)
			{
			 c.set(Calendar.MONTH, 11);
			 c.set(Calendar.DATE, 31);
			}
			now = shortSdf.format(c.getTime())+" 23:59:59";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return now;
	}
	
	/**
	 * 计算两个时间之间的差
	 * 
	 * @param begin e.g. 2013-09-27
	 * @param end e.g. 2013-09-27 or 2013-09-28 02:23:21 
	 * @param pattern e.g. DateTimeHelper.DATE_PATTERN or DateTimeHelper.DATETIME_PATTERN
	 * @param returnPattern 
	 * 		1为两个时间的相差年数(方法已经将两个日期中的时分秒与真实年份相加整合便捷精准为推算到何年)
	 * 		2为两个时间的相差月数(方法已经将两个日期中的时分秒与真实月份相加整合便捷精准为推算到何年,何月)
	 * 		3为两个时间的相差天数(方法已经将两个日期中的时分秒与真实天数相加整合便捷精准为推算到何年,何月,天)
	 * 		4为两个时间的相差小时数(方法已经将两个日期中的时分秒与真实小时相加整合便捷精准为推算到何年,何月,天,小时)
	 * 		5为两个时间的相差分钟数(方法已经将两个日期中的时分秒与真实分钟相加整合便捷精准为推算到何年,何月,天,小时,分钟)
	 * 		6为两个时间的相差秒数(方法已经将两个日期中的时分秒与真实秒相加整合便捷精准为推算到何年,何月,天,小时,分钟,秒)
	 * @return
	 */
	public static long timeBetween(String begin, String end, String formatPattern, int returnPattern) {
		long result = 0;
		try {
			// Both strings are parsed with the same pattern. Any exception, like an unknown
			// returnPattern, leaves the result at 0.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatPattern);
			Date beginDate = simpleDateFormat.parse(begin);
			Date endDate = simpleDateFormat.parse(end);
			Calendar beginCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			beginCalendar.setTime(beginDate);
			endCalendar.setTime(endDate);
			switch (returnPattern) {
				// Case 1 compares only the calendar-year fields: 2013-12-31 to 2014-01-01 gives 1,
				// although only one day passed.
				case 1: result = getByField(beginCalendar, endCalendar, Calendar.YEAR);break;
				// Case 2 combines the year and month field differences: 2013-11-15 to 2014-02-01
				// gives 12 * 1 + (1 - 10) = 3. The zero-based months cancel out in the
				// subtraction.
				case 2: result = 12*getByField(beginCalendar, endCalendar, Calendar.YEAR)+getByField(beginCalendar, endCalendar, Calendar.MONTH);break;
				// Case 3 divides the elapsed milliseconds by one day, truncating, then adds 1 so
				// both ends count. The same day gives 1, and 2013-09-27 to 2013-09-28 gives 2.
				case 3: result = getTime(beginDate, endDate)/(1000 * 60 * 60 * 24)+1;break;
				// Cases 4 to 6 add one day's worth of their unit, 24 hours, 1440 minutes or 86400
				// seconds, to match the inclusive count of case 3. Example: 2013-09-27 00:00:00 to
				// 2013-09-27 02:00:00 gives 2 + 24 = 26 hours.
				case 4: result = getTime(beginDate, endDate)/(1000 * 60 * 60)+24;break;
				case 5: result = getTime(beginDate, endDate)/(1000 * 60)+1440;break;
				case 6: result = getTime(beginDate, endDate)/(1000)+86400;break;
				default: break;
			}
		} catch (Exception e) {}
		return result;
	}
	
	//b-a
	private static long getByField(Calendar a, Calendar b, int field) {
		int field1 = a.get(field);
		int field2  = b.get(field);
		long result = field2 - field1;
		return result;
	}
	
	//b-a
	private static long getTime(Date a, Date b) {
		long time1 = a.getTime();
		long time2 = b.getTime();
		long result = time2 - time1;
		return result;
	}
	
	/**
	 * 获取当前年份
	 * 
	 * @return
	 */
	public static String getYear() {
		return String.valueOf(getToday().get(Calendar.YEAR));
	}
	
	/**
	 * 获取当前月
	 * 
	 * @return
	 */
	public static String getMonth() {
		Calendar calendar = getToday();
		int month = calendar.get(Calendar.MONTH)+1;
		// Padded to two digits, so April gives 04, unlike getMonth(String), which returns 4.
		return lpadnum(month, 2);
	}
	
	/**
	 * 获取当前天
	 * 
	 * @return
	 */
	public static String getDay() {
		return lpadnum(getToday().get(Calendar.DATE), 2);
	}
	
	/**
	 * 获取当前小时
	 * 
	 * @return
	 */
	public static String getHour() {
		return lpadnum(getToday().get(Calendar.HOUR_OF_DAY), 2);
	}
	
	/**
	 * 获取当前分钟
	 * 
	 * @return
	 */
	public static String getMinute() {
		return lpadnum(getToday().get(Calendar.MINUTE), 2);
	}
	
	/**
	 * 获取当前秒
	 * 
	 * @return
	 */
	public static String getSecond() {
		return lpadnum(getToday().get(Calendar.SECOND), 2);
	}
	
	/**
	 * 获取今天点到现在时间
	 * @return
	 */
	public static Calendar getToday(){
		// A new calendar at the current moment in the default time zone and locale, so each getter
		// reads the clock on its own call.
		return new GregorianCalendar();
	}

	/**
	 * 计算两个时间相差天数
	 * 
	 * @param fromDate,toDate
	 * @return  相差的天数
	 */
	public static int diffDayTime(Date fromDate, Date toDate) {
		// A null toDate gives 0 without looking at fromDate.
		if (toDate==null){
			return 0;
		}
		// Round-tripping through yyyy-MM-dd drops the time of day, so both dates count from
		// midnight. Example: 2013-04-21 23:00 to 2013-04-22 01:00 gives 1, not 0.
		Date fromDate2 = strToDate(dateToStr(fromDate));
		Date toDate2 = strToDate(dateToStr(toDate));
		GregorianCalendar current = new GregorianCalendar();
		current.setTime(fromDate2);

		GregorianCalendar today = new GregorianCalendar();
		today.setTime(toDate2);

		long todaySec = today.getTimeInMillis() / 1000;
		long currentSec = current.getTimeInMillis() / 1000;

		// Whole seconds are divided by 86400 and truncated toward zero. The result is negative
		// when toDate is earlier.
		int intervalDays = (int) ((todaySec - currentSec) / (24 * 60 * 60));
		return intervalDays;
	}

	/**
	 * 将日期转化为字符串形式
	 * 
	 * @param date 日期对象
	 * @param aMask 格式的目标掩码，默认格式为yyyy-MM-dd
	 * @return 将Date对象转换为字符串
	 */
	public static String dateToStr(final Date date, final String aMask) {
		String s;
		// A null date gives an empty string, and a null or empty mask falls back to yyyy-MM-dd.
		if (date == null) {
			s = "";
		} else {
			String mask = aMask;
			if ((mask == null) || ("".equals(mask))) {
				mask = "yyyy-MM-dd";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(mask);
			s = sdf.format(date);
		}
		return s;
	}

	/**
	 * 将字符串转化为日期
	 * 
	 * @param date 日期字符串
	 * @return 将字符串转换成Date对象
	 */
	public static Date strToDate(String date) {
		// Calling equals on the literal also handles null, so both null and empty input return
		// null before any parsing.
		if ("".equals(date) || date == null)
			return null;
		return strToDate(date, null);
	}

	/**
	 * 将字符串转化为指定日期格式的日期
	 * 
	 * @param date 日期字符串
	 * @return 将字符串转换成Date对象
	 */
	public static Date strToDate(String date, String aMask) {
		Date ret = null;
		String mask = aMask;
		if ((mask == null) || ("".equals(mask))) {
			mask = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(mask);
		try {
			// A parse failure returns null instead of throwing, and the default mask is
			// yyyy-MM-dd.
			ret = sdf.parse(date);
		} catch (ParseException e) {}
		return ret;
	}

	/**
	 * 从左边补零
	 * 
	 * @param num
	 * 
	 * @param length
	 * @return
	 */
	public static String lpadnum(int num, int length) {
		// The padding counts the characters of the decimal string, sign included, and never
		// truncates. Example: 7 with length 2 gives 07, 123 gives 123, and -5 gives -5.
		int len = String.valueOf(num).length();
		StringBuffer str = new StringBuffer("");
		if (len < length) {
			for (int i = 0; i < (length - len); i++) {
				str.append("0");
			}
			return str.append(num).toString();
		} else {
			return String.valueOf(num);
		}
	}

	/**
	 * 将日期转化为字符串形式
	 * 
	 * @param date
	 *            日期对象
	 * @return 将Date对象转换为 yyyy-MM-dd 字符串
	 */
	public static String dateToStr(final Date date) {
		return dateToStr(date, null);
	}

	/**
	 * 将字符串转换为Timestamp
	 * 
	 * @param timestr 字符串(yyyy-MM-dd HH:mm:ss.S)
	 * @return
	 */
	public static Timestamp stringToTimestamp(String timestr) {
		// Non-empty input goes to Timestamp.valueOf. It expects yyyy-[m]m-[d]d hh:mm:ss[.f...] and
		// throws IllegalArgumentException on anything else.
		if (ValidateHelper.isNotEmpty(timestr))
			return Timestamp.valueOf(timestr);
		else
			return null;
	}

	/**
	 * 将Timestamp转换为字符串
	 * 
	 * @param time Timestamp
	 * @return
	 */
	public static String timestampToString(Timestamp time) {
		if (time != null) {
			// DATETIME_PATTERN has no fraction field, so the sub-second part of the timestamp is
			// not shown.
			SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
			return sdf.format(time);
		} else {
			return null;
		}
	}

	/**
	 * 将Timestamp转换为指定格式的字符串
	 * 
	 * @param time
	 *            Timestamp
	 * @return
	 */
	public static String timestampToString(Timestamp time, String pattern) {
		if (time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			return sdf.format(time);
		} else {
			return null;
		}
	}

	/**
	 * @param date
	 * @param day
	 * @return
	 */
	public static String addDay(Date date, int day) {
		// add formats the result as yyyy-MM-dd, so the time of day is dropped.
		return add(date, day, "day");
	}

	/**
	 * @param date
	 * @param day
	 * @return
	 */
	public static String addDay(String date, int day) {
		// The string must parse as yyyy-MM-dd; otherwise strToDate gives null and add returns
		// null.
		return addDay(strToDate(date), day);
	}

	/**
	 * 按照指定的格式添加天数
	 * 
	 * @param date
	 * @param day
	 * @param aMask
	 * 
	 * @return
	 */
	public static String addDay(Date date, int day, String aMask) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(date);
		// Adding to DAY_OF_MONTH rolls over month and year boundaries. The result uses aMask,
		// which defaults to yyyy-MM-dd when null or empty.
		ca.add(Calendar.DAY_OF_MONTH, day);
		String result = dateToStr(ca.getTime(), aMask);
		return result;
	}

	/**
	 * @param date
	 * @param month
	 * @return
	 */
	public static String addMonth(Date date, int month) {
		return add(date, month, "month");
	}

	/**
	 * @param date
	 * @param month
	 * @return
	 */
	public static String addMonth(String date, int month) {
		// Month-end clamping applies: 2013-01-31 plus 1 gives 2013-02-28.
		return addMonth(strToDate(date), month);
	}

	/**
	 * @param date
	 * @param year
	 * @return
	 */
	public static String addYear(String date, int year) {
		// Adding one year to February 29 gives February 28 of the next year.
		return add(strToDate(date), year, "year");
	}

	/**
	 * mode is matched ignoring case. Day, month and year results print as yyyy-MM-dd, while hour
	 * and any other mode print with the time. An unrecognised mode adds minutes, so add(d, 90,
	 * "x") moves d forward 90 minutes.
	 */
	public static String add(Date date, int num, String mode) {
		if (date == null) {
			return null;
		}
		String pattern = DATE_PATTERN;
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		if (mode.equalsIgnoreCase("month")) {
			calendar.add(Calendar.MONTH, num);
		} else if (mode.equalsIgnoreCase("day")) {
			calendar.add(Calendar.DATE, num);
		} else if (mode.equalsIgnoreCase("year")) {
			calendar.add(Calendar.YEAR, num);
		} else if (mode.equalsIgnoreCase("hour")) {
			pattern = DATETIME_PATTERN;
			calendar.add(Calendar.HOUR_OF_DAY, num);
		} else {
			pattern = DATETIME_PATTERN;
			calendar.add(Calendar.MINUTE, num);

		}
		return formatDate(calendar.getTime(), pattern);
	}
	
	public static String getYear(String date) {
		if(ValidateHelper.isEmpty(date)) {
			date = DateTimeHelper.getNowDateTime();
		}
		Date nowdate = null;
		// Same parse rule as nextPeriod: a bare yyyy-MM-dd parses as a date, and anything else as
		// yyyy-MM-dd HH:mm:ss.
		if(date.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar instance = Calendar.getInstance();
		instance.setTime(nowdate);
		return String.valueOf(instance.get(Calendar.YEAR));
	}
	
	public static String getMonth(String  date) {
		if(ValidateHelper.isEmpty(date)) {
			date = DateTimeHelper.getNowDateTime();
		}
		Date nowdate = null;
		if(date.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar instance = Calendar.getInstance();
		instance.setTime(nowdate);
		// The month is not padded: April gives 4.
		return String.valueOf(instance.get(Calendar.MONTH)+1);
	}
	
	public static String getYM(String  date, String chart) {
		if(ValidateHelper.isEmpty(date)) {
			date = DateTimeHelper.getNowDateTime();
		}
		if(ValidateHelper.isEmpty(chart)) chart = "-";
		Date nowdate = null;
		if(date.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar instance = Calendar.getInstance();
		instance.setTime(nowdate);
		// Year and month are joined by chart, and the month is not padded. Example: 2013-04-21
		// with an empty chart gives 2013-4.
		return instance.get(Calendar.YEAR)+chart+(instance.get(Calendar.MONTH)+1);
	}
	
	public static String getYMD(String  date, String chart) {
		if(ValidateHelper.isEmpty(date)) {
			date = DateTimeHelper.getNowDateTime();
		}
		if(ValidateHelper.isEmpty(chart)) chart = "-";
		Date nowdate = null;
		if(date.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar instance = Calendar.getInstance();
		instance.setTime(nowdate);
		// Neither month nor day is padded: 2013-04-05 gives 2013-4-5.
		return instance.get(Calendar.YEAR)+chart+(instance.get(Calendar.MONTH)+1)+chart+instance.get(Calendar.DAY_OF_MONTH);
	}
	
	public static String getMD(String date, String chart) {
		if(ValidateHelper.isEmpty(date)) {
			date = DateTimeHelper.getNowDateTime();
		}
		if(ValidateHelper.isEmpty(chart)) chart = "-";
		Date nowdate = null;
		if(date.matches(DateTimeHelper.DATE_PATTERN_REG)) {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATE_PATTERN);
		} else {
			nowdate = DateTimeHelper.formatString(date, DateTimeHelper.DATETIME_PATTERN);
		}
		Calendar instance = Calendar.getInstance();
		instance.setTime(nowdate);
		// Example: 2013-04-05 with chart / gives 4/5.
		return String.valueOf(instance.get(Calendar.MONTH)+1)+chart+instance.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 根据参数的年月获取 该月份有多少天
	 * @param year
	 * @param month
	 * @return
	 */
	public static String getDayOfMonth(String year,String month) {
		Calendar instance = Calendar.getInstance();
		// On a parse failure the stack trace is printed and the calendar keeps the current date,
		// so the length of the current month is returned. Example: year 2012 and month 2 give 29.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
		try {
			instance.setTime(simpleDate.parse(year+"/"+month));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return String.valueOf(instance.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 根据格式化格式比较time1 大于 time2 则范围true 小于返回false
	 * @param time1
	 * @param time2
	 * @param aMask 格式的格式
	 * @return
	 */
	public static boolean timeCompare(String time1,String time2,String aMask) {
		boolean result = true;
		try {
	        SimpleDateFormat df = new SimpleDateFormat(aMask);
	        Date dt1 = df.parse(time1);
			Date dt2 = df.parse(time2);
			// Only a strictly later time1 returns true. Equal times give false, and a parse
			// failure leaves the initial true.
			if (dt1.getTime() > dt2.getTime()){
	            result=true;
			}
            else{
		        result=false;
             }
		} catch (Exception ex) {
            ex.printStackTrace();
	    }
		return result;
	}
	
	/** 获取日期是星期几
	 * @param date
	 * @return
	 */
	public static String getWeekDay(Date date){
		// EEEE gives the full weekday name in the default locale.
		SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");  
		return  dateFm.format(date);    
	}
	
	/**
	* 算出两个日期之间的天数 smdate start日期，bdate end日期
	*/
	public static int daysBetween(Date smdate,Date bdate) throws ParseException{
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
	    //主要是此处的处理方法
	    Date date = sdf.parse(sdf.format(smdate));
	    Date date1 = sdf.parse(sdf.format(bdate));
	    
	    Calendar cal = Calendar.getInstance(); 
	    cal.setTime(date);
	    long time1 = cal.getTimeInMillis();               
	    cal.setTime(date1);
	    long time2 = cal.getTimeInMillis();       
	    // Truncating division by 86,400,000 ms. Integer.parseInt throws NumberFormatException if
	    // the day count does not fit in an int.
	    long between_days=(time2-time1)/(1000*3600*24);
	    return Integer.parseInt(String.valueOf(between_days));
	}
	
	public static int daysBetween(String smdate,String bdate) throws ParseException{
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");  
	    
	    Calendar cal = Calendar.getInstance(); 
	    // Both strings are parsed as yyyy-MM-dd, and any trailing time text is ignored, so both
	    // already count from midnight. Example: 2013-09-27 and 2013-09-30 give 3.
	    cal.setTime(sdf.parse(smdate));
	    long time1 = cal.getTimeInMillis();               
	    cal.setTime(sdf.parse(bdate));
	    long time2 = cal.getTimeInMillis();       
	    long between_days=(time2-time1)/(1000*3600*24);
	    return Integer.parseInt(String.valueOf(between_days));
	}
	
	/**
	 * 根据日期获得所在周的日期
	 * mounday为周一的日期，sunday为周日的日期
	 * @return
	 */
	public static String getTimeInterval(Date date,String pattern){    
	    Calendar cal = Calendar.getInstance();    
	    cal.setTime(date);    
	    int dayWeek=cal.get(Calendar.DAY_OF_WEEK); 
	    // Sunday, DAY_OF_WEEK 1, is first moved back to Saturday. This puts it in the week that
	    // began the Monday before, not the next one.
	    if(1==dayWeek){
	    	cal.add(Calendar.DAY_OF_MONTH, -1);  
	    }
	    cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一  
	    int day=cal.get(Calendar.DAY_OF_WEEK);   
	    // getFirstDayOfWeek is Monday, 2, so adding 2 minus the weekday lands on Monday, and six
	    // more days reach Sunday. Example: Sunday 2013-04-21 steps to Saturday, weekday 7, moves
	    // back 5 days to 2013-04-15, and gives 2013-04-15~2013-04-21.
	    cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-day);  
	    SimpleDateFormat sdf=new SimpleDateFormat(pattern);  
	    String imptimeBegin=sdf.format(cal.getTime());    
	    cal.add(Calendar.DATE, 6);   
	    String imptimeEnd=sdf.format(cal.getTime());
	    return imptimeBegin+"~"+imptimeEnd;  
	}
	
	public static String getLastTimeInterval(int dayNum,String pattern){
		SimpleDateFormat sdf=new SimpleDateFormat(pattern);
        Calendar calendar1=Calendar.getInstance();
        Calendar calendar2=Calendar.getInstance();
        // Converts DAY_OF_WEEK to Monday 1 through Sunday 7, so offset1 and offset2 reach this
        // week's Monday and Sunday. dayNum then shifts both, for example -7 for the previous week.
        // Example: on a Wednesday dayOfWeek is 3, the offsets are -2 and 4, and with dayNum -7 the
        // range runs from 9 days back to 3 days back.
        int dayOfWeek = calendar1.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek == 0) dayOfWeek = 7;
        int offset1 = 1 - dayOfWeek;
        int offset2 = 7 - dayOfWeek;
        calendar1.add(Calendar.DATE, offset1 + dayNum);
        calendar2.add(Calendar.DATE, offset2 + dayNum);
        String lastBeginDate = sdf.format(calendar1.getTime());
        String lastEndDate = sdf.format(calendar2.getTime());
        return lastBeginDate+"~"+lastEndDate;
	}
}
