/*
 * Converts between epoch milliseconds, calendar fields and fixed-width digit strings in the
 * device's default time zone, and turns elapsed seconds into localized "ago" labels. Most
 * formatters load the timestamp into a fresh Calendar, read fields, and zero-pad each with
 * StringUtil.getZeroString, adding one to the zero-based month. The 14-digit yyyyMMddHHmmss form
 * is the common exchange format: getTimeInMillis(String) parses it and both add methods return it,
 * so output can be fed back in. GetTimeZone picks one of three upload hosts from the zone's raw
 * UTC offset, and getYear measures years since a dash-separated date.
 */
package com.eltarix.pudding.util;

import android.content.Context;
import android.text.format.Time;

import com.eltarix.pudding.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeManagerUtil {

    // 현재 타임존에 따라 업로드 API 호스트를 고른다
    public static String GetTimeZone(){
        // Time is used only to read the device's current time zone id.
        Time mSavedTime = new Time();

        final long now = System.currentTimeMillis();
        mSavedTime.set(now);
        // getRawOffset ignores daylight saving, so a zone's host doesn't change with the season.
        TimeZone mMyTimeZone = TimeZone.getTimeZone(mSavedTime.timezone);

        // utc_bias 정보 생성함.
        int utc_bias = mMyTimeZone.getRawOffset() / (1000 * 60 * 60);
        String uploadApi = null;
        // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3; offsets
        // +6..+12, -3..+5 and -12..-4 map to the three hosts, and anything else, such as +13 or
        // +14, falls back to the second host.
        if (6 <= utc_bias && utc_bias <= 12) {
            uploadApi = "tokapi.api.example";
        } else if (-3 <= utc_bias && utc_bias <= 5) {
            uploadApi = "euapi.api.example";
        } else if (-12 <= utc_bias && utc_bias <= -4) {
            uploadApi = "uswapi.api.example";
        } else {
            uploadApi = "euapi.api.example";
        }

        return uploadApi;
    }



    /**
     * Createdtime is in seconds and is compared with the current time truncated to whole seconds.
     */
    public static String ConvertTimeString(Context ctx, long Createdtime)
    {
        String retVal = null;

        //해당 시간을 입력한다.
        /********************************************************************/
        long trialTime = System.currentTimeMillis();
        //현재 시간
        trialTime = trialTime/1000;
        /********************************************************************/

        getTimeString(trialTime * 1000);
        getTimeString(Createdtime * 1000);
        //경과 시간
        long deltatime = trialTime - Createdtime;

        getTimeString(deltatime);

        // A creation time equal to now or in the future yields an empty label.
        if(deltatime<= 0){
            retVal="";
        }
        else if(deltatime <= 1){
            retVal = ctx.getString(R.string.time_one_sec);
        }
        else if(deltatime < 60){    // 60초
            // From 2 to 59 seconds the count is shown, so 45 gives "45" plus the seconds suffix.
            retVal= deltatime + ctx.getString(R.string.time_sec);
        }
        else if(deltatime < 60*2){
            // From 60 to 119 seconds the single-minute label is used.
            retVal= ctx.getString(R.string.time_one_min);
        }
        else if(deltatime < 60*60){    // 1시간
            // From 2 minutes to under an hour, minutes are truncated: 150 s gives 2.
            retVal= (deltatime/60) + ctx.getString(R.string.time_min);
        }
        else if(deltatime < 60*60*2){
            // From 3600 to 7199 seconds the single-hour label is used.
            retVal = ctx.getString(R.string.time_one_hour);
        }
        else if(deltatime < 60*60*24){    // 하루
            // Between 2 and 24 hours, the label is whole hours. For example, 9000 s gives
            // 2.
            retVal= (deltatime/3600) + ctx.getString(R.string.time_hour);
        }
        else if(deltatime < 60*60*24*2){
            // From 86400 to 172799 seconds the single-day label is used.
            retVal = ctx.getString(R.string.time_one_day);
        }
        else if(deltatime < 60*60*24*7){    // 일주일
            // From 2 to 6 days, days are truncated: 200000 s gives 2.
            retVal= (deltatime/(60*60*24)) + ctx.getString(R.string.time_day);
        }
        else if(deltatime < 60*60*24*30){   // 한달
            // From 7 to 29 days: 7 to 13 days give the one-week label, and 20 days gives 2 weeks.
            long temp = deltatime/(60*60*24*7);
            if(temp <= 1){
                retVal = ctx.getString(R.string.time_one_weeks);
            }else{
                retVal= temp + ctx.getString(R.string.time_week);
            }
        }
        else if(deltatime < 60*60*24*30*12){    // 1년
            // A month is counted as 30 days and a year as 360; 30 to 59 days give the one-month
            // label, and 100 days gives 3.
            long temp = deltatime/(60*60*24*30);
            if(temp <= 1){
                retVal = ctx.getString(R.string.time_one_month);
            }else{
                retVal= temp + ctx.getString(R.string.time_month);
            }
        }
        else{
            // From 360 days on, 400 days gives the one-year label and 800 days gives 2; the
            // 31,104,000-second bound fits in an int, so the int products don't overflow.
            long temp = deltatime/(60*60*24*30*12);
            if(temp <= 1){
                retVal = ctx.getString(R.string.time_one_year);
            }else{
                retVal= temp + ctx.getString(R.string.time_year);
            }
        }
        return retVal;
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" in the default time zone, with Calendar's zero-based month
     * shifted up by one.
     */
    public static String getTimeString(long timeStamp)
    {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);

        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4)+"-");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH)+1, 2)+"-");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2)+" ");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.HOUR_OF_DAY), 2)+":");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MINUTE), 2)+":");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.SECOND), 2));

        return buffer.toString();
    }

    /**
     * Today as "yyyy-MM-dd"; getYear parses this form to find the current date.
     */
    public static String getLogTimeString()
    {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(System.currentTimeMillis());
        calendar.setTime(trialTime);

        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4)+"-");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH)+1, 2)+"-");
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        return buffer.toString();
    }


    /**
     * Produces the 14-digit yyyyMMddHHmmss form that getTimeInMillis(String) parses back.
     */
    public static String getTimeInString(long timeStamp){
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);

        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH)+1, 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.HOUR_OF_DAY), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MINUTE), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.SECOND), 2));
        return buffer.toString();

    }

    /**
     * Date only, as eight digits yyyyMMdd.
     */
    public static String getLogTime(long timeStamp)
    {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);

        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH)+1, 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        return buffer.toString();
    }


    /**
     * Six digits yyMMdd, made by dropping the first two characters of the four-digit padded year.
     */
    public static String getShortLogTime(long timeStamp)
    {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);

        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4).substring(2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH)+1, 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        return buffer.toString();
    }

    /**
     * The current year, zero-padded to four digits.
     */
    public static String getDateYear(){
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(System.currentTimeMillis());
        calendar.setTime(trialTime);
        return StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4);
    }

    /**
     * Takes a 1-based month and converts it to Calendar's zero-based month; the millisecond field
     * isn't reset, so the result carries the current time's milliseconds.
     */
    public static long getTimeInMillis(int year, int month, int date,
                                       int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, date, hourOfDay, minute, second);

        return calendar.getTime().getTime();
    }

    /**
     * Expects at least 14 digits yyyyMMddHHmmss; shorter text throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    public static long getTimeInMillis(String timeString) {
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(timeString.substring(0, 4));
        int month = Integer.parseInt(timeString.substring(4, 6));
        int date = Integer.parseInt(timeString.substring(6, 8));
        int hour = Integer.parseInt(timeString.substring(8, 10));
        int minute = Integer.parseInt(timeString.substring(10, 12));
        int second = Integer.parseInt(timeString.substring(12, 14));
        long returnTime = getTimeInMillis(year, month, date, hour, minute,
                second);
        calendar = null;
        return returnTime;
    }

    /**
     * Returns yyyyMMdd as an int; eight digits stay below the int limit.
     */
    public static int getYearMonthDate(long timeStamp) {
        final Calendar calendar = Calendar.getInstance();
        final StringBuffer buffer = new StringBuffer();
        final Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH) + 1,
                2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        return Integer.parseInt(buffer.toString());
    }

    public static String getYearMonthDateString(long timeStamp) {
        final Calendar calendar = Calendar.getInstance();
        final StringBuffer buffer = new StringBuffer();
        final Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MONTH) + 1,
                2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        return buffer.toString();
    }

    /**
     * Day of month, 1 to 31.
     */
    public static int getDate(long timeStamp) {
        final Calendar calendar = Calendar.getInstance();
        final StringBuffer buffer = new StringBuffer();
        final Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        buffer.append("" + calendar.get(Calendar.DATE));
        return Integer.parseInt(buffer.toString());
    }

    /**
     * HHmm as an int, so leading zeros are lost: 09:05 gives 905.
     */
    public static int getHourMinute(long timeStamp) {
        StringBuffer buffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);

        buffer.append(StringUtil
                .getZeroString(calendar.get(Calendar.HOUR_OF_DAY), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MINUTE), 2));
        return Integer.parseInt(buffer.toString());
    }

    /**
     * Hour of day, 0 to 23.
     */
    public static int getHour(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Uses Calendar's numbering, Sunday 1 through Saturday 7.
     */
    public static int getDayOfWeek(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }


    // 시작점인 0시 0분부터 몇 분
    public static int getMinuteTimeOfHour(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStamp);
        calendar.setTime(trialTime);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return (hour * 60) + minute;
    }


    /**
     * Parses a 14-digit string, shifts it by amount units of a Calendar field such as
     * Calendar.DATE, and returns the 14-digit form; Calendar.add carries into higher fields.
     */
    public static String add(String timeStr, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(getTimeInMillis(timeStr));
        calendar.setTime(trialTime);
        calendar.add(field, amount);

        StringBuffer buffer = new StringBuffer();
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil
                .getZeroString(calendar.get(Calendar.MONTH) + 1, 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        buffer.append(StringUtil.getZeroString(calendar
                .get(Calendar.HOUR_OF_DAY), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MINUTE), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.SECOND), 2));
        return buffer.toString();
    }

    /**
     * Same as the string overload, but starts from epoch milliseconds.
     */
    public static String add(long timeStr, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        Date trialTime = new Date(timeStr);
        calendar.setTime(trialTime);
        calendar.add(field, amount);

        StringBuffer buffer = new StringBuffer();
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.YEAR), 4));
        buffer.append(StringUtil
                .getZeroString(calendar.get(Calendar.MONTH) + 1, 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.DATE), 2));
        buffer.append(StringUtil.getZeroString(calendar
                .get(Calendar.HOUR_OF_DAY), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.MINUTE), 2));
        buffer.append(StringUtil.getZeroString(calendar.get(Calendar.SECOND), 2));
        return buffer.toString();
    }

    /**
     * Manual check that prints the current time and the years elapsed since a fixed sample date.
     */
    public static void main(String[] args) {
        System.out.println(TimeManagerUtil
                .getTimeString(System.currentTimeMillis()));
        System.out.println(getYear("2007-02-27"));
    }

    /**
     * Years elapsed from a "year-month-day" date to today, as fractional days divided by 365 with
     * leap days ignored; 730 days gives 2.0.
     */
    public static float getYear(String enterdate) {

        int tmp = 0;
        int idx = 0;

        String today = getLogTimeString();

        Calendar enter = Calendar.getInstance();
        Calendar curDate = Calendar.getInstance();

        // Year is the text before the first dash, month the text between the first two dashes, and
        // day the text after the last dash; non-numeric parts throw NumberFormatException.
        idx = enterdate.indexOf("-", tmp);
        int eyear = Integer.parseInt(enterdate.substring(tmp, idx));

        tmp = idx + 1;
        idx = enterdate.indexOf("-", tmp);
        int emonth = Integer.parseInt(enterdate.substring(tmp, idx));

        idx = enterdate.lastIndexOf("-") + 1;
        int edate = Integer.parseInt(enterdate.substring(idx, enterdate.length()));
        // Both calendars keep the time of day they were created with, so those hours nearly cancel
        // in the difference.
        enter.set(eyear, emonth, edate);

        tmp = 0;
        idx = today.indexOf("-", tmp);
        int tyear = Integer.parseInt(today.substring(tmp, idx));

        tmp = idx + 1;
        idx = today.indexOf("-", tmp);
        int tmonth = Integer.parseInt(today.substring(tmp, idx));

        idx = today.lastIndexOf("-") + 1;
        int tdate = Integer.parseInt(today.substring(idx, today.length()));
        curDate.set(tyear, tmonth, tdate);

        // The float literal in the divisor keeps the arithmetic in floating point, and the result
        // is a fractional day count.
        float during = (curDate.getTime().getTime() - enter.getTime().getTime())
                / (1000 * 3600 * 24f);

        float value = during / 365f;

        return value;
    }

}
