/*
 * Shows an AlertDialog that holds a date picker above a 24-hour time picker, starting at the
 * parsed initial text, and keeps the dialog title and the dateTime field in step with the pickers.
 * Both listeners end in onDateChanged, which reads the pickers directly and ignores its arguments,
 * so it can also be called with dummy values. The 设置 button copies dateTime into the given
 * TextView; 取消 changes nothing.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框, 选好后把 "yyyy年MM月dd日 HH:mm" 写进 TextView
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener {
    private Activity activity;
    private String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;
    /**
     * Latest picker value in the sdf format, written to the TextView only when 设置 is pressed.
     */
    private String dateTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

    /**
     * @param initDateTime 初始时间, 格式 "yyyy年MM月dd日 HH:mm"; 解析不了时用当前时间
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public void dateTimePicKDialog(final TextView inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        layout.addView(datePicker);
        layout.addView(timePicker);

        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // The listener is attached only after the hour and minute are set, and onDateChanged first
        // runs after show. onDateChanged calls ad.setTitle, and ad is null until the dialog is
        // built.
        timePicker.setOnTimeChangedListener(this);

        ad = new AlertDialog.Builder(activity)
                .setTitle(sdf.format(calendar.getTime()))
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Fills dateTime from the initial picker values, so pressing 设置 with no change still
        // writes a value.
        onDateChanged(null, 0, 0, 0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onDateChanged(null, 0, 0, 0);
    }
}
