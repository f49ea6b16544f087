/*
 * Runs one heart measurement from a connected BLE device, streams its samples to a chart and to
 * files, and returns the result as a PPGData. onCreate opens three output files, then picks a path
 * by the user's device type. For 1770 or 1751 it sends a 0x52 command, and the broadcast receiver
 * chains replies: the first 0x52 reply sends 0x53, and the first zero-status 0x53 reply sends
 * 0x33, whose packets carry nine samples each. When both progress bytes reach 0x88, _1770finished
 * builds the result. For other devices it sends 0x99; 14-byte packets go through EcgNative while a
 * 120-second countdown runs, and the countdown ends in HRV_des on the raw file. onStart and onStop
 * register and unregister the receiver, and onDestroy sends stop commands and closes the files.
 */
package com.zallelin.nologin.ppg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.customview.B005Chart;
import com.zallelin.nologin.ppg.customview.J1770Chart;
import com.zallelin.nologin.ppg.customview.MeasurementProgressView;
import com.zallelin.nologin.ppg.customview.MySurfaceView;
import com.zallelin.nologin.ppg.customview.SurfaceViewJ1770Chart;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;

public class MeasurementActivity extends Activity implements View.OnClickListener {
	/**
	 * History file writer. Both device paths write one sample per line to it, and its file path is
	 * stored in the saved PPGData.
	 */
	private PrintWriter fos1;
	
	SurfaceViewJ1770Chart surfaceViewJ1770Chart;
	LinearLayout ll;
	LinearLayout ll_b005;
	MeasurementProgressView mMeasurementProgressView;
	LinearLayout ll_measurement;
	ImageView iv_instruction;
	ImageView iv_close;
	J1770Chart mJ1770Chart;
	B005Chart mB005Chart;
	IntentFilter filter = new IntentFilter();
	/**
	 * Cleared by the first 0x52 reply, so the 0x53 command is sent only once per measurement.
	 */
	boolean enableResult52 = true;
	boolean enableResult53 = true;
	Handler handle = new Handler();
	/**
	 * Lets only the first 14-byte packet start countdown, so the timer is not started twice.
	 */
	boolean isFirstTimeReceiveData = true;
	int seconds; // 计时秒
	
	
	/**
	 * Filled by HRV_des at the end of the countdown; only index 2 is used, saved as fatigue.
	 */
	int [] b005_result=new int[6];
	int [] b005_levelResult=new int[12];
	private File fs_history;
	private File b005_file_raw;
	/**
	 * Gets a hex line for every accepted 0x33, 0x52 and 0x53 packet; its path goes into the
	 * 1770/1751 result.
	 */
	private File file_upload;
	private PrintWriter pw_upload;
	/**
	 * bounce and maxHeight come from the final 0x53 packet and are saved with the 1770/1751
	 * result.
	 */
	private int bounce;
	private int maxHeight;
	
	private FileOutputStream fos_raw;
	
	MySurfaceView mySurfaceView;
	/**
	 * Output buffers for EcgProcessData, allocated in initializeVariables during onCreate before
	 * the receiver can run.
	 */
	public short[] tempBuf;
	public short[] hearrate;
	private int hrValue;
	/**
	 * Progress bytes are stored sign-extended, so a final byte 0x88 reads as 0xFFFFFF88 (-120);
	 * every completion test compares against that value.
	 */
	private int vaProgress;
	private int hrvProgess;

