/*
 * Drives a home screen for a Bluetooth bracelet: it connects to the saved device address, shows
 * one day's steps, calories, sleep and activity list from two local stores, and pulls history from
 * the device. Control starts in onResume or the title's right button and runs through
 * enableConnect, then BroastRecevice reacts to connection, data and SMS broadcasts. The
 * onDescriptorWrite broadcast marks the link usable and sends the clock, and a reply starting with
 * 0x01 starts a sync. A sync is a request-reply loop over the shared sendDay counter: updateData
 * asks for detail records, updateAdapterData stores them and asks for totals, and the totals reply
 * calls sendNextDay until sendDay reaches 0. Call-state and SMS events are forwarded to the
 * connected device when the matching preference is set.
 */
package com.zallelin.nologin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.EcgActivityWatch;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HomeSportAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EcgHomeFrangment extends Fragment implements View.OnClickListener, MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener{

	private SlidingMenu mSlidingMenu;
	private MyCicleView headView;
	private ImageView iv_head;
	protected Bitmap bmp;
	private TextView tv_name;
	private LinearLayout menu;
	private DrawerLayout drawerLayout;
	private ListView listView;
	private MyTitleView titleView;
	private BitmapDrawable bgbitMAP;
	private Bitmap overlay;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog progressDialog;
	private BluetoothAdapter mBluetoothAdapter;
	private TelephonyManager tm;
	private MyPhoneListener phoneListener;
	/**
	 * Bound to the looper of the thread that constructs the fragment; message 9 comes from the
	 * timeout task in startConntDialog and is the only case handled.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				// Rechecked here because the link may have come up between the timer firing and
				// this message being handled.
				if (!mDevice.isConnected()) {
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					mDevice.disconnectedDevice();
					Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	private SportDetailDao detailDao;
	private TextView tv_b005_calorie;
	private TextView tv_b005_step;
	private HomeSportAdapter sportAdapter;
	private TextView tv_date;
	private ImageView iv_next;
	private ImageView iv_pro;
	private String dayOfHome;
	private RelativeLayout rl_home;
	private Button bt_home_heart;
	private Button bt_home_sport;
	private DbDao dbDao;
	/**
	 * Only DEVICE_B005 is compared in this class: onResume acts only when the stored device type
	 * equals 2.
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	private String DEVICE_TYPE = "device_type";
	private BroastRecevice receiver;
	private String deviceAddress;
	private boolean isScanning;
	private static SharePrefenceUtils spUtil;
	private ProgressDialog sycDialog;
	/**
	 * Static, so one bracelet connection is shared beyond a single fragment view; onDestroy closes
	 * it with exitAll and clears it.
	 */
	public static BraceletDevice mDevice;
	private Dialog dialog;
	private int sleepIndex;
	private int lightSleep;
	private int deepSleep;
	private TextView tv_b005_sleep;
	private int j;
	/**
	 * Collects raw 0x43 reply packets until one with byte 5 equal to 0x5F arrives; a packet with
	 * byte 5 equal to 0 restarts the collection.
	 */
	private ArrayList<byte[]> datas;
	private int count;
	private float progress;
	private int progressCount;
	/**
	 * Set true only by the onDescriptorWrite broadcast and false on GATT disconnect; the timeout
	 * task and sendTime read it instead of mDevice.isConnected().
	 */
	private boolean isConnected;
	private String lastSendDay;
	private String LASTDAY = "lastDay";
	/**
	 * Days-back index written into byte 1 of both the 0x43 and 0x07 requests; it counts down to 0
	 * during a sync.
	 */
	private int sendDay = 29;
	private String token;
	private String openId;
	private String TOKEN="token";
	private String OPENID="openid";
	private boolean isQQhealth;
	private String qq="QQ";
	private boolean isPhoneClock;
	private boolean isSmsClock;
	private String SP_PHONE="zallelin_phone";
	private String SP_SMS = "zallelin_sms";
	private static String SP_QQ="zallelin_qq";
	private static String SP_WECHART="zallelin_wechart";
	private static Runnable runnable;
    private int totalStep;
    private float calorie;
    private int detaileStep;
    private float distance;
	private String DEVICE_MAC="address";
	/**
	 * Recreated by sendTotalData for each synced day and filled by the two 0x07 replies; the
	 * second reply stores it.
	 */
	public SportData totalData;
	private TextView tv_ecg_result;
	private ImageView iv_ecg_reslut;
	
	/**
	 * Reads the flag stored under SP_QQ for sportType 0 and under SP_WECHART for any other value;
	 * spUtil is assigned in onCreateView, so this needs a view to have been created first.
	 */
	public static boolean getSwitch(int sportType) {
		if (sportType == 0) {
			return spUtil.getSpBoolean(SP_QQ);
		} else {
			return spUtil.getSpBoolean(SP_WECHART);
		}

	}  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params that would come from the container are not
		// applied to the root.
		View rootView = inflater.inflate(R.layout.fragment_ecg, null);
		
		// 初始化蓝牙
		BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// A null adapter means the phone has no Bluetooth hardware; the code only shows a toast
		// and carries on.
		if (mBluetoothAdapter==null) {
			Toast.makeText(getActivity(), "\ufffd\ufffd\u05a7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener == null) {
			phoneListener = new MyPhoneListener();
		}
		// Only call-state changes are requested, so onCallStateChanged is the only callback that
		// fires; onDestroy stops it with LISTEN_NONE.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Not cancelable by the user; sendNextDay dismisses it when sendDay reaches 0, and a GATT
		// disconnect dismisses it too.
		sycDialog = new ProgressDialog(getActivity());
		sycDialog.setTitle("\u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		sycDialog.setCancelable(false);
		initView(rootView);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getContext().getApplicationContext());
		// A null address is treated everywhere in this class as "no paired device" and
		// short-circuits loading and connecting.
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.refresh_hone));
		progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd");
		// 初始化控件配置
		tv_ecg_result = (TextView) rootView.findViewById(R.id.ecg_reslut);
		iv_ecg_reslut = (ImageView) rootView.findViewById(R.id.home_ecg_xiao);

		progressDialog.setCancelable(false);
		return rootView;
	}
	
	/**
	 * Loads totals for dayOfHome from SportDetailDao and the per-record list from DbDao for the
	 * saved address, then rebuilds the list through sortDatas.
	 */
	private void findTodayData() {
		if (deviceAddress==null) {
			return;
		}
		SportData sportData = detailDao.findDetailData(deviceAddress, dayOfHome);
		updateDisplay(sportData.getCalorie(), sportData.getSteps());
		ArrayList<SportData> datas = dbDao.queryData(deviceAddress, dayOfHome);
		sortDatas(datas);
	}

	private void updateDisplay(float calorie, int stepCount){
		tv_b005_calorie.setText(calorie+"");
		tv_b005_step.setText(stepCount+"");
				
	}

	/**
	 * Merges runs of consecutive records with the same type into one adapter entry, the run's
	 * first record, and for runs of type-0 records sums light and deep sleep of every record in
	 * the run into that entry. Example: types 0,0,1,1,0 give entries from records 0, 2 and 4;
	 * entry 0 gets the sleep of records 0 and 1, entry 4 its own. An empty list clears the adapter
	 * and shows 0.0.
	 */
	private void sortDatas(ArrayList<SportData> datas) {
		detaileStep=0;
		sleepIndex=0;
		ArrayList<SportData> adapterDatas = new ArrayList<SportData>();
		int mySleep=0;
		for (SportData sportData : datas) {
			if (sportData.getType()==0) {
				mySleep++;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Each type-0 record counts as a quarter: 6 records give 6/4 = 1.50, which parseFloat
		// turns back into 1.5; Locale.US keeps the decimal point so parseFloat can read it.
		tv_b005_sleep.setText(Float.parseFloat(df.format((float)mySleep/4.0f))+" ");
		for (int i = 0; i < datas.size(); i++) {
			if (i==0) {
				adapterDatas.add(datas.get(i));
				if (datas.get(i).getType()==0) {
					sleepIndex++;
				}
			}else{
				SportData sportData = datas.get(i);
				SportData sportData2 = datas.get(i-1);
				// On a type change the run ending at i-1 is closed: walking back sleepIndex
				// records from i-1 sums its sleep into the last adapter entry, then the counters
				// reset and the new run's first record is added.
				if (sportData.getType()!=sportData2.getType()) {
					if (sleepIndex!=0) {
						for (int j = 1; j <= sleepIndex; j++) {
							SportData sData = datas.get(i-j);
							lightSleep+=sData.getLightSleep();
							deepSleep+=sData.getDeepSleep();
						}
						
					}
					adapterDatas.get(adapterDatas.size()-1).setDeepSleep(deepSleep);
					adapterDatas.get(adapterDatas.size()-1).setLightSleep(lightSleep);
					sleepIndex=0;
					lightSleep=0;
					deepSleep=0;
					adapterDatas.add(sportData);
				}
				if (sportData.getType()==0) {
					sleepIndex++;
				}
				if (sportData.getType()==1) {
					detaileStep+=sportData.getSteps();
				}
			}
		}
		// Closes a type-0 run that reaches the end of the list, since no type change follows to
		// close it above; it walks back from the last record.
		if (sleepIndex!=0) {
			for (int j = 1; j <= sleepIndex; j++) {
				SportData sData = datas.get(datas.size()-j);
				lightSleep+=sData.getLightSleep();
				deepSleep+=sData.getDeepSleep();
			}
			adapterDatas.get(adapterDatas.size()-1).setDeepSleep(deepSleep);
			adapterDatas.get(adapterDatas.size()-1).setLightSleep(lightSleep);
			sleepIndex=0;
			lightSleep=0;
			deepSleep=0;
		}
		Tools.ListViewSort(adapterDatas);
		sportAdapter.updateData(adapterDatas);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (spUtil.getSpInteger(DEVICE_TYPE)==DEVICE_B005) {
			deviceAddress = spUtil.getSpString(DEVICE_MAC);
			lastSendDay = spUtil.getSpString(LASTDAY);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			isSmsClock = spUtil.getSpBoolean(SP_SMS);
			
			if (deviceAddress!=null) {
				findTodayData();
					if (!mBluetoothAdapter.isEnabled()) {
						enableBluetooth();
					}else{
						if (mDevice!=null) {
							if (!mDevice.isConnected()) {
								// A visible progress dialog means a connection attempt is already
								// running, so no second attempt is started.
								if (progressDialog.isShowing()) {
									return;
								}
								progressDialog.show();
								mDevice.connected(deviceAddress);
							}
							startConntDialog();
						}else{
							if (progressDialog.isShowing()) {
								return;
							}
							progressDialog.show();
							mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
							startConntDialog();
						}
					}
			}
			
		}
		
	}

	/**
	 * Cancels any earlier timer so only one timeout is armed. After 18000 ms the task runs on the
	 * timer's own thread and, if the progress dialog is still up and isConnected is false, posts
	 * message 9 so the handler can drop the link on its looper.
	 */
	private void startConntDialog() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// 18秒内未连接成功则关闭进度框并提示连接失败
		task = new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("task task task");
				if (progressDialog.isShowing()&&!isConnected) {
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					handler.sendEmptyMessage(9);
				}
				
			}
		};
		timer.schedule(task, 18000);
	}

	private void initToken() {
		token = spUtil.getSpString(TOKEN);
		openId = spUtil.getSpString(OPENID);
		if (token!=null&&openId==null) {
			new Thread(){
			@Override
			public void run() {
				JSONObject object = NetUtils.getQQopenID(token);
				String tempOpenId="";
				try {
					tempOpenId = object.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
					openId = tempOpenId;
					spUtil.setSpString(OPENID, tempOpenId);
				};
			}.start();
		
		}
	}
	
	/**
	 * Whole days between now and the last date DbDao holds for this address, capped at 29. With no
	 * saved dates it returns 29; if the date cannot be parsed it returns 0. Example: a last date
	 * three and a half days back gives 3 after integer division by 86400000 ms.
	 */
	private int getSendDate() {
		ArrayList<String> dates = dbDao.getSaveDate(deviceAddress);
		if (dates.size()==0) {
			return 29;
		}
		SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
		String lastDate = dates.get(dates.size()-1);
		long result=0;
		long day=0;
		try {
			day = (System.currentTimeMillis()-df.parse(lastDate).getTime())/(24*60*60*1000);
			if (day>29) {
				day=29;
			}
			result=day;
		} catch (Exception e) {
			return 0;
		}
		return (int)result;
	}

	
	private void registerFilter() {
		// These action strings must match what the BLE layer broadcasts, or onReceive never sees
		// connection or data events.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		Tools.registerAppReceiver(getActivity(), receiver, filter);
		// Messages come from the phone's SMS service, so this filter stays open to its sender.
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// The permission argument means only broadcasters holding BROADCAST_SMS reach this
		// registration; with a null scheduler, onReceive runs on the main thread.
		getActivity().registerReceiver(receiver, smsFilter, "android.permission.BROADCAST_SMS", null);
	}
	
	/**
	 * Finds widgets and sets listeners; dayOfHome starts as today, and changeDate must run after
	 * tv_date and iv_next are found. The adapter starts empty and sortDatas fills it later.
	 */
	private void initView(View rootView) {
		
		tv_b005_calorie = (TextView) rootView.findViewById(R.id.textView_b005_calorie);
		tv_b005_sleep = (TextView) rootView.findViewById(R.id.textView_b005_sleep);
		tv_b005_step = (TextView) rootView.findViewById(R.id.textView_b005_step);
		bt_home_heart = (Button) rootView.findViewById(R.id.button2);
		bt_home_sport = (Button) rootView.findViewById(R.id.button1);
		bt_home_heart.setOnClickListener(this);
		bt_home_sport.setOnClickListener(this);
		// The sport tab starts selected; onClick swaps selection between the two buttons.
		bt_home_sport.setSelected(true);
		datas = new ArrayList<byte[]>();
		titleView = (MyTitleView) rootView.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		rootView.findViewById(R.id.iv_home).setOnClickListener(this);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(leftDrawable);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(rightDrawable);
		iv_next = (ImageView) rootView.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) rootView.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) rootView.findViewById(R.id.textView_home_date);
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		rootView.findViewById(R.id.bt_to_ecg).setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.listview_b005);
		ArrayList<SportData> adapterDatas = new ArrayList<SportData>();
		sportAdapter = new HomeSportAdapter(getActivity(), adapterDatas);
		listView.setAdapter(sportAdapter);
	}
	
	/**
	 * For today it shows a fixed label and disables the next-day arrow, so the user cannot step
	 * past today. For other days it shows dayOfHome without its first three characters when its
	 * first two match today's, otherwise the whole string.
	 */
	private void changeDate() {
		String todayDay = DateUtil.getformatDay(new Date());
		if (todayDay.equals(dayOfHome)) {
			tv_date.setText("\ufffd\ufffd\ufffd\ufffd");
			iv_next.setEnabled(false);
		}else{
			iv_next.setEnabled(true);
			if (dayOfHome.substring(0, 2).equals(todayDay.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			}else{
				tv_date.setText(dayOfHome);
			}
			
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(9);
		if (mDevice != null) {
			mDevice.exitAll();
			mDevice = null;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_to_ecg:
			// The ECG screen opens only with a connected device; its result returns to
			// onActivityResult under request code 2.
			if (mDevice==null||!mDevice.isConnected()) {
				Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd", Toast.LENGTH_SHORT).show();
			}else{
				startActivityForResult(new Intent(getActivity(), EcgActivityWatch.class), 2);
			}
			break;
		case R.id.button1:
			bt_home_heart.setSelected(false);
			bt_home_sport.setSelected(true);
			break;
		case R.id.button2:
			bt_home_heart.setSelected(true);
			bt_home_sport.setSelected(false);
			
			break;
		// This button and button_enable_confim belong to the dialog built in enableBluetooth,
		// which routes its clicks here.
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd", Toast.LENGTH_SHORT).show();
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			break;
		case R.id.button_enable_confim:
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			// enable() returns before the adapter is on, so the connection attempt is posted 1000
			// ms later on the handler.
			mBluetoothAdapter.enable();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (deviceAddress==null) {
						return;
					}
					if (mDevice!=null) {
						if (!mDevice.isConnected()) {
							progressDialog.show();
							mDevice.connected(deviceAddress);
							startConntDialog();
						}
					}else{
						progressDialog.show();
						mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
						startConntDialog();
					}
				}
			}, 1000);
			break;
		// Moves dayOfHome one day back and reloads; the right arrow moves forward and changeDate
		// disables it once today is reached.
		case R.id.imageView_home_left:
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			changeDate();
			findTodayData();
			break;
		case R.id.imageView_home_right:
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			changeDate();
			findTodayData();
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==2) {
			if (resultCode==getActivity().RESULT_OK) {
				updateEcgData(data);
			}
			
		}
	}
	
	private void updateEcgData(Intent data) {
		data.getBooleanExtra("ecg", true);
	}
	
	/**
	 * One receiver handles both BLE service broadcasts and SMS_RECEIVED.
	 */
	class BroastRecevice extends BroadcastReceiver{
		

		@Override
		public void onReceive(Context context, Intent intent) {
			// While Tools.isChoice is set every broadcast is dropped, SMS included.
			if (Tools.isChoice) {
				return;
			}
			String action = intent.getAction();
			byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				if (value!=null) {
					// Replies to the 0x43 request from updateData. With byte 1 equal to 0xFF an
					// empty list goes to updateAdapterData, which still sends the 0x07 request, so
					// the sync goes on.
					if (value[0]==0x43) {
						if (value[1]==(byte)0xFF) {
							ArrayList<SportData> resultDatas = new ArrayList<SportData>();
							updateAdapterData(resultDatas);
						}else{
							// Packets pile up in datas and are decoded together once byte 5
							// reaches 0x5F; the batch is then cleared before the next one.
							if (value[5]==(byte)0) {
								datas.clear();
							}
							datas.add(value);
							if (value[5]==0x5F) {
								ArrayList<SportData>	resultDatas = ResolveData.ResolveValue(datas, deviceAddress);
								datas.clear();
								updateAdapterData(resultDatas);
							}
						}
						
					}else if (value[0]==(byte) 0x07) {
						//总步数
						if (value[1]==(byte) 0x00) {
							// Replies to sendTotalData. Each value is split over a high and a low
							// byte that ResolveData converts and the code adds. Calories are
							// divided by 100: a combined 12345 shows as 123.45.
							String date = ResolveData.getDate(value[3],value[4],value[5]);
							int stepLow = ResolveData.getLowValue(value[8]);
							int stepHigh = ResolveData.getHighValue(value[7]);
							int calorieLow = ResolveData.getLowValue(value[14]);
							int calorieHigh = ResolveData.getHighValue(value[13]);
							int totalStep = stepLow+stepHigh;
							totalData.setDate(date);
							totalData.setSteps(totalStep);
							float calorie = (float)(calorieLow+calorieHigh)/(float)100;
							totalData.setCalorie(calorie);
							tv_b005_calorie.setText(calorie+" ");
							tv_b005_step.setText(totalStep+" ");
							
						}else if (value[1]==(byte) 0x01) {
							//公里
							int distanceLow = ResolveData.getLowValue(value[8]);
							int distanceHigh = ResolveData.getHighValue(value[7]);
							int timeLow = ResolveData.getLowValue(value[10]);
							int timeHigh = ResolveData.getHighValue(value[9]);
							byte isUpload = value[2];
							int distance = distanceLow+distanceHigh;
							int time = timeLow+timeHigh;
							totalData.setDistance(distance);
							totalData.setTime(time);
							// This second reply completes totalData; sendNextDay first asks for
							// the next day (or ends the sync at 0), then the day's totals are
							// saved.
							sendNextDay();
							detailDao.insertSportData(totalData);
						}
						
					}else if (value[0]==0x01) {
						// First byte 0x01 is the same key sendTime writes, so a reply to the clock
						// packet starts a sync.
						onRefresh();
					}
				} 
			}
			
			else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {
			}else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				// Reverts the title icon to the Bluetooth one and closes any running sync dialog,
				// since no more replies can arrive.
				isConnected=false;
				Toast.makeText(getActivity(), "\ufffd\u05bb\ufffd\ufffd\u0476\u03ff\ufffd", Toast.LENGTH_SHORT).show();
				Drawable rightDrawable = getResources().getDrawable(R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(rightDrawable);
				
				if (sycDialog!=null&&sycDialog.isShowing()) {
					if (!getActivity().isDestroyed()) {
						sycDialog.dismiss();
					}
				}
			}else if(action.equals("onDescriptorWrite")){
				// The descriptor write is treated as the point the link is usable: the timeout is
				// cancelled, isConnected is set, the title icon switches and the clock is sent.
				timer.cancel();
				if (!getActivity().isDestroyed()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				isConnected=true;
				Drawable rightDrawable = getResources().getDrawable(R.drawable.refresh_hone);
				titleView.setTitleRightDrawable(rightDrawable);
				sendTime();
			}
			else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {
				
			}
			else if (action.equals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd")) {
				
			}else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[]) bundle.get("pdus");
				// Each PDU is parsed on its own and only the sender address is forwarded, so a
				// multi-part message sends one notification per part.
				for (Object obj : pdus) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
					String reminderMsg = sms.getDisplayOriginatingAddress();
					if (mDevice!=null&&mDevice.isConnected()&&isSmsClock) {
						int device_type = spUtil.getSpInteger(DEVICE_TYPE);
						// Type 1 is passed for SMS here; MyPhoneListener passes 0 for an incoming
						// call.
						byte[] sendMessageValue = Tools.getSendMessageValue(1,device_type,reminderMsg, getActivity());
						mDevice.sendData(sendMessageValue);
							
						}
				}
			}
		}
	}
	/**
	 * Re-reads the phone switch on every event, so a changed preference takes effect without a
	 * resume. Idle and off-hook send the same fixed 16-byte packet, zero except bytes 0, 1 and 15;
	 * ringing sends the caller's number through Tools.getSendMessageValue.
	 */
	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			byte[] sendData = new byte[16];
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				sendData[0]=0x4D;
				sendData[1]=0x05;
				sendData[15]=0x52;
				if (mDevice!=null&&mDevice.isConnected()&&isPhoneClock) {
					mDevice.sendData(sendData);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				sendData[0]=0x4D;
				sendData[1]=0x05;
				sendData[15]=0x52;
				if (mDevice!=null&&mDevice.isConnected()&&isPhoneClock) {
					mDevice.sendData(sendData);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				//来电要发送的数据
				if (mDevice!=null&&mDevice.isConnected()&&isPhoneClock) {
					int device_type = spUtil.getSpInteger(DEVICE_TYPE);
					byte[] sendMessageValue = Tools.getSendMessageValue(0, device_type,
							incomingNumber, getActivity());
					mDevice.sendData(sendMessageValue);
				}
				break;
			default:
				break;
			}

		}
		
	}
	/**
	 * Builds a 16-byte packet: key 0x01, six fields cut from fixed offsets of
	 * DateUtil.getformatTime and passed through Tools.getBcd, bytes 7 to 14 zero, and a last byte
	 * holding the sum of bytes 0 to 14. The offsets expect two-character fields each followed by
	 * one separator.
	 */
	private void sendTime() {
		byte[] value = new byte[16];
		String formatTime = DateUtil.getformatTime();
		value[0]=(byte) 0x01;//设置时间的key
		value[1]= (byte) Tools.getBcd(formatTime.substring(0, 2));
		value[2]= (byte) Tools.getBcd(formatTime.substring(3, 5));
		value[3]= (byte) Tools.getBcd(formatTime.substring(6, 8));
		value[4]= (byte) Tools.getBcd(formatTime.substring(9, 11));
		value[5]= (byte) Tools.getBcd(formatTime.substring(12, 14));
		value[6]= (byte) Tools.getBcd(formatTime.substring(15));
		for (int i = 7; i < 15; i++) {
			value[i]=0x00;
		}
		// Byte addition wraps, so a sum of 300 is stored as 44.
		for (int i = 0; i < value.length-1; i++) {
			value[value.length-1] += value[i];
		}	
		if(isConnected)mDevice.sendData(value);
	}

	/**
	 * Toggles the sliding menu found in the host activity's layout.
	 */
	public void leftOnclick() {
		//显示隐藏侧滑菜单
		SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		slidingMenu.toggle();
	}
	
	/**
	 * getSendDay measures how far the shown day is from now, and a sync starts only within 29
	 * days; the sync itself starts from getSendDate, the days since the last stored date, not from
	 * the shown day.
	 */
	public void onRefresh() {
		//获取同步天数
		if(getSendDay()<=29){
			sycDialog.show();
			sendDay = getSendDate();
			updateData();
		}else{
			return;
		}
	}

	/**
	 * Saves every decoded record, redraws the list only when the batch belongs to the shown day
	 * (judged by the first record's date), then requests totals for the same sendDay to keep the
	 * sync going.
	 */
	public void updateAdapterData(ArrayList<SportData> datas) {
		dbDao.insertDatas(datas);
		if (datas.size()!=0) {
			if (datas.get(0).getDate().equals(dayOfHome)) {
				sortDatas(datas);
			}
		}
		sendTotalData();
	}
	
	private void sendDataToQQ(SportData sportData) {
		String tempToken = spUtil.getSpString(TOKEN);
		String tempOpenId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);
		if (isQQhealth) {
			if(tempToken==null||tempOpenId==null){
				return;
			}
			new Thread(){
				@Override
				public void run() {
				};
			}.start();
		}else{
			return ;
		}
		
	}
	
	/**
	 * Example: starting at 3, requests go out for days 3, 2, 1 and 0, and the dialog closes once
	 * day 0's totals arrive.
	 */
	private void sendNextDay() {
		if (sendDay==0) {
			if (!getActivity().isDestroyed()) {
				sycDialog.dismiss();
			}
			return;
		}else{
			sendDay--;
			updateData();
		}
		
	}

	/**
	 * Resets totalData for the day being synced and requests its totals; the last byte is key plus
	 * sendDay, so sendDay 5 gives 0x07 + 5 = 0x0C.
	 */
	private void sendTotalData() {
		if (mDevice==null||!mDevice.isConnected()) {
			return;
		}
		totalData = new SportData();
		totalData.setAddress(deviceAddress);
		byte[] value = new byte[16];
		value[0]=0x07;
		value[1]=(byte) sendDay;
		for (int i = 2; i < value.length-1; i++) {
			value[i]=0x00;
		}
		value[value.length-1]=(byte) (value[0]+value[1]);
		mDevice.sendData(value);
	}
	
	/**
	 * Same layout with key 0x43: sendDay 29 gives a last byte of 0x43 + 0x1D = 0x60.
	 */
	private void updateData() {
		if (mDevice==null||!mDevice.isConnected()) {
			return;
		}
		byte[] value = new byte[16];
		value[0]=0x43;
		value[1]=(byte) sendDay;
		for (int i = 2; i < value.length-1; i++) {
			value[i]=0x00;
		}
		value[value.length-1]=(byte) (value[0]+value[1]);
		mDevice.sendData(value);
	}
	
	/**
	 * Whole days between now and DateUtil.getDateLong(dayOfHome), truncated by integer division.
	 */
	private int getSendDay() {
		long currentTime = new Date().getTime();
		long time = DateUtil.getDateLong(dayOfHome);
		long result = (currentTime-time)/(1000*60*60*24);
		return (int) result;
	}
	
	/**
	 * Builds the dialog once and reuses it on later calls.
	 */
	private void enableBluetooth() {
		if (dialog==null) {
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(this);
		}
			dialog.show();
	}
	
	@Override
	public void rightOnclick() {
		if (deviceAddress==null) {
			Toast.makeText(getActivity(), "\ufffd\ufffd\u03b4\ufffd\ufffd\ufffd\u8c78", Toast.LENGTH_SHORT).show();
		}else{
			if(!mBluetoothAdapter.isEnabled()){
				enableBluetooth();
			}else{
				//同步   判断是否连接
				enableConnect();
			}
		}
		
		
	}
	
	/**
	 * Connected: start a sync right away. Known but disconnected: reconnect under the timeout. No
	 * device object yet: build one for the address, also under the timeout.
	 */
	private void enableConnect() {
		if (mDevice!=null) {
			if (!mDevice.isConnected()) {
				progressDialog.show();
				mDevice.connected(deviceAddress);
				startConntDialog();
			} else {//已连接
				onRefresh();
			}
		}else{
			progressDialog.show();
			mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
			startConntDialog();
		}
		
	}

}
