/*
 * Turns second-based timestamps into display text: relative day labels, countdowns and fixed
 * patterns. convertTimeToFormat and convertTimeToFormat3 format the time, then ask isToday,
 * isYearsterDay and isFrontrDay in turn whether it falls today, yesterday or the day before, each
 * built on isToday. The other methods are stand-alone conversions.
 */
package com.kc.common.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {


    public static String convertTimeToFormat(long time) {
        Calendar beforecalendar = Calendar.getInstance();
        Calendar todaycalendar = Calendar.getInstance();
        // The input is in seconds, so it is scaled to milliseconds before building the Date.
        beforecalendar.setTime(new Date(time * 1000L));
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm");
        String timeText = format.format(new Date(time * 1000L));
        if (isToday(todaycalendar, beforecalendar)) {
            // The pattern has one space, so index 1 is the clock part: "3月5日 14:07" becomes "今天
            // 14:07".
            return "今天 " + timeText.split(" ")[1];
        }
        if (isYearsterDay(todaycalendar, beforecalendar)) {
            return "昨天 " + timeText.split(" ")[1];
        }
        if (isFrontrDay(todaycalendar, beforecalendar)) {
            return "前天 " + timeText.split(" ")[1];
        }
        return timeText;
    }


    /**
     * The same as convertTimeToFormat, except the 昨天/前天 labels have no space before the time and
     * the fallback drops the space, so "3月5日 14:07" becomes "3月5日14:07".
     */
    public static String convertTimeToFormat3(long time) {
        Calendar beforecalendar = Calendar.getInstance();
        Calendar todaycalendar = Calendar.getInstance();
        beforecalendar.setTime(new Date(time * 1000L));
        SimpleDateFormat format = new SimpleDateFormat("M月d日 HH:mm");
        String timeText = format.format(new Date(time * 1000L));
        if (isToday(todaycalendar, beforecalendar)) {
            return "今天 " + timeText.split(" ")[1];
        }
        if (isYearsterDay(todaycalendar, beforecalendar)) {
            return "昨天" + timeText.split(" ")[1];
        }
        if (isFrontrDay(todaycalendar, beforecalendar)) {
            return "前天" + timeText.split(" ")[1];
        }
        return timeText.replaceAll(" ", "");
    }


    /**
     * 判断是否是今天
     */
    private static boolean isToday(Calendar todaycalendar, Calendar beforecalendar) {
        return todaycalendar.get(Calendar.YEAR) == beforecalendar.get(Calendar.YEAR)
                && todaycalendar.get(Calendar.MONTH) == beforecalendar.get(Calendar.MONTH)
                && todaycalendar.get(Calendar.DATE) == beforecalendar.get(Calendar.DATE);
    }

    /**
     * 判断是否是昨天
     */
    private static boolean isYearsterDay(Calendar todaycalendar, Calendar beforecalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beforecalendar.getTime());
        // The check moves the past date forward one day and compares it with today. Calendar rolls
        // over month and year ends, so 31 December counts as yesterday on 1 January.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        if (isToday(todaycalendar, calendar)) return true;
        return false;
    }

    /**
     * 判断是否是前天
     */
    private static boolean isFrontrDay(Calendar todaycalendar, Calendar beforecalendar) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beforecalendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 2);
        if (isToday(todaycalendar, calendar)) return true;
        return false;
    }

    public static String convertTimeToFormat2(long time) {
        // `time` is an absolute future timestamp in seconds, compared with the current time in
        // seconds.
        long now = System.currentTimeMillis() / 1000;
        long remaining = time - now;
        Log.e("devlog", time + "  " + remaining + "   " + now);
        if (remaining <= 0) {
            return "预约已逾期";
        } else if (remaining > 0 && remaining < 60 * 60) {
            // Integer division truncates: 5400 seconds left falls in the hour branch as "1小时后",
            // 3599 gives "59分钟后", and 30 gives "0分钟后".
            return remaining / 60 + "分钟后";
        } else if (remaining >= 60 * 60 && remaining < 60 * 60 * 24) {
            return remaining / (60 * 60) + "小时后";
        } else if (remaining >= 60 * 60 * 24 && remaining < 60 * 60 * 24 * 30) {
            return remaining / (60 * 60 * 24) + "天后";
        } else if (remaining >= 60 * 60 * 24 * 30) {
            // A month is counted as 30 days, so 65 days left gives "2月后".
            return remaining / (60 * 60 * 24 * 30) + "月后";
        } else {
            return "";
        }
    }

    public static long stringToDate(String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // The input must match "yyyy-MM-dd HH:mm:ss"; the result is in seconds.
            date = simpleDateFormat.parse(strDate);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure the current time is returned, so callers cannot tell bad input from
        // "now".
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Unlike the methods above, both dateToString overloads take milliseconds.
     */
    public static String dateToString(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return format.format(new Date(time));
    }

    public static String dateToString(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time));
    }

    /**
     * 秒数转成 HH:mm:ss
     */
    public static String formatSeconds(long seconds) {
        // Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }


}
