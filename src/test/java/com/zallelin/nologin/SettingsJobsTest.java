package com.zallelin.nologin;

import static com.zallelin.nologin.Bracelet.frame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.*;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentb018;
import com.zallelin.nologin.utils.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";
    Application app;
    Bracelet bracelet;
    MainFragmentActivity main;
    ActivityController<MainFragmentActivity> mainScreen;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CAMERA);
        HomeFragment.mDevice = null;
        Frangmentb018.mDevice = null;
        Tools.isChoice = false;
        bracelet = new Bracelet("B018", MAC);
        prefs().setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
        prefs().setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
    }

    SharePrefenceUtils prefs() {
        return new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launcher → (1500 ms) → main screen, which connects to the bound bracelet by itself. */
    void start(Intent launch) {
        Activity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        idle(1500);
        mainScreen = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(init).getNextStartedActivity()).setup();
        main = mainScreen.get();
        idle(1000);
        assertTrue(HomeFragment.mDevice.isConnected());
    }

    /** Menu (title left button) › Settings. */
    View settings() {
        main.findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_usersetting).performClick();
        idle(500);
        return main.getSupportFragmentManager().findFragmentById(R.id.home_framelayout).getView();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T screen = (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                intent).setup().get();
        idle(500);
        return screen;
    }

    byte[] last(int opcode) {
        List<byte[]> frames = bracelet.writtenWith(opcode);
        assertFalse("no frame 0x" + Integer.toHexString(opcode), frames.isEmpty());
        return frames.get(frames.size() - 1);
    }

    static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deviceSettingsShowTheBraceletAndChangeIt() {
        bracelet.reply(0x4F, frame(0x4F, 1)).reply(0x38, frame(0x38, 1)).reply(0x3B, frame(0x3B, 1, 1));
        start(null);
        View page = settings();
        assertTrue(checked(page, R.id.rb_unit_mile));
        assertTrue(checked(page, R.id.rb_timeMode_24));
        assertTrue(((ShSwitchView) page.findViewById(R.id.switchView_hand_light)).isOn());
        assertTrue(checked(page, R.id.rb_hand_left));
        assertEquals(1, prefs().getSpInteger("DISTANCE_UNITMODE"));
        assertEquals(1, prefs().getSpInteger("DISTANCE_TIME_MODE"));

        page.findViewById(R.id.rb_unit_km).performClick();
        page.findViewById(R.id.rb_timeMode_12).performClick();
        page.findViewById(R.id.switchView_hand_light).performClick();
        idle(200);
        assertArrayEquals(frame(0x0F, 0), last(0x0F));
        assertArrayEquals(frame(0x37, 0), last(0x37));
        assertArrayEquals(frame(0x3A, 0, 1), last(0x3A));
        assertEquals(0, prefs().getSpInteger("DISTANCE_UNITMODE"));

        page.findViewById(R.id.bt_about_restart).performClick();
        idle(200);
        assertArrayEquals(frame(0x2E), last(0x2E));

        SportData day = new SportData();
        day.setAddress(MAC);
        day.setDate("26-01-02");
        day.setTime_bucket("10:00");
        DbDao.getDBdao(app).insertData(day);
        page.findViewById(R.id.bt_about_resetFactory).performClick();
        assertTrue(bracelet.writtenWith(0x12).isEmpty());
        confirm();
        idle(200);
        assertArrayEquals(frame(0x12), last(0x12));
        assertTrue(DbDao.getDBdao(app).queryAllData(MAC).isEmpty());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** For frames the app writes from its own threads. */
    void waitFor(int opcode, int count) throws InterruptedException {
        for (int i = 0; i < 100 && bracelet.writtenWith(opcode).size() < count; i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    RemindActivity reminders() throws Exception {
        start(null);
        settings().findViewById(R.id.button_userinfo_sport).performClick();
        return next(main);
    }

    @Test
    public void alarmsAreReadSwitchedAndEdited() throws Exception {
        bracelet.reply(0x24, frame(0x24, 0, 1, 0x07, 0x30, 1, 1, 1, 1, 1, 0, 0));
        RemindActivity remind = reminders();
        remind.findViewById(R.id.button_remind_set).performClick();
        ClockActivity clocks = next(remind);
        assertEquals(5, bracelet.writtenWith(0x24).size());
        assertEquals(4, last(0x24)[1]);
        ListView list = (ListView) clocks.findViewById(R.id.listView_clock);
        shadowOf(list).populateItems();
        View first = list.getChildAt(0);
        assertEquals("07:30", ((TextView) first.findViewById(R.id.textView_clockitem_time)).getText().toString());

        first.findViewById(R.id.shSwitchView_clock_item).performClick();
        waitFor(0x23, 1);
        assertArrayEquals(frame(0x23, 0, 0, 0x07, 0x30, 1, 1, 1, 1, 1, 0, 0), last(0x23));
        assertEquals(0, new WeekDao(app).findAllClocks().get(0).getFlag());

        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(clocks).peekNextStartedActivity();
        Parcel parcel = Parcel.obtain(); // the clock reaches the next screen as a copy, as across processes
        edit.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        edit.replaceExtras(Bundle.CREATOR.createFromParcel(parcel));
        ClockSettingActivity setting = next(clocks);
        TimePicker picker = (TimePicker) setting.findViewById(R.id.timePicker_clocksetting);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        setting.findViewById(R.id.rb_alarm_med).performClick();
        setting.findViewById(R.id.bt_titleview_right).performClick();
        shadowOf(clocks).receiveResult(edit, shadowOf(setting).getResultCode(), null);
        idle(200);
        assertArrayEquals(frame(0x23, 1, 2, 0x06, 0x45, 1, 1, 1, 1, 1, 0, 0), last(0x23));
        Clock saved = new WeekDao(app).findAllClocks().get(1);
        assertEquals("06:45", saved.getTime());
        assertEquals(2, saved.getType());
    }

    @Test
    public void sedentaryReminderIsReadAndSaved() throws Exception {
        RemindActivity remind = reminders();
        remind.findViewById(R.id.button_remind_sport).performClick();
        ActivityTimeAlarmActivity alarm = next(remind); // no answer, nothing saved: every day
        assertEquals("Sun Mon Tue Wed Thu Fri Sat ", text(alarm, R.id.textView_activityalarm_period));
        alarm.findViewById(R.id.button_activityalarm).performClick();
        idle(200);
        assertArrayEquals(frame(0x25, 0x09, 0x00, 0x21, 0x00, 0x7F, 30, 100, 0), last(0x25));
        bracelet.reply(0x26, frame(0x26, 0x09, 0x00, 0x18, 0x30, 0x55, 60, 0x2C, 0x01));
        remind.findViewById(R.id.button_remind_sport).performClick();
        alarm = next(remind); // the answer replaces the saved days
        assertEquals("09:00", text(alarm, R.id.textView_activityalarm_start));
        assertEquals("18:30", text(alarm, R.id.textView_activityalarm_end));
        assertEquals("Sun Tue Thu Sat ", text(alarm, R.id.textView_activityalarm_period));
        assertEquals("60", text(alarm, R.id.textView_activityalarm_remind));
        assertEquals("300", text(alarm, R.id.textView_activityalarm_step));

        alarm.findViewById(R.id.button_activityalarm).performClick();
        idle(200);
        assertArrayEquals(frame(0x25, 0x09, 0x00, 0x18, 0x30, 0x55, 60, 0x2C, 0x01), last(0x25));
        assertEquals("18:30", prefs().getSpString("activity_enddate"));
        assertTrue(alarm.isFinishing());
    }

    /** The phone's contacts, as PhoneLookup answers them. */
    public static class Contacts extends ContentProvider {
        static final Map<String, String> NAMES = new HashMap<String, String>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String name = NAMES.get(uri.getLastPathSegment());
            if (name != null) cursor.addRow(new Object[]{name});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** 0x4D alert frame: type, length byte, 12 bytes of the padded text. */
    static byte[] alert(int type, int length, String text, char pad) {
        int[] bytes = new int[15];
        bytes[0] = 0x4D;
        bytes[1] = type;
        bytes[2] = length;
        for (int i = 0; i < 12; i++) bytes[3 + i] = i < text.length() ? text.charAt(i) : pad;
        return frame(bytes);
    }

    static byte[] alert(int type, String text) {
        return alert(type, 0x18, text, ' ');
    }

    /** A GSM SMS-DELIVER PDU (UCS-2 text) as the radio hands it over. */
    static Intent sms(String number, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(number.length());
        pdu.write(0x81);
        String digits = number.length() % 2 == 1 ? number + "F" : number;
        for (int i = 0; i < digits.length(); i += 2) pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        byte[] head = {0, 0x08, 0x62, 0x10, 0x71, 0x21, 0x43, 0, 0};
        pdu.write(head, 0, head.length);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    void ring(String number) {
        shadowOf(HomeFragment.tm).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", number));
        idle(300);
    }

    void switchOnCallAndSms() throws Exception {
        // The radio, which sends the SMS broadcast, holds this permission.
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RemindActivity remind = reminders();
        remind.findViewById(R.id.shSwitchView_phone).performClick();
        remind.findViewById(R.id.shSwitchView_sms).performClick();
    }

    @Test
    public void callAndSmsReachTheBraceletWithTheContactsName() throws Exception {
        Contacts.NAMES.put("5551234", "Bob");
        switchOnCallAndSms();
        ring("5551234");
        assertEquals(2, bracelet.writtenWith(0x4D).size());
        assertArrayEquals(alert(0x00, "Bob"), bracelet.writtenWith(0x4D).get(0));
        assertArrayEquals(alert(0x10, ""), last(0x4D));

        app.sendBroadcast(sms("5551234", "Hi there"));
        idle(300);
        assertEquals(4, bracelet.writtenWith(0x4D).size());
        assertArrayEquals(alert(0x02, "Bob:Hi there"), bracelet.writtenWith(0x4D).get(2));
        assertArrayEquals(alert(0x12, ""), last(0x4D));
    }

    @Test
    public void longNamesAreCutToTheAlertFrames() throws Exception {
        Contacts.NAMES.put("5550000", "Maximiliane Montgomery-Fox");
        switchOnCallAndSms();
        ring("5550000");
        assertArrayEquals(alert(0x00, "Maximiliane "), bracelet.writtenWith(0x4D).get(0));
        assertArrayEquals(alert(0x10, "Montgome"), last(0x4D));

        app.sendBroadcast(sms("5550000", "Hi there"));
        idle(300);
        assertArrayEquals(alert(0x02, "Maximiliane "), bracelet.writtenWith(0x4D).get(2));
        assertArrayEquals(alert(0x12, "Montgome:Hi "), last(0x4D));
    }

    static StatusBarNotification posted(String pkg, String title) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationsOfSwitchedOnAppsGoToTheBracelet() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        RemindActivity remind = reminders();
        remind.findViewById(R.id.shSwitchView_remind_wechart).performClick();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        listener.onNotificationPosted(posted("com.tencent.mm", "Bob"));
        idle(300);
        assertTrue(bracelet.writtenWith(0x4D).isEmpty()); // the main switch is off
        remind.findViewById(R.id.shSwitchView_notification).performClick();
        listener.onNotificationPosted(posted("com.tencent.mobileqq", "Carol"));
        listener.onNotificationPosted(posted("com.tencent.mm", "Alice: lunch at noon?"));
        idle(300);
        List<byte[]> frames = bracelet.writtenWith(0x4D);
        assertEquals(2, frames.size());
        assertArrayEquals(alert(0x01, 21, "Alice: lunch", (char) 0), frames.get(0));
        assertArrayEquals(alert(0x11, 21, " at noon?", (char) 0), frames.get(1));
    }

    /** Drags a ruler by whole ticks (10 dp each); a positive count brings larger values under the mark. */
    static void drag(View ruler, int ticks) {
        float dx = ticks * ScreenUtils.dip2px(ruler.getContext(), 10);
        ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 10, 0));
        ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500 - dx, 10, 0));
        ruler.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500 - dx, 10, 0));
    }

    SetUserInfoActivity profile() throws Exception {
        bracelet.reply(0x42, frame(0x42, 1, 30, 180, 75, 99));
        start(null);
        settings().findViewById(R.id.button_userinfo_set).performClick();
        return next(main);
    }

    @Test
    public void profileIsReadShownAndSaved() throws Exception {
        SetUserInfoActivity profile = profile();
        assertTrue(checked(profile.getWindow().getDecorView(), R.id.checkbox_gender));
        // The head image offers the gallery; picking it closes the choice.
        profile.findViewById(R.id.imageView_userinfo_head).performClick();
        Dialog head = ShadowDialog.getLatestDialog();
        assertTrue(head.isShowing());
        head.findViewById(R.id.button_dialog_1).performClick();
        assertEquals("android.intent.action.PICK", shadowOf(profile).getNextStartedActivity().getAction());
        assertTrue(!head.isShowing());
        profile.findViewById(R.id.tv_userinfo_birthday).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datepicker_userinfo)).updateDate(1990, 4, 1);
        dialog.findViewById(R.id.button_userinfo_confim).performClick();
        assertEquals("1990-05-01", text(profile, R.id.tv_userinfo_birthday));
        drag(profile.findViewById(R.id.height_scale), 2);
        drag(profile.findViewById(R.id.weight_scale), -3);
        profile.findViewById(R.id.bt_titleview_right).performClick();
        idle(200);
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertArrayEquals(frame(0x02, 1, age, 182, 72, (int) ((182 - 155.911f) / 0.262f)), last(0x02));
        assertTrue(profile.isFinishing());
        assertEquals("1990-05-01", prefs().getSpString("userinfo_age"));
        assertEquals("182cm", prefs().getSpString(SharePrefenceUtils.SP_HEIGHT));
        assertEquals("72kg", prefs().getSpString(SharePrefenceUtils.SP_WEIGHT));
    }

    @Test
    public void imperialRulersStillSendMetricValues() throws Exception {
        prefs().setSpInteger("DISTANCE_UNITMODE", 1);
        SetUserInfoActivity profile = profile();
        assertEquals("Height (ft)", text(profile, R.id.setUserInfo_tv_height));
        drag(profile.findViewById(R.id.weight_scale), 5);
        drag(profile.findViewById(R.id.height_scale), 1);
        profile.findViewById(R.id.bt_titleview_right).performClick();
        idle(200);
        byte[] sent = last(0x02);
        assertEquals((int) (30.48f * 6.0f), sent[3] & 0xff);
        assertEquals((int) (0.4535f * 170), sent[4] & 0xff);
    }

    @Test
    public void avatarAndNicknameShowInTheMenuHeader() throws Exception {
        start(null);
        settings().findViewById(R.id.ll_title_toheadicon).performClick();
        UserIconActivity icon = next(main);
        icon.findViewById(R.id.imageView_userinfo_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_1).performClick();
        Intent gallery = shadowOf(icon).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(icon).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(icon).getNextStartedActivity().getData());

        icon.findViewById(R.id.imageView_userinfo_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_2).performClick();
        Intent camera = shadowOf(icon).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(icon).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        Bitmap picture = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(icon).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(60, ((ImageView) icon.findViewById(R.id.imageView_userinfo_head)).getDrawable().getIntrinsicWidth());
        ((EditText) icon.findViewById(R.id.editText_userinfo_name)).setText("Robin");
        icon.findViewById(R.id.bt_titleview_right).performClick();

        mainScreen.pause().resume();
        assertEquals("Robin", text(main, R.id.textView_menu_name));
        Drawable head = ((ImageView) main.findViewById(R.id.imageView_menu_head)).getDrawable();
        assertTrue(head instanceof MyCicleView);
        assertEquals(60, head.getIntrinsicWidth());
    }

    @Test
    public void screenSettingsAreReadAndSet() throws Exception {
        bracelet.reply(0x92, frame(0x92, 1)).reply(0x51, frame(0x51, 1));
        start(null);
        settings().findViewById(R.id.button_displaySetting).performClick();
        ScreenSettingActivity screen = next(main);
        assertTrue(checked(screen.getWindow().getDecorView(), R.id.rb_display_vertical));
        ShSwitchView rotate = (ShSwitchView) screen.findViewById(R.id.screenSetting_swv_rotate);
        assertTrue(rotate.isOn());
        screen.findViewById(R.id.rb_display_horizontal).performClick();
        rotate.performClick();
        idle(200);
        assertArrayEquals(frame(0x91, 0), last(0x91));
        assertArrayEquals(frame(0x50, 0), last(0x50));
    }

    @Test
    public void braceletKeyTakesAPictureThatIsSaved() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        album.mkdirs();
        start(null);
        settings().findViewById(R.id.button_photo).performClick();
        assertArrayEquals(frame(0x90, 1), last(0x90));
        ActivityController<Photo2Activity> camera = Robolectric.buildActivity(Photo2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        bracelet.send(frame(0xAA, 0xBB, 0xCC));
        idle(200);
        for (int i = 0; i < 100 && album.list().length == 0; i++) Thread.sleep(20);
        assertEquals(1, album.list().length);
        assertNotNull(((ImageView) camera.get().findViewById(R.id.photo_iv_preview)).getDrawable());
        camera.get().findViewById(R.id.photo_iv_back).performClick();
        camera.pause().stop().destroy();
        assertArrayEquals(frame(0x90, 0), last(0x90));
    }

    @Test
    public void googleFitSwitchSignsInAndSendsTheStoredDays() throws Exception {
        SportData quarter = new SportData();
        quarter.setAddress(MAC);
        quarter.setDate("26-01-02");
        quarter.setTime_bucket("10:15");
        quarter.setSteps(900);
        DbDao.getDBdao(app).insertData(quarter);
        Fitness.RECEIVED.clear();
        zzp.zzd(app).clear();
        start(null);
        settings().findViewById(R.id.shSwitchView_googleFit).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleFitUtils.GOOGLE_SIGN_IN, signIn.requestCode);
        assertTrue(Fitness.RECEIVED.isEmpty());

        // Google's sign-in screen keeps the account and answers.
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        zzp.zzd(app).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        idle(200);
        long quarterStart = DateUtil.getDateLong("26-01-02") + DateUtil.getTimeLong("10:15");
        int steps = -1;
        for (Object item : Fitness.RECEIVED) {
            if (!(item instanceof DataSet) || ((DataSet) item).getDataSource().getDataType() != DataType.TYPE_STEP_COUNT_DELTA) continue;
            for (DataPoint point : ((DataSet) item).getDataPoints()) {
                if (point.getStartTime(TimeUnit.MILLISECONDS) == quarterStart) steps = point.getValue(Field.FIELD_STEPS).asInt();
            }
        }
        assertEquals(900, steps);
        assertTrue(prefs().getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT));
    }

    @Test
    public void qqTokenFromTheLaunchIsStoredAndTheSwitchFollowsIt() throws Exception {
        start(new Intent().putExtra("accesstoken", "T0K3N").putExtra("openid", "0PEN1D"));
        assertEquals("T0K3N", prefs().getSpString("token"));
        assertEquals("0PEN1D", prefs().getSpString("openid"));
        ShSwitchView qq = (ShSwitchView) settings().findViewById(R.id.shSwitchView_qq);
        assertTrue(qq.isOn());
        qq.performClick();
        assertFalse(prefs().getSpBoolean("QQ"));
    }
}
