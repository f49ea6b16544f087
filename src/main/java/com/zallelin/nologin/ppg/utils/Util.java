package com.zallelin.nologin.ppg.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Small conversions for the PPG screens and their database.
 */
public class Util {
    /** Same format as DBHelper's date_formater. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** BCD byte to its decimal value: 0x25 gives 25. */
    public static int ConvertBCD2Decimal(byte b) {
        return ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
    }

    public static String FormDateTimeString(Calendar calendar) {
        return new SimpleDateFormat(DATE_TIME_FORMAT).format(calendar.getTime());
    }

    /** Parses "yyyy-MM-dd HH:mm:ss"; unparsable text gives the current time. */
    public static Calendar analyzeDateString(String text) {
        return parse(text, DATE_TIME_FORMAT);
    }

    /** Parses a "yyyy-MM-dd" date; unparsable text gives the current time. */
    public static Calendar analyzeDateString2(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    private static Calendar parse(String text, String format) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format).parse(text));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /** Pads to two digits: 7 gives "07" and 12 stays "12". */
    public static String concateZero(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /** Up to the first 20 bytes as upper-case hex pairs separated by spaces. */
    public static String Show20Hexes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length && i < 20; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
