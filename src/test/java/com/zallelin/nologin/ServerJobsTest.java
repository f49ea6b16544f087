package com.zallelin.nologin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.dfu.DddService;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.feedback.FeedbackSuccessActivity;
import com.zallelin.nologin.server.VendorServer;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs that talk to the vendor servers, through the screens, with the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private static final String MAC = "AA:BB:CC:DD:EE:09";
    private VendorServer server;
    private SharePrefenceUtils prefs;

    @Before
    public void setUp() {
        server = VendorServer.start(0);
        System.setProperty("nologin.server", "http://127.0.0.1:" + server.port());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        prefs = new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
        HomeFragment.mDevice = null;
        Common.topicList = null;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("nologin.server");
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenLogsIn() {
        LoginActivity login = loginScreen();
        click(login, R.id.rb_signUp);
        type(login, R.id.editText_register_account, "13800000000");
        click(login, R.id.button_register_getCode);
        String code = server.lastCode("0086-13800000000");
        assertNotNull(code);
        type(login, R.id.editText_register_Vcode, code);
        type(login, R.id.editText_register_pwd, "abc123");
        click(login, R.id.button_register_next);
        // Signed up, then logged in with the same account: the user id is kept and the profile page opens.
        assertEquals(server.requests("/intlsso/user/register").get(0).get("userpwd"),
                server.requests("/intlsso/user/login").get(0).get("userpwd"));
        assertEquals("0086-13800000000", server.requests("/intlsso/user/login").get(0).get("phone"));
        assertEquals("13800000000", prefs.getSpString("account"));
        assertNotNull(Integer.valueOf(prefs.getSpString("user_id")));
        assertEquals(1, prefs.getSpInteger("login_type"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerByEmailRefusesAWrongCodeThenTakesTheSentOne() {
        LoginActivity login = loginScreen();
        click(login, R.id.rb_signUp);
        click(login, R.id.iv_registerSwitch);
        type(login, R.id.editText_register_account, "ann@example.com");
        click(login, R.id.button_register_getCode);
        String code = server.lastCode("ann@example.com");
        type(login, R.id.editText_register_pwd, "abc123");
        type(login, R.id.editText_register_Vcode, code.equals("000000") ? "000001" : "000000");
        click(login, R.id.button_register_next);
        assertEquals(login.getString(R.string.wrong_verification_code), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("/intlsso/user/login").isEmpty());
        type(login, R.id.editText_register_Vcode, code);
        click(login, R.id.button_register_next);
        assertEquals("ann@example.com", server.requests("/intlsso/user/login").get(0).get("userEmail"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginTellsAWrongPasswordAndTakesTheRightOne() {
        server.addAccount("0086-13900000000", "secret99");
        LoginActivity login = loginScreen();
        type(login, R.id.editText_login_account, "13900000000");
        type(login, R.id.editText_login_pwd, "secret98");
        click(login, R.id.button_login_next);
        assertEquals(login.getString(R.string.account_or_psd_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
        type(login, R.id.editText_login_pwd, "secret99");
        click(login, R.id.button_login_next);
        assertTrue(login.isFinishing());
        assertEquals("13900000000", prefs.getSpString("account"));
        assertEquals(1, prefs.getSpInteger("login_type"));
        assertNotNull(Integer.valueOf(prefs.getSpString("user_id")));
    }

    @Test
    public void loginWithoutServerTellsTheConnectionFailed() {
        LoginActivity login = loginScreen();
        server.stop();
        type(login, R.id.editText_login_account, "13900000000");
        type(login, R.id.editText_login_pwd, "secret99");
        click(login, R.id.button_login_next);
        assertEquals(login.getString(R.string.connection_timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCode() {
        server.addAccount("0086-13700000000", "old111");
        LoginActivity login = loginScreen();
        click(login, R.id.button_forgetpwd);
        ForgetpwdActivity forget = next(login, ForgetpwdActivity.class);
        type(forget, R.id.editText_register_account, "13700000000");
        click(forget, R.id.button_register_getCode);
        type(forget, R.id.editText_register_Vcode, server.lastCode("0086-13700000000"));
        type(forget, R.id.editText_register_pwd, "new222");
        click(forget, R.id.button_register_next);
        assertEquals(forget.getString(R.string.find_pwd_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        type(login, R.id.editText_login_account, "13700000000");
        type(login, R.id.editText_login_pwd, "new222");
        click(login, R.id.button_login_next);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logoutFromAboutOpensTheLoginScreen() {
        prefs.setSpInteger("login_type", 1);
        MainFragmentActivity main = startApp();
        menu(main, R.id.button_menu_ota);
        click(main, R.id.bt_about_logout);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, prefs.getSpInteger("login_type"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void feedbackWithATopicIsSavedAndAnEmptyTextIsRefused() {
        Common.userInfo.setDeviceType("1751");
        MainFragmentActivity main = startApp();
        menu(main, R.id.button_menu_ota);
        click(main, R.id.bt_about_advice);
        FeedbackActivity feedback = next(main, FeedbackActivity.class);
        type(feedback, R.id.et_advice_name, "Ann");
        type(feedback, R.id.et_advice_email, "ann@example.com");
        click(feedback, R.id.bt_advice);
        assertEquals(feedback.getString(R.string.feedback_str1), ShadowToast.getTextOfLatestToast());
        click(feedback, R.id.feedback_rl_topic);
        TopicListActivity topics = next(feedback, TopicListActivity.class);
        ListView list = topics.findViewById(R.id.topicList_lv);
        list.performItemClick(list.getChildAt(1), 1, 1);
        String topic = topics.getResources().getStringArray(R.array.feedback_topics1)[0];
        topics.findViewById(R.id.myTitleView_jrlp).findViewById(R.id.bt_titleview_left).performClick();
        shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(feedback.getString(R.string.feedback_title1) + "(1)", ((TextView) feedback.findViewById(R.id.feedback_et_topic)).getText().toString());
        assertTrue(server.requests("/jcloud/usercenter/opinion/save").isEmpty());
        type(feedback, R.id.et_advice_text, "The strap is loose");
        click(feedback, R.id.bt_advice);
        // The post runs on the screen's own network thread.
        until(() -> shadowOf(feedback).peekNextStartedActivity().getComponent().getClassName()
                .equals(FeedbackSuccessActivity.class.getName()));
        Map<String, String> saved = server.requests("/jcloud/usercenter/opinion/save").get(0);
        assertEquals(topic, saved.get("topic"));
        assertEquals("The strap is loose", saved.get("content"));
        assertEquals("1751", saved.get("deviceType"));
        assertEquals(FeedbackSuccessActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugModeUploadsTheProfile() {
        Common.userInfo.setDeviceType("1751");
        prefs.setSpString("address", MAC);
        MainFragmentActivity main = startApp();
        menu(main, R.id.button_menu_usersetting);
        // A fresh install has no profile: the defaults are sent.
        click(main, R.id.bt_about_debugMode);
        DebugModeActivity debug = next(main, DebugModeActivity.class);
        debug.findViewById(R.id.debugMode_titleView).findViewById(R.id.bt_titleview_right).performClick();
        idle();
        assertEquals("160", server.requests("/heartbeatcollect/user/save").get(0).get("stature"));
        shadowOf(main).getNextStartedActivity();
        prefs.setSpString(SharePrefenceUtils.SP_AGE, "1990-05-01");
        prefs.setSpString(SharePrefenceUtils.SP_HEIGHT, "170cm");
        prefs.setSpString(SharePrefenceUtils.SP_WEIGHT, "65kg");
        prefs.setSpBoolean(SharePrefenceUtils.SP_GENDER, true);
        click(main, R.id.bt_about_debugMode);
        debug = next(main, DebugModeActivity.class);
        type(debug, R.id.debugMode_et_nickname, "Ann");
        debug.findViewById(R.id.debugMode_titleView).findViewById(R.id.bt_titleview_right).performClick();
        idle();
        Map<String, String> saved = server.requests("/heartbeatcollect/user/save").get(1);
        assertEquals("1751_" + MAC, saved.get("deviceID"));
        assertEquals("170", saved.get("stature"));
        assertEquals("65", saved.get("weight"));
        assertEquals("male", saved.get("gender"));
        assertEquals("Ann", saved.get("nikename"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(debug.isFinishing());
    }

    @Test
    public void aboutFindsNewFirmwareDownloadsItAndRunsDfuToItsEnd() throws Exception {
        Common.userInfo.setDeviceType("1751");
        prefs.setSpString("address", MAC);
        prefs.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
        // A legacy DFU package: manifest, application image and init packet.
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        ByteArrayOutputStream firmware = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(firmware)) {
            String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\",\"dat_file\":\"application.dat\"}}}";
            byte[][] entries = {manifest.getBytes("UTF-8"), image, new byte[14]};
            String[] names = {"manifest.json", "application.bin", "application.dat"};
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(entries[i]);
            }
        }
        server.addFirmware("1751", "0013", firmware.toByteArray());
        Bracelet bracelet = new Bracelet("B018", MAC).reply(0x27, Bracelet.frame(0x27, 0, 0, 1, 2));
        MainFragmentActivity main = startApp();
        until(() -> HomeFragment.mDevice != null && HomeFragment.mDevice.isConnected());
        menu(main, R.id.button_menu_ota);
        TextView ota = main.findViewById(R.id.button_ota);
        until(() -> ota.getText().toString().equals(main.getString(R.string.New_Version_Found)));
        assertEquals("V0012", ((TextView) main.findViewById(R.id.button_version)).getText().toString());
        assertEquals("0012", server.requests("/app/firmware/update").get(0).get("version"));
        ota.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        until(() -> !bracelet.writtenWith(0x47).isEmpty());
        byte[] enterDfu = bracelet.writtenWith(0x47).get(0);
        assertEquals(0x55, enterDfu[1] & 0xff);
        assertEquals((byte) (0x47 + 0x55 + 0xaa + 0x5a + 0xa5), enterDfu[15]);
        File file = new File(ImageUtils.UPDATEPATH + "1751_0013.zip");
        assertArrayEquals(firmware.toByteArray(), Files.readAllBytes(file.toPath()));
        // The bracelet comes back as its DFU bootloader; the DFU service is started on the file.
        idle();
        Intent dfu = shadowOf(main).getNextStartedService();
        while (!dfu.getComponent().getClassName().equals(DddService.class.getName())) dfu = shadowOf(main).getNextStartedService();
        assertEquals(bracelet.dfu.mac, dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
        assertEquals(file.getPath(), dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        // The system runs the service: the About page shows the percentage rising, then the completion.
        TextView percent = main.findViewById(R.id.textviewProgress);
        List<String> shown = new ArrayList<String>();
        percent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                if (percent.isShown()) shown.add(s.toString());
            }
        });
        Robolectric.buildService(DddService.class, dfu).create().startCommand(0, 1);
        until(() -> ((TextView) main.findViewById(R.id.button_version)).getText().toString().equals("V0013"));
        assertTrue(shown.indexOf("10%") >= 0 && shown.indexOf("10%") < shown.indexOf("50%"));
        assertTrue(shown.indexOf("50%") < shown.indexOf("100%"));
        assertEquals(main.getString(R.string.Firmware_update_successfully), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(image, bracelet.dfu.image.toByteArray());
    }

    @Test
    public void sportPlanSendsItsReminderPush() {
        MainFragmentActivity main = startApp();
        menu(main, R.id.button_menu_plan);
        main.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.bt_titleview_right).performClick();
        SetPlanActivity plan = next(main, SetPlanActivity.class);
        for (int i = 0; i < 3; i++) click(plan, R.id.button_setplan);
        Map<String, String> push = server.requests("/app/plan/push").get(0);
        assertEquals(prefs.getSpString("startdate").replace('.', '-'), push.get("startTime"));
        assertEquals(prefs.getSpString("enddate").replace('.', '-'), push.get("endTime"));
        assertEquals(prefs.getSpString("time"), push.get("startHour"));
        assertNotNull(push.get("weeks"));
        assertTrue(plan.isFinishing());
    }

    // ---- driving the screens as a user does

    private MainFragmentActivity startApp() {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(init, MainFragmentActivity.class);
    }

    /** Settings › title right, the way to the login screen from the app's start. */
    private LoginActivity loginScreen() {
        MainFragmentActivity main = startApp();
        menu(main, R.id.button_menu_usersetting);
        main.findViewById(R.id.myTitleView_usersetting).findViewById(R.id.bt_titleview_right).performClick();
        return next(main, LoginActivity.class);
    }

    private static void menu(MainFragmentActivity main, int button) {
        main.findViewById(R.id.myTitleView_home).findViewById(R.id.bt_titleview_left).performClick();
        click(main, button);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    /** Runs the main looper and the network thread's requests, and their replies, to the end. */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(MyApplication.handlerThread.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own threads run while the main looper keeps turning. */
    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
