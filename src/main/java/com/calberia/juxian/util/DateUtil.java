/*
 * Formats a millisecond timestamp string as a China-locale date and minute.
 */
package com.calberia.juxian.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtil {

    /**
     * 毫秒数(字符串)转为 "yyyy年MM月dd日 HH:mm", 与时间选择器和各界面的 dataChange 用的格式相同
     */
    public static String getStrTime(String millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
        // Uses the device's time zone; a null, empty or non-numeric string throws
        // NumberFormatException.
        return sdf.format(new Date(Long.parseLong(millis)));
    }
}
