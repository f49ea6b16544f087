package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.GpsMapActivity;
import com.zallelin.nologin.gpstrack.GpsMapHistoryActivity;
import com.zallelin.nologin.gpstrack.LocationService;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.gpstrack.stepcount.StepService;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** GPS workouts (record on AMap and Google maps, history, today's summary), phone step counter, location fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GpsJobsTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private Context app;
    private Bracelet bracelet;
    private LocationManager lm;
    private SensorManager sm;
    private Sensor detector;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // An installed app is signed; the GPS page reads the signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS page binds the phone step counter, which counts from the step detector.
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        bind(StepService.class, Robolectric.setupService(StepService.class).onBind(null));
        HomeFragment.mDevice = null;
        Common.isGoogle = false;
        DBHelper.getDbHelper(app).deleteGpsTracks();
        DBHelper.getDbHelper(app).deleteGpsTrackDetails();
    }

    private void bind(Class<?> service, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the main screen with the bound bracelet, as the app does after a bind. */
    private MainFragmentActivity startConnected() {
        bracelet = new Bracelet("B018", MAC);
        Bracelet.bindService();
        SharePrefenceUtils sp = new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
        sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
        sp.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        idle(3000);
        assertTrue(HomeFragment.mDevice.isConnected());
        return main;
    }

    private static Fragment page(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
    }

    private Fragment openGps(MainFragmentActivity main) {
        page(main).getView().findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_GPS).performClick();
        idle(100);
        return page(main);
    }

    private void fix(double lat, double lon) {
        idle(6000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        idle(10);
    }

    private static int redPixels(View v) {
        Bitmap b = Bitmap.createBitmap(540, 800, Bitmap.Config.ARGB_8888);
        v.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 540, 800);
        v.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < 540; x++) {
            for (int y = 0; y < 800; y++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60) n++;
            }
        }
        return n;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private GpsMapActivity startWorkout() {
        MainFragmentActivity main = startConnected();
        Fragment gps = openGps(main);
        gps.getView().findViewById(R.id.gps_btn_start).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GpsMapActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GpsMapActivity.class, next).setup().get();
    }

    @Test
    public void recordsWorkoutOnAMap() {
        GpsMapActivity map = startWorkout();
        bracelet.reply(0x09, Bracelet.frame(0x09, 0, 0x03, 0xE8, 0, 0, 0, 0, 0x13, 0x88, 0, 0x02, 0xBC));
        bracelet.reply(0x19, Bracelet.frame(0x19, 1));
        bracelet.reply(0x2C, Bracelet.frame(0x2C, 88));
        map.findViewById(R.id.gps_gpsmap_iv_start).performClick();
        fix(39.90000, 116.40000);
        fix(39.90020, 116.40000);
        fix(39.90040, 116.40000);
        fix(39.90041, 116.40000); // 1 m: not kept
        bracelet.send(Bracelet.frame(0x09, 0, 0x05, 0x14, 0, 0, 0, 0, 0x1D, 0x4C, 0, 0x03, 0xB6));
        idle(100);
        assertEquals("88", text(map, R.id.gpsMap_tv_hr));
        assertEquals("25", text(map, R.id.gpsMap_tv_calories));
        assertEquals("2.50", text(map, R.id.gpsMap_tv_distance));
        assertTrue(redPixels(map.findViewById(R.id.gps_mapview)) > 0);
        map.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
        map.findViewById(R.id.gpsMap_tv_close).performClick();
        idle(100);
        assertEquals(1, bracelet.writtenWith(0x0A).size());
        assertTrue(map.isFinishing());
        List<GPSTrack> tracks = DBHelper.getDbHelper(app).getGPSTracks();
        assertEquals(1, tracks.size());
        assertEquals(300, tracks.get(0).getStep());
        assertEquals(250, tracks.get(0).getDistance());
        assertEquals(88, tracks.get(0).getHr());
        assertEquals(3, DBHelper.getDbHelper(app).getGPSTrackDetailById(tracks.get(0).getId()).size());
    }

    /** Google path; a track the bracelet counts under 10 (0.10 km) is dropped with its points. */
    @Test
    public void recordsOnGoogleMapAndDropsShortTrack() {
        Common.isGoogle = true;
        GpsMapActivity map = startWorkout();
        bracelet.reply(0x09, Bracelet.frame(0x09, 0, 0x03, 0xE8, 0, 0, 0, 0, 0, 0x64, 0, 0x02, 0xBC));
        map.findViewById(R.id.gps_gpsmap_iv_start).performClick();
        fix(39.90000, 116.40000);
        fix(39.90030, 116.40000);
        fix(39.90060, 116.40000);
        bracelet.send(Bracelet.frame(0x09, 0, 0x03, 0xF2, 0, 0, 0, 0, 0, 0x6E, 0, 0x02, 0xC1));
        idle(100);
        assertEquals("0.05", text(map, R.id.gpsMap_tv_distance));
        assertTrue(redPixels(map.findViewById(R.id.gpsMapActivity_fl_googleMap)) > 0);
        int id = DBHelper.getDbHelper(app).getGPSTracks().get(0).getId();
        assertEquals(3, DBHelper.getDbHelper(app).getGPSTrackDetailById(id).size());
        map.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
        assertEquals(app.getString(R.string.GpsMap_str1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBHelper.getDbHelper(app).getGPSTracks().size());
        assertEquals(0, DBHelper.getDbHelper(app).getGPSTrackDetailById(id).size());
    }

    /** The history page refreshes when its tab is tapped: workouts recorded since the GPS page opened are listed. */
    @Test
    public void historyTabListsWorkoutsJustRecorded() {
        MainFragmentActivity main = startConnected();
        View gps = openGps(main).getView();
        bracelet.reply(0x09, Bracelet.frame(0x09, 0, 0x03, 0xE8, 0, 0, 0, 0, 0x13, 0x88, 0, 0x02, 0xBC));
        for (int i = 0; i < 2; i++) {
            gps.findViewById(R.id.gps_btn_start).performClick();
            Activity map = Robolectric.buildActivity(GpsMapActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            map.findViewById(R.id.gps_gpsmap_iv_start).performClick();
            idle(100);
            bracelet.send(Bracelet.frame(0x09, 0, 0x05, 0x14, 0, 0, 0, 0, 0x1D, 0x4C, 0, 0x03, 0xB6));
            idle(100);
            map.findViewById(R.id.gps_gpsmap_iv_ending).performClick();
            map.findViewById(R.id.gpsMap_tv_close).performClick();
        }
        gps.findViewById(R.id.gpsTrack_switchView_tv_right).performClick();
        idle(100);
        assertEquals(View.GONE, gps.findViewById(R.id.gpsTrackHistory_ll_noInfo).getVisibility());
        assertEquals(3, ((ListView) gps.findViewById(R.id.gpsTrackHistory_lv)).getAdapter().getCount());
    }

    private static GPSTrack track(int hour, int step, int calories, int distance, int hr) {
        GPSTrack t = new GPSTrack();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        t.setTime(c);
        t.setStep(step);
        t.setCalories(calories);
        t.setDistance(distance);
        t.setHr(hr);
        t.setSpeed(600);
        t.setDuration(3725);
        return t;
    }

    @Test
    public void historyListsMonthAndShowsTrack() {
        DBHelper db = DBHelper.getDbHelper(app);
        GPSTrack first = db.addGPSTrack(track(8, 300, 2500, 250, 80));
        db.addGPSTrack(track(9, 200, 1500, 150, 90));
        db.addGPSTrack(track(10, 20, 100, 5, 70)); // under the minimum: dropped
        GPSTrack lastYear = track(8, 400, 3000, 300, 75);
        lastYear.getTime().add(Calendar.YEAR, -1);
        db.addGPSTrack(lastYear); // the same month a year ago: not in this month's list
        double[][] points = {{39.9, 116.4, 1}, {39.9003, 116.4, 0}, {39.9006, 116.4, 0}};
        for (double[] p : points) {
            GPSTrackDetail d = new GPSTrackDetail();
            d.setId(first.getId());
            d.setLatitude(p[0]);
            d.setLongitude(p[1]);
            d.setIsStart((int) p[2]);
            db.addGPSTrackDetail(d);
        }
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        View gps = openGps(main).getView();
        // Today's summary: sums, and the average of 80 and 90.
        assertEquals("500", text(gps, R.id.gps_tv_steps));
        assertEquals("40.00", text(gps, R.id.gps_tv_calories));
        assertEquals("85", text(gps, R.id.gps_tv_hr));
        assertEquals("10", text(gps, R.id.gps_tv_speed));

        gps.findViewById(R.id.gpsTrack_switchView_tv_right).performClick();
        idle(100);
        ListView lv = gps.findViewById(R.id.gpsTrackHistory_lv);
        assertEquals(3, lv.getAdapter().getCount()); // the day's header and two tracks
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("01:02:05", text(row, R.id.lv_gps_gpsTrack_tv_duration));
        assertEquals("2.50 km", text(row, R.id.lv_gps_gpsTrack_tv_distance));
        lv.performItemClick(row, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        GpsMapHistoryActivity h = Robolectric.buildActivity(GpsMapHistoryActivity.class, next).setup().get();
        assertEquals("2.50", text(h, R.id.gpsMapHistory_tv_distance));
        assertEquals("km", text(h, R.id.gpsMapHistory_tv_distanceUnit));
        assertEquals("300", text(h, R.id.gpsMapHistory_tv_step));
        assertEquals("25", text(h, R.id.gpsMapHistory_tv_calories));
        assertEquals("80", text(h, R.id.gpsMapHistory_tv_hr));
        assertTrue(redPixels(h.findViewById(R.id.gpsMapHistory_mapView)) > 0);
        // Miles chosen on the settings page: the same track in miles.
        page(main).getView().findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_usersetting).performClick();
        idle(100);
        page(main).getView().findViewById(R.id.rb_unit_mile).performClick();
        h = Robolectric.buildActivity(GpsMapHistoryActivity.class, next).setup().get();
        assertEquals("1.55", text(h, R.id.gpsMapHistory_tv_distance));
        assertEquals("mi", text(h, R.id.gpsMapHistory_tv_distanceUnit));
        Common.isGoogle = true;
        h = Robolectric.buildActivity(GpsMapHistoryActivity.class, next).setup().get();
        assertEquals("300", text(h, R.id.gpsMapHistory_tv_step));
        assertTrue(redPixels(h.findViewById(R.id.gpsMapHistory_fl_googleMap)) > 0);
    }

    @Test
    public void phoneStepsCountWhileGpsPageShows() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        openGps(main);
        idle(100);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        for (int i = 0; i < 3; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(detector)
                    .setValues(new float[]{1f}).setTimestamp(i).build());
        }
        assertEquals("3", app.getSharedPreferences("relevant_data", Context.MODE_PRIVATE).getString("steps", "0"));
        page(main).getView().findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_home).performClick();
        idle(100);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void locationServiceStopsAfterOneFix() {
        LocationService service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1).get();
        fix(39.9, 116.4);
        assertEquals("Location changed", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // With location off it stops at once.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        service = Robolectric.buildService(LocationService.class).create().startCommand(0, 2).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
