/*
 * Offers a bottom popup with four scrolling columns (day of the current year with its weekday,
 * morning or afternoon, hour 1–12, minute 00–59) and reports the chosen values to a listener. The
 * constructor fills the lists once. getWeek finds the weekday of January 1, setDate walks every
 * day of the year from there, and initHour and initMinute build the clock lists, each noting where
 * the current moment sits. showItem loads the lists into the pickers, preselects now and maps the
 * picked indexes back to list entries on confirm.
 */
package com.quanotra.property.framework.popupselect;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.quanotra.property.R;
import com.quanotra.property.entity.MyTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PopupSelectTimeWindow {
	/**
	 * These are the positions of today, the current hour and the current minute in arry_date,
	 * arry_hour and arry_minute, set while the constructor builds those lists.
	 */
	private int nowDateId = 0;
	private int nowHourId;
	private int nowMinuteId;
	List<MyTime> mTime = new ArrayList<MyTime>();

	public PopupSelectTimeWindow() {

		// nowCalendar is declared further down, but field initializers run before the constructor
		// body, so it already holds the current time.
		int nowYear = nowCalendar.get(Calendar.YEAR);
		// nowWeek is the running weekday that setDate advances day by day, so it must be set
		// first.
		nowWeek = getWeek(nowYear);
		setDate(nowYear, nowWeek);
		initHour();
		initMinute();
	}

	/**
	 * 用于返回当前年份的第一天是一周中的第几天 1-7（一-日）
	 * 
	 * @param nowYear
	 * @return
	 */
	public int getWeek(int nowYear) {
		int day = 0;
		for (int i = 1900; i < nowYear; i++) {
			if (i % 400 == 0 || (i % 4 == 0 && i % 100 != 0)) {
				day = day + 366;
			} else {
				day = day + 365;
			}
		}
		// This counts the days from 1900-01-01, a Monday, to January 1 of nowYear. For 1901 that
		// is 365 days, and 365 % 7 = 1, so it returns 2 (Tuesday).
		return day % 7 + 1;
	}

	/**
	 * arry_date and arry_date_week are parallel: entry k in both is the same day, with January 1
	 * at index 0.
	 */
	private ArrayList<String> arry_date = new ArrayList<String>();
	private ArrayList<MyTime> arry_date_week = new ArrayList<MyTime>();
	private ArrayList<String> arry_minute = new ArrayList<String>();
	private ArrayList<String> arry_hour = new ArrayList<String>();

	private Calendar nowCalendar = Calendar.getInstance();
	private int nowWeek;
	private Date date;

	// 设置日期
	private void setDate(int nowYear, int week) {
		// Each day appends a label and a MyTime, stamped with the field nowWeek rather than the
		// week parameter, which wraps from 7 back to 1. A leap year yields 366 entries.
		boolean isRun = isRunNian(nowYear);
		Calendar nowCalendar = Calendar.getInstance();
		int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		// 循环判断当天是星期几，当前时间在数据源中的位置
		for (int i = 1; i <= 12; i++) {

			switch (i) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				for (int j = 1; j <= 31; j++) {
					arry_date.add(i + "月" + j + "日");
					String week1 = weekToString(nowWeek);
					arry_date_week.add(new MyTime(String.valueOf(i), String.valueOf(j), week1));
					nowWeek++;
					if (nowWeek > 7) {
						nowWeek = 1;
					}
					if (i == nowMonth && j == nowDay) {
						// Today's index is the count of earlier days, so February 1 lands at 31.
						nowDateId = arry_date.size() - 1;
					}
				}
				break;
			case 2:

				if (isRun) {
					for (int j = 1; j <= 29; j++) {
						String week1 = weekToString(nowWeek);
						arry_date.add(i + "月" + j + "日");
						arry_date_week.add(new MyTime(String.valueOf(i), String.valueOf(j), week1));
						nowWeek++;
						if (nowWeek > 7) {
							nowWeek = 1;
						}
						if (i == nowMonth && j == nowDay) {
							nowDateId = arry_date.size() - 1;
						}
					}
				} else {
					for (int j = 1; j <= 28; j++) {
						String week1 = weekToString(nowWeek);
						arry_date.add(i + "月" + j + "日");
						arry_date_week.add(new MyTime(String.valueOf(i), String.valueOf(j), week1));
						nowWeek++;
						if (nowWeek > 7) {
							nowWeek = 1;
						}
						if (i == nowMonth && j == nowDay) {
							nowDateId = arry_date.size() - 1;
						}
					}
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				for (int j = 1; j <= 30; j++) {
					String week1 = weekToString(nowWeek);
					arry_date.add(i + "月" + j + "日");
					arry_date_week.add(new MyTime(String.valueOf(i), String.valueOf(j), week1));
					nowWeek++;
					if (nowWeek > 7) {
						nowWeek = 1;
					}
					if (i == nowMonth && j == nowDay) {
						nowDateId = arry_date.size() - 1;
					}
				}
				break;
			default:
				break;
			}
		}

	}

	public String weekToString(int nowWeek) {
		String week = "";
		switch (nowWeek) {
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		case 7:
			week = "星期日";
			break;
		}
		return week;
	}

	/**
	 * 该年份是不是闰年 是返回true 否返回false
	 * 
	 * @param year
	 * @return
	 */
	private boolean isRunNian(int year) {
		// Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	/**
	 * 设置分钟 0-59 设置完成之后应该对分钟进行定位当前为第几分钟
	 */

	private void initMinute() {

		// Entries are zero-padded, so index and minute value are equal: minute 7 is "07" at index
		// 7.
		int nowMinite = Calendar.getInstance().get(Calendar.MINUTE);
		arry_minute.clear();
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				arry_minute.add("0" + i);
			} else {
				arry_minute.add(i + "");
			}
			if (nowMinite == i) {
				// 设置当前分钟的位置
				nowMinuteId = arry_minute.size() - 1;
			}
		}
	}

	/**
	 * 设置小时 1-12 设置完成之后应该对小时进行定位当前为第几个小时(1-12)
	 */
	private void initHour() {
		// 设置当前小时等
		int nowHour = Calendar.getInstance().get(Calendar.HOUR);
		// Calendar.HOUR 在 12 点时返回 0
		if (nowHour == 0) {
			nowHour = 12;
		}
		arry_hour.clear();
		// The list holds "1" to "12", so hour h sits at index h - 1; the 12 taken from the 0 case
		// lands at index 11.
		for (int i = 1; i <= 12; i++) {

			arry_hour.add(i + "");

			if (nowHour == i) {
				nowHourId = arry_hour.size() - 1;
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void showItem(Activity context, final OnSelectTimeListener l) {
		View view = LayoutInflater.from(context).inflate(R.layout.selector_time_popuwindow, null);
		final ScrollerNumberPicker numberPicker = (ScrollerNumberPicker) view.findViewById(R.id.month);
		ScrollerNumberPicker numberPickerAm = (ScrollerNumberPicker) view.findViewById(R.id.am);
		ScrollerNumberPicker numberPickerHour = (ScrollerNumberPicker) view.findViewById(R.id.hour);
		ScrollerNumberPicker numberPickerMinute = (ScrollerNumberPicker) view.findViewById(R.id.minute);
		List<String> monthlist = new ArrayList<String>();
		// The list starts at index 0 and so includes January 1; picker position k therefore
		// stands for arry_date_week entry k.
		for (int i = 0; i < arry_date_week.size(); i++) {
			MyTime time = arry_date_week.get(i);
			monthlist.add(time.getMonth() + "月" + time.getData() + "日" + time.getWork());
		}
		numberPicker.setData(monthlist);
		int day_of_year = nowCalendar.get(Calendar.DAY_OF_YEAR);
		// DAY_OF_YEAR is 1-based, so today is arry_date_week index day_of_year - 1 and picker
		// position day_of_year - 1. On February 1 those are 32, 31 and 31.
		numberPicker.setDefault(day_of_year - 1);
		List<String> amlist = new ArrayList<String>();
		amlist.add("上午");
		amlist.add("下午");
		numberPickerAm.setData(amlist);
		int apm = nowCalendar.get(Calendar.AM_PM);
		// AM_PM is 0 before noon and 1 after, matching the order of amlist.
		numberPickerAm.setDefault(apm);

		numberPickerHour.setData(arry_hour);
		numberPickerHour.setDefault(nowHourId);
		numberPickerMinute.setData(arry_minute);
		numberPickerMinute.setDefault(nowMinuteId);

		final PopupWindow pop = new PopupWindow(context);
		final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				// The button with the cancel id acts as confirm; picker positions match
				// arry_date_week indexes, so the chosen day is looked up directly.
				l.selectedData(arry_date_week.get(numberPicker.getSelected()),
						amlist.get(numberPickerAm.getSelected()), arry_hour.get(numberPickerHour.getSelected()),
						arry_minute.get(numberPickerMinute.getSelected()));
			}
		});
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
		// The popup is anchored to the activity's first content child, which must exist when this
		// is called.
		pop.showAtLocation(((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0,
				0);
	}

	public interface OnSelectTimeListener {
		public void selectedData(MyTime myTime, String isAm, String hour, String minute);
	}
}
