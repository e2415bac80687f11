/*
 * Produces date and time strings from the device clock and parses date strings back into
 * millisecond values. Each getter reads a fresh Calendar in the default time zone and zero-pads
 * each field by hand, so the output widths are fixed, for example "2024-03-05 08:07:09".
 * getCurrentTime's "yyyy-MM-dd HH:mm:ss" output is the format getCountdown parses for "now". The
 * parse helpers catch ParseException and fall back to 0 or an empty string instead of throwing.
 */
package com.bribetia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <br>
 * DateUtil.java
 * <p>
 * 描述；  日期（通用）
 * <p>
 */
public class DateUtil {

    /**获取年**/
    public static String getYear(){
        // Reads the current year in the default time zone.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // Concatenating with "" turns the year number into a string.
        return "" + y;
    }

    /**获取当前日期**/
    public static String getCurrentDate(){
        // Fresh Calendar set to the current moment in the default zone and locale.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added; March is 2 and becomes 3.
        int M = c.get(Calendar.MONTH)+1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String M_ ;
        String d_;
        // Pads values under 10 with a leading zero: 3 becomes "03", and 12 stays "12".
        if(M < 10){
            M_ = "0" + M;
        }else{
            M_ = "" + M;
        }
        if(d < 10){
            d_ = "0" + d;
        }else{
            d_ = "" + d;
        }
        // Result is yyyy-MM-dd, such as "2024-03-05".
        return "" + y +"-"+M_+"-"+d_;
    }

    /**获取当前日期（月-日）**/
    public static String getMDDate(){
        // Same padding as getCurrentDate without the year, giving e.g. "03-05".
        Calendar c = Calendar.getInstance();
        int M = c.get(Calendar.MONTH)+1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String M_ ;
        String d_;
        if(M < 10){
            M_ = "0" + M;
        }else{
            M_ = "" + M;
        }
        if(d < 10){
            d_ = "0" + d;
        }else{
            d_ = "" + d;
        }
        // Month and day joined with "-".
        return "" + M_+"-"+d_;
    }

    /**获取当前时间**/
    public static String getCurrentTime(){
        // Date and time come from the same Calendar, so the date part and time part describe one
        // instant.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR);
        int M = c.get(Calendar.MONTH)+1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String M_ ;
        String d_;
        if(M < 10){
            M_ = "0" + M;
        }else{
            M_ = "" + M;
        }
        if(d < 10){
            d_ = "0" + d;
        }else{
            d_ = "" + d;
        }

        // HOUR_OF_DAY is the 24-hour clock, 0 to 23.
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        String h_;
        String m_;
        String s_;
        if(h < 10){
            h_ = "0" + h;
        }else{
            h_ = "" + h;
        }
        if(m < 10){
            m_ = "0" + m;
        }else{
            m_ = "" + m;
        }
        if(s < 10){
            s_ = "0" + s;
        }else{
            s_ = "" + s;
        }
        // Matches the "yyyy-MM-dd HH:mm:ss" pattern that getCountdown parses, so the two must be
        // changed together.
        return "" + y +"-"+M_+"-"+d_+" "+h_+":"+m_+":"+s_;
    }

    /**获取当前时间（不含年份）**/
    public static String getCurrentMonthTime(){
        // Same as getCurrentTime without the year.
        Calendar c = Calendar.getInstance();
        int M = c.get(Calendar.MONTH)+1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String M_ ;
        String d_;
        if(M < 10){
            M_ = "0" + M;
        }else{
            M_ = "" + M;
        }
        if(d < 10){
            d_ = "0" + d;
        }else{
            d_ = "" + d;
        }

        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        String h_;
        String m_;
        String s_;
        if(h < 10){
            h_ = "0" + h;
        }else{
            h_ = "" + h;
        }
        if(m < 10){
            m_ = "0" + m;
        }else{
            m_ = "" + m;
        }
        if(s < 10){
            s_ = "0" + s;
        }else{
            s_ = "" + s;
        }
        // Yields e.g. "03-05 08:07:09".
        return "" + M_ +"-"+d_+" "+h_+":"+m_+":"+s_;
    }

