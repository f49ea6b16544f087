/*
 * A fragment screen that checks the connected bracelet's firmware against a server, downloads a
 * newer image and drives a background DFU service to flash it. It also offers restart,
 * factory-reset, logout, help, feedback, privacy and phone actions. The update flow runs like
 * this: checkUpdate sends a check command, and mUpdateReceiver turns a reply starting with 0x27
 * into a server query. Handler message NEEDUPDATE then relabels bt_ota; a click confirms in
 * startDfuOrNot, and downUpdateFile saves the file and posts UPDATEPRED. startUpdate then either
 * hands the file to DddService or commands the bracelet into DFU mode and scans for it, while
 * mDfuUpdateReceiver feeds progress to updateProgressBar or posts UPDATE_FAILED. State is shared
 * through fields (device, downUrl, new_version, the progress dialog) and the preference keys
 * "updatePath", SP_LAST_TIME_UPDATE_DOWNLOAD_URL and SP_IS_UPDATE_SUCCESS.
 */
package com.zallelin.nologin.dfu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HelpActivity;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.LoginActivity;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({"SimpleDateFormat", "NewApi", "HandlerLeak", "InflateParams"})
public class OtaActivity extends Fragment implements View.OnClickListener {

    private static final String  TAG     = "OtaActivity";
    private static final int     SELECT_FILE_REQ = 1;
    static final int             REQUEST_ENABLE_BT = 2;

    TextView tv_newestVersion;
    private Button btn_logout;

    private MyTitleView titleView;
    private ProgressBar mProgressBar;
    private TextView mTextPercentage;
    private String mFilePath;
    private Uri mFileStreamUri;
    private int mFileType;
    private Button bt_ota;
    private TextView bt_version;
    private BluetoothAdapter mAdapter;
    protected String version;
    private ProgressDialog dialog;
    private ProgressDialog downDialog;
    private URL url;
    private SharePrefenceUtils spUtils;
    private String downUrl;

    private String new_version;

    private BraceletDevice device;

    // Message codes for handler: NEEDUPDATE after the server reports a new version, UPDATEPRED
    // when the file is on disk, TIMEOUT when the download throws, UPDATE_FAILED after a DFU error
    // broadcast; they must stay distinct because handleMessage tests them one after another.
    private int NEEDUPDATE = 15;
    private int UPDATEPRED=14;
    private int TIMEOUT=13;
    private int UPDATE_FAILED=12;
    private TipsDialog phoneDialog;
    private static final String  EXTRA_URI = "uri";
    private int DEVICE_J064=0;
    private int DEVICE_J055=1;
    private int DEVICE_J080=3;
    private int DEVICE_J087=4;
    private int DEVICE_B018=5;
    private int DEVICE_B005=2;
    private String DEVICE_TYPE= "device_type";
    protected String sendType;
    private int mFileTypeTmp = 4;

