package com.zallelin.nologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import lecho.lib.hellocharts.view.ColumnChartView;

/** Real-time heart rate, heart-rate history, automatic measuring, the menu's heart page. */
@RunWith(RobolectricTestRunner.class)
public class HeartJobsTest {

    static final String MAC = "AA:BB:CC:DD:EE:01";
    Bracelet bracelet;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment.mDevice = null;
        Field db = DBHelper.class.getDeclaredField("dbHelper"); // a singleton kept across tests
        db.setAccessible(true);
        db.set(null, null);
    }

    /** From the launcher to Home with the bound bracelet of this type connected. */
    MainFragmentActivity startHome(String type) {
        bracelet = new Bracelet(type, MAC);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).edit().putString(SharePrefenceUtils.DEVICE_MAC, MAC)
                .putBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true).commit();
        Common.userInfo.setDeviceType(type);
        Bracelet.bindService();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle(1500);
        Intent next = shadowOf(init).getNextStartedActivity();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        idle(1000);
        return main;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    void click(Activity activity, int id) {
        view(activity, id).performClick();
        idle(100);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Home's heart tab of a 1751 bracelet: 0x19 starts, each 0x2C reply shows bpm and pressure, kept for BP history. */
    @Test
    public void realTimeHeartRate() {
        MainFragmentActivity main = startHome("1751");
        bracelet.reply(0x19, Bracelet.frame(0x19, 1)).reply(0x2C, Bracelet.frame(0x2C, 72, 121, 79));
        click(main, R.id.rb_heart);
        click(main, R.id.home_ppg_btn_startRT);
        assertEquals(1, bracelet.writtenWith(0x19).get(0)[1]);
        assertEquals(1, bracelet.writtenWith(0x2C).size());
        assertEquals("72", text(main, R.id.home_ppg_tv_hr));
        assertEquals("121/79", text(main, R.id.home_ppg_tv_bp));
        click(main, R.id.home_ppg_btn_startRT);
        assertEquals(0, bracelet.writtenWith(0x19).get(1)[1]);
        assertEquals(1, bracelet.writtenWith(0x2C).size());
        click(main, R.id.home_ppg_iv_history);
        Activity history = follow(main, BPHistoryActivity.class);
        ListView list = view(history, R.id.bp_history_lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("121/79", ((TextView) row.findViewById(R.id.lv_bp_tv_bpValue)).getText().toString());
    }

    /** A B005 bracelet's 0x2C reaches its own child page (a J1632Fragment) without a crash. */
    @Test
    public void b005HeartRate() {
        MainFragmentActivity main = startHome("B005");
        click(main, R.id.rb_heart);
        bracelet.send(Bracelet.frame(0x2C, 66));
        idle(100);
        assertEquals("66", text(main, R.id.home_PPG_b005_tv_hr));
    }

    static byte bcd(int v) {
        return (byte) (v / 10 * 16 + v % 10);
    }

    /** A 0x2F history record: day, start time and twelve 10-second readings. */
    static byte[] plusRecord(int flag, LocalDate day, int hour, int minute, int bpm) {
        byte[] f = new byte[20];
        f[0] = 0x2F;
        f[1] = (byte) flag;
        f[2] = bcd(day.getYear() % 100);
        f[3] = bcd(day.getMonthValue());
        f[4] = bcd(day.getDayOfMonth());
        f[5] = bcd(hour);
        f[6] = bcd(minute);
        for (int i = 7; i < 19; i++) f[i] = (byte) bpm;
        return f;
    }

    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the extras cross processes as on a device
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        next = Intent.CREATOR.createFromParcel(parcel);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle(100);
        return activity;
    }

    /** Home › heart tab › history: 0x42 age, 0x6D resting rate, 0x2F today then yesterday; resting rate set with 0x6C. */
    @Test
    public void heartRateHistory() {
        MainFragmentActivity main = startHome("1632");
        bracelet.reply(0x42, Bracelet.frame(0x42, 0, 30)).reply(0x6D, Bracelet.frame(0x6D, 60));
        click(main, R.id.rb_heart);
        click(main, R.id.home_withoutPPG_iv_history);
        HeartPlusHistoryActivity history = follow(main, HeartPlusHistoryActivity.class);
        assertEquals(0, bracelet.writtenWith(0x2F).get(0)[1]);
        LocalDate today = LocalDate.now();
        bracelet.send(plusRecord(0, today, 10, 0, 155));
        bracelet.send(plusRecord(0x64, today, 10, 2, 155));
        idle(100);
        assertEquals(1, bracelet.writtenWith(0x2F).get(1)[1]);
        bracelet.send(plusRecord(0, today.minusDays(1), 8, 0, 100));
        bracelet.send(Bracelet.frame(0x2F, 0xFF));
        idle(100);
        assertEquals("Resting heart rate: 60 bpm", text(history, R.id.heart_tv_restHR));
        // age 30, resting 60: 155 bpm uses 73 % of the reserve, zone 3, for four minutes from 10:00;
        // the curve opens an hour before the first reading
        assertEquals("4 min", text(history, R.id.textView_wending));
        assertEquals("0 min", text(history, R.id.textView_youyang));
        ColumnChartView chart = view(history, R.id.heart_list_linechartView);
        assertEquals(541, chart.getCurrentViewport().left, 0);

        click(history, R.id.bt_titleview_right);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_goal_more)).setText("100");
        dialog.findViewById(R.id.button_more_confim).performClick();
        idle(100);
        assertEquals(100, bracelet.writtenWith(0x6C).get(0)[1]);
        assertEquals("Resting heart rate: 100 bpm", text(history, R.id.heart_tv_restHR));
        assertEquals("4 min", text(history, R.id.textView_youyang));

        click(history, R.id.imageView_home_left);
        assertEquals(421, chart.getCurrentViewport().left, 0);
    }

    /** Home › auto-heart icon: the 0x2B schedule is shown, edited and saved with 0x2A. */
    @Test
    public void autoHeartSchedule() {
        MainFragmentActivity main = startHome("B018");
        bracelet.reply(0x2B, Bracelet.frame(0x2B, 1, 0x08, 0x30, 0x22, 0x00, 0x3E));
        click(main, R.id.iv_autoheart_set);
        AutoHeartSetActivity set = follow(main, AutoHeartSetActivity.class);
        assertEquals("08:30", text(set, R.id.textView_activityalarm_start));
        assertEquals("22:00", text(set, R.id.textView_activityalarm_end));
        assertEquals("Mon Tue Wed Thu Fri ", text(set, R.id.textView_activityalarm_period));
        click(set, R.id.textView_activityalarm_start);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.activity_wheel_hour)).setCurrentItem(9);
        dialog.findViewById(R.id.button_activity_save).performClick();
        assertEquals("09:30", text(set, R.id.textView_activityalarm_start));
        click(set, R.id.button_activityalarm);
        byte[] saved = bracelet.writtenWith(0x2A).get(0);
        assertArrayEquals(new byte[] {1, 0x09, 0x30, 0x22, 0x00, 0x3E}, Arrays.copyOfRange(saved, 1, 7));
        assertTrue(set.isFinishing());
    }

    static byte[][] heartDay(LocalDate day, int first, int second) {
        return new byte[][] {Bracelet.frame(0x6B, 0xF0, bcd(day.getYear() % 100), bcd(day.getMonthValue()),
                bcd(day.getDayOfMonth()), 1), Bracelet.frame(0x6B, 0xAA, 1, 0x10, 0, 0, 0, 0, 0, 1),
                Bracelet.frame(0x6B, 0xA0, 0, first, first, first, first, first, first, second, second, second,
                        second, second, second)};
    }

    /** From the app's start: menu › heart opens the heart page, which loads two days with 0x6B. */
    HeartFragment openHeartPage(boolean withData) {
        MainFragmentActivity main = startHome("B018");
        click(main, R.id.bt_titleview_left);
        click(main, R.id.button_menu_heart);
        HeartFragment heart = follow(main, HeartFragment.class);
        assertEquals(1, bracelet.writtenWith(0x6B).get(0)[1]);
        if (!withData) return heart;
        for (byte[] f : heartDay(LocalDate.now().minusDays(1), 80, 80)) bracelet.send(f);
        idle(100);
        assertEquals(0, bracelet.writtenWith(0x6B).get(1)[1]);
        for (byte[] f : heartDay(LocalDate.now(), 100, 130)) bracelet.send(f);
        idle(100);
        return heart;
    }

    @Test
    public void heartPageFromMenu() {
        HeartFragment heart = openHeartPage(true);
        ListView list = view(heart, R.id.listView_heart_history);
        assertEquals(1, list.getAdapter().getCount());
        click(heart, R.id.imageView_heart_detail);
        HeartHistoryActivity detail = follow(heart, HeartHistoryActivity.class);
        // default zones of max 180: 100 bpm is fat burn (91..108), 130 anaerobic (127..144)
        assertEquals("0.0", text(detail, R.id.textView_range_ranzhi));
        assertEquals("50.0", text(detail, R.id.textView_range_youyang));
        assertEquals("50.0", text(detail, R.id.textView_range_wuyang));
        click(heart, R.id.imageView_home_left);
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yy-MM-dd")) + "n10:00:00",
                list.getAdapter().getItem(0));
    }

    /** Heart page › title right: zones read with 0x6D, 0x68, 0x64; reset writes 0x6C, 0x68 01, 0x64 01. */
    @Test
    public void heartZones() {
        HeartFragment heart = openHeartPage(true);
        bracelet.reply(0x6D, Bracelet.frame(0x6D, 65)).reply(0x68, Bracelet.frame(0x68, 0, 190))
                .reply(0x64, Bracelet.frame(0x64, 0, 55, 65, 75, 85, 95));
        click(heart, R.id.bt_titleview_right);
        HeartRangeActivity range = follow(heart, HeartRangeActivity.class);
        assertEquals("65", text(range, R.id.textView_jingtai));
        assertEquals("190", text(range, R.id.textView_MAX));
        assertEquals("55", text(range, R.id.editText_heart2_right));
        assertEquals("95", text(range, R.id.editText_heart6_right));
        bracelet.reply(0x6C, Bracelet.frame(0x6C)).reply(0x68, Bracelet.frame(0x68, 1, 0))
                .reply(0x64, Bracelet.frame(0x64, 1, 0));
        click(range, R.id.button_heart_range_reset);
        for (int zone = 50; zone <= 90; zone += 10) { // each list starts one above the zone before
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((WheelView) dialog.findViewById(R.id.wheelView1)).setCurrentItem(zone == 50 ? 30 : 9);
            dialog.findViewById(R.id.button_wheel_confim).performClick();
            idle(100);
        }
        assertEquals(65, bracelet.writtenWith(0x6C).get(0)[1]);
        byte[] max = bracelet.writtenWith(0x68).get(1);
        assertEquals(1, max[1]);
        assertEquals(190, max[2] & 0xff);
        byte[] zones = bracelet.writtenWith(0x64).get(1);
        assertArrayEquals(new byte[] {1, 50, 60, 70, 80, 90}, Arrays.copyOfRange(zones, 1, 7));
        assertEquals(range.getString(R.string.Set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(50, range.getSharedPreferences(SharePrefenceUtils.SP_NAME, 0).getInt("RANZHI", 0));
        click(range, R.id.button_heart_range_reset); // the top of each list leaves a value for every later zone
        for (int zone = 0; zone < 5; zone++) {
            WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1);
            wheel.setCurrentItem(wheel.getViewAdapter().getItemsCount() - 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_wheel_confim).performClick();
            idle(100);
        }
        assertArrayEquals(new byte[] {1, (byte) 216, (byte) 217, (byte) 218, (byte) 219, (byte) 220},
                Arrays.copyOfRange(bracelet.writtenWith(0x64).get(2), 1, 7));
    }

    /** A day whose last bucket holds no records ends there: the next day is asked for. */
    @Test
    public void heartPageDayEndingInEmptyBucket() {
        openHeartPage(false);
        bracelet.send(heartDay(LocalDate.now().minusDays(1), 0, 0)[0]);
        bracelet.send(Bracelet.frame(0x6B, 0xAA, 1, 0x10, 0, 0, 0, 0, 0, 0));
        idle(100);
        assertEquals(0, bracelet.writtenWith(0x6B).get(1)[1]);
    }

    /** A record already stored ends the 0x2F sync: no further day is asked for. */
    @Test
    public void heartRateHistoryStopsAtKnownRecord() {
        MainFragmentActivity main = startHome("1632");
        bracelet.reply(0x42, Bracelet.frame(0x42, 0, 30)).reply(0x6D, Bracelet.frame(0x6D, 60));
        click(main, R.id.rb_heart);
        click(main, R.id.home_withoutPPG_iv_history);
        follow(main, HeartPlusHistoryActivity.class);
        for (int day = 0; day < 2; day++) {
            bracelet.send(plusRecord(0, LocalDate.now(), 9, 0, 90));
            bracelet.send(plusRecord(0x64, LocalDate.now(), 9, 2, 90));
            idle(100);
        }
        assertEquals(2, bracelet.writtenWith(0x2F).size());
    }
}
