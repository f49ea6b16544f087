package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.ble.BleService;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** J3: bind a bracelet from Settings, unbind it, bind it again, and the two screens that open the chooser bare. */
@RunWith(RobolectricTestRunner.class)
public class BindJobsTest {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private SharePrefenceUtils sp;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppManager.getInstance().killAllActivity();
        HomeFragment.mDevice = null;
        Bracelet.bindService();
        sp = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);
    }

    @Test
    public void bindFromSettings() throws Exception {
        Bracelet band = new Bracelet("Zallelin J045", MAC);
        Bracelet other = new Bracelet("KJ-1822", "AA:BB:CC:DD:EE:02");
        Activity brands = next(deviceInfo(settings()));
        assertEquals(DeviceBrandChooseActivity.class, brands.getClass());
        brands.findViewById(R.id.deviceBrandChoose_rl_brand2).performClick();
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(brands);
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        grant(chose); // location
        grant(chose); // location, Bluetooth scan and connect: the scan starts without another tap
        band.advertise();
        idle(0);
        DeviceManagerActivity list = (DeviceManagerActivity) nextForResult(chose);
        band.advertise();
        other.advertise();
        idle(0);
        ListView lv = list.findViewById(R.id.deviceManager_lv);
        assertEquals(1, lv.getAdapter().getCount()); // only the Zallelin one fits the brand
        pick(chose, list, 0);
        assertEquals(MAC, sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
        assertEquals("Zallelin J045", sp.getSpString(SharePrefenceUtils.DEVICE_NAME));
        assertEquals("J045_71", Common.userInfo.getDeviceType());
        assertEquals(View.VISIBLE, chose.findViewById(R.id.chosenDevice_rl_deviceInfo).getVisibility());
        assertEquals("J045", text(chose, R.id.chosenDevice_tv_deviceName));
        assertEquals(MAC, text(chose, R.id.chosenDevice_tv_deviceMac));
        assertEquals(1, band.writtenWith(0x01).size());
    }

    @Test
    public void noBraceletGivesNotScannedThenNotFound() throws Exception {
        grantAll();
        Activity brands = next(deviceInfo(settings()));
        brands.findViewById(R.id.deviceBrandChoose_rl_brand1).performClick();
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(brands);
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        // Bluetooth is off: the system asks, the user turns it on, and the scan starts.
        Intent ask = shadowOf(chose).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(chose).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        idle(20000);
        Dialog notScanned = ShadowDialog.getLatestDialog();
        assertTrue(notScanned instanceof DeviceNotScannedDialog && notScanned.isShowing());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        // Refresh scans again; a bracelet seen once but out of range when connected to gives "not found".
        notScanned.findViewById(R.id.deviceNotFound_btn_refresh).performClick();
        Bracelet band = new Bracelet("KJ-1822", MAC);
        shadowOf(band.device).setGattConnectionInterceptor(gatt -> { });
        band.advertise();
        idle(0);
        DeviceManagerActivity list = (DeviceManagerActivity) nextForResult(chose);
        band.advertise();
        idle(0);
        pick(chose, list, 0);
        assertEquals("1822", Common.userInfo.getDeviceType());
        idle(20000);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound instanceof DeviceNotFoundDialog && notFound.isShowing());
        notFound.findViewById(R.id.deviceNotFound_iv_close).performClick();
        assertFalse(notFound.isShowing());
        assertEquals(View.VISIBLE, chose.findViewById(R.id.chosenDevice_btn_connect).getVisibility());
    }

    @Test
    public void unbindDeletesDataAndDisconnects() throws Exception {
        Bracelet band = new Bracelet("Zallelin J045", MAC);
        Activity main = bind(band);
        SportData day = new SportData();
        day.setAddress(MAC);
        day.setDate("26-12-17");
        day.setTime_bucket("1");
        DbDao.getDBdao(main).insertData(day);
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(deviceInfo(main));
        assertEquals(MAC, text(chose, R.id.chosenDevice_tv_deviceMac));
        chose.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertNull(sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
        assertNull(sp.getSpString(SharePrefenceUtils.DEVICE_NAME));
        assertNull(sp.getSpString(SharePrefenceUtils.LAST_DAY));
        assertTrue(DbDao.getDBdao(main).getSaveDate(MAC).isEmpty());
        assertNull(HomeFragment.mDevice);
        assertTrue(broadcasts().contains(BleService.ACTION_GATT_DISCONNECTED));
        assertTrue(chose.isFinishing());
    }

    /** Settings with a stored bracelet opens its card; after unbinding, the scan finds and connects it again. */
    @Test
    public void rebindFromSettings() throws Exception {
        Bracelet band = new Bracelet("Zallelin J045", MAC);
        Activity main = bind(band);
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(deviceInfo(main));
        assertEquals("Zallelin J045", chose.getIntent().getStringExtra("brandName"));
        chose.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2000);
        band.written.clear();
        bind(band);
        assertEquals(MAC, sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
        assertFalse(band.writtenWith(0x01).isEmpty());
    }

    @Test
    public void addDeviceAndBannerOpenTheChooserWithoutBrand() throws Exception {
        grantAll();
        Activity add = Robolectric.buildActivity(AddDeviceActivity.class, new Intent()).setup().get();
        add.findViewById(R.id.button_add_device).performClick();
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(add);
        Bracelet band = new Bracelet("Zallelin J045", MAC);
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        band.advertise();
        idle(0);
        DeviceManagerActivity list = (DeviceManagerActivity) nextForResult(chose);
        band.advertise();
        idle(0);
        assertEquals(0, ((ListView) list.findViewById(R.id.deviceManager_lv)).getAdapter().getCount());

        Activity banner = Robolectric.buildActivity(BannerActivity.class, new Intent()).setup().get();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) banner.findViewById(R.id.banner_banner)).getChildAt(0);
        pager.setCurrentItem(4, false);
        idle(0);
        pager.beginFakeDrag(); // the user drags past the last image
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        assertEquals(ChoseDeviceActivity.class, next(banner).getClass());
    }

    /** Settings, reminders, brand rows, an empty scan list and a connect timeout each say what they are. */
    @Test
    public void controlsHaveWords() throws Exception {
        grantAll();
        Activity main = settings();
        assertEquals("Raise to wake", words(main.findViewById(R.id.switchView_hand_light)));
        assertEquals("Google Fit", words(main.findViewById(R.id.shSwitchView_googleFit)));
        assertEquals("QQ", words(main.findViewById(R.id.shSwitchView_qq)));
        main.findViewById(R.id.button_userinfo_sport).performClick();
        Activity remind = next(main);
        int[] ids = {R.id.shSwitchView_notification, R.id.shSwitchView_phone, R.id.shSwitchView_sms,
                R.id.shSwitchView_remind_qq, R.id.shSwitchView_remind_wechart, R.id.shSwitchView_remind_FACEBOOK,
                R.id.shSwitchView_remind_twitter, R.id.shSwitchView_remind_whatsapp, R.id.shSwitchView_remind_line};
        String[] names = {"App notifications", "Calls", "SMS", "QQ", "WeChat", "Facebook", "Twitter", "WhatsApp", "LINE"};
        for (int i = 0; i < ids.length; i++) assertEquals(names[i], words(remind.findViewById(ids[i])));
        Activity brands = next(deviceInfo(main));
        assertEquals("Zallelin", words(brands.findViewById(R.id.deviceBrandChoose_rl_brand2)));
        assertEquals("Health Band", words(brands.findViewById(R.id.deviceBrandChoose_rl_brand1)));
        brands.findViewById(R.id.deviceBrandChoose_rl_brand1).performClick();
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(brands);
        Bracelet band = new Bracelet("KJ-1822", MAC);
        shadowOf(band.device).setGattConnectionInterceptor(gatt -> { });
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        band.advertise();
        idle(0);
        DeviceManagerActivity list = (DeviceManagerActivity) nextForResult(chose);
        idle(10000); // not seen again within 10 s
        assertEquals("No bracelet found", words(list.findViewById(R.id.deviceManager_ll_notfound)));
        shadowOf(chose).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        band.advertise();
        idle(0);
        list = (DeviceManagerActivity) nextForResult(chose);
        band.advertise();
        idle(0);
        pick(chose, list, 0);
        idle(20000); // it does not connect
        assertEquals("No bracelet found", words(ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_iv_close)));
    }

    /** The words beside a control (the text just before it), or inside a row or panel. */
    private static String words(View control) {
        ViewGroup box = control instanceof ViewGroup ? (ViewGroup) control : (ViewGroup) control.getParent();
        return ((TextView) box.getChildAt(box == control ? 0 : box.indexOfChild(control) - 1)).getText().toString();
    }

    /** Binds through Settings with the Zallelin brand; returns the main screen. */
    private Activity bind(Bracelet band) throws Exception {
        grantAll();
        Activity main = settings();
        Activity brands = next(deviceInfo(main));
        brands.findViewById(R.id.deviceBrandChoose_rl_brand2).performClick();
        ChoseDeviceActivity chose = (ChoseDeviceActivity) next(brands);
        chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
        band.advertise();
        idle(0);
        DeviceManagerActivity list = (DeviceManagerActivity) nextForResult(chose);
        band.advertise();
        idle(0);
        pick(chose, list, 0);
        chose.findViewById(R.id.chosenDevice_btn_next).performClick();
        return main;
    }

    /** Starts the app and opens Settings from the side menu. */
    private static Activity settings() throws Exception {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle(1500);
        Activity main = next(init);
        idle(1000);
        main.findViewById(R.id.bt_titleview_left).performClick();
        main.findViewById(R.id.button_menu_usersetting).performClick();
        idle(1000);
        return main;
    }

    private static Activity deviceInfo(Activity main) {
        main.findViewById(R.id.button_usersetting_device_info).performClick();
        return main;
    }

    /** Taps a row of the list and hands its result back, as the system does. */
    private static void pick(Activity chose, DeviceManagerActivity list, int row) {
        shadowOf((ListView) list.findViewById(R.id.deviceManager_lv)).performItemClick(row);
        shadowOf(chose).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(2000);
    }

    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The user allows what the screen asked for in the system's permission dialog. */
    private static void grant(Activity activity) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        idle(0);
    }

    private static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    private static Activity nextForResult(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static java.util.List<String> broadcasts() {
        java.util.List<String> actions = new java.util.ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
