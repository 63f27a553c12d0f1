/*
 * Converts between epoch times, Date objects and text in several fixed SimpleDateFormat patterns,
 * shifts and compares calendar days, and renders second-based timestamps as relative Chinese
 * labels. Most methods build their own formatter per call. The static dateFormat field is
 * reassigned by each method that uses it, so its pattern is whatever the last such call set.
 * Parsing methods print the ParseException instead of throwing and fall back to a default, which
 * is the current time, an empty string, null or zero depending on the method. Some methods take
 * milliseconds and others seconds, as noted on each.
 */
package com.kc.chatrecord.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */

public class DateUtils {


    /**
     * Used by getCurrentDate, the three getDateToString variants and getStringToDate, each of
     * which replaces it with a new formatter before formatting or parsing.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * Returns the present local time as date plus 24-hour clock time to the second.
     */
    public static String getCurrentDate() {
        // 当前时间 全部数据
        Date date = new Date();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 将date类型转为String类型
        return dateFormat.format(date);

    }

    /**
     * time is epoch milliseconds; only the local calendar date survives the pattern.
     */
    public static String getDateToString(long time) {
        //传入时间戳
        Date d = new Date(time);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
       return dateFormat.format(d);

    }
    public static String getDateToStrings(long time) {
        //传入时间戳
        Date d = new Date(time);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       return dateFormat.format(d);

    }
    /**
     * Chinese-style pattern with unpadded month and day, 24-hour clock and no seconds.
     */
    public static String getDateToStrings1(long time) {
        //传入时间戳
        Date d = new Date(time);
        dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm");
       return dateFormat.format(d);

    }

    /**
     * Expects text shaped like yyyy年MM月dd日 and returns epoch milliseconds of that day's local
     * midnight; when parsing fails, d keeps its initial new Date(), so the current time is
     * returned instead.
     */
    public static long getStringToDate(String date) {

        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        //将字符串转为date类型
        Date d = new Date();
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }
    /**
     * Same fallback to the current time as getStringToDate, but the pattern includes time to the
     * second and a local formatter is used instead of the shared field.
     */
    public static long getStringToDateSs(String date) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //将字符串转为date类型
        Date d = new Date();
        try {
            d = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.getTime();
    }

    /**
     * Parses and re-formats with the same pattern, so the effect is normalization: a one-digit
     * month or day is accepted on input and padded on output, so month 3 comes back as 03.
     * Unparsable input returns an empty string.
     */
    public static String transFormString(String date) {
        //将字符串转为date类型
        String newDate = "";
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sim.parse(date);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            newDate = s.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Shifts a yyyy-MM-dd date by amount units, where type 1 means days, 2 months and 3 years;
     * amount may be negative. Returns null when the input does not parse.
     */
    public static String transFormDate(String date, int amount, int type) {
        String newDate = null;
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = sim.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int timeType = 0;
            switch (type) {

                case 1:
                    timeType = Calendar.DAY_OF_YEAR;
                    break;
                case 2:
                    timeType = Calendar.MONTH;
                    break;
                case 3:
                    timeType = Calendar.YEAR;
                    break;

            }
            // Any other type leaves field 0, Calendar.ERA, as the field passed here. Calendar.add
            // clamps the day of month, so one month after a 31st lands on the last day of a
            // shorter month.
            c.add(timeType, amount);
            newDate = sim.format(c.getTime());
        } catch (ParseException e) {
            e.printStackTrace();

        }

        return newDate;
    }

    /**
     * 计算time的amount天之后的日期
     *
     * @param time   日期
     * @param amount 增加天数
     * @return 增加天数后的日期
     */
    public static String datePlusOne(Date time, int amount) {
        // Calendar.add carries over month and year boundaries, so amount 1 on the last day of a
        // year gives the first day of the next.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        c.add(Calendar.DAY_OF_YEAR, amount);
        return sim.format(c.getTime());
    }

