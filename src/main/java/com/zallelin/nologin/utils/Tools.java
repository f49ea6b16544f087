package com.zallelin.nologin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.ppg.utils.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Mixed helpers for frames, formatting and sorting, plus flags shared between screens.
 */
public class Tools {
    /** Set while ChoseDeviceActivity is open; broadcasts are dropped meanwhile. */
    public static boolean isChoice;
    /** Lets VerticalOnlyScrollView hand every move to its child. */
    public static boolean NeedMove;
    public static boolean isChanged;
    public static final int requestCode_setplan = 1;

    /**
     * Registers a receiver for the app's own broadcasts. From Android 13 it is not exported, as in
     * HomeFragment, so other apps cannot send it these actions.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** Same BCD rule as SendData.getBcd: "25" gives 0x25. */
    public static int getBcd(String data) {
        return SendData.getBcd(data);
    }

    /** Newest time bucket first. */
    public static void ListViewSort(ArrayList<SportData> list) {
        Collections.sort(list, new Comparator<SportData>() {
            @Override
            public int compare(SportData a, SportData b) {
                return b.getTime_bucket().compareTo(a.getTime_bucket());
            }
        });
    }

    /** Newest first; entries are "date" + "n" + "HH:mm:ss". */
    public static void HeartListViewSort(ArrayList<String> list) {
        Collections.sort(list, Collections.<String>reverseOrder());
    }

    /** Seconds as "HH:mm". */
    public static String sec2Time(int seconds) {
        return Util.concateZero(seconds / 3600) + ":" + Util.concateZero(seconds / 60 % 60);
    }

    public static String getPickerTime(Integer hour, Integer minute) {
        return Util.concateZero(hour) + ":" + Util.concateZero(minute);
    }

    /** Rounds half up to the given number of decimals. */
    public static BigDecimal getBigDecimal(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP);
    }

    /** Names of the weekday digits 0..6 found in day, separated by spaces. */
    public static String getWeekText(String day, String[] weeks) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (day.contains(String.valueOf(i))) {
                text.append(weeks[i]).append(" ");
            }
        }
        return text.toString().trim();
    }

    /** Contact name stored for the number, or null. */
    public static String getPeople(String phone, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /** Digits of the number as ASCII bytes. */
    public static byte[] getNumberValue(String phone) {
        return phone.getBytes(Charset.forName("US-ASCII"));
    }

    /** Text as UTF-8 bytes. */
    public static byte[] getNameValue(String name) {
        return name.getBytes(Charset.forName("UTF-8"));
    }

    /**
     * 0x4D notification frame for a call (type 0) or an SMS (type 1): byte 1 the notify type,
     * byte 2 the length, then up to 12 bytes of the contact name (or the number), byte 15 the
     * checksum. Every device type gets this layout.
     */
    public static byte[] getSendMessageValue(int type, int deviceType, String number, Context context) {
        byte[] data = new byte[16];
        data[0] = 0x4D;
        data[1] = (byte) (type == 0 ? SendData.TEL_NOTIFY : SendData.SMS_NOTIFY);
        if (!TextUtils.isEmpty(number)) {
            String person = getPeople(number, context);
            byte[] name = TextUtils.isEmpty(person) ? getNumberValue(number) : getNameValue(person);
            int length = Math.min(name.length, 12);
            data[2] = (byte) length;
            System.arraycopy(name, 0, data, 3, length);
        }
        data[15] = SendData.getCrcValue(data);
        return data;
    }

    /** Advertised local name (AD type 0x09, else 0x08) of a scan record, or null. */
    public static String decodeDeviceName(byte[] scanRecord) {
        String shortName = null;
        int i = 0;
        while (i < scanRecord.length - 1) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int adType = scanRecord[i + 1] & 0xff;
            if (adType == 0x09 || adType == 0x08) {
                String name = new String(scanRecord, i + 2, length - 1, Charset.forName("UTF-8"));
                if (adType == 0x09) {
                    return name;
                }
                shortName = name;
            }
            i += length + 1;
        }
        return shortName;
    }

    /** Firmware type for an OTA device name, with the same names OtaActivity falls back to; null if unknown. */
    public static String getVersionByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.contains("1751")) {
            return "1751";
        }
        if (name.contains("1822A-02")) {
            return "1822A-02";
        }
        if (name.contains("1822")) {
            return "kj-175";
        }
        return null;
    }
}
