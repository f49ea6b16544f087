/*
 * Lets the user find, bind, connect or unbind a Bluetooth LE bracelet, and then moves on to user
 * setup or back to the main screen. Tapping connect checks location permission and then either
 * asks to enable Bluetooth or starts an LE scan guarded by a 20-second watchdog. The first scan
 * callback stops the scan and opens DeviceManagerActivity for a result; the chosen device is
 * connected through the static HomeFragment.mDevice, under a second 20-second watchdog. A
 * broadcast for discovered GATT services cancels that watchdog, shows the device panel and sends
 * the time 500 ms later. State shared across callbacks lives in isScanning, isUnconnectedShowed,
 * the handler's posted runnables and the DEVICE_MAC preference.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both the view click listener and the title bar's right-button listener, so one
 * onClick switch handles every button and rightOnclick handles the title action.
 */
public class ChoseDeviceActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {
    ImageView iv_rssiIcon;
    TextView tv_deviceMac, tv_deviceName, tv_rssi;
    Button btn_disconnect, btn_next;
    RelativeLayout rl_deviceInfo;
    ImageView iv_device;

    private ProgressDialog progressDialog;
    private static final String TAG = "ChoseDeviceActivity";
    private DbDao dbDao;
    private Dialog dialog, bondDialog;
    private BluetoothAdapter mBluetoothAdapter;
    private ArrayList<BluetoothDevice> devices;
    private ScanDeviceAdapter deviceAdapter;
    private String bondAddress;
    private ImageView iv_bracelet, iv_scanning;
    Button btn_connect;
    TextView tv1, tv_prompt1, tv_prompt2;
    private SharePrefenceUtils spUtils;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult matches it to start
     * scanning once Bluetooth is on. Nothing assigns it, so it holds 0, which differs from
     * REQ_SCAN_LIST.
     */
    private int REQUEST_ENABLE_BT;

    /**
     * Request code for DeviceManagerActivity; a RESULT_OK reply carries the picked BluetoothDevice
     * in the "device" extra.
     */
    private static final int REQ_SCAN_LIST = 0x0AAA;
    private SportData totalData;
    private ListView listView;
    private TipsDialog otaDialog, sycDialog;
    private boolean isStart;
    private boolean isNeedDfu;
    private Timer timer;
    private TimerTask task;
    private String mFilePath;
    private ProgressDialog mProgressDialog;
    public String version;
    private String type;
    public String sendType;
    private SportDetailDao detailDao;
    private boolean isShow;
    private int deviceType;
    private int sendDay;

    private int DEVICE_B018 = 5;

    private ProgressDialog downDialog;
    private int NEEDUPDATE = 0x000F;
    private int UPDATEPRED = 0x000E;
    private int TIMEOUT = 0X000D;
    private int UPDATE_FAILED = 0X000C;
    protected int SendDfu = (byte) 0x000B;
    private int NOTNEEDUPDATE = 0x000A;

    /**
     * Runs both watchdogs and the delayed time sync; onDestroy clears every posted callback before
     * nulling it.
     */
    Handler mHandler = new Handler();