	private int hrvValue;
	private int fatigueValue;
	private int vaValue;
	static {
		try {
			// Loads the native library behind EcgNative before any instance calls it; any
			// Throwable is only printed.
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the native ECG state before any packet can be fed to EcgInserData.
		EcgNative.EcgIni(50);
		setContentView(R.layout.activity_measurement);
		getViews();
		// Creates the output files here, so fos1, fos_raw and pw_upload exist before onStart
		// registers the receiver that writes to them.
		initializeVariables();
		adjustLayoutParams();
		// Only these actions reach the receiver, which is registered with this filter in onStart.
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("onDescriptorWrite");

		// With no connected device no command is sent, and the screen stays on its initial layout.
		if (HomeFragment.mDevice != null && HomeFragment.mDevice.isConnected()) {
			if (Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")) {
				ll.setVisibility(View.VISIBLE);
				surfaceViewJ1770Chart.setVisibility(View.VISIBLE);

				// Command layout: 16 bytes, opcode in byte 0, checksum in byte 15. crc sums all
				// bytes while byte 15 is still 0, e.g. 0x52 + 0x01 = 0x53.
				byte[] cmd = new byte[16];
				cmd[0] = 0x52;
				cmd[1] = 0x01;
				cmd[15] = crc(cmd);
				HomeFragment.mDevice.sendData(cmd);
				// After 3 s the intro layout is swapped for the progress layout; the TimerTask is
				// only used as a Runnable here.
				handle.postDelayed(new TimerTask() {
					@Override
					public void run() {
						ll.setVisibility(View.GONE);
						ll_measurement.setVisibility(View.VISIBLE);
					}
				}, 3000);
			} else {
				// For the B005 path the progress layout and timer start only when the first data
				// packet arrives, in countdown.
				ll_b005.setVisibility(View.VISIBLE);
				mB005Chart.setVisibility(View.VISIBLE);
				
				byte[] cmd = new byte[16];
				cmd[0] = (byte) 0x99;
				cmd[15] = crc(cmd);
				HomeFragment.mDevice.sendData(cmd);
			}

		}
	}
	/**
	 * Ticks once per second on handle. Each tick reposts itself until seconds reaches 120, then
	 * saves the result and finishes.
	 */
	private void countdown(){
		ll_b005.setVisibility(View.GONE);
		ll_measurement.setVisibility(View.VISIBLE);
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				seconds++;
				// Maps elapsed seconds to percent, e.g. 30 s gives (30/120)*100 = 25.
				int progress=(int) ((seconds/120f) *100);
				if(seconds==120){
					mMeasurementProgressView.setProgress(100);
					try {
						// The raw file is closed before HRV_des reads it by path, so every written
						// byte is on disk.
						fos_raw.flush();
						fos_raw.close();
						
						float rr_success = EcgNative.HRV_des(b005_file_raw.getPath(), b005_result, b005_levelResult);
						int hrvResult = 0;
						// Picks a range by rr_success, since randomInt is non-negative: below 0.8
						// gives 20–24, up to 1.5 gives 26–36, up to 4 gives 37–43, otherwise
						// 44–58.
						if (rr_success < 0.8) {
							hrvResult = randomInt() % 5 + 20;
						} else if (rr_success >= 0.8 && rr_success < 1.5) {
							hrvResult = randomInt() % 11 + 26;
						} else if (rr_success >= 1.5 && rr_success <= 4) {
							hrvResult = randomInt() % 7 + 37;
						} else {
							hrvResult = randomInt() % 15 + 44;
						}
						
						fos1.flush();
						fos1.close();
						PPGData data = new PPGData();
						data.setHrv(hrvResult);
						data.setFatigue(b005_result[2]);
						data.setTime(Calendar.getInstance());
						data.setHr(hrValue);
						data.setFile(fs_history.getAbsolutePath());
						data.setDeviceType("B005");
						
						// Stored without checking any value, unlike the 1770/1751 path, which
						// skips storage when hrv is 0.
						DBHelper.getDbHelper(MeasurementActivity.this).addPPGData(data);
						
						Intent intent = new Intent();
						intent.putExtra("data", data);
						setResult(RESULT_OK, intent);
						finish();
						
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					mMeasurementProgressView.setProgress(progress);
					// Reposting this same Runnable keeps the tick going;
					// removeCallbacksAndMessages in onDestroy stops it.
					handle.postDelayed(this, 1000);
				}
				mMeasurementProgressView.postInvalidate();
			}
		}, 1000);
	}
	
	
	
	
	private int randomInt()
	{
		// Seeds a new Random with the current millisecond on each call; nextInt(Integer.MAX_VALUE)
		// returns 0 or more, so the modulo results above are never negative.
		int i = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
		return i;
	}
	/**
	 * Adds all bytes with byte overflow wrapping, e.g. 0xF0 + 0x20 gives 0x10. Callers pass the
	 * array with byte 15 still 0, so only bytes 0–14 count.
	 */
	private byte crc(byte[] buf) {
		byte sum = 0;
		for (int i = 0; i < buf.length; i++) {
			sum += buf[i];
		}
		return sum;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregisterReceiver in onStop, so packets are handled only while the
		// activity is visible.
		Tools.registerAppReceiver(this, UARTStatusChangeReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(UARTStatusChangeReceiver);
	}

	private void adjustLayoutParams() {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// Changes the window attributes object in place: 80% dimming behind the window, and the
		// display's size as the width and height.
		attributes.dimAmount = 0.8f;
		attributes.width = getWindowManager().getDefaultDisplay().getWidth();
		attributes.height = getWindowManager().getDefaultDisplay().getHeight();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void getViews() {
		mMeasurementProgressView = (MeasurementProgressView) findViewById(R.id.measurement_v_progressView);
		iv_instruction = (ImageView) findViewById(R.id.measurement_iv);
		ll = (LinearLayout) findViewById(R.id.measurement_ll);
		ll_b005 = (LinearLayout) findViewById(R.id.measurement_ll_b005);
		ll_measurement = (LinearLayout) findViewById(R.id.measurement_ll3);
		iv_close = (ImageView) findViewById(R.id.measurement_iv_close);
		iv_close.setOnClickListener(this);
		mB005Chart = (B005Chart) findViewById(R.id.measurement_v_b005);
		mJ1770Chart = (J1770Chart) findViewById(R.id.measurement_v_J1770);
		mySurfaceView = (MySurfaceView) findViewById(R.id.measurement_surfaceView);
		surfaceViewJ1770Chart = (SurfaceViewJ1770Chart) findViewById(R.id.measurement_SurV_1770chart);
	}

	private void initializeVariables() {
		// One slot larger than the 500 samples read from it after each EcgProcessData success.
		tempBuf = new short[501];
		hearrate = new short[2];
		createEcgFile();
	}
	
	
	/**
	 * Number of filtered samples copied out of tempBuf each time EcgProcessData returns 1.
	 */
	private final int DEAULT_ALGO_SIZE=500;
	
	private void _1770finished() {

		
			
		// Called after each final 0x52 or 0x53 packet; only when both progress bytes have reached
		// 0x88 does it build and return the result.
		if (hrvProgess == 0xFFFFFF88 && vaProgress == 0xFFFFFF88) {

			// Flushed, not closed; onDestroy closes it.
			fos1.flush();
			PPGData data = new PPGData();
			data.setFile(fs_history.getAbsolutePath());
			data.setVa(vaValue);
			data.setHr(hrValue);
			data.setHrv(hrvValue);
			data.setFatigue(fatigueValue);
			data.setDeviceType(Common.userInfo.getDeviceType());
			data.setTime(Calendar.getInstance());
			data.setBounce(bounce);
			data.setWaveHeight(maxHeight);
			data.setUpload_file(file_upload.getAbsolutePath());
			data.setHr_width(hr_intervalWidth.toString() );

			// A result with hrv 0 is not stored and shows a failure message, but it is still
			// returned with RESULT_OK.
			if (data.getHrv() == 0)
				Toast.makeText(this, R.string.measurement_failed, Toast.LENGTH_LONG).show();
			else
				DBHelper.getDbHelper(this).addPPGData(data);
			Intent intent = new Intent();
			intent.putExtra("data", data);
			setResult(RESULT_OK, intent);
			finish();

		}
	}

	private String getSDPath() {
			// The path is relative, so it resolves against the process working directory; mkdirs
			// creates missing parents.
			File sdDir = new File("sdcard/com.zallelin.1638nologin/ecg/");
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			
		return sdDir.toString();

	}

	public String getformatTime() {
		// Current epoch milliseconds as a string, used as the unique part of each file name.
		return System.currentTimeMillis() + "";
	}

	private void createEcgFile() {
		try {
			String filename = getformatTime() + ".ecg";
			fs_history = new File(getSDPath(), filename);
			String name = fs_history.getPath();
			boolean isSuccess = false;
			if (!fs_history.exists()) {
				isSuccess = fs_history.createNewFile();
			}
			boolean isSuccess2 = false;
			Log.e("abc", isSuccess + "");
			b005_file_raw =new File(getSDPath(), "B005_raw_"+getformatTime()+".ecg");
			file_upload = new File(getSDPath(), "upload_raw_" + getformatTime() + ".ecg");
			if(!b005_file_raw.exists()){
				isSuccess2=b005_file_raw.createNewFile();
			}
			
			pw_upload = new PrintWriter( file_upload);

			fos1 = new PrintWriter(fs_history);

			fos_raw = new FileOutputStream(b005_file_raw);

			// For B005 the first raw file is closed, deleted and replaced by a new one with a
			// fresh timestamp.
			if (Common.userInfo.getDeviceType().toLowerCase().equals("b005")) {
				fos_raw.close();
				b005_file_raw.delete();
				b005_file_raw=new File(getSDPath(), "B005_raw_"+getformatTime()+".ecg");
				fos_raw = new FileOutputStream(b005_file_raw);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Without its files the measurement cannot be recorded.
			Toast.makeText(this, R.string.measurement_failed, Toast.LENGTH_LONG).show();
			// Ends the activity when any file cannot be created or opened.
			finish();
		} 
	}
	
	private void refreshChart(){
		mB005Chart.postInvalidate();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_close)
			finish();
	}
	/**
	 * Counts of leading samples to drop. At 9 per packet and threshold 1000, index values 0, 9, …
	 * 999 pass the check, so 112 packets are dropped.
	 */
	int omited1770DataCount=1000;
	int omited1751DataCount=1500;
	int currentOmitedIndex=0;
	/**
	 * Handles device broadcasts: disconnect shows a toast, and data packets are parsed by device
	 * type and first byte.
	 */
	private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {

			}

			if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String currentDateTime = DateFormat.getTimeInstance().format(new Date());
						Toast.makeText(MeasurementActivity.this, "蓝牙已经断开", Toast.LENGTH_SHORT).show();
					}
				});
			}

			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				final byte[] txValue = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (txValue == null || txValue.length == 0)
					return;
				
				// The device type string picks the protocol: 1770/1751 use typed packets, and
				// every other type uses 14-byte raw packets.
				if (Common.userInfo.getDeviceType().equals("1770") || Common.userInfo.getDeviceType().equals("1751")) {
					switch (txValue[0]) {
					case 0x33:
						
						if(Common.userInfo.getDeviceType().equals("1770") && txValue[0]==0x33){
							
							// Needs the type byte plus 9 two-byte samples, i.e. 19 bytes.
							if(txValue.length < 19)
								return;
							
							// skip the first samples (9 per packet)
							if(currentOmitedIndex<omited1770DataCount){
								currentOmitedIndex++;
								currentOmitedIndex+=8;
								return;
							}
							
							pw_upload.println(Util.Show20Hexes(txValue));
							pw_upload.flush();
							
							short sample1=0x0000;
							short sample2=0x0000;
							short sample3=0x0000;
							short sample4=0x0000;
							short sample5=0x0000;
							short sample6=0x0000;
							short sample7=0x0000;
							short sample8=0x0000;
							short sample9=0x0000;
							
							// little-endian samples
							 sample1 =(short) ((txValue[1]&0xff) + ((txValue[2]<<8)&0xff00));
							 // Low byte first, e.g. txValue[3]=0x34 and txValue[4]=0x12 give
							 // 0x1234; a high byte above 0x7F makes the short negative.
							 sample2 =(short) ((txValue[3]&0xff) + ((txValue[4]<<8)&0xff00));
							 sample3 =(short) ((txValue[5]&0xff) + ((txValue[6]<<8)&0xff00));
							 sample4 =(short) ((txValue[7]&0xff) + ((txValue[8]<<8)&0xff00));
							 sample5 =(short) ((txValue[9]&0xff) + ((txValue[10]<<8)&0xff00));
							 sample6 =(short) ((txValue[11]&0xff) + ((txValue[12]<<8)&0xff00));
							 sample7 =(short) ((txValue[13]&0xff) + ((txValue[14]<<8)&0xff00));
							 sample8 =(short) ((txValue[15]&0xff) + ((txValue[16]<<8)&0xff00));
							 sample9 =(short) ((txValue[17]&0xff) + ((txValue[18]<<8)&0xff00));
							
							// Each sample goes to the chart's list and, in the same order, to the
							// history file.
							surfaceViewJ1770Chart.getOuter_list().add(sample1);
							surfaceViewJ1770Chart.getOuter_list().add(sample2);
							surfaceViewJ1770Chart.getOuter_list().add(sample3);
							surfaceViewJ1770Chart.getOuter_list().add(sample4);
							surfaceViewJ1770Chart.getOuter_list().add(sample5);
							surfaceViewJ1770Chart.getOuter_list().add(sample6);
							surfaceViewJ1770Chart.getOuter_list().add(sample7);
							surfaceViewJ1770Chart.getOuter_list().add(sample8);
							surfaceViewJ1770Chart.getOuter_list().add(sample9);
							
							
							fos1.println(sample1);
							fos1.println(sample2);
							fos1.println(sample3);
							fos1.println(sample4);
							fos1.println(sample5);
							fos1.println(sample6);
							fos1.println(sample7);
							fos1.println(sample8);
							fos1.println(sample9);
							fos1.flush();
						}else if (Common.userInfo.getDeviceType().equals("1751") && txValue[0]==0x33) {
							
							if(txValue.length < 19)
								return;
							// With threshold 1500, index values 0 to 1494 pass, so 167 packets are
							// dropped.
							if(currentOmitedIndex<omited1751DataCount){
								currentOmitedIndex++;
								currentOmitedIndex+=8;
								return;
							}
							
							pw_upload.println(Util.Show20Hexes(txValue));
							pw_upload.flush();
							
							// big-endian samples
							short sample1 =(short) ((txValue[2]&0xff) + ((txValue[1]<<8)&0xff00));
							// High byte first, e.g. txValue[3]=0x12 and txValue[4]=0x34 give
							// 0x1234.
							short sample2 =(short) ((txValue[4]&0xff) + ((txValue[3]<<8)&0xff00));
							short sample3 =(short) ((txValue[6]&0xff) + ((txValue[5]<<8)&0xff00));
							short sample4 =(short) ((txValue[8]&0xff) + ((txValue[7]<<8)&0xff00));
							short sample5 =(short) ((txValue[10]&0xff) + ((txValue[9]<<8)&0xff00));
							short sample6 =(short) ((txValue[12]&0xff) + ((txValue[11]<<8)&0xff00));
							short sample7 =(short) ((txValue[14]&0xff) + ((txValue[13]<<8)&0xff00));
							short sample8 =(short) ((txValue[16]&0xff) + ((txValue[15]<<8)&0xff00));
							short sample9 =(short) ((txValue[18]&0xff) + ((txValue[17]<<8)&0xff00));
							
							
							surfaceViewJ1770Chart.getOuter_list().add(sample1);
							surfaceViewJ1770Chart.getOuter_list().add(sample2);
							surfaceViewJ1770Chart.getOuter_list().add(sample3);
							surfaceViewJ1770Chart.getOuter_list().add(sample4);
							surfaceViewJ1770Chart.getOuter_list().add(sample5);
							surfaceViewJ1770Chart.getOuter_list().add(sample6);
							surfaceViewJ1770Chart.getOuter_list().add(sample7);
							surfaceViewJ1770Chart.getOuter_list().add(sample8);
							surfaceViewJ1770Chart.getOuter_list().add(sample9);
							
							
							fos1.println(sample1);
							fos1.println(sample2);
							fos1.println(sample3);
							fos1.println(sample4);
							fos1.println(sample5);
							fos1.println(sample6);
							fos1.println(sample7);
							fos1.println(sample8);
							fos1.println(sample9);
							fos1.flush();
						
						}
						break;

					case 0x52:
						
						// Short packets are dropped without logging or any state change.
						if (txValue.length < 11)
							break;
						pw_upload.println(Util.Show20Hexes(txValue));
						pw_upload.flush();
						
						if(enableResult52){
							enableResult52^=true;
							byte[] cmd = new byte[16];
							cmd[0] = 0x53;
							cmd[1] = 0x01;
							cmd[15] = crc(cmd);
							HomeFragment.mDevice.sendData(cmd);
						}
						
						// Once the final 0x52 packet has been seen, later 0x52 packets change
						// nothing.
						if (hrvProgess == 0xFFFFFF88) {
							return;
						}
						// The byte is sign-extended, so 0x88 becomes 0xFFFFFF88 and marks the
						// final packet.
						hrvProgess = txValue[1];
						if (hrvProgess == 0xFFFFFF88) {
							// Final packet: HRV is big-endian in bytes 2–3, e.g. 0x01,0x2C gives
							// 300; fatigue is byte 10.
							hrvValue = (txValue[3]&0xff) + ((txValue[2]<<8)&0xff00);
							fatigueValue = (int) (txValue[10]&0xff);
							_1770finished();
						} else {
							hrValue = txValue[4]&0xff;
							
							// Same big-endian layout. Each interim value is added to a
							// comma-separated list, e.g. "300,310", that is saved as hr_width.
							int hr_width = (txValue[3] & 0xff) + ((txValue[2] & 0xff) << 8);
							if (hr_intervalWidth.length() == 0) {
								hr_intervalWidth.append(hr_width + "");
							} else {
								hr_intervalWidth.append(',');
								hr_intervalWidth.append(hr_width + "");
							}
						}
						runOnUiThread(new TimerTask() {
							
							@Override
							public void run() {
								mMeasurementProgressView.setHrValue(hrValue);
								// Shows the lower of the two progress bytes, so the bar follows
								// whichever measurement is behind.
								mMeasurementProgressView.setProgress(Math.min(vaProgress, hrvProgess));
								mMeasurementProgressView.postInvalidate();
							}
						});
						break;
					case 0x53:

						if (txValue.length < 16)
							break;
						pw_upload.println(Util.Show20Hexes(txValue));
						pw_upload.flush();
						
						// The first zero-status 0x53 reply starts the 0x33 sample stream; clearing
						// isCloseResult keeps it from being sent again.
						if(txValue[1]==0&&txValue[15]==0x53&&isCloseResult){
							byte[] cmd = new byte[16];
							cmd[0] = 0x33;
							cmd[1] = 0x01;
							cmd[15] = crc(cmd);
							HomeFragment.mDevice.sendData(cmd);
							isCloseResult^=true;
							return;
						}
						
						// Once vaProgress holds the final value, later 0x53 packets are ignored.
						if (vaProgress != 0xFFFFFF88) {
							vaProgress = txValue[1];
							if (txValue[1] == 0xFFFFFF88) {
								vaValue = txValue[7]&0xff;
								bounce = txValue[2]&0xff;
								// Wave height is big-endian in bytes 5–6; VA is byte 7 and bounce
								// byte 2.
								maxHeight = ((txValue[5]<<8)&0xff00) + (txValue[6]&0xff);
								_1770finished();
							}
						}
						break;
					}
				} else {
					// Only 14-byte packets are treated as samples for the non-1770/1751 devices.
					if (txValue.length == 14) {
						if(isFirstTimeReceiveData){
							isFirstTimeReceiveData=false;
							countdown();
						}
						
						try {
							// Raw bytes are saved before decoding, so HRV_des later reads the
							// undecoded stream.
							fos_raw.write(txValue, 0, txValue.length);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						
						
						for (int i = 0; i < txValue.length; i++) {
							// Decodes in place; the UI Runnable below reads this same array.
							txValue[i] = EcgNative.decode_raw(txValue[i]);
						}
						

						
						runOnUiThread(new Runnable() {
							
							private short ecgVal=0x00;
							@Override
							public void run() {
								
								
								for(int i=0;i<txValue.length;i++){
									// Each decoded byte is scaled by 8 (shift by 3) before it goes
									// to the native filter.
									ecgVal = (short) ((txValue[i]&0xff)<<3);
									int ret = EcgNative.EcgInserData(ecgVal);
									if (ret == 0) {	
										Log.d("", "time 异常");
									}
									
									ret = EcgNative.EcgProcessData(tempBuf, hearrate);
									
									// A return of 1 means tempBuf holds a new block; 500 samples
									// are divided by 64, then logged and charted.
									if (ret == 1) {
										for(int m=0;m<DEAULT_ALGO_SIZE;m++){
											fos1.println((short) (tempBuf[m]/64));
											mB005Chart.getList().add((short) (tempBuf[m]/64));
											refreshChart();
										}
										
										fos1.flush();
									}
								}
								
							}
						});
					} else if (txValue.length > 1 && txValue[0] == 0xffffff94) {
						
						Log.e("abc", Util.Show20Hexes(txValue));
						hrValue = txValue[1]&0xff;
						mMeasurementProgressView.setHrValue(hrValue);
						mMeasurementProgressView.postInvalidate();
					
						
					} 
				}
			}
		}
	};








	/**
	 * Comma-separated interval widths taken from interim 0x52 packets.
	 */
	private StringBuffer hr_intervalWidth = new StringBuffer(150);
	/**
	 * Set until the first zero-status 0x53 reply sends the 0x33 command.
	 */
	boolean isCloseResult=true;

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the countdown cannot save or finish after destruction.
		handle.removeCallbacksAndMessages(null);
		// Stop commands need no crc call: only byte 0 is set, so the checksum equals the opcode.
		if (HomeFragment.mDevice != null && (Common.userInfo.getDeviceType().equals("1770")|| Common.userInfo.getDeviceType().equals("1751") )) {
			byte[] cmd = new byte[16];
			cmd[0] = 0x33;
			cmd[15] = 0x33;
			HomeFragment.mDevice.sendData(cmd);

			cmd = new byte[16];
			cmd[0] = 0x52;
			cmd[15] = 0x52;
			HomeFragment.mDevice.sendData(cmd);

			cmd = new byte[16];
			cmd[0] = 0x53;
			cmd[15] = 0x53;
			HomeFragment.mDevice.sendData(cmd);
			
		}else if (HomeFragment.mDevice != null) { 
			byte[] cmd = new byte[16];
			cmd[0] = (byte) 0x98;
			cmd[15] = (byte) 0x98;
			HomeFragment.mDevice.sendData(cmd);
		} 

		try {
			// Closes all three writers; an exception here is only printed.
			fos1.close();
			fos_raw.close();
			
			pw_upload.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
