/*
 * Opens date pickers that read the current value from a TextView and write the chosen date back
 * into it. Day selection uses the platform DatePickerDialog, while month and year selection build
 * NumberPicker dialogs whose year range comes from yearPicker. initCalendar parses existing text
 * with the matching pattern and falls back to now, and format writes with the same pattern, so
 * text written by one call is read back correctly by the next.
 */
package com.quanotra.property.activity.workplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 计划周期/起止日期选择：选中后把日期按“yyyy-MM-dd”“yyyy-MM”“yyyy”写入传入的 TextView
 */
public class ChooseTimeUtils {
    public static final String DAY_PATTERN = "yyyy-MM-dd";
    public static final String MONTH_PATTERN = "yyyy-MM";
    public static final String YEAR_PATTERN = "yyyy";

    /** 年份可选范围：当前年前后各这么多年 */
    private static final int YEAR_SPAN = 10;

    /**
     * 选择某一天，初值为 TextView 中已有的日期（无则为今天）
     */
    public void showChooseDay(Activity activity, final TextView textView) {
        Calendar calendar = initCalendar(textView, DAY_PATTERN);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // DatePicker's month is 0-based like Calendar's, so no adjustment is needed; the
                // time of day stays at now and is dropped by the day pattern.
                chosen.set(year, month, dayOfMonth);
                textView.setText(format(chosen, DAY_PATTERN));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * 选择年月
     */
    public void showChooseMonth(Activity activity, final TextView textView) {
        Calendar calendar = initCalendar(textView, MONTH_PATTERN);
        final NumberPicker yearPicker = yearPicker(activity, calendar.get(Calendar.YEAR));
        final NumberPicker monthPicker = new NumberPicker(activity);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are 0-based while the picker shows 1 to 12, so 1 is added here and
        // subtracted on confirm; March is MONTH 2 and shows as 3.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);

        new AlertDialog.Builder(activity).setTitle("选择月份").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // Setting the day to 1 avoids lenient rollover, such as February 31
                        // turning into March when today is the 31st; the month pattern omits the
                        // day anyway.
                        chosen.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
                        textView.setText(format(chosen, MONTH_PATTERN));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * 选择年份
     */
    public void showChooseYear(Activity activity, final TextView textView) {
        Calendar calendar = initCalendar(textView, YEAR_PATTERN);
        final NumberPicker yearPicker = yearPicker(activity, calendar.get(Calendar.YEAR));
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);

        new AlertDialog.Builder(activity).setTitle("选择年份").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written as a plain number, which matches the yyyy pattern for four-digit
                        // years.
                        textView.setText(String.valueOf(yearPicker.getValue()));
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private NumberPicker yearPicker(Activity activity, int year) {
        int now = Calendar.getInstance().get(Calendar.YEAR);
        NumberPicker picker = new NumberPicker(activity);
        // If the current year is N the range is N-10 to N+10, and it widens to include an existing
        // year outside it; a stored N-15 lowers the minimum to N-15.
        picker.setMinValue(Math.min(year, now - YEAR_SPAN));
        picker.setMaxValue(Math.max(year, now + YEAR_SPAN));
        picker.setValue(year);
        // Without wrapping, scrolling past the last year stops there instead of jumping back to
        // the first.
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** TextView 中已有的日期（按 pattern 解析），无法解析时为现在 */
    private Calendar initCalendar(TextView textView, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Null or blank text leaves the calendar at the current time.
        String text = textView.getText() == null ? "" : textView.getText().toString().trim();
        if (text.length() > 0) {
            try {
                // parse(String) ignores trailing text, so a day-style value read with the month
                // pattern still yields its year and month. The formatter is lenient by default, so
                // out-of-range fields such as month 13 roll forward instead of failing.
                calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
            } catch (ParseException e) {
                // 不是该格式的日期时用现在
            }
        }
        return calendar;
    }

    private String format(Calendar calendar, String pattern) {
        // Builds a new formatter on every call, so no SimpleDateFormat instance is shared between
        // calls.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }
}