    String brandName = "";
    private TextView tv_rpogress;
    protected String downUrl;
    private ArrayList<byte[]> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the stack checks and killTopActivity calls below find
        // this screen.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.choice_device_pro);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            // Returning here skips registerFilter, which is why onDestroy only unregisters the
            // receiver when the adapter is non-null.
            showToast(getResources().getString(R.string.ble_not_supported));
            finish();
            Log.e("asdasd", "asdasd");
            return;
        }
        // startConntDialog later replaces this dialog with a fresh one on each connect attempt;
        // the watchdog and receiver dismiss whichever one the field holds at that moment.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.setCancelable(false);
        registerFilter();
        // Flag stays true while this screen is alive; finish and onDestroy reset it.
        Tools.isChoice = true;
        detailDao = new SportDetailDao(this);

        dbDao = DbDao.getDBdao(getApplicationContext());
        initView();
    }

    private void registerFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Several actions are subscribed, but the receiver below acts only on
        // ACTION_GATT_SERVICES_DISCOVERED; the others arrive and are ignored.
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("onDescriptorWrite");
        Tools.registerAppReceiver(this, receiver, intentFilter);
        LocalBroadcastManager.getInstance(this);

    }

    private void initView() {
        iv_bracelet = (ImageView) findViewById(R.id.chosenDevice_iv_bracelet);
        btn_connect = (Button) findViewById(R.id.chosenDevice_btn_connect);
        btn_connect.setOnClickListener(this);

        tv1 = (TextView) findViewById(R.id.chosenDevice_tv1);
        tv_prompt1 = (TextView) findViewById(R.id.chosenDevice_tv_prompt1);
        tv_prompt2 = (TextView) findViewById(R.id.chosenDevice_tv_prompt2);
        iv_scanning = (ImageView) findViewById(R.id.chosenDevice_iv_scanning);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        // isShow decides whether the title's right action opens MainFragmentActivity before
        // closing this screen.
        isShow = getIntent().getBooleanExtra("isShow", false);
        // Without a "brandName" extra the field keeps "". Brands other than these two keep the
        // layout's default image.
        if (getIntent().hasExtra("brandName")) brandName = getIntent().getStringExtra("brandName");
        if (brandName.equals(getResources().getString(R.string.brand1))) {
            iv_bracelet.setImageDrawable(getResources().getDrawable(R.drawable.device_1822));
        } else if (brandName.equals(getResources().getString(R.string.brand2))) {
            iv_bracelet.setImageDrawable(getResources().getDrawable(R.drawable.device_j045_71));
        }
        deviceType = spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);
        // A stored type of 20 is rewritten to 1, both in memory and in preferences, so later reads
        // of DEVICE_TYPE see 1.
        if (deviceType == 20) {
            deviceType = 1;
            spUtils.setSpInteger(SharePrefenceUtils.DEVICE_TYPE, 1);
        }
        // An empty or null address means no bracelet is bound; several handlers re-read it because
        // the unbind dialog and other screens change the preference.
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        devices = new ArrayList<>();
        deviceAdapter = new ScanDeviceAdapter(this, devices);
        showBindDevice();
        MyTitleView title = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
        title.setRightListener(this);
        title.setRightVisible(View.GONE);

        // Without MainFragmentActivity underneath, there is nothing to go back to, so the back
        // arrow is hidden.
        if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
            title.setLeftVisible(View.GONE);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("next"))) {
            title.highRight(true);
        }
        // Must run after bondAddress is read, because getViews uses it to choose between the
        // device panel and the connect button.
        getViews();
    }

    private void showBindDevice() {
        changeDisplayButton();
    }

    /**
     * Picks the add-device icon when the stored MAC is null and the bound icon otherwise, then
     * sizes it to its minimum width and height; an empty string counts as bound here, unlike the
     * TextUtils.isEmpty checks elsewhere.
     */
    private void changeDisplayButton() {
        Drawable drawable;
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        if (bondAddress == null) {
            getString(R.string.Device_add);
            drawable = getResources().getDrawable(
                    R.drawable.icon_add_device);
        } else {
            drawable = getResources().getDrawable(
                    R.drawable.care_add_b018);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
    }

    private void showUnBindDevice() {
        changeDisplayButton();
    }

    private void enableBluetooth() {
        // Opens the system prompt; only a RESULT_OK answer continues to scanning, in
        // onActivityResult.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked device is connected, and the connect watchdog is armed for 20 s; the receiver
        // removes it once services are discovered, otherwise the watchdog reports a failure.
        if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_OK) {
            BluetoothDevice mBluetoothDevice = data.getParcelableExtra("device");
            startConnect(mBluetoothDevice);
            mHandler.postDelayed(runnable_connectWatchDog, 20000);
            bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan(true);
            displayScanningInfo(true);
        } else if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_CANCELED) {
            displayScanningInfo(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Refreshed before the switch because the unbind branch decides on this value.
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        switch (v.getId()) {
            case R.id.button_add_device:
                Intent intent;
                if (!mBluetoothAdapter.isEnabled()) {
                    enableBluetooth();
                } else {
                    intent = new Intent(this, DeviceManagerActivity.class);
                    startActivityForResult(intent, REQ_SCAN_LIST);
                }
                break;
            case R.id.button_enable_cancel:
                Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                break;
            case R.id.button_enable_confim:
                mBluetoothAdapter.enable();
                dialog.dismiss();
                break;
            // Toggles the scan: stops it if one is running, otherwise starts a new one.
            case R.id.button_scandevice_cancel:
                if (isScanning) {
                    startScan(false);
                } else {
                    startScan(true);
                }

                break;
            case R.id.chosenDevice_btn_connect:
                //启动扫描
                if (ContextCompat.checkSelfPermission(ChoseDeviceActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1; onRequestPermissionsResult re-enters onClick with
                    // btn_connect when granted, so this branch runs again and passes the check.
                    ActivityCompat.requestPermissions(ChoseDeviceActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    enableBluetooth();
                } else {
                    startScan(true);
                    displayScanningInfo(true);
                }

                break;
            // With a bound address this asks whether to replace the binding; with none it only
            // prompts to enable Bluetooth, or records deviceType 5 when Bluetooth is already on.
            case R.id.chosenDevice_btn_disconnect:
                //解绑蓝牙
                changBindOrShowDevice(DEVICE_B018);

                break;
            case R.id.chosenDevice_btn_next:
                // Without the main screen in the stack, the flow continues to SetUserInfoActivity;
                // otherwise this screen closes, and if a MAC is stored the brand chooser is
                // removed too, landing back on the main screen.
                if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                    startActivity(new Intent(getApplicationContext(), SetUserInfoActivity.class));
                } else {
                    if (!TextUtils.isEmpty(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC))) {
                        AppManager.getInstance().killActivity(DeviceBrandChooseActivity.class);
                    }
                    AppManager.getInstance().killTopActivity();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the first entry is checked, which is enough because the request above asks for a
        // single permission.
        if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onClick(btn_connect);
            }
        }
    }


    protected void showNotNeedUptate() {
        // Informational dialog; the OK handler is empty, so the button only dismisses it.
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Firmware_version_is_thelastest)).setTitle(getResources().getString(R.string.Firmware_Update))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

    }

    /**
     * Returns how many days back to request, clamped to 0..29. No saved dates gives 29; otherwise
     * the last list entry is parsed as yy-MM-dd and whole days since then are counted by integer
     * division. Example: a saved day that began 3 days 15 hours ago gives 3, one 45 days ago gives
     * 29, a future date gives a negative l and so 0, and an unparsable string returns 0.
     */
    private int getSendDate() {
        ArrayList<String> saveDate = dbDao.getSaveDate(bondAddress);
        if (saveDate.size() == 0) {
            return 29;
            //表示获得全部数据
        }
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        String saveDateString = saveDate.get(saveDate.size() - 1);
        long currentTime = System.currentTimeMillis();
        long saveTime = 0;
        long responseTime = 0;
        try {
            saveTime = format.parse(saveDateString).getTime();
            responseTime = currentTime - saveTime;
        } catch (Exception e) {

            return 0;
        }
        long l = responseTime / (24 * 60 * 60 * 1000);
        long day = 0;
        if (l > 29) {
            day = 29;
        } else if (l < 0) {
            day = 0;
        } else {
            day = l;
        }
        //表示获得某天到当前的数据
        return (int) day;
    }

    /**
     * type is stored as deviceType only on the path with no binding and Bluetooth already enabled.
     */
    private void changBindOrShowDevice(int type) {
        if (!TextUtils.isEmpty(bondAddress)) {
            showChangeBondDialog();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                enableBluetooth();
            } else {
                deviceType = type;
            }
        }
    }

    /**
     * Confirmation for dropping the current binding. OK deletes the per-device records, clears the
     * stored MAC, last day and name, disconnects and drops both shared device objects, wipes the
     * GPS, heart-rate, blood-pressure and PPG tables, resets the layout and closes the screen.
     * Cancel does nothing.
     */
    private void showChangeBondDialog() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets)).setTitle(getResources().getString(R.string.Switch_binding_bracelet)).setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showUnBindDevice();
                        // These deletes key on the bondAddress field, which still holds the old
                        // address after the preference is cleared below.
                        dbDao.deleteData(bondAddress);
                        detailDao.deleteData(bondAddress);
                        spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, null);
                        spUtils.setSpString(SharePrefenceUtils.LAST_DAY, null);
                        spUtils.setSpString(SharePrefenceUtils.DEVICE_NAME, null);
                        // Nulling the shared device makes the next startConnect build a fresh
                        // BraceletDevice instead of reusing the old one.
                        if (HomeFragment.mDevice != null) {
                            HomeFragment.mDevice.disconnectedDevice();
                            HomeFragment.mDevice = null;
                        }
                        displayDeviceInfo(false);
                        displayConnectInfo(true);
                        iv_scanning.setVisibility(View.GONE);
                        iv_bracelet.setVisibility(View.VISIBLE);
                        showUnBindDevice();
                        DBHelper dbHelper = DBHelper.getDbHelper(getApplicationContext());
                        dbHelper.deleteGpsTracks();
                        dbHelper.deleteGpsTrackDetails();
                        dbHelper.deleteHrAndBp();
                        dbHelper.deletePPGDatas();

                        if (Frangmentj087.mDevice != null) {
                            Frangmentj087.mDevice.exitAll();
                            Frangmentj087.mDevice = null;
                        }
                        AppManager.getInstance().killTopActivity();
                    }
                }).

                setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).

                create().

                show();
    }

    /**
     * True from scan() until the first result, a manual stop or the watchdog; onLeScan uses it so
     * that only the first callback acts.
     */
    private boolean isScanning;
    /**
     * Fires 20 s after scan() when no device has been reported: stops the scan and offers refresh,
     * skip or close. Any exception from show() is swallowed.
     */
    Runnable runnable_scanningWatchDog = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
            dialog_not_scanned = new DeviceNotScannedDialog(ChoseDeviceActivity.this, runnable_refresh, runnable_skip, runnable_close);
            try {
                dialog_not_scanned.show();
            } catch (Exception e) {
            }

        }
    };

    private void scan() {
        // The watchdog is posted before the scan begins and the old list is cleared, so each
        // attempt starts empty with a full 20 s.
        mHandler.postDelayed(runnable_scanningWatchDog, 20000);
        deviceAdapter.clear();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        isScanning = true;
    }


    private void startScan(boolean isStart) {
        if (isStart) {
            reqScan();
        } else {
            // Stopping by hand also removes the watchdog, so no "not scanned" dialog appears
            // later.
            mHandler.removeCallbacks(runnable_scanningWatchDog);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;

        }
    }

    private void reqScan() {
        // Devices on Android M up to R go through the older scan-permission helper and S and later
        // through the newer one; below M the scan starts directly. On failure nothing happens
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsUtils.Permission_Scan(ChoseDeviceActivity.this, new PermissionsUtils.PermissionsUtilsListener() {
                @Override
                public void onSuccess() {
                    scan();
                }

                @Override
                public void onfail() {

                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionsUtils.Permission_ScanNew(ChoseDeviceActivity.this, new PermissionsUtils.PermissionsUtilsListener() {
                @Override
                public void onSuccess() {
                    scan();
                }

                @Override
                public void onfail() {

                }
            });
        } else {
            scan();
        }

    }


    /**
     * Set when the connect watchdog has already reported failure; a late services-discovered
     * broadcast then disconnects instead of showing the device.
     */
    boolean isUnconnectedShowed;

    /**
     * Fires 20 s after a device is picked and no services have been discovered: disconnects the
     * shared device, closes the progress dialog and shows the not-found dialog.
     */
    Runnable runnable_connectWatchDog = new Runnable() {
        @Override
        public void run() {
            if (HomeFragment.mDevice != null) {
                HomeFragment.mDevice.disconnectedDevice();
            }
            isUnconnectedShowed = true;
            progressDialog.dismiss();
            dialog_not_found = new DeviceNotFoundDialog(ChoseDeviceActivity.this, runnable_close);
            try {
                dialog_not_found.show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shared close action for both failure dialogs: restores the idle layout, clears the
     * late-connection flag and dismisses whichever dialog is still referenced.
     */
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            displayScanningInfo(false);
            displayConnectInfo(true);
            isUnconnectedShowed = false;
            if (dialog_not_found != null) {
                dialog_not_found.dismiss();
                dialog_not_found = null;
            }
            if (dialog_not_scanned != null) {
                dialog_not_scanned.dismiss();
                dialog_not_scanned = null;
            }
        }

    };

    Runnable runnable_skip = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_scanned = null;
            // Skipping during setup continues to user info without a device; otherwise only the
            // scanning view is reset.
            if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                Intent intent = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                startActivity(intent);
            } else {
                displayScanningInfo(false);
            }
        }
    };

    Runnable runnable_refresh = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_found = null;
            // Restarting reposts the scanning watchdog, so the retry gets another 20 s.
            startScan(true);
        }
    };
    BluetoothDevice pairedDevice;
    Dialog dialog_not_found, dialog_not_scanned;

    /**
     * The callback can arrive off the UI thread, so its work is posted to it. No filter is applied
     * here: the first device of any kind stops the scan and opens DeviceManagerActivity with
     * brandName, and later callbacks only log.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            ChoseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "run: " + device.getName());
                    if (isScanning) {
                        // Cleared before anything else so queued callbacks for other devices fall
                        // through and cannot open the list twice.
                        isScanning = false;
                        startScan(false);
                        mHandler.removeCallbacks(runnable_scanningWatchDog);
                        Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
                        intent.putExtra("brandName", brandName);
                        startActivityForResult(intent, REQ_SCAN_LIST);
                    }

                }
            });
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Services discovered means the connection is usable, so both the watchdog and the
            // progress dialog end here.
            if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                // 正常协议的设备
                mHandler.removeCallbacks(runnable_connectWatchDog);
                progressDialog.dismiss();
                if (isUnconnectedShowed) {
                    // The user has already been told the connection failed, so this late
                    // connection is dropped.
                    HomeFragment.mDevice.disconnectedDevice();
                } else {
                    displayScanningInfo(false);
                    displayConnectInfo(false);
                    displayDeviceInfo(true);
                    iv_bracelet.setVisibility(View.GONE);
                    Common.isFirstTimeConnect = true;
                    // The time command is sent 500 ms after the panel switches, through the same
                    // shared device object.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HomeFragment.mDevice.sendData(SendData.sendTime());
                        }
                    }, 500);
                }
            }
        }
    };

    class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {

            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
            } else if (action.equals("onDescriptorWrite")) {

            }
        }

    }

    /**
     * Shows the progress dialog, then creates the shared BraceletDevice on first use or asks the
     * existing one to connect to the new address; success arrives later as a broadcast.
     */
    protected void startConnect(BluetoothDevice mBluetoothDevice) {
        startConntDialog();
        if (HomeFragment.mDevice == null) {
            HomeFragment.mDevice = new BraceletDevice(getApplicationContext(), mBluetoothDevice.getAddress());
        } else
            HomeFragment.mDevice.connected(mBluetoothDevice.getAddress());
    }


    @Override
    public void finish() {
        super.finish();
        Tools.isChoice = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            unregisterReceiver(receiver);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }
        Tools.isChoice = false;
        LocalBroadcastManager.getInstance(this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void startConntDialog() {
        // A fresh dialog is built each time and stored in the field, so later dismiss calls reach
        // this one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.show();
    }

    @Override
    public void rightOnclick() {
        if (!isShow) {
            startActivity(new Intent(this, MainFragmentActivity.class));
        }
        if (!TextUtils.isEmpty(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC))) {
            AppManager.getInstance().killActivity(DeviceBrandChooseActivity.class);
        }
        AppManager.getInstance().killTopActivity();
    }

    private void getViews() {
        rl_deviceInfo = (RelativeLayout) findViewById(R.id.chosenDevice_rl_deviceInfo);
        iv_device = (ImageView) findViewById(R.id.chosenDevice_iv_device);
        iv_rssiIcon = (ImageView) findViewById(R.id.chosenDevice_iv_rssiIcon);
        tv_deviceMac = (TextView) findViewById(R.id.chosenDevice_tv_deviceMac);
        tv_deviceName = (TextView) findViewById(R.id.chosenDevice_tv_deviceName);
        tv_rssi = (TextView) findViewById(R.id.chosenDevice_tv_rssi);
        btn_disconnect = (Button) findViewById(R.id.chosenDevice_btn_disconnect);
        btn_disconnect.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.chosenDevice_btn_next);
        btn_next.setOnClickListener(this);
        // A stored binding starts the screen on the device panel instead of the connect button.
        if (!TextUtils.isEmpty(bondAddress)) {
            displayDeviceInfo(true);
            displayConnectInfo(false);
            iv_bracelet.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bound MAC, name and connection status, then chooses the image from the user's
     * device type. Types without a case keep the layout image, "1668" shares the 1668-05 image,
     * and the 1822 and j045_71 cases also replace the shown name.
     */
    private void displayDeviceInfo(boolean visibility) {
        if (visibility) {
            if (!TextUtils.isEmpty(bondAddress)) {
                tv_deviceMac.setText(bondAddress);
                tv_deviceName.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                rl_deviceInfo.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                iv_scanning.setVisibility(View.INVISIBLE);
                btn_connect.setVisibility(View.INVISIBLE);

                if (HomeFragment.mDevice != null) {
                    // The text only reflects whether the shared device object exists, not whether
                    // its link is currently up.
                    tv_rssi.setText(R.string.chosenDevice_str2);
                } else {
                    tv_rssi.setText(R.string.chosenDevice_str3);
                }

                // Needs Common.userInfo and its device type to be non-null; the value is
                // lower-cased so the case labels match regardless of stored case.
                switch (Common.userInfo.getDeviceType().toLowerCase()) {
                    case "b005":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_b005));
                        break;
                    case "1751":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1751));
                        break;
                    case "1770":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1770));
                        break;
                    case "1668-06":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_06));
                        break;
                    case "1668-05":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;
                    case "1668":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                        break;
                    case "1632":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1632));
                        break;
                    case "1755":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1755));
                        break;
                    case "1790":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1790));
                        break;
                    case "1822":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1822));
                        tv_deviceName.setText("KJ-175");
                        tv_deviceMac.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC));
                        break;
                    case "j045_71":
                        iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_j045_71));
                        tv_deviceName.setText("J045");
                        tv_deviceMac.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC));
                        break;
                }
            }
        } else {
            rl_deviceInfo.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }
    }

    private void displayScanningInfo(boolean visibility) {
        if (visibility) {
            tv_prompt1.setVisibility(View.VISIBLE);
            tv_prompt2.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            iv_scanning.setVisibility(View.VISIBLE);
            iv_bracelet.setVisibility(View.GONE);
            // The scanning drawable is reset and its frame animation restarted each time the
            // scanning view is shown.
            iv_scanning.setImageDrawable(getResources().getDrawable(R.drawable.animation_sacnning_device));
            AnimationDrawable ad = (AnimationDrawable) iv_scanning.getDrawable();
            ad.start();
            btn_connect.setVisibility(View.GONE);
        } else {
            tv_prompt1.setVisibility(View.GONE);
            tv_prompt2.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
            iv_bracelet.setVisibility(View.VISIBLE);
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the scanning image and connect button together; the unbind dialog and runnable_close
     * call it with true to return to the unbound layout.
     */
    private void displayConnectInfo(boolean visibility) {
        if (visibility) {
            iv_scanning.setVisibility(View.VISIBLE);
            btn_connect.setVisibility(View.VISIBLE);
        } else {
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.GONE);
        }
    }

}