    /**获取当前时间（时:分）**/
    public static String getTime(){
        // Hours and minutes only, on the 24-hour clock.
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        String h_;
        String m_;
        if(h < 10){
            h_ = "0" + h;
        }else{
            h_ = "" + h;
        }
        if(m < 10){
            m_ = "0" + m;
        }else{
            m_ = "" + m;
        }
        // Yields e.g. "08:07".
        return "" + h_+":"+m_;
    }

    /**
     * Returns the full Chinese weekday name for the given date.
     */
    public static String getWeekOfDate(Date dt) {
        // Index 0 is Sunday, matching DAY_OF_WEEK minus 1.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so w is 0 to 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // Clamps any negative index to Sunday.
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * True only for Saturday and Sunday; the date's value is not checked against any holiday
     * calendar.
     */
    public static boolean isHoliday(Date dt) {
        boolean isholiday=false;
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        // Compares weekday names, so the check depends on this array matching the one used for the
        // lookup.
        if(weekDays[w].equals("星期日")  || weekDays[w].equals("星期六")  ){
            isholiday = true;
        }
        return isholiday;
    }

    /**
     * Returns 30 entries for consecutive days starting at dt itself, each with a "date" key
     * (yyyy-MM-dd) and a "week" key (short weekday name).
     */
    public static List<Map<String,String>> getWeekFormDate(Date dt) {

        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // A new formatter per call, so calls do not share SimpleDateFormat state.
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        // Fixed window of 30 days, dt included.
        for(int i=0;i<30;i++){
            Map<String,String> map = new HashMap<String, String>();
            // Formats before advancing, so the first entry is dt's own date.
            map.put("date", sf.format(cal.getTime()));
            int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
            if (w < 0) {
                w = 0;
            }
            map.put("week", weekDays[w]);
            list.add(map);
            // Adding to DAY_OF_YEAR carries into the next month and year, so a start of Dec 20
            // runs on into January.
            cal.add(Calendar.DAY_OF_YEAR,1);
        }
        return list;
    }



    /**
     * @Title: getMathTime
     * @Description: 字符串（HH:mm）转时间戳
     * @param time
     * @return
     */
    public static long getMathTime(String time){
        // Stays 0 when parsing fails, so 0 also stands for bad input.
        long num = 0 ;
        try {
            // A pattern without a date resolves to 1 January 1970 at that clock time in the
            // default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // With the zone at UTC, "08:30" gives 8*3600000 + 30*60000 = 30600000; other zones
            // shift this by their offset.
            Date date = sdf.parse(time);
            num = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * @Title: getMillTime
     * @Description: 字符串（yy-MM-dd HH:mm:ss）转时间戳
     * @param time
     * @return
     */
    public static long getMillTime(String time){
        // Returns 0 when the text cannot be parsed.
        long num = 0 ;
        try {
            // "yy" reads two-digit years relative to the current date, so "24-03-05 08:00:00" maps
            // into the years just before or after now.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            num = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return num;
    }

    /**
     * @Title: getCountdown
     * @Description: 计算当前时间到指定时间的倒计时（天:时:分:秒）
     * @param over
     * @return
     */
    public static String getCountdown(String over){
        // Left empty when either date fails to parse.
        String time = "";
        try {
            // Both dates must match this pattern; "over" must include seconds, e.g. "2024-03-06
            // 10:00:00".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = null;
            Date date = null;
            // The current time goes through getCurrentTime and this parser, so "now" is cut to
            // whole seconds.
            now = df.parse(getCurrentTime());
            date = df.parse(over);
            // Negative when "over" is already past.
            long l = date.getTime() - now.getTime();
            // Integer division truncates; 93784000 ms gives day 1.
            long day = l / (24 * 60 * 60 * 1000);
            // 93784000 ms gives 26 whole hours, minus 24 leaves 2.
            long hour = (l / (60 * 60 * 1000) - day * 24);
            long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
            // Continuing the example, minutes are 1563-1440-120=3 and seconds
            // 93784-86400-7200-180=4, so the result is "1:2:3:4", without zero padding.
            long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            time = "" + day+":"+hour+":"+min+":"+s;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
}
