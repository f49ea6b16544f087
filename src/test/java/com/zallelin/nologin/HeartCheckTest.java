package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.EcgGraphicView;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.MeasurementActivity;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.ppg.RecordPickerActivity;
import com.zallelin.nologin.ppg.TestActivity;
import com.zallelin.nologin.ppg.customview.PPGHistoryChart;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.server.VendorServer;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** J12-J14: PPG health check, blood-pressure history, ECG measurement and report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartCheckTest {

    private static final String MAC = "AA:BB:CC:DD:EE:12";
    private Bracelet bracelet;
    private VendorServer server;
    private Intent started;
    private ActivityController<Activity> last;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeFragment.mDevice = null;
        Field db = DBHelper.class.getDeclaredField("dbHelper");
        db.setAccessible(true);
        db.set(null, null);
        SharePrefenceUtils sp = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);
        sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
        sp.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
        bracelet = new Bracelet("B018", MAC);
        server = VendorServer.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        server.stop();
        delete(new File("sdcard"));
    }

    /** From the launcher to the home page's heart tab, with a bracelet of this type connected. */
    private Activity heartTab(String type) {
        Common.userInfo.setDeviceType(type);
        Bracelet.bindService();
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle(1500);
        Activity main = follow(init);
        idle(1000);
        assertTrue(HomeFragment.mDevice.isConnected());
        main.findViewById(R.id.rb_heart).performClick();
        idle(100);
        return main;
    }

    /** Clicks the view and opens the screen the click started, as the app starts it. */
    private <T extends Activity> T open(Activity from, View view) {
        view.performClick();
        return follow(from);
    }

    /** Opens the screen that the last action on this one started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        started = next;
        try {
            last = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()),
                    next).setup();
            T screen = (T) last.get();
            idle(100);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished screen's result to the screen that started it for a result, and ends it. */
    private void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        last.pause().stop().destroy();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(100);
    }

    /** A finger tap at (x, y) of the view. */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background threads of the app run until the condition holds (at most 5 s). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int bcd(int v) {
        return (v / 10) * 16 + v % 10;
    }

    private static byte[] bytes(int length, int... values) {
        byte[] frame = new byte[length];
        for (int i = 0; i < values.length; i++) frame[i] = (byte) values[i];
        return frame;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The calendar's day view for this day, or null when it is not shown. */
    private static View dayView(View root, CalendarDay day) throws Exception {
        if (root instanceof CheckedTextView && root.getClass().getSimpleName().equals("DayView")) {
            return day.equals(field(root, "date")) ? root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a data decorator put its dot (a background) on this day. */
    private static boolean marked(Activity a, CalendarDay day) throws Exception {
        return field(dayView(a.getWindow().getDecorView(), day), "customBackground") != null;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @Test
    public void ppgCheckStoresHistoryMeasuresPicksAndUploads() throws Exception {
        Calendar now = Calendar.getInstance();
        int yy = bcd(now.get(Calendar.YEAR) % 100), mm = bcd(now.get(Calendar.MONTH) + 1), dd = bcd(now.get(Calendar.DAY_OF_MONTH));
        bracelet.reply(0x77,
                bytes(20, 0x77, yy, mm, dd, 0x00, 0x00, 70, 20, 30, 2, yy, mm, dd, 0x00, 0x01, 72, 60, 80, 5),
                bytes(20, 0x77, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x65));
        Activity main = heartTab("1751");
        PPG2Activity ppg = open(main, main.findViewById(R.id.home_ppg_ll_ppg));
        // The two history records are stored; the later one is shown and today is marked.
        assertEquals(1, bracelet.writtenWith(0x77).size());
        assertEquals(2, DBHelper.getDbHelper(ppg).getPPGDataOnSpecificDay(now).size());
        assertEquals("60", text(ppg, R.id.ppg2_hrv_tv1));
        assertEquals("80", text(ppg, R.id.ppg2_fatigue_tv1));
        assertEquals("V", text(ppg, R.id.ppg2_tv_va1));
        assertTrue(marked(ppg, CalendarDay.today()));

        // A new measurement: 0x52 start, 0x53 start on the first 0x52 reply, 0x33 on the 0x53 ack.
        byte[][] wave = new byte[170][];
        for (int i = 0; i < wave.length; i++) wave[i] = bytes(20, 0x33, 0x01, i, 0x01, 0x80);
        bracelet.reply(0x52, Bracelet.frame(0x52, 0x20, 0x03, 0x20, 71));
        bracelet.reply(0x53, Bracelet.frame(0x53));
        bracelet.reply(0x33, wave);
        View chart = ppg.findViewById(R.id.ppg2_B005Chart);
        tap(chart, chart.getWidth() * 0.9f, chart.getHeight() - chart.getWidth() * 0.1f);
        MeasurementActivity measure = follow(ppg);
        assertEquals(0x01, bracelet.writtenWith(0x53).get(0)[1]);
        assertEquals(0x01, bracelet.writtenWith(0x33).get(0)[1]);
        bracelet.reply(0x33);
        bracelet.send(Bracelet.frame(0x52, 0x88, 0x00, 48, 71, 0, 0, 0, 0, 0, 40));
        bracelet.send(Bracelet.frame(0x53, 0x88, 12, 0, 0, 0x01, 0x20, 3));
        idle(100);
        draw(measure);
        returnResult(ppg, measure);
        assertEquals("48", text(ppg, R.id.ppg2_hrv_tv1));
        assertEquals("III", text(ppg, R.id.ppg2_tv_va1));
        assertEquals(3, DBHelper.getDbHelper(ppg).getPPGDataOnSpecificDay(now).size());
        // The file holds the big-endian samples after the first 167 frames: 0x01a7 = 423.
        String file = DBHelper.getDbHelper(ppg).getPPGDataOnSpecificDay(now).get(2).getFile();
        assertEquals("423", new java.io.BufferedReader(new java.io.FileReader(file)).readLine());
        // The stop frames went out: 0x33, 0x52, 0x53 with byte 1 = 0.
        assertEquals(0, bracelet.writtenWith(0x53).get(bracelet.writtenWith(0x53).size() - 1)[1]);
        // The 1751 record goes to the server, which asks for its raw file too.
        await(() -> server.requests("/heartbeatcollect/data/upload").size() == 1);
        assertEquals("48", server.requests("/heartbeatcollect/data/save").get(0).get("hrvResult"));
        assertEquals("1751_" + MAC, server.requests("/heartbeatcollect/data/save").get(0).get("deviceID"));

        // Today now has three records: tapping it opens the picker; the first one is shown.
        dayView(ppg.getWindow().getDecorView(), CalendarDay.today()).performClick();
        RecordPickerActivity picker = follow(ppg);
        ListView list = picker.findViewById(R.id.record_picker_lv);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnResult(ppg, picker);
        assertEquals("20", text(ppg, R.id.ppg2_hrv_tv1));
        assertEquals("II", text(ppg, R.id.ppg2_tv_va1));
    }

    @Test
    public void b005CheckMeasuresTheRawStreamAndStopsWithItsChecksum() throws Exception {
        Activity main = heartTab("b005");
        PPG2Activity ppg = open(main, main.findViewById(R.id.home_ppg_b005_ll_ecg));
        assertTrue(bracelet.writtenWith(0x77).isEmpty());
        assertEquals(View.GONE, ppg.findViewById(R.id.ppg2_hrv_block).getVisibility());
        View chart = ppg.findViewById(R.id.ppg2_B005Chart);
        tap(chart, chart.getWidth() * 0.9f, chart.getHeight() - chart.getWidth() * 0.1f);
        MeasurementActivity measure = follow(ppg);
        assertEquals(1, bracelet.writtenWith(0x99).size());
        for (byte[] frame : ecg(20, 200)) bracelet.send(frame);
        bracelet.send(Bracelet.frame(0x94, 75));
        idle(1000);
        draw(measure);
        idle(120_000);
        returnResult(ppg, measure);
        assertEquals((byte) 0x98, bracelet.writtenWith(0x98).get(0)[15]);
        // The fatigue shown is the analysis' fatigue, not its heart rate (75).
        assertEquals("68", text(ppg, R.id.ppg2_fatigue_tv1));
        // The record is stored and shown with the recorded waveform; no upload for this type.
        assertEquals(1, DBHelper.getDbHelper(ppg).getPPGDataOnSpecificDay(Calendar.getInstance()).size());
        assertEquals(View.VISIBLE, ppg.findViewById(R.id.ppg2_hrv_block).getVisibility());
        await(() -> ((PPGHistoryChart) chart).actualWidthRequired > 0);
        ppg.findViewById(R.id.ppg2_iv_hrv_questionMark).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        draw(ppg);
        assertTrue(server.requests("/heartbeatcollect/data/save").isEmpty());
        // Where its files cannot be made, a measurement says so and closes.
        delete(new File("sdcard"));
        assertTrue(new File("sdcard/com.zallelin.1638nologin").mkdirs());
        assertTrue(new File("sdcard/com.zallelin.1638nologin/ecg").createNewFile());
        android.graphics.RectF button = (android.graphics.RectF) field(chart, "rectf_circle");
        tap(chart, button.centerX(), button.centerY());
        measure = follow(ppg);
        assertTrue(measure.isFinishing());
        assertEquals(ppg.getString(R.string.measurement_failed), ShadowToast.getTextOfLatestToast());
        // A day without records hides the results again.
        CalendarDay other = CalendarDay.from(new java.util.Date(System.currentTimeMillis() - 86_400_000L * 7));
        dayView(ppg.getWindow().getDecorView(), other).performClick();
        assertEquals(View.GONE, ppg.findViewById(R.id.ppg2_hrv_block).getVisibility());
        assertEquals(ppg.getString(R.string.PPG2_toast_str1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bpHistoryListsTheReadingsWithCalendarDots() throws Exception {
        Activity main = heartTab("1751");
        // Two readings in one minute leave one row holding the later reading whole.
        bracelet.send(Bracelet.frame(0x2c, 95, 141, 92));
        bracelet.send(Bracelet.frame(0x2c, 101, 150, 97));
        idle(100);
        BPHistoryActivity history = open(main, main.findViewById(R.id.home_ppg_iv_history));
        ListView list = history.findViewById(R.id.bp_history_lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("101", ((TextView) row.findViewById(R.id.lv_bp_tv_hrValue)).getText().toString());
        assertEquals("150/97", ((TextView) row.findViewById(R.id.lv_bp_tv_bpValue)).getText().toString());
        CalendarDay today = CalendarDay.today();
        assertTrue(marked(history, today));
        assertFalse(marked(history, CalendarDay.from(today.getYear(), today.getMonth(), today.getDay() == 1 ? 2 : 1)));
        draw(history);
    }

    @Test
    public void ecgStreamsDrawsCountsDownStopsAndReports() throws Exception {
        Activity main = heartTab("b005");
        int files = ecgFiles();
        EcgActivityWatch ecg = open(main, main.findViewById(R.id.bt_b005_toheart));
        assertEquals(1, bracelet.writtenWith(0x99).size());
        await(() -> ecgFiles() > files);
        for (byte[] frame : ecg(20, 300)) bracelet.send(frame);
        bracelet.send(Bracelet.frame(0x94, 50));
        idle(1000);
        assertEquals("5", text(ecg, R.id.text_ecg_val_2));
        assertEquals("0", text(ecg, R.id.text_ecg_val_3));
        int[] y = ((EcgGraphicView) ecg.findViewById(R.id.ecg_graphic_View1)).y;
        assertTrue(Arrays.stream(y).max().getAsInt() > Arrays.stream(y).min().getAsInt());
        draw(ecg);
        idle(30_000);
        assertTrue(text(ecg, R.id.chronometer1).startsWith("01:2"));
        assertTrue(bracelet.writtenWith(0x98).isEmpty());
        idle(91_000);
        assertEquals((byte) 0x98, bracelet.writtenWith(0x98).get(0)[15]);
        ReportActivity report = follow(ecg);
        assertEquals("50", text(report, R.id.bt_report_ecg_bpm));
        // 50 bpm lights Bradycardia, not Tachycardia; the Fatigue row shows fatigue (SDNN is 33 ms).
        assertTrue(report.findViewById(R.id.bt_report_ecg3).isSelected());
        assertFalse(report.findViewById(R.id.bt_report_ecg2).isSelected());
        ListView rows = report.findViewById(R.id.lv_report);
        View fatigue = rows.getAdapter().getView(2, null, rows).findViewById(R.id.tv_report_item_data);
        assertEquals("67", ((TextView) fatigue).getText().toString());
        assertTrue(text(report, R.id.tv_report_advice).length() > 0);
        draw(report);
        // "Measure again" opens a new measurement, which starts the stream again.
        open(report, report.findViewById(R.id.bt_titleview_right));
        assertTrue(report.isFinishing());
        assertEquals(2, bracelet.writtenWith(0x99).size());
    }

    @Test
    public void ecgWithoutBeatsReportsThatItCannotAnalyse() throws Exception {
        Activity main = heartTab("b005");
        int files = ecgFiles();
        EcgActivityWatch ecg = open(main, main.findViewById(R.id.bt_b005_toheart));
        await(() -> ecgFiles() > files);
        bracelet.send(new byte[14]);
        bracelet.send(Bracelet.frame(0x94, 75));
        idle(121_000);
        ReportActivity report = follow(ecg);
        assertEquals(report.getString(R.string.HRV_Report_error), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(report, R.id.bt_report_ecg_bpm));
        assertEquals("", text(report, R.id.tv_report_advice));
    }

    @Test
    public void testScreenAndItsChartsDraw() {
        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.test_btn_newPoint).performClick();
        test.findViewById(R.id.test_btn_shiftLeft).performClick();
        idle(100);
        draw(test);
    }

    /** The recordings the ECG screen has begun (it opens its file on a thread of its own). */
    private static int ecgFiles() {
        String[] files = new File(ImageUtils.ecgPath).list();
        return files == null ? 0 : files.length;
    }

    /** 14-byte raw ECG frames at 250 samples/s: a beat every period samples (+-40 ms). */
    private static byte[][] ecg(int seconds, int period) {
        byte[] samples = new byte[seconds * 250];
        for (int i = 0, next = 100, beat = 0; i < samples.length; i++) {
            int d = i - next;
            samples[i] = (byte) (d >= 0 && d < 6 ? 240 - Math.abs(d - 2) * 30 : 120);
            if (d == 5) next += period + (beat++ % 3 - 1) * 10;
        }
        byte[][] frames = new byte[samples.length / 14][];
        for (int i = 0; i < frames.length; i++) frames[i] = Arrays.copyOfRange(samples, i * 14, i * 14 + 14);
        return frames;
    }

    /** Lays the screen out at 1080 x 1920 and draws it. */
    private static void draw(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }
}