    /**
     * 获取两个日期相差的天数
     *
     * @return date2-date1[date1:要检测日期]
     */
    public static String daysBetween(String date1, String date2) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        long time1 = 0;
        long time2 = 0;
        long between_days;
        try {
            cal.setTime(s.parse(date1));
            time1 = cal.getTimeInMillis();
            cal.setTime(s.parse(date2));
            time2 = cal.getTimeInMillis();
            // 1000 * 3600 * 24 = 86,400,000 ms per day. Both are midnights, so the gap is rounded to
            // whole days (a daylight-saving day is 23 or 25 hours), and Math.abs makes argument
            // order irrelevant. Unparsable input gives "0".
            between_days = Math.round((time2 - time1) / (1000d * 3600 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
            between_days = 0;
        }
        return String.valueOf(Math.abs(between_days));
    }

    /**
     * 获取两个日期相差的天数
     *
     * @return date2-date1[date1:要检测日期]
     */
    public static long daysBetween(long date1, String date2) {
        // date1 is epoch milliseconds and date2 is parsed to local midnight. The division below is
        // integer division and truncates toward zero before Math.abs, so a 1.5-day gap gives 1 and
        // a 23-hour gap gives 0.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        long time1 = date1;
        long time2 = 0;
        long between_days;
        try {
            cal.setTime(s.parse(date2));
            time2 = cal.getTimeInMillis();
            // 1000 * 3600 * 24 is 86,400,000, which fits in an int; the difference is a long, so
            // the division is done in long.
            between_days = (time2 - time1) / (1000 * 3600 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
            between_days = 0;
        }
        return Math.abs(between_days);
    }

    /**
     * 获取昨天日期
     */
    public static String getYestoryDate() {
        Calendar calendar = Calendar.getInstance();
        // Moves back one calendar day in local time, keeping the clock time; only the date part is
        // formatted.
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(calendar.getTime());

    }

    public static String getTodayDate() {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(new Date());

    }
    /**
     * time is epoch seconds. Returns whole elapsed minutes as text, truncated, so 150 seconds ago
     * gives 2; a future time gives zero or a negative count.
     */
    public static String timeStampToFormat(long time){
        long nowtime=System.currentTimeMillis()/1000;
        long elapsed=nowtime-time;

        return  elapsed/60+"";
    }

    /**
     * time is epoch seconds. The bands use 30-day months and 360-day years, and each count is
     * truncated: 5,400 seconds gives 1小时前 and 40 days gives 1个月前. A future time makes second
     * negative, matches no band and falls through to the final 刚刚.
     */
    public static String convertTimeToFormat(long time) {
        long curTime = System.currentTimeMillis() / 1000;
        long second = curTime - time;

        if (second < 60&&second>=0) {

            return "刚刚";

        } else if (second >= 60 && second < 60 * 60) {

            return (second / 60) + "分钟前";

        } else if (second >= 60 * 60 && second < 60 * 60 * 24) {

            return (second / 60 / 60) + "小时前";

        } else if (second >= 60 * 60 * 24 && second < 60 * 60 * 24 * 30) {

            return (second / 60 / 60 / 24) + "天前";

        } else if (second >= 60 * 60 * 24 * 30 && second < 60 * 60 * 24 * 30 * 12) {

            return (second / 60 / 60 / 24 / 30) + "个月前";

        } else if (second >= 60 * 60 * 24 * 30 * 12) {

            return (second / 60 / 60 / 24 / 30 / 12) + "年前";
        }

        return "刚刚";
    }

    /**
     * Parses yyyy-MM-dd HH:mm and returns epoch seconds by dividing milliseconds by 1000; on
     * failure it returns the current epoch seconds.
     */
    public static long stringToDate(String str) {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {

            //1、使用parse方法将字符串转换为Date类型

            Date date = simpleDateFormat.parse(str);


            return date.getTime() / 1000;


        } catch (ParseException e) {

            e.printStackTrace();

        }

        return System.currentTimeMillis()/1000;
    }

    /**
     * time is epoch seconds and is multiplied by 1000 for Date. The label M月d日 HH:mm has exactly
     * one space, so split index 1 is the HH:mm part placed after 今天, 昨天 or 前天; older times return
     * the whole label.
     */
    public static String convertTimeToFormat2(long time) {
        Log.e("dateutils",""+time);
        Calendar curCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        otherCal.setTime(new Date(time * 1000));

        Date otherDate = new Date(time * 1000);
        String otherTime = new SimpleDateFormat("M月d日 HH:mm").format(otherDate);

        if (isToday(curCal, otherCal)) {
            return "今天" + " " + otherTime.split(" ")[1];
        } else if (isYearsterDay(curCal, otherCal)) {
            return "昨天" + " " + otherTime.split(" ")[1];
        } else if (isFrontrDay(curCal, otherCal)) {
            return "前天" + " " + otherTime.split(" ")[1];
        } else {
            return otherTime;
        }
    }

    /**
     * Compares year, month and day of month; both calendars come from Calendar.getInstance, so
     * both use the device default zone.
     */
    private static boolean isToday(Calendar curCal, Calendar otherCal) {

        return (curCal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
                && curCal.get(Calendar.MONTH) == otherCal.get(Calendar.MONTH)
                && curCal.get(Calendar.DAY_OF_MONTH) == otherCal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Moves a copy of otherCal forward one day and tests it against today, so month and year
     * boundaries are handled by Calendar.add instead of by subtracting day numbers.
     */
    private static boolean isYearsterDay(Calendar curCal, Calendar otherCal) {

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(otherCal.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        if (isToday(curCal, calendar)) {
            return true;
        }

        return false;
    }

    /**
     * Same check with two days added, matching the day before yesterday.
     */
    private static boolean isFrontrDay(Calendar curCal, Calendar otherCal) {

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(otherCal.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 2);

        if (isToday(curCal, calendar)) {
            return true;
        }

        return false;
    }
    /**
     * Same as convertTimeToFormat2, except that yesterday and the day before have no space before
     * the clock time, and the fallback removes the space, giving M月d日HH:mm.
     */
    public static String convertTimeToFormat3(long time) {
        Calendar curCal = Calendar.getInstance();
        Calendar otherCal = Calendar.getInstance();
        otherCal.setTime(new Date(time * 1000));

        Date otherDate = new Date(time * 1000);
        String otherTime = new SimpleDateFormat("M月d日 HH:mm").format(otherDate);

        if (isToday(curCal, otherCal)) {
            return "今天" + " " + otherTime.split(" ")[1];
        } else if (isYearsterDay(curCal, otherCal)) {
            return "昨天" + otherTime.split(" ")[1];
        } else if (isFrontrDay(curCal, otherCal)) {
            return "前天" + otherTime.split(" ")[1];
        } else {
            return otherTime.replaceAll(" ","");
        }
    }
}
