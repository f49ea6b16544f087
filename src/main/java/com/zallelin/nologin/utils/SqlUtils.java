package com.zallelin.nologin.utils;

import android.database.DatabaseUtils;

/**
 * Schema of "youhong_db" (db/DbHelper): table and column names and the statements it runs.
 */
public class SqlUtils {
    public static final String tableClock = "youhoung_shouhuan_clock";
    public static final String Time = "time";
    public static final String Day = "day";
    public static final String Flag = "flag";
    public static final String BPM = "bpm";

    /** Quarter-hour records (DbDao, EcgDao). rateIndex is the sleep quality. */
    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS youhoung_shouhuan (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT, date TEXT, time TEXT, steps INTEGER, run_steps INTEGER,"
                + " data_type INTEGER, deepSleep INTEGER, lightSleep INTEGER, rateIndex INTEGER,"
                + " calorie REAL, distance REAL, " + BPM + " INTEGER)";
    }

    /** Alarm slots (WeekDao); a new row is off and of type 0. */
    public static String getCreatClockTable() {
        return "CREATE TABLE IF NOT EXISTS " + tableClock + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Time + " TEXT, " + Day + " TEXT, " + Flag + " INTEGER DEFAULT 0,"
                + " CLOCK_TYPE INTEGER DEFAULT 0)";
    }

    /** Heart-rate rows (HeartRateDao); also run on every upgrade, hence IF NOT EXISTS. */
    public static String getHeartTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS youhoung_shouhuan_heart"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, date TEXT, time TEXT, rateIndex TEXT");
        for (int i = 1; i <= 12; i++) {
            sb.append(", rate").append(i).append(" INTEGER");
        }
        return sb.append(")").toString();
    }

    /** Day totals (SportDetailDao); sportTime in minutes. */
    public static String createDetailTable() {
        return "CREATE TABLE IF NOT EXISTS youhoung_shouhuan_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT, date TEXT, steps INTEGER, sportTime INTEGER, calorie REAL, distance REAL)";
    }

    /**
     * Inserts a default alarm slot. execSQL takes one statement text here, so the values (only
     * DbHelper's fixed "HH:mm" times and day lists) are quoted in.
     */
    public static String getInitString(String time, String days) {
        return "INSERT INTO " + tableClock + " (" + Time + ", " + Day + ") VALUES ("
                + DatabaseUtils.sqlEscapeString(time) + ", " + DatabaseUtils.sqlEscapeString(days) + ")";
    }

    /** Version 10 added the sleep-quality column to the quarter-hour records. */
    public static String upgradeSleep() {
        return "ALTER TABLE youhoung_shouhuan ADD COLUMN rateIndex INTEGER";
    }
}