    // Created on the main thread, so the download thread, the server-query thread and the
    // receivers can all post UI work through it; the isDestroyed checks keep dismiss from running
    // on a dialog whose activity is gone.
    private Handler handler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == NEEDUPDATE) {
                // The label set here is what onClick later compares against to decide whether to
                // offer the update, so the button text doubles as the "update available" flag.
                bt_ota.setText(getResources().getString(R.string.New_Version_Found));
                bt_ota.setTextColor(Color.parseColor("#f53535"));
            }else if(what==UPDATEPRED){
                // The download dialog is dismissed before startUpdate, which opens the separate
                // dialog used for the flashing phase.
                if(!getActivity().isDestroyed())
                downDialog.dismiss();
                startUpdate();
            }else if (what==TIMEOUT){
                if(!getActivity().isDestroyed())
                downDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
            }else if(what==UPDATE_FAILED){
                showReUpdateDialog();
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ota, null);

        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
        // The same filter is registered twice, locally for mDfuUpdateReceiver and through
        // Tools.registerAppReceiver for mUpdateReceiver; each receiver acts only on its own
        // actions, and the services-discovered action is ignored by both.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDfuUpdateReceiver, filter);
        Tools.registerAppReceiver(getActivity(), mUpdateReceiver, filter);
        // Copied only when present, so device stays null if no bracelet was known when the view
        // was built; startUpdate and showReUpdateDialog read its name and MAC.
        if(HomeFragment.mDevice!=null)
            device=HomeFragment.mDevice;

        view.findViewById(R.id.bt_about_restart).setOnClickListener(this);
        view.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
        view.findViewById(R.id.bt_user_privacy).setOnClickListener(this);
        spUtils=new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
        initView(view);
        // When the activity flags an update to continue, scanning starts at once so a bracelet
        // still advertising a DFU name is found and handed to sendHex by callback.
        if(MainFragmentActivity.isContinueUpdate){
            startScan(true);
        }

        return view;
    }

    // Not cancelable, so OK is the only way out; it restarts DddService against device's MAC under
    // the name DfuTarg, using the file already stored in "updatePath".
    protected void showReUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.Click_to_upgrade))
                .setTitle(getResources().getString(R.string.Firmware_update_fail)).setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      sendHex("DfuTarg",device.deviceMac);
                    }
                });
        Dialog d_updateFile = builder.create();
        d_updateFile.show();
    }

    private void initView(View view) {
        tv_newestVersion = (TextView) view.findViewById(R.id.ota_tv_newestVersion);

        btn_logout = (Button) view.findViewById(R.id.bt_about_logout);
        btn_logout.setOnClickListener(this);
        TextView tv_version = (TextView) view.findViewById(R.id.button_app_version);
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            tv_version.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        titleView = (MyTitleView) view.findViewById(R.id.myTitleView_ota);

        // One progress dialog serves the whole flashing phase: startUpdate shows it, watchDog and
        // error broadcasts cancel it, updateProgressBar retitles it with the percentage and hides
        // it on completion.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("Please wait.....");
        dialog.setCanceledOnTouchOutside(false);

        mTextPercentage = (TextView)view.findViewById(R.id.textviewProgress);
        mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar_file);
        bt_ota = (Button) view.findViewById(R.id.button_ota);
        bt_ota.setOnClickListener(this);

        bt_version = (TextView) view.findViewById(R.id.button_version);

        // Sent during view setup so a version reply can arrive through mUpdateReceiver while the
        // screen is first shown.
        checkUpdate();

        Drawable drawable = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

            @Override
            public void leftOnclick() {
                SlidingMenu menu=(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
                menu.toggle();
            }
        });
        
        view.findViewById(R.id.bt_about_problem).setOnClickListener(this);
        view.findViewById(R.id.bt_about_advice).setOnClickListener(this);
        view.findViewById(R.id.bt_about_phone).setOnClickListener(this);
    }

