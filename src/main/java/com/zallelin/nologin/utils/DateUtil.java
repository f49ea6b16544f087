package com.zallelin.nologin.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers. Days are "yy-MM-dd" (the format of the stored sport and heart rows), time buckets
 * are "HH:mm" quarter hours, heart record times are "HH:mm:ss". Birthdays are "yyyy-MM-dd".
 */
public class DateUtil {
    private static final String DAY_FORMAT = "yy-MM-dd";

    public static String getformatDay(Date date) {
        return new SimpleDateFormat(DAY_FORMAT).format(date);
    }

    /** Current time as "yy-MM-dd HH:mm:ss", read by the set-time frames as six 2-digit fields. */
    public static String getformatTime() {
        return new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Calendar parseDay(String day) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DAY_FORMAT).parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private static String addDays(String day, int days) {
        Calendar calendar = parseDay(day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return getformatDay(calendar.getTime());
    }

    public static String getNextDay(String day) {
        return addDays(day, 1);
    }

    public static String getYesterday(String day) {
        return addDays(day, -1);
    }

    /** Midnight of the given "yy-MM-dd" day in milliseconds. */
    public static long getDateLong(String day) {
        return parseDay(day).getTimeInMillis();
    }

    /** Offset of an "HH:mm" bucket from midnight in milliseconds. */
    public static int getTimeLong(String time) {
        String[] split = time.split(":");
        return (Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1])) * 60 * 1000;
    }

    /** Parses "HH:mm" so buckets can be compared; null if the text does not parse. */
    public static Date getTimeDate(String time) {
        try {
            return new SimpleDateFormat("HH:mm").parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Quarter-hour bucket index 0..95 (unsigned byte) as "HH:mm". */
    public static String timeBucket(byte index) {
        int minutes = (index & 0xff) * 15;
        return getFormateTime(minutes / 60) + ":" + getFormateTime(minutes % 60);
    }

    /** Bucket of sleep chart column i; the chart starts at noon, so column 48 is 00:00. */
    public static String timeBucketHistory(int i) {
        return timeBucket((byte) ((i + 48) % 96));
    }

    /** Number of 10-second slots from midnight to "HH:mm:ss"; -1 if the text does not parse. */
    public static int get10Scount(String time) {
        try {
            String[] split = time.split(":");
            int seconds = Integer.parseInt(split[0].trim()) * 3600 + Integer.parseInt(split[1].trim()) * 60
                    + Integer.parseInt(split[2].trim());
            return seconds / 10;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Inverse of get10Scount: slot count to "HH:mm:ss". */
    public static String getCountTime(int count) {
        int seconds = count * 10;
        return getFormateTime(seconds / 3600) + ":" + getFormateTime(seconds / 60 % 60) + ":"
                + getFormateTime(seconds % 60);
    }

    /** Pads to two digits: 7 gives "07". */
    public static String getFormateTime(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** Minutes as hours and minutes, e.g. 90 gives " 1h30min". */
    public static String getSleepTime(int minutes) {
        return " " + minutes / 60 + "h" + minutes % 60 + "min";
    }

    /** Length between two "HH:mm" buckets, in the getSleepTime form. */
    public static String getPeroidTime(String time, String otherTime) {
        int minutes = Math.abs(getTimeLong(time) - getTimeLong(otherTime)) / 60000;
        return getSleepTime(minutes);
    }

    /** Age in years for a birth year such as "1990". */
    public static int getBetweenYear(String year) {
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year.trim());
    }

    /** True when the "yyyy-MM-dd" date lies after today. */
    public static boolean isAfterDay(String date) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return date.compareTo(today) > 0;
    }

    /** Start of the next full hour, the first run of the hourly alarm. */
    public static long getAlarmTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }

    /** Weekday of tomorrow, 1 (Sunday) to 7 (Saturday). */
    public static int getNextDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** Eight days from the given start: a Sunday-to-Saturday week plus the next Sunday. */
    private static String[] weekFrom(Calendar start) {
        String[] dates = new String[8];
        for (int i = 0; i < 8; i++) {
            dates[i] = getformatDay(start.getTime());
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    /** The week (see weekFrom) holding the current time plus offset milliseconds. */
    public static String[] getTodayWeek(long offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + offset);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return weekFrom(calendar);
    }

    /** Flag 0: the week before the one starting on day. Flag 1: the week after the one ending on day. */
    public static String[] getNextWeek(String day, int flag) {
        Calendar calendar = parseDay(day);
        calendar.add(Calendar.DAY_OF_MONTH, flag == 0 ? -7 : 1);
        return weekFrom(calendar);
    }
}
