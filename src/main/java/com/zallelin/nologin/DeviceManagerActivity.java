/*
 * Lists nearby Bluetooth LE devices in a dialog-sized window and hands the one the user picks back
 * to the caller. onCreate sizes the window and starts a scan. Each scan result is filtered by its
 * advertised name and the "brandName" extra before being added to ScanDeviceAdapter. If nothing is
 * found within 10 seconds, the list is swapped for a not-found panel, and a separate 20 second
 * timer stops the scan. Picking a row stops scanning, saves the device's address, name and type to
 * preferences and Common.userInfo, and returns the device in the result intent. isScanning records
 * whether a scan is running so that onDestroy only stops an active one.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ScanDeviceAdapter deviceAdapter;
	Button btn;
	ProgressDialog progressDialog;
	private BluetoothAdapter mBluetoothAdapter;
	ListView lv;

	LinearLayout ll_deviceList, ll_notFound;
	String brandName;
	ImageView iv_close;
	private SharePrefenceUtils spUtils;
	private String DEVICE_NAME = "device_name";
	private String DEVICE_TYPE = "device_type";
	private String DEVICE_CHANGE = "device_change";
	String abc = "asdsadasd";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		brandName = getIntent().getStringExtra("brandName");
		spUtils = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.gravity = Gravity.CENTER;
		// Example: on a 1920 by 1080 display the window becomes 1152 pixels high (1920 × 0.6) and
		// 918 pixels wide (1080 × 0.85).
		p.height = (int) (d.getHeight() * 0.6F); // 高度设置为屏幕的0.6
		p.width = (int) (d.getWidth() * 0.85F); // 宽度设置为屏幕的0.85
		getViews();
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		deviceAdapter = new ScanDeviceAdapter(this, null);
		lv.setAdapter(deviceAdapter);
		IntentFilter intentFilter  = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		startScan(true);
		
		// This check runs once, 10 seconds after creation. If any device has been added by then,
		// nothing changes and scanning continues until the 20 second stop posted by startScan.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(deviceAdapter.getCount()==0){
					startScan(false);
					ll_deviceList.setVisibility(View.GONE);;
					ll_notFound.setVisibility(View.VISIBLE);;
				}
			}
		}, 1000*10);
	}

	Handler mHandler = new Handler();
	/**
	 * Starting a scan posts a stop 20 seconds later and clears the adapter first, so rows from an
	 * earlier scan do not stay in the list. isScanning is kept in step with every start and stop.
	 */
	private void startScan(boolean enable) {
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					isScanning = false;
				}
			}, 1000 * 20);
			deviceAdapter.clear();
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isScanning = true;
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isScanning = false;
		}
	}

	private void getViews() {
		lv = (ListView) findViewById(R.id.deviceManager_lv);
		lv.setOnItemClickListener(this);
		btn = (Button) findViewById(R.id.deviceManager_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startScan(false);
				finish();
			}
		});
		ll_deviceList = (LinearLayout) findViewById(R.id.deviceManager_ll1);
		ll_notFound =(LinearLayout) findViewById(R.id.deviceManager_ll_notfound);
		iv_close = (ImageView) findViewById(R.id.deviceManager_iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Both handlers still hold delayed runnables at this point, such as the scan stop, the
		// not-found check and the connect watchdog. Removing them keeps those runnables from
		// touching views or showing toasts after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		watchDogs.removeCallbacksAndMessages(null);
		if (isScanning) {
			startScan(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		startScan(false);
		BluetoothDevice device = deviceAdapter.getItem(arg2);
		spUtils.setSpString("address", device.getAddress());
		spUtils.setSpString("lastDay", null);
		spUtils.setSpString(DEVICE_NAME,  deviceAdapter.getName(device));
		Common.userInfo.setDeviceType(deviceAdapter.getDeviceType(device));
		Common.userInfo.syncToLocal(getApplicationContext());
		startScan(false);
		Intent intent = new Intent();
		intent.putExtra("device", device);
		setResult(-1,intent);
		finish();
	}

	private void startConntDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	Handler watchDogs = new Handler(){};
	boolean isScanning = false;
	/**
	 * The connecting dialog is shown first. The shared HomeFragment.mDevice is created on first
	 * use and only reconnected to the new address after that. The 20 second watchdog hides the
	 * dialog and shows a failure toast; within this class it is removed only in onDestroy. An
	 * empty name is stored as "Unkown Device", and the type is always stored as 0.
	 */
	protected void startConnect(BluetoothDevice device) {
		startConntDialog();
		if(HomeFragment.mDevice == null){
			HomeFragment.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
		}else{
			HomeFragment.mDevice.connected(device.getAddress());
		}
		watchDogs.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressDialog.hide();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.connected_failed), Toast.LENGTH_SHORT).show();;
			}
		}, 20000);
		// 记录到SP
		spUtils.setSpString("address", device.getAddress());
		if (TextUtils.isEmpty(deviceAdapter.getName(device))) {
			spUtils.setSpString(DEVICE_NAME, "Unkown Device");
		} else {
			spUtils.setSpString(DEVICE_NAME, deviceAdapter.getName(device));
		}
		spUtils.setSpInteger(DEVICE_TYPE, 0);
		if(isScanning){
			startScan(false);
		}
	}

	/**
	 * Scan callbacks arrive off the UI thread, so all the work is posted with runOnUiThread,
	 * because it touches the adapter that backs the ListView.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String name = Tools.decodeDeviceName(scanRecord);
					// This reads bytes 15 to 17 of the scan record, so it needs a record of at
					// least 18 bytes, and it runs before any filtering.
					Log.e("Name:Type", name+":"+Util.Show20Hexes(new byte[] { scanRecord[15] }) + Util.Show20Hexes(new byte[] { scanRecord[16] }) + Util.Show20Hexes(new byte[] { scanRecord[17] })+"\nrssi: "+rssi);
					// Weak signals are dropped. For example, a device at -125 dBm is skipped,
					// while one at -120 dBm passes.
					if(rssi < -120){
						 return;
					}
					String deviceType = "1822";
					if (TextUtils.isEmpty(name)) {
						return;
					}
					// A name containing "1822" is kept as type "1822" only when brandName contains
					// brand1. Otherwise the name must contain "zallelin" in any case, with brandName
					// containing brand2, and is typed "J045_71". Anything else is dropped.
					// brandName comes from the "brandName" intent extra and must not be null.
					if(!brandName.contains(getResources().getString(R.string.brand1)) || !name.contains("1822")){
						if(!brandName.contains(getResources().getString(R.string.brand2)) || !name.toLowerCase().contains("zallelin")){
							return;
						}
						deviceType = "J045_71";
					}
					Log.e("test", "value-Name: "+name +"\n devType: "+deviceType);
					deviceAdapter.addDevice(device, rssi, name,deviceType);
				}
			});
		}
	};
}