private void setValue(byte[]value) {
	// The bytes are dropped without notice when no bracelet is connected.
	if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {
		HomeFragment.mDevice.sendData(value);
	}
}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreateView, so both are removed here; the data
        // receiver is removed through the activity itself.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDfuUpdateReceiver);
        getActivity().unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown it re-checks the bracelet, and if the activity flags an
        // unfinished update it downloads again from the URL that startDfuOrNot saved, which leads
        // through UPDATEPRED back into startUpdate.
        if(!hidden){
        	if(MainFragmentActivity.isContinueUpdate){
                 downUrl = spUtils.getSpString(SharePrefenceUtils.SP_LAST_TIME_UPDATE_DOWNLOAD_URL);
                downUpdateFile(downUrl);
            }
        	checkUpdate();
        }
  
    
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    private void checkUpdate() {
        deviceType = spUtils.getSpInteger(DEVICE_TYPE);
        if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()){
        	HomeFragment.mDevice.sendData( SendData.checkNeedUpdate());
        }
    }

	private int deviceType;
    // Precondition: downUpdateFile has stored the file name under "updatePath". If the bracelet
    // already advertises a DFU name the file goes straight to sendHex; otherwise a 16-byte command
    // is sent and the scan waits for a DFU name. With device null, the fallback name passes the
    // name test, sendHex is skipped and only the scan can start the transfer.
    private void startUpdate() {
        mFilePath = ImageUtils.UPDATEPATH+spUtils.getSpString("updatePath");
        File updateFile = new File(mFilePath);
        // A missing file returns before any command is sent, so the bracelet is not told to switch
        // modes without a file ready.
        if (!updateFile.exists()) {
            Toast.makeText(getActivity(),getString(R.string.update_file_not_found),Toast.LENGTH_SHORT).show();
            return;
        }
       String name = null;
       if(device!=null){
           name = mAdapter.getRemoteDevice(device.deviceMac).getName();
       }else{
           name = "dfu182202";
       }

        // The else branch is reached only with device set, because a null device yields the
        // fallback name, which matches here; a null getName result also goes to the else branch.
        if(name!=null&&(name.equals("DfuTarg")||name.toLowerCase().equals("dfu1751")||name.toLowerCase().equals("dfu182202"))){
            if(this.device!=null)
                sendHex(this.device.deviceName,this.device.deviceMac);
        }else{
        	// command asking the bracelet to enter DFU mode, last byte is the checksum
        	byte[] data=new byte[16];
        	data[0]=(byte) 0x47;
        	data[1]=(byte) 0x55;
        	data[2]=(byte) 0xaa;
        	data[3]=(byte) 0x5a;
        	data[4]=(byte) 0xa5;
        
        	for (int i = 5; i < 15; i++) {
        		data[i]=0x00;
			}
        	// The checksum is the low byte of the sum of bytes 0 to 14. With this header and ten
        	// zeros the unsigned sum is 581 (0x245) and the signed sum is 69, and both give 0x45
        	// in data[15].
        	int checckSum = 0;
            for (int r = 0; r < 15; r++) {
                checckSum += data[r];
            }
        	data[15]= (byte)(checckSum);
        	this.device.sendData(data);
        }
        dialog.show();
        // watchDog cancels the dialog after 30 seconds unless the connecting state or an error
        // broadcast removes it first; the scan started below stops itself after the same 30
        // seconds.
        handler.postDelayed(watchDog, 30000);
        startScan(true);


    }
	
    // Sign-extends the byte and prints it without zero padding: 0x05 gives "5", 0x1a gives "1a"
    // and 0xf0 gives "fffffff0". A four-byte version of 01 02 0a 10 therefore becomes "12a10".
    private static String ByteToHexString(byte b) {
        int temp =new Byte(b);
        return Integer.toHexString(temp);
    }


    

    // The states map as -1 connecting, -2 starting, -4 validating, -5 disconnecting, -6 completed
    // and -7 aborted. Any other value takes the default branch: 42 sets the bar to 42 and titles
    // the dialog through R.string.progress. With error set, the bar only leaves indeterminate
    // mode.
    @SuppressLint("NewApi")
    private void updateProgressBar(int progress, int currentPart, int totalParts, boolean error) {
        // negative values are DFU states, anything else is a percentage
        switch (progress) {
            case -1:
                // Connecting is the first state the service reports, so watchDog is removed here;
                // from this point only later broadcasts end the dialog.
                dialog.cancel();
                handler.removeCallbacks(watchDog);
                dialog.setTitle(R.string.Start_firmware_update);
                dialog.show();
                mProgressBar.setVisibility(View.VISIBLE);
                mTextPercentage.setVisibility(View.VISIBLE);
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(R.string.dfu_status_connecting);
                break;
            case -2:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(R.string.dfu_status_starting);
                break;
            case -4:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(R.string.dfu_status_validating);
                break;
            case -5:
                mProgressBar.setIndeterminate(true);
                mTextPercentage.setText(R.string.dfu_status_disconnecting);
                break;
            case -6:
                mTextPercentage.setText(R.string.dfu_status_completed);
                // onTransferCompleted runs 200 ms later on a main-thread Handler, then
                // notification 283 is cancelled; the true written to SP_IS_UPDATE_SUCCESS pairs
                // with the false written in startDfuOrNot.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTransferCompleted();
                        // if this activity is still open and upload process was completed, cancel the notification
                        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
                dialog.hide();
                spUtils.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
                break;
            case -7:
                mTextPercentage.setText(R.string.dfu_status_aborted);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
                break;
            default:
                mProgressBar.setIndeterminate(false);
                if (!error) {
                    mProgressBar.setProgress(progress);
                    mTextPercentage.setText(getString(R.string.progress, progress));
                    dialog.setTitle(getString(R.string.progress, progress));
                }
                break;
        }
    }

    protected void onTransferCompleted() {
        // Replacing the New_Version_Found label stops onClick from offering the update again, and
        // the shown version comes from new_version as set by the server reply.
        mProgressBar.setVisibility(View.INVISIBLE);
        mTextPercentage.setVisibility(View.INVISIBLE);

        Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_update_successfully), Toast.LENGTH_SHORT).show();
        bt_ota.setText(getResources().getString(R.string.Latest_Version_Already));
        bt_ota.setTextColor(Color.parseColor("#646464"));
        // 成功
        bt_version.setText("V"+new_version);


    }
    // Starts DddService with the target name, MAC, file type 4 and the full path built from
    // "updatePath". An empty name becomes DfuTarg, and an empty stored path returns before the
    // service starts. The MIME type comes from the last three characters: "fw.zip" gives
    // application/zip, "fw.hex" gives application/octet-stream.
    private void sendHex(String name,String mac) {

        String deviceName = TextUtils.isEmpty(name) ? "DfuTarg" : name;

        final Intent service = new Intent(getActivity(), DddService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", mac);

        String updatePath = spUtils.getSpString("updatePath");
        mFilePath = ImageUtils.UPDATEPATH+updatePath;
        if (TextUtils.isEmpty(updatePath))
            return;

        if (updatePath.substring(updatePath.length() - 3).equals("zip")) {

            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        } else {
            service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
        }
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH",mFilePath);
        getActivity().startService(service);

    }
    protected void startScan(boolean enable) {
        if (enable) {
            // The stop is posted before scanning starts, so every enabled scan ends by itself
            // after 30 seconds even if no DFU device appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.stopLeScan(callback);
                }
            }, 30000);
            mAdapter.startLeScan(callback);
        } else {
            mAdapter.stopLeScan(callback);
        }
    }
    
    // Results are moved onto the UI thread, and are dropped once the fragment has no activity; the
    // first advertised name that matches stops scanning and starts sendHex with that device's MAC.
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    String mac = device.getAddress();
                    String string = Tools.decodeDeviceName(scanRecord);
                    Log.e("Name:", "abc" + string);
                    // Matching here is case-sensitive, unlike startUpdate's lowercase test:
                    // DfuTarg or DFUJ1751 exactly, or any name containing DFU_1751 or Dfu182202.
                    if (string != null && (string.equals("DfuTarg") || string.equals("DFUJ1751") || string.contains("DFU_1751") || string.contains("Dfu182202"))) {
                        startScan(false);
                        sendHex(string,mac);
                    }
                }

            });
        }
    };
    
    

    /**
     * 下载更新安装包
     */
    @SuppressLint("NewApi")
    private void downUpdateFile(final String url) {
        downDialog = new ProgressDialog(getActivity());
        downDialog.setTitle(getResources().getString(R.string.Downloading_the_new_firmware));
        downDialog.show();
        // File and network work runs on a plain thread; results reach the UI only through handler,
        // as UPDATEPRED on success and TIMEOUT on any exception.
        new Thread() {
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                // The file name is the last path segment: a URL ending in /fw_v2.zip is saved as
                // UPDATEPATH plus fw_v2.zip, and fw_v2.zip is stored under "updatePath".
                String[] name = url.split("/");
                String filename = name[name.length - 1];
                try {
                    URL mUrl = new URL(url);
                    URLConnection connection = mUrl.openConnection(); // 获取链接
                    connection.setConnectTimeout(5 * 1000); // 超时时间
                    /* 取得InputStream，并将流中的信息写入SDCard */
                    is = connection.getInputStream();
                    int totalSize = connection.getContentLength();
                    byte[] buf = new byte[1024];

                    File file = new File(ImageUtils.UPDATEPATH );
                    if(!file.exists()){
                        file.mkdirs();
                    }

                    File downFile = new File(ImageUtils.UPDATEPATH+filename);
                    if(downFile.exists()){
                        // An existing file whose byte count equals the reported length is reused
                        // without downloading; getContentLength returns -1 when the length is
                        // unknown, which never matches, so the file is fetched again.
                        if(downFile.length()==totalSize){
                            spUtils.setSpString("updatePath", filename);
                            Message message = handler.obtainMessage();
                            message.what = UPDATEPRED;
                            handler.sendMessage(message);
                            return;
                        }else{
                            downFile.delete();
                            downFile.createNewFile();
                        }
                    }else{
                        downFile.createNewFile();
                    }
                    os = new FileOutputStream(downFile.getAbsolutePath());
                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        // 写入文件
                        os.write(buf, 0, numread);

                    }
                    os.close();
                    is.close();
                    // The name is recorded only after the whole body has been written, so a
                    // download that fails part-way leaves the previous "updatePath" value in
                    // place.
                    spUtils.setSpString("updatePath", filename);
                    Message message = handler.obtainMessage();
                    message.what = UPDATEPRED;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                   Message message=  handler.obtainMessage();
                   message.what=TIMEOUT;
                   handler.sendMessage(message);
                } finally {
                    try {
                        if (os != null)
                            os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    // Cancels the flashing dialog when 30 seconds pass after startUpdate without a connecting
    // state or an error broadcast; scanning has its own 30-second stop in startScan.
    Runnable watchDog = new Runnable() {
        @Override
        public void run() {
            dialog.cancel();
        }

    };


    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // A reply whose first byte is 0x27 carries the version in bytes 1 to 4; version is
                // rebuilt from scratch on each such reply.
                if(data!=null&&data[0]==0x27){
                    version="";
                    // 查询版本
                    String btName=spUtils.getSpString("device_OTAname");
                    // The model key sent to the server comes from the stored OTA name. If that
                    // gives nothing, device type 1751 maps to 1751, 1822A-02 to 1822A-02 and 1822
                    // to kj-175. Any other type leaves sendType empty, so the version is shown but
                    // no query is made.
                    sendType = Tools.getVersionByName(btName);
                    for (int i = 1; i < 5; i++) {
                        version+=ByteToHexString(data[i]);
                    }
                    if(TextUtils.isEmpty(sendType)){
                        if(Common.userInfo.getDeviceType().equals("1751")){
                            sendType = "1751";
                        }else if(Common.userInfo.getDeviceType().equals("1822A-02")){
                            sendType = "1822A-02";
                        }else if(Common.userInfo.getDeviceType().equals("1822")){
                            sendType = "kj-175";
                        }
                    }
                    bt_version.setText("V"+version);
                    Log.i(TAG, "onReceive: "+sendType);
                    if(TextUtils.isEmpty(sendType)){
                        return;
                    }
                    // The query runs off the main thread; only status 1 with update code 1052
                    // counts as a new version, and downUrl and new_version are stored before
                    // NEEDUPDATE is posted so the click path and onTransferCompleted can read
                    // them.
                    new Thread(){
                        public void run() {
                            JSONObject jsonStr = NetUtils.update(sendType, version);
                            try {
                                JSONObject jsonObject =(JSONObject) jsonStr.get("data");
                                Log.i("JsonStr", jsonObject.toString());
                                if(jsonStr.getString("status").equals("1")){
                                    if(jsonObject.getString("update").equals("1052")){
                                        downUrl = jsonObject.getString("url");
                                        new_version = jsonObject.getString("version");
                                        Message message = handler.obtainMessage();
                                        message.what = NEEDUPDATE;
                                        handler.sendMessage(message);
                                    }
                                }
                            } catch (Exception e) {
                                // A null response, a missing key or a parse failure all land here
                                // and only change tv_newestVersion; bt_ota keeps its current
                                // label.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_newestVersion.setText("Network Error!");
                                    }
                                });
                            }

                        };
                    }.start();

                }
            }else if("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(action)){
                // Ignored while hidden; otherwise a disconnect starts a fresh scan, so a bracelet
                // that reappears under a DFU name is handed to sendHex by callback.
                if(isHidden())
                    return;
                startScan(true);
            }
        }
    };
    private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                // A missing progress extra defaults to 0, which the default branch shows as 0
                // percent; the part counts default to 1.
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                updateProgressBar(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                // Whatever the error code, the dialog is cancelled and watchDog removed, and
                // showReUpdateDialog is reached through a handler message.
                intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                dialog.cancel();
                handler.removeCallbacks(watchDog);
                handler.sendEmptyMessage(UPDATE_FAILED);
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_about_logout:
			showLogoutDialog();
			break;
		case R.id.bt_about_problem:
			startActivity(new Intent(getActivity(),HelpActivity.class));
			break;
        case R.id.bt_about_advice:
            startActivity(new Intent(getActivity(),FeedbackActivity.class));
            break;
        case R.id.bt_about_restart:
            showRestartDialog();
            break;
        case R.id.bt_about_resetFactory:
            showRestDialog();
            break;
        case R.id.bt_about_phone:
            showPhoneDialog();
            break;
        case R.id.button_ota:
            // The decision rests on the button's visible text: only the label set by NEEDUPDATE
            // leads to the confirmation dialog, so changing that string or that label logic
            // changes this check too.
            String btContent = bt_ota.getText().toString();
            if(btContent.equals(getResources().getString(R.string.New_Version_Found))){
                startDfuOrNot();
            }else{
                Toast.makeText(getActivity(), getResources().getString(R.string.Firmware_version_is_thelastest), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        // Both ids belong to the dialog built in showPhoneDialog, which registers this fragment as
        // their listener; the dismiss is skipped once the activity is destroyed.
        case R.id.button_more_confim:
            if(!getActivity().isDestroyed()){
                phoneDialog.dismiss();
            }
            toPhone();
            break;
        case R.id.button_more_cancel:
            if(!getActivity().isDestroyed()){
                phoneDialog.dismiss();
            }
            break;
            case  R.id.bt_user_privacy:
                Uri uri = Uri.parse("https://h5.vendor.example/medical/privacy_policy_en");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;
        }
    }
    // Set true whenever a restart or factory-reset command is sent.
    protected boolean isRest;
    private void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.restart_title))
                .setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                .setPositiveButton(R.string.restart_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Without a connected bracelet nothing is sent and isRest is left as it
                    	// was; the dialog just closes.
                    	if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {
                    		isRest=true;
                    		HomeFragment.mDevice.sendData(SendData.reStart());
						}
                    }
                }).setNegativeButton(R.string.restart_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        Dialog d_restart = builder.create();
        d_restart.show();
    }
    private void showRestDialog(){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.Restore_factory_tips))
    			 .setTitle(getActivity().getString(R.string.Restore_factory)).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Only while the bracelet is connected: the DbDao and SportDetailDao data
                         // for the stored MAC and the tables cleared through DBHelper are deleted
                         // before the reset command goes out, so a reset tapped offline leaves all
                         // local data in place.
                         if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {
                        	 isRest=true;
                        	 String deviceMac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
                        	 DbDao dao = DbDao.getDBdao(getContext());
							dao.deleteData(deviceMac);
							SportDetailDao sportDao = new SportDetailDao(getContext());
							sportDao.deleteData(deviceMac);
							DBHelper dbHelper = DBHelper.getDbHelper(getContext());
							dbHelper.deleteGpsTracks();
							dbHelper.deleteGpsTrackDetails();
							dbHelper.deleteHrAndBp();
							dbHelper.deletePPGDatas();
                        	HomeFragment.mDevice.sendData(SendData.resetFactoryMode());
						}
                     }})
                 .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
             		@Override
             		public void onClick(DialogInterface dialog, int which) {  
                          
             		}
                 });
    	 Dialog d_resetFactory = builder.create();
         d_resetFactory.show();
    	
    }
    private void showPhoneDialog(){
        // Kept in a field because onClick dismisses it when either of its buttons is pressed; each
        // call replaces the field with a new dialog.
        phoneDialog = TipsDialog.creatTipsDialog(getActivity(),R.layout.dialog_phone);
        View cancelBtn = phoneDialog.findViewById(R.id.button_more_cancel);
        View confimBtn = phoneDialog.findViewById(R.id.button_more_confim);
        cancelBtn.setOnClickListener(this);
        confimBtn.setOnClickListener(this);
        phoneDialog.show();
    }
    private void toPhone(){
        Uri uri = Uri.parse("tel:0100-55501234");
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(it);
    }
    private void startDfuOrNot(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.Find_New_firmware_version))
                .setTitle(getResources().getString(R.string.Firmware_Update)).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming marks the update unfinished and saves downUrl before
                        // downloading, which lets onHiddenChanged repeat the download from the
                        // same URL when the activity flags an update to continue.
                        spUtils.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, false);
                        spUtils.setSpString(SharePrefenceUtils.SP_LAST_TIME_UPDATE_DOWNLOAD_URL, downUrl);
                        downUpdateFile(downUrl);


                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        Dialog d_updateFile = builder.create();
        d_updateFile.show();
    }
    @Override
    public void startActivity(Intent intent) {
        // Every activity started through this fragment, including help, feedback, the privacy link
        // and the dialer, gets the push transition.
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
    int enable=0;
   
    /**
     * 退出
     */
    public void logout() {
        // login_type 0 is written first, then the activity's fragments are removed and
        // LoginActivity replaces the finished host; this start goes through getActivity()
        // directly, so the transition from the override above is not applied.
        spUtils.setSpInteger("login_type", 0);
        ((MainFragmentActivity) getActivity()).removeFrangment();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
    
    private void showLogoutDialog(){
      	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(getActivity().getString(R.string.UserInfo_str1))
      			 .setTitle(getActivity().getString(R.string.Login_out)).setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // The bracelet is disconnected only if it is connected; logout proceeds
                           // either way.
                           if (HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()) {
                        	   HomeFragment.mDevice.disconnectedDevice();
							}
                         logout();
                       }})
                   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {  
               		@Override
               		public void onClick(DialogInterface dialog, int which) {  
                            
               		}
                   });
      	 Dialog d_login_out = builder.create();
           d_login_out.show();
      	
      }
    
}
