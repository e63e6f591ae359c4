package com.lanbelio.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for upload paths and remaining-time texts.
 */
public class DateUtils {

    /** The day folder of an upload key, e.g. "20240131". */
    public static String getPathByTime(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(time));
    }

    public static String getPathByTime() {
        return getPathByTime(System.currentTimeMillis());
    }

    /** A span of seconds as days, hours and minutes, e.g. "1天2小时3分钟". */
    public static String formatDateTime(long seconds) {
        long days = seconds / (24 * 3600);
        long hours = seconds % (24 * 3600) / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (hours > 0) {
            sb.append(hours).append("小时");
        }
        if (minutes > 0) {
            sb.append(minutes).append("分钟");
        }
        if (sb.length() == 0) {
            sb.append(seconds > 0 ? 1 : 0).append("分钟");
        }
        return sb.toString();
    }
}
