package com.zallelin.nologin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;

/** Home jobs: connect from the title icon, day sync, sleep, weekly history, share, exit, the J087 page. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    Bracelet bracelet;
    MainFragmentActivity main;
    /** What the bracelet holds per day (days ago): detail records and totals. */
    final Map<Integer, byte[][]> details = new HashMap<>();
    final Map<Integer, byte[][]> totals = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment.mDevice = null;
        Frangmentj087.mDevice = null;
        Field dao = DbDao.class.getDeclaredField("dao");   // the DAO singleton keeps the last test's database
        dao.setAccessible(true);
        dao.set(null, null);
        Tools.isChoice = false;
        prefs().setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
        Bracelet.bindService();
    }

    static SharePrefenceUtils prefs() {
        return new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the main screen; Home connects to the stored bracelet by itself. */
    void open() {
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle(1000);
    }

    <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    static Calendar daysAgo(int ago) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -ago);
        return c;
    }

    static String day(int ago) {
        return new SimpleDateFormat("yy-MM-dd").format(daysAgo(ago).getTime());
    }

    /** The day as the three BCD bytes yy MM dd. */
    static int[] bcd(int ago) {
        String[] p = day(ago).split("-");
        return new int[]{Integer.parseInt(p[0], 16), Integer.parseInt(p[1], 16), Integer.parseInt(p[2], 16)};
    }

    /** 96 quarter-hour records; slots {index, steps} are activity, {index, -1, quality} sleep. */
    static byte[][] records(int ago, int[]... slots) {
        int[] d = bcd(ago);
        byte[][] frames = new byte[96][];
        for (int i = 0; i < 96; i++) frames[i] = Bracelet.frame(0x43, 0xF0, d[0], d[1], d[2], i, 0);
        for (int[] s : slots) {
            frames[s[0]] = s[1] < 0 ? Bracelet.frame(0x43, 0xF0, d[0], d[1], d[2], s[0], 0xFF, s[2])
                    : Bracelet.frame(0x43, 0xF0, d[0], d[1], d[2], s[0], 0, s[1] / 3 & 0xff, s[1] / 3 >> 8,
                    s[1] & 0xff, s[1] >> 8, s[1] / 2 & 0xff, s[1] / 2 >> 8);
        }
        return frames;
    }

    /** The 07 00 and 07 01 replies: steps, calories in hundredths, distance in 10 m (device type 0), minutes. */
    static byte[][] total(int ago, int steps, int kcal, int tens, int minutes) {
        int[] d = bcd(ago);
        return new byte[][]{
                Bracelet.frame(7, 0, 0, d[0], d[1], d[2], 0, steps >> 8, steps & 0xff, 0, 0, 0, kcal >> 16, kcal >> 8 & 0xff, kcal & 0xff),
                Bracelet.frame(7, 1, 0, d[0], d[1], d[2], 0, tens >> 8, tens & 0xff, minutes >> 8, minutes & 0xff)};
    }

    /** The bracelet's answers to the connect chain, its live totals and distance unit. */
    void chain(int unit, int steps, int kcal, int tens, int minutes) {
        bracelet.reply(0x01, Bracelet.frame(0x01)).reply(0x92, Bracelet.frame(0x92, 0)).reply(0x58, Bracelet.frame(0x58))
                .reply(0x4F, Bracelet.frame(0x4F, unit))
                .reply(0x09, Bracelet.frame(9, steps >> 16, steps >> 8 & 0xff, steps & 0xff, 0, 0, 0, kcal >> 16,
                        kcal >> 8 & 0xff, kcal & 0xff, tens >> 16, tens >> 8 & 0xff, tens & 0xff, minutes >> 8, minutes & 0xff));
    }

    /** Plays the bracelet's part of the day sync: each 0x43 / 0x07 request for day n gets that day's frames. */
    void playSync() {
        int seen43 = 0, seen07 = 0, quiet = 0;
        while (quiet < 100) {
            idle(10);
            List<byte[]> w43 = bracelet.writtenWith(0x43), w07 = bracelet.writtenWith(0x07);
            quiet = w43.size() == seen43 && w07.size() == seen07 ? quiet + 1 : 0;
            for (; seen43 < w43.size(); seen43++) {
                byte[][] frames = details.get((int) w43.get(seen43)[1]);
                for (byte[] f : frames == null ? new byte[][]{Bracelet.frame(0x43, 0xFF)} : frames) bracelet.send(f);
            }
            for (; seen07 < w07.size(); seen07++) {
                int n = w07.get(seen07)[1];
                for (byte[] f : totals.containsKey(n) ? totals.get(n) : total(n, 0, 0, 0, 0)) bracelet.send(f);
            }
        }
    }

    static List<Column> columns(View chart) throws Exception {
        return ((ColumnChartData) field(chart, "data")).getColumns();
    }

    void pull(View v) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    /** The week (Sunday first) holds the day n days ago; its previous week holds the next 7. */
    static int weekday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    // ---- the link itself ----

    @Test
    public void braceletLinkCarriesFramesBothWays() {
        bracelet = new Bracelet("B018", MAC);
        bracelet.reply(0x4F, Bracelet.frame(0x4F, 1));
        open();
        assertTrue(HomeFragment.mDevice.isConnected());
        HomeFragment.mDevice.sendData(com.zallelin.nologin.utils.SendData.getDistanceUnit());
        idle(500);
        assertEquals(1, bracelet.writtenWith(0x4F).size());
        assertEquals(1, prefs().getSpInteger("DISTANCE_UNITMODE"));
    }

    // ---- the home screen's jobs ----

    @Test
    public void titleIconConnectsAndDisconnects() {
        bracelet = new Bracelet("B018", MAC);
        open();
        Button icon = view(R.id.bt_titleview_right);
        icon.performClick();
        idle(1000);
        assertFalse(HomeFragment.mDevice.isConnected());
        assertEquals(R.drawable.home_bluetooth, shadowOf(icon.getCompoundDrawables()[2]).getCreatedFromResId());
        idle(3000);
        assertFalse("no reconnect after the user's disconnect", HomeFragment.mDevice.isConnected());
        view(R.id.bt_titleview_left).performClick();
        view(R.id.button_menu_track).performClick();
        idle(100);
        view(R.id.bt_titleview_left).performClick();
        view(R.id.button_menu_home).performClick();
        idle(100);
        icon = view(R.id.bt_titleview_right);
        assertEquals(R.drawable.home_bluetooth, shadowOf(icon.getCompoundDrawables()[2]).getCreatedFromResId());
        ShadowToast.reset();
        icon.performClick();
        idle(1000);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.connectting), shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        assertTrue(HomeFragment.mDevice.isConnected());
        assertEquals(main.getString(R.string.connected_success), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.home_bluetooth_connected, shadowOf(icon.getCompoundDrawables()[2]).getCreatedFromResId());
        List<byte[]> times = bracelet.writtenWith(0x01);
        assertEquals(2, times.size());
        assertEquals(bcd(0)[2], times.get(1)[3]);
    }

    @Test
    public void connectTimesOutWithNoBraceletInRange() throws Exception {
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        open();
        idle(5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The 20 s java.util.Timer runs on its own thread; run its task as that thread would.
        ((Timer) field(main, "timer")).cancel();
        ((TimerTask) field(main, "task")).run();
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.connected_failed), ShadowToast.getTextOfLatestToast());
        assertNull(HomeFragment.mDevice);
        // In range now, a tap on the icon connects once: one link, one time frame.
        bracelet = new Bracelet("B018", MAC);
        view(R.id.bt_titleview_right).performClick();
        idle(1000);
        assertTrue(HomeFragment.mDevice.isConnected());
        assertEquals(1, bracelet.writtenWith(0x01).size());
    }

    @Test
    public void daySyncFillsTodayAndDayArrows() throws Exception {
        bracelet = new Bracelet("B018", MAC);
        chain(1, 4100, 80000, 290, 80);
        details.put(0, records(0, new int[]{32, 1200}, new int[]{33, 2500}));
        totals.put(0, total(0, 3700, 15000, 260, 75));
        details.put(1, records(1, new int[]{40, 800}));
        totals.put(1, total(1, 800, 4000, 161, 20));
        details.put(3, records(3, new int[]{50, 3000}));
        totals.put(3, total(3, 3000, 70000, 210, 40));   // calories past 16 bits
        open();
        playSync();
        // One chain: days 29..0, each asked once (replies 0x92 and 0x4F both start one).
        assertEquals(30, bracelet.writtenWith(0x43).size());
        // Today shows the live totals, miles as the bracelet reports.
        assertEquals("4100", text(R.id.textView_j055_steps));
        assertEquals("41", text(R.id.textView_j055_goal));
        assertEquals("800.0", text(R.id.textView_j055_calorie));
        assertEquals("1.80", text(R.id.textView_j055_distance));
        assertEquals(main.getString(R.string.history_mile), text(R.id.textview_j055_distanceUnit));
        assertEquals("01:20", text(R.id.textView_j055_time));
        List<Column> bars = columns(view(R.id.home_data_relativeLayout));
        assertEquals(96, bars.size());
        assertEquals(1200f, bars.get(32).getValues().get(0).getValue(), 0);
        assertEquals(2000f, bars.get(33).getValues().get(0).getValue(), 0);
        // Yesterday from the stored totals.
        view(R.id.imageView_home_left).performClick();
        idle(100);
        assertEquals("800", text(R.id.textView_j055_steps));
        assertEquals("40.0", text(R.id.textView_j055_calorie));
        assertEquals("1.00", text(R.id.textView_j055_distance));
        assertEquals(800f, columns(view(R.id.home_data_relativeLayout)).get(40).getValues().get(0).getValue(), 0);
        // Two days ago the bracelet had no records.
        view(R.id.imageView_home_left).performClick();
        assertEquals("0", text(R.id.textView_j055_steps));
        assertEquals(View.VISIBLE, view(R.id.tv_nodata_tips).getVisibility());
        view(R.id.imageView_home_left).performClick();
        assertEquals("3000", text(R.id.textView_j055_steps));
        assertEquals("700.0", text(R.id.textView_j055_calorie));
        assertEquals(View.INVISIBLE, view(R.id.tv_nodata_tips).getVisibility());
        // Pull to refresh syncs again from the last stored day.
        for (int i = 0; i < 3; i++) view(R.id.imageView_home_right).performClick();
        idle(500);
        totals.put(0, total(0, 3900, 15500, 270, 78));
        int before = bracelet.writtenWith(0x43).size();
        pull(view(R.id.myswipe));
        // The spinner calls onRefresh when its animation ends, which needs frames Robolectric does not draw.
        assertTrue(((SwipeRefreshLayout) view(R.id.myswipe)).isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) field(view(R.id.myswipe), "mListener")).onRefresh();
        playSync();
        List<byte[]> again = bracelet.writtenWith(0x43);
        assertEquals(2, again.size() - before);
        assertEquals(1, again.get(before)[1]);
        assertEquals(0, again.get(before + 1)[1]);
        assertEquals(3900, new com.zallelin.nologin.db.SportDetailDao(main).findDetailData(MAC, day(0)).getSteps());
    }

    @Test
    public void sleepTabShowsTheNight() throws Exception {
        bracelet = new Bracelet("B018", MAC);
        chain(0, 0, 0, 0, 0);
        int[][] today = new int[28][];
        for (int i = 0; i < 28; i++) today[i] = new int[]{i, -1, i < 12 ? 30 : 80};
        details.put(0, records(0, today));
        details.put(1, records(1, new int[]{88, -1, 20}, new int[]{89, -1, 20}, new int[]{90, -1, 20}, new int[]{91, -1, 20},
                new int[]{92, -1, 20}, new int[]{93, -1, 20}, new int[]{94, -1, 20}, new int[]{95, -1, 20}));
        open();
        playSync();
        view(R.id.rb_sleep).performClick();
        view(R.id.imageView_home_left).performClick();
        assertEquals("9.0", text(R.id.textView_cicleCenter));
        assertEquals("09:00", text(R.id.textView_totalsleep_time));
        assertEquals("05:00", text(R.id.textView_deepsleep_time));
        assertEquals("04:00", text(R.id.textView_lightsleep_time));
        assertEquals("56", text(R.id.textView_sleep_goal));
        List<Column> bars = columns(view(R.id.home_data_sleep));
        assertEquals(20f, bars.get(40).getValues().get(0).getValue(), 0);   // 22:00
        assertEquals(30f, bars.get(48).getValues().get(0).getValue(), 0);   // 00:00
        assertEquals(80f, bars.get(60).getValues().get(0).getValue(), 0);   // 03:00
        assertEquals(0f, bars.get(80).getValues().get(0).getValue(), 0);    // 08:00
    }

    @Test
    public void historyShowsTheWeekAndTurnsWeeks() throws Exception {
        bracelet = new Bracelet("B018", MAC);
        chain(0, 0, 0, 0, 0);
        int[][] slots = new int[9][];   // 15:00, 2 quarters deep then 6 light
        slots[0] = new int[]{30, 1000};
        for (int i = 1; i < 9; i++) slots[i] = new int[]{59 + i, -1, i < 3 ? 20 : 80};
        details.put(0, records(0, slots));
        totals.put(0, total(0, 1000, 5000, 70, 10));
        details.put(7, records(7, new int[]{30, 2000}));
        totals.put(7, total(7, 2000, 9000, 140, 30));
        open();
        playSync();
        view(R.id.bt_titleview_left).performClick();
        view(R.id.button_menu_track).performClick();
        idle(500);
        int today = weekday();
        assertEquals("1000", text(R.id.tv_history_steps));
        assertEquals(1000f, weekPoints("lineChartView").get(today).getY(), 0);
        assertFalse(view(R.id.button_history_next).isEnabled());
        view(R.id.button_history_prv).performClick();
        assertEquals("2000", text(R.id.tv_history_steps));
        assertEquals(2000f, weekPoints("lineChartView").get(today).getY(), 0);
        view(R.id.button_history_next).performClick();
        assertEquals("1000", text(R.id.tv_history_steps));
        view(R.id.rb_history_sleep).performClick();
        assertEquals(2f, weekPoints("lineChartView2").get(today).getY(), 0);
        assertEquals("0.1", text(R.id.tv_history_caliore));   // deep, a day over the week
        assertEquals("0.2", text(R.id.tv_history_activitytime));   // light
        ((ViewPager) view(R.id.pager)).setCurrentItem(0);   // swiped back to the activity page
        idle(100);
        assertTrue(((RadioButton) view(R.id.rb_history_activity)).isChecked());
        assertEquals("1000", text(R.id.tv_history_steps));
    }

    static List<PointValue> weekPoints(String chart) throws Exception {
        Field f = HistoryActivity.PlaceholderFragment.class.getDeclaredField(chart);
        f.setAccessible(true);
        return ((LineChartData) field(f.get(null), "data")).getLines().get(0).getValues();
    }

    @Test
    public void shareHandsTheScreenshotToAndroid() {
        open();
        view(R.id.button_home_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.length() > 0);
    }

    void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    @Test
    public void backTwiceOnHomeExits() {
        open();
        back();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void j087HomeSyncsAndShowsItsDay() {
        bracelet = new Bracelet("J087", MAC);
        prefs().setSpInteger("device_type", 4);
        int[][] night = new int[8][];
        for (int i = 0; i < 8; i++) night[i] = new int[]{i, -1, 30};
        details.put(0, records(0, night));
        totals.put(0, total(0, 4321, 17050, 300, 50));
        details.put(1, records(1, new int[]{40, 900}));
        totals.put(1, total(1, 900, 3000, 60, 12));
        open();
        idle(1000);
        assertEquals("手环已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(1, bracelet.writtenWith(0x01).size());
        pull(view(R.id.pull_refresh_scrollview_j087));
        playSync();
        assertEquals(30, bracelet.writtenWith(0x43).size());
        assertEquals("4321", text(R.id.textView_j087_step));
        assertEquals("170.5", text(R.id.textView_j087_calorie));
        assertEquals("2.0", text(R.id.textView_j087_sleep).trim());
        view(R.id.imageView_home_left).performClick();
        assertEquals("900", text(R.id.textView_j087_step));
        assertEquals("0.0", text(R.id.textView_j087_sleep).trim());
    }
}
