/*
 * Date and time helpers: static methods format epoch milliseconds through SimpleDateFormat
 * patterns, parse and compare or subtract date strings, render durations in several layouts, and
 * report time since boot. Two pieces of state exist. A static timestamp is written by
 * setLastTimeMillis and read by getGapTimeMillis, so the setter must run first. A per-instance map
 * from views to last accepted click times backs isFastDoubleClick, reached through the getInstance
 * singleton. Every formatting and parsing method builds a new SimpleDateFormat per call, using the
 * default locale and time zone.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.os.SystemClock;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import enjoy.log.Logger;

public class TimeUtil {
    /**
     * Pattern strings for the methods below; isNowDay compares against the compact yyyyMMdd form.
     */
    public final static String DATE_FORMAT_STR_YYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_FORMAT_STR_YYYYMMDD = "yyyy-MM-dd";
    public final static String DATE_FORMAT_STR_MYSTUDIO = "MM/dd/yyyy   HH:mm";
    public final static String DATE_FORMAT_SHORT_YYYYMMDD = "yyyyMMdd";

    private static String TAG = "TimeUtil";

    //获取系统时间的毫秒时间戳
    public static long getCurTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Zero until setLastTimeMillis runs, so an earlier getGapTimeMillis returns the whole current
     * epoch time.
     */
    private static long lastSystemTime;

    public static void setLastTimeMillis(){
        lastSystemTime = getCurTimeMillis();
    }

    public static long getGapTimeMillis(){
        return getCurTimeMillis()-lastSystemTime;
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Returns 1, -1 or 0 by parsed instant; an unparseable string also yields 0, the same as equal
     * dates.
     */
    public static int compareDate(String dt1,String dt2,String format){

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date1 = sdf.parse(dt1);
            Date date2 = sdf.parse(dt2);
            if (date1.getTime() > date2.getTime()) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null,"TimeUtil.compareDate dt1在dt2后");
                return 1;
            } else if (date1.getTime() < date2.getTime()) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null,"TimeUtil.compareDate dt1在dt2后");
                return -1;
            } else {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "TimeUtil.compareDate dt1与dt2相同");
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns dt2 minus dt1 in milliseconds, negative when dt2 is earlier; with pattern HH:mm:ss,
     * "10:00:00" to "11:30:15" gives 5,415,000, logged as 0 days 1 hour 30 minutes 15 seconds.
     */
    public static long getTimeDiff(String dt1,String dt2,String pattern_str){
        SimpleDateFormat df = new SimpleDateFormat(pattern_str);
        try {
            Date d1 = df.parse(dt2);
            Date d2 = df.parse(dt1);
            long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            // Each smaller unit first subtracts the larger units already taken from diff, then
            // divides.
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)- minutes * (1000 * 60))/ (1000);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "TimeUtil.dateDiff 时间相差："+ days+"天"+ hours+"小时"+ minutes+"分钟"+ seconds+"秒");
            return diff;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * Parses in the same order but returns whole days truncated toward zero, so a 47-hour gap
     * gives 1 and a minus 47-hour gap gives -1.
     */
    public static long getDateDiff(String dt1,String dt2,String pattern_str){
        SimpleDateFormat df = new SimpleDateFormat(pattern_str);
        try {
            Date d1 = df.parse(dt2);
            Date d2 = df.parse(dt1);
            long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
            long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
            long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)- minutes * (1000 * 60))/ (1000);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "TimeUtil.dateDiff 时间相差："+ days+"天"+ hours+"小时"+ minutes+"分钟"+ seconds+"秒");
            return days;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0l;
    }

    public static String getFormatDate(long dataTakenTmp,String pattern){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(dataTakenTmp));
    }

    /**
     * Same as getFormatDate applied to the current time.
     */
    public static String getFormaurrentDate(String pattern){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        long dataTakenTmp = getCurTimeMillis();
        return simpleDateFormat.format(new Date(dataTakenTmp));
    }

    /**
     * Values for formatType; any other value makes getFormatTime return an empty string.
     */
    public static final int TIME_FORMAT_TYPE_HOUR = 0;//时分秒
    public static final int TIME_FORMAT_TYPE_MINUTE = 1;//精确到分钟
    public static final int TIME_FORMAT_TYPE_SECOND = 2;//精确到秒
    public static final int TIME_FORMAT_TYPE_MILlISECOND = 3;//精确到毫秒
    public static String getFormatTime(long ms, int formatType) {
        String timeFormat = "";

        if (formatType == TIME_FORMAT_TYPE_HOUR) {
            int sec = (int) (ms / 1000);
            // Tenths are truncated, not rounded.
            int tenthOfSecond = (int) ((ms - sec * 1000) / 100);
            final int min = sec / 60;
            sec -= min * 60;
            final int hour = min / 60;
            // Zero-pads hours and minutes below 10: 3,725,400 ms gives hour 1, minute 2, second 5,
            // tenth 4, so "01:02:05.4"; hours above 99 print in full.
            timeFormat = min - hour * 60 > 9 ? ((hour > 9) ? hour
                    + ":" : ("0" + hour + ":")) + (min - hour * 60)
                    + ":" : ((hour > 9) ? hour + ":" : ("0" + hour + ":"))
                    + "0" + (min - hour * 60) + ":";
            timeFormat += sec > 9 ? sec + "." : ("0" + sec + ".");
            timeFormat += tenthOfSecond;
        } else if (formatType == TIME_FORMAT_TYPE_MINUTE) {
            int sec = (int) (ms / 1000);
            int tenthOfSecond = (int) ((ms - sec * 1000) / 100);
            final int min = sec / 60;
            sec -= min * 60;
            // Minutes are not wrapped at 60, so 3,725,400 ms gives "62:05.4".
            timeFormat = +min > 9 ? min + ":" : ("0" + min + ":");
            timeFormat += sec > 9 ? sec + "." : ("0" + sec + ".");
            timeFormat += tenthOfSecond;
        } else if (formatType == TIME_FORMAT_TYPE_SECOND) {
            int sec = (int) (ms / 1000);
            int tenthOfSecond = (int) ((ms - sec * 1000) / 100);
            // 3,725 ms gives "3.7s"; seconds are never padded.
            timeFormat += sec + "." + tenthOfSecond + "s";
        } else if (formatType == TIME_FORMAT_TYPE_MILlISECOND) {
            timeFormat = ms + "ms";
        }

        return timeFormat;
    }

    /**
     * The argument must be in yyyyMMdd form to match today; a null argument throws
     * NullPointerException.
     */
    public static boolean isNowDay(String time){
        String nowDate = getTodayDate(DATE_FORMAT_SHORT_YYYYMMDD);
        return time.equals(nowDate);
    }

    //当前系统时间，按传入的格式
    public static String getTodayDate(String strDate){
        return getDate(System.currentTimeMillis(), strDate);
    }

    public static String getDate(long time, String strDate) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(strDate);
        return sdf.format(date);
    }

    //指定时间，格式：yyyy-MM-dd HH:mm:ss.SSS 或 yyyyMMddHHmmssSSS
    public static String getDate(long time, boolean withMillis) {
        Date date = new Date(time);
        String pattern = withMillis ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyyMMddHHmmssSSS";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }



    //自定义时间，格式：yyyy-MM-dd
    public static String paserTimeToYM(long timestamp){
        try {
            Calendar calendar = Calendar.getInstance();
            // The timestamp is taken in seconds and scaled to milliseconds; any exception returns
            // a fixed fallback string.
            calendar.setTimeInMillis(timestamp* 1000L);
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
            return date;
        }catch (Exception e){
            return "2000-01-01";
        }
    }

    //"yyyy-MM-dd"转额"MM.dd.yyyy"
    public static String praseTimeToNewFormat(String timelineVersion) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        try {
            // DateFormat.parse reads only a leading match, so trailing text after a valid date is
            // ignored; a ParseException returns a fixed fallback string.
            parse = df.parse(timelineVersion);
        } catch (ParseException e) {
            e.printStackTrace();
            return "01.01.2000";
        }
        return new SimpleDateFormat("MM.dd.yyyy").format(parse);
    }

    //自定义时间
    public static long getSpecifiedDateMillisecond(int year, int month, int day) {//得到指定模的时间
          Calendar cal = Calendar.getInstance();
          // Month is zero-based as Calendar requires; hour, minute, second and millisecond keep
          // the values current when getInstance ran, so the result varies with the time of the
          // call.
          cal.set(year, month, day);

          return cal.getTimeInMillis();
    }

    static class ClickTimeTapEntity{
        View view;
        public long lastMillTime;
    }

    /**
     * Lives on the object, so throttling is tracked per TimeUtil; getInstance supplies the shared
     * one.
     */
    HashMap<View,ClickTimeTapEntity> clickTimeTapEntityHashMap = new HashMap<>();
    /**
     * On a view's first call lastClickTime stays 0, so timeD is the whole epoch time and the click
     * passes. A later call within timeLeast ms returns true without updating the stored time, so
     * the window keeps counting from the last accepted click. A gap of exactly 0 ms is not treated
     * as fast.
     */
    public boolean isFastDoubleClick(View view, long timeLeast)
    {
        ClickTimeTapEntity clickTimeTapEntity = clickTimeTapEntityHashMap.get(view);
        long currentTime = System.currentTimeMillis();
        long lastClickTime = 0 ;
        if(clickTimeTapEntity == null){
            clickTimeTapEntity = new ClickTimeTapEntity();
            clickTimeTapEntity.view = view;
            clickTimeTapEntity.lastMillTime = currentTime;
            clickTimeTapEntityHashMap.put(view,clickTimeTapEntity);
        }else{
            lastClickTime = clickTimeTapEntity.lastMillTime;
        }
        long timeD = currentTime - lastClickTime;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,"isFastDoubleClick timeDouble:"+timeD);
        if ( 0 < timeD && timeD < timeLeast)
        {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,"isFastDoubleClick "+view.getClass().getName()+" is clicked too faster,please slower more....");
            return true;
        }
        clickTimeTapEntity.lastMillTime = currentTime;
        return false;
    }

    public static TimeUtil instance;
    /**
     * Created on the first call and reused after that.
     */
    public static TimeUtil getInstance() {
        if(instance == null){
            instance = new TimeUtil();
        }
        return instance;
    }

    public static String getTimes(){
        // Seconds since boot, raised to at least 1; minutes wrap at 60, hours are uncapped, and
        // leftover seconds are dropped, so 7,384 s gives "2hours3minutes".
        long ut = SystemClock.elapsedRealtime()/1000;
        if(ut == 0){
            ut = 1;
        }
        int m = (int) ((ut/60)%60);
        int h = (int) ((ut/60)/60);
        String times = h+"hours"+m+"minutes";
        return times;
    }
}
