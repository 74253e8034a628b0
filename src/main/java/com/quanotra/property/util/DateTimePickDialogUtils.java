/*
 * Builds and at once shows an AlertDialog with a date picker above a 24-hour time picker. Both
 * pickers are preset from a Calendar parsed from the caller's display-pattern text, or from the
 * current time when that text is null, empty or unparseable. The confirm listener captures that
 * Calendar, writes the picked fields into it and formats it twice for OnPositionTime. The dialog
 * is already showing when the constructor returns, so setOnPositionTime must follow construction.
 * The listener is read only at click time, and with none set the choice is dropped.
 */
package com.quanotra.property.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：创建即显示，初值为“yyyy年MM月dd日 HH:mm”（空则为现在）；
 * 确定后回调所选时间的“yyyy-MM-dd HH:mm”和“yyyy年MM月dd日 HH:mm”两种写法
 */
public class DateTimePickDialogUtils {
    private static final String SEND_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String SHOW_PATTERN = "yyyy年MM月dd日 HH:mm";

    public interface OnPositionTime {
        /**
         * Both strings describe the same instant: time uses the dash pattern for sending, initTime
         * the pattern with 年, 月 and 日 for display.
         */
        void getTime(String time, String initTime);
    }

    private OnPositionTime onPositionTime;

    public DateTimePickDialogUtils(Activity activity, String initDateTime) {
        final Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                // Only the display pattern is parsed, so an initial value in the dash pattern
                // fails here and the dialog starts at the current time.
                calendar.setTime(new SimpleDateFormat(SHOW_PATTERN, Locale.CHINA).parse(initDateTime));
            } catch (ParseException e) {
                // 初值无法识别时用现在
            }
        }
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar.MONTH is zero-based like DatePicker's month, so the value passes through
        // unchanged here and again when read back on confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY yields 0 to 23, the range the 24-hour view expects.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This set call leaves seconds and milliseconds as they were in the
                        // initial Calendar; neither pattern prints them.
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        if (onPositionTime != null) {
                            onPositionTime.getTime(
                                    new SimpleDateFormat(SEND_PATTERN, Locale.CHINA).format(calendar.getTime()),
                                    new SimpleDateFormat(SHOW_PATTERN, Locale.CHINA).format(calendar.getTime()));
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    public void setOnPositionTime(OnPositionTime onPositionTime) {
        this.onPositionTime = onPositionTime;
    }
}
