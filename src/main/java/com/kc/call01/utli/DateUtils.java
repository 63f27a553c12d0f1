/*
 * Converts between epoch times and date strings in several fixed patterns, does day, month and
 * year arithmetic through Calendar, and renders elapsed time as Chinese relative labels. Each
 * method builds a fresh SimpleDateFormat, and the first five also store it in the shared static
 * sf, so no call depends on an earlier one. Every parsing method catches ParseException and falls
 * back to a default instead of throwing. The getDateToString and getStringToDate families work in
 * milliseconds, while timeStampToFormat, convertTimeToFormat, convertTimeToFormat2 and
 * stringToDate work in seconds.
 */
package com.kc.call01.utli;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static SimpleDateFormat sf = null;

    public static String getCurrentDate() {
        Date d = new Date();
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    public static String getDateToString(long time) {
        Date d = new Date(time);
        sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    public static String getDateToStrings(long time) {
        Date d = new Date(time);
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    public static String getDateToStrings1(long time) {
        Date d = new Date(time);
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sf.format(d);
    }

    /**
     * Parses the year, month, day pattern written with Chinese unit characters; if parsing fails
     * the preset new Date() is kept, so the current time in milliseconds comes back instead.
     */
    public static long getStringToDate(String dateString) {
        sf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date();
        try {
            date = sf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Same fallback as getStringToDate: an unparseable string yields the current time in
     * milliseconds.
     */
    public static long getStringToDateSs(String dateString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    /**
     * Parsing and formatting with the same pattern normalises the text, so a single-digit month or
     * day comes back zero-padded; an unparseable string gives an empty string.
     */
    public static String transFormString(String date) {
        String rtime = "";
        Date d;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = sdf1.parse(date);
            sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            rtime = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rtime;
    }

    /**
     * 日期转换/按模式增加天、月或年
     */
    public static String transFormDate(String date, int num, int mode) {
        // Mode 1 adds num days, 2 months and 3 years, and num may be negative; the result is
        // reformatted as yyyy-MM-dd, and null is returned if date does not parse. Calendar clamps
        // month ends, so adding one month to the 31st lands on the last day of a shorter month.
        String rtime = null;
        Date d = null;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d = sdf1.parse(date);
            Calendar c1 = Calendar.getInstance();

            int field = 0;
            switch (mode) {
                case 1:
                    field = Calendar.DAY_OF_YEAR;
                    break;

                case 2:
                    field = Calendar.MONTH;
                    break;
                case 3:
                    field = Calendar.YEAR;
                    break;

                default:
                    break;
            }

            c1.setTime(d);
            c1.add(field, num);
            d = c1.getTime();
            rtime = sdf1.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rtime;
    }

    /**
     * 在输入日期的基础上增加指定天数
     * 
     * @param date
     * @param day
     */
    public static String datePlusOne(Date date, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar carries the day arithmetic across month and year boundaries, and a negative day
        // count moves backwards.
        c.add(Calendar.DAY_OF_YEAR, day);
        return sdf.format(c.getTime());
    }

    /**
     * 计算两个时间的相差天数
     * 
     * @param startTime
     * @param endTime
     */
    public static String daysBetween(String startTime, String endTime) {
        long between_days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(startTime));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(endTime));
            long time2 = cal.getTimeInMillis();
            // Both strings parse to local midnight, and the millisecond gap is divided by one day
            // and made absolute, so dates three days apart give "3" in either order; a parse
            // failure leaves "0".
            between_days = (time2 - time1) / (1000 * 3600 * 24);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(Math.abs(between_days));
    }

    /**
     * 计算两个时间的相差天数
     * 
     * @param startTime
     * @param endTime
     */
    public static long daysBetween(long startTime, String endTime) {
        long between_days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(endTime));
            long time2 = cal.getTimeInMillis();
            // startTime is raw epoch milliseconds while endTime is midnight of its day, so a time
            // of day in startTime shifts the truncated result: noon against the next midnight is
            // 12 hours, giving 0.
            between_days = (time2 - startTime) / (1000 * 3600 * 24);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Math.abs(between_days);
    }

    public static String getYestoryDate() {
        String date = "";
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        date = sdf.format(cal.getTime());
        return date;
    }

    public static String getTodayDate() {
        Date d = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(d);
    }

    public static String timeStampToFormat(long time) {
        // time is epoch seconds; the result is the whole minutes elapsed since then, as text, and
        // is negative for a future time.
        long cha = System.currentTimeMillis();
        cha /= 1000;
        cha = cha - time;
        long min = cha / 60;

        return min + "";
    }
    
    /**
     * 转换时间戳为**前
     * @param timestamp
     */
    public static String convertTimeToFormat(long timestamp){
    	long currentSeconds = System.currentTimeMillis()/1000;
    	long timeGap = currentSeconds -timestamp;
    	String timeStr = null;
        // timeGap is in seconds, a month counts as 30 days and a year as 360; a gap of 90000
        // seconds gives 1天前, and a negative gap from a future timestamp falls to the final branch.
        if (timeGap < 60 && timeGap >= 0) { // 1分钟以内
        	timeStr = "刚刚";
        } else if (timeGap >=60 && timeGap < 3600){
        	timeStr = timeGap/60+ "分钟前";
        }else if (timeGap >=3600 && timeGap < 86400){
        	timeStr = timeGap/3600 + "小时前";
        }else if (timeGap >= 86400 && timeGap < 86400*30){
        	timeStr = timeGap/(3600)/24 + "天前";
        }else if (timeGap >= 86400*30 && timeGap < 86400*30*12){
        	timeStr = timeGap/(3600)/24/30 + "个月前";
        }else if (timeGap >= 86400*30*12){
        	timeStr = timeGap/(3600)/24/30/12 + "年前";
        }else {
        	timeStr = "刚刚";
        }
        return timeStr;
    }
    
    public static long stringToDate(String strTime) {
        long result = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d = null;
        try {
            d = sdf.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d!=null) {
            // Returns epoch seconds, the unit taken by convertTimeToFormat and
            // convertTimeToFormat2; an unparseable string yields the current second.
            result = d.getTime()/1000;
        }else {
            result = System.currentTimeMillis()/1000;
        }
        return result;
    }

    public static String convertTimeToFormat2(long timestamp){
        Log.e("dateutils",timestamp+"");
        Calendar baseCalendar = Calendar.getInstance();

        Calendar currentCalendar = Calendar.getInstance();
        // timestamp is in seconds, so it is scaled to milliseconds before its calendar day is
        // compared with now.
        currentCalendar.setTime(new Date(timestamp * 1000));
        
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");
        String currentString = sdf.format(new Date(timestamp * 1000));
        
        // For today, yesterday and the day before, the text after the space, the HH:mm part, is
        // kept behind a day label; any other day, including a future one, keeps the full month-day
        // form.
        if (isToday(baseCalendar,currentCalendar)) {
            String[] split = currentString.split(" ");
            return "今天 "+split[1];
        }else if(isYearsterDay(baseCalendar,currentCalendar)){
            String[] split = currentString.split(" ");
            return "昨天 "+split[1];
        }else if (isFrontrDay(baseCalendar,currentCalendar)) {
            String[] split = currentString.split(" ");
            return "前天 "+split[1];
        }else {
            return currentString;
        }
    }
    
    /** 
     * @return 判断两个时间是否是同一天 
     */  
    private static boolean isToday(Calendar baseCalendar,Calendar currentCalendar) {  
        // Compares calendar fields rather than elapsed milliseconds, so two times one minute apart
        // across midnight count as different days.
        if (baseCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)  
                && baseCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)  
                && baseCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {  
            return true;  
        }  
        return false;  
    }  
    
    /** 
     * @return 判断currentCalendar是否是baseCalendar的前一天 
     */  
    private static boolean isYearsterDay(Calendar baseCalendar,Calendar currentCalendar) {  
        // Shifting the candidate forward one day and testing for the same day as base lets
        // Calendar handle month and year rollover; isFrontrDay does the same with two days.
        Calendar shifted = Calendar.getInstance();  
        shifted.setTime(currentCalendar.getTime());  
        shifted.add(Calendar.DAY_OF_YEAR, 1);  
        if (isToday(baseCalendar,shifted)) {  
            return true;  
        }  
        return false;  
    } 
    
    private static boolean isFrontrDay(Calendar baseCalendar,Calendar currentCalendar){
        Calendar shifted = Calendar.getInstance();  
        shifted.setTime(currentCalendar.getTime());  
        shifted.add(Calendar.DAY_OF_YEAR, 2);  
        if (isToday(baseCalendar,shifted)) {  
            return true;  
        }  
        return false; 
    }
    
    
}
