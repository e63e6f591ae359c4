package com.lanbelio.client.im.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the chat and the lists; times are in seconds.
 */
public class TimeUtil {

    /** Today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd". */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp == 0) return "";
        Calendar inputTime = Calendar.getInstance();
        inputTime.setTimeInMillis(timeStamp * 1000);
        Date currenTimeZone = inputTime.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!calendar.after(inputTime)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(currenTimeZone);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (!calendar.after(inputTime)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(currenTimeZone);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        if (!calendar.after(inputTime)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(currenTimeZone);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currenTimeZone);
    }

    /** The time header of a chat or a post: "刚刚" within a minute, "n分钟前" within an hour, else getTimeStr. */
    public static String getChatTimeStr(long timeStamp) {
        long diff = System.currentTimeMillis() / 1000 - timeStamp;
        if (diff >= 0 && diff < 60) {
            return "刚刚";
        } else if (diff >= 0 && diff < 3600) {
            return diff / 60 + "分钟前";
        }
        return getTimeStr(timeStamp);
    }
}
