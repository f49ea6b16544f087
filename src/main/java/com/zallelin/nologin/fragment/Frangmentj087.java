/*
 * Drives the home screen for one bracelet model. It connects over Bluetooth LE to the saved device
 * address, shows a day's steps, calories, sleep and grouped activity records from the local
 * database, and syncs history on pull to refresh. Device replies arrive as broadcasts handled by
 * BroastRecevice. It buffers detail packets, stores them, then requests that day's totals, whose
 * second packet moves the sync one day on until sendDay reaches zero. Incoming calls and SMS are
 * forwarded to the bracelet as notification packets when their switches are on. The device and the
 * preference helper are static, so getSwitch can use the preferences without an instance.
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
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HomeSportAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.CicleProgress;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.MyLog;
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

public class Frangmentj087 extends Fragment implements MyTitleView.TitleLeftOnclikListener,MyTitleView.TitleRightOnclikListener,PullToRefreshBase.OnRefreshListener<ScrollView>,View.OnClickListener{
	private MyTitleView titleView;
	private PullToRefreshScrollView reFreshView;
	/**
	 * Created on the first connect attempt and released and nulled in onDestroy, so the next
	 * fragment instance builds a new one.
	 */
	public static BraceletDevice mDevice;
	private CicleProgress cicleProgress;
	private MyListView listView;
	private HomeSportAdapter sportAdapter;
	private BitmapDrawable bgbitMAP;
	protected Bitmap bmp;
	private Bitmap overlay;
	private float progress;
	private int progressCount;
	/**
	 * Sent in byte 1 of each history and totals request. onRefresh sets it from getSendDate and
	 * sendNextDay counts it down, so a sync starting at 29 requests 29, 28 and so on down to 0.
	 */
	private int sendDay=29;
	
	private String qq="QQ";
	private String DEVICE_MAC="address";
	private String LASTDAY="lastDay";
	private String TOKEN="token";
	private String OPENID="openid";
	private static String SP_QQ="zallelin_qq";
	private static String SP_WECHART="zallelin_wechart";
	private String SP_PHONE="zallelin_phone";
	private String SP_SMS="zallelin_sms";
	private String SP_TOSLEEP="zallelin_toSleep";
	/**
	 * Handler message code that opens OtaActivity; code 9 is the connect-timeout message.
	 */
	private int NEEDUPDATE=15;
	private int DEVICE_J064=0;
	private int DEVICE_J055=1;
	private  int DEVICE_J080=3;
	private  int DEVICE_J087=4;
	private  int DEVICE_B018=5;
	private int DEVICE_B005=2;
	/**
	 * Preference key for the device type that Tools.getSendMessageValue receives when building
	 * call and SMS packets.
	 */
	private String DEVICE_TYPE="device_type";
	
	private String deviceAddress;
	
	private boolean isPhoneClock;
	private boolean isSmsClock;
	private boolean isScanning;
	private boolean isConnected;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set in onCreateView; getSwitch depends on that having run first.
	 */
	private static SharePrefenceUtils spUtil;
	private static BroastRecevice receiver;
	private  ProgressDialog progressDialog;
	/**
	 * Raw 0x43 packets of the batch being received, cleared when a new batch starts and after
	 * parsing.
	 */
	private ArrayList<byte[]> datas;
	private DbDao dbDao;
	private Dialog dialog;
	private String dayOfHome;
	private ImageView iv_next,iv_pro;
	private TextView tv_date;
	/**
	 * sleepIndex, lightSleep and deepSleep are scratch state for sortDatas: the length of the
	 * current run of type-0 records and its summed sleep values, reset after each group.
	 */
	private int sleepIndex;
	

	private int lightSleep;

	private int deepSleep;

	private Timer timer;
	private TimerTask task;
	private SportDetailDao detailDao;
	private TelephonyManager tm;
	private MyPhoneListener phoneListener;
	private TextView tv_j087_calorie;
	private TextView tv_j087_sleep;
	private TextView tv_j087_step;
	private int totalStep;
	/**
	 * Replaced by sendTotalData for each day and filled by the two 0x07 reply packets before being
	 * stored; the receiver ignores 0x07 packets while it is null.
	 */
	public SportData totalData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frangment_j087, null);
		BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if(mBluetoothAdapter==null){
			Toast.makeText(getActivity(), "不支持蓝牙", Toast.LENGTH_SHORT).show();
		}
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener == null) {
			phoneListener = new MyPhoneListener();
		}
		// Call-state changes reach MyPhoneListener until onDestroy switches listening off.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getContext().getApplicationContext());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在连接手环");
		progressDialog.setCancelable(false);
		
		datas = new ArrayList<byte[]>();
		// Runs last because it may fill the views from the database, show progressDialog and rely
		// on the registered receiver, all set up above.
		initDevice();
		return view;
	}
	
	/**
	 * Forwards call events only while the device is connected and the SP_PHONE switch, reread on
	 * every event, is on.
	 */
	class MyPhoneListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		byte[] b=	new byte[16];
			switch (state) {
			// Idle falls through into off-hook, so both states send the same packet: 0x4D, 0x05,
			// zero bytes, and 'R' in the last byte.
			case TelephonyManager.CALL_STATE_IDLE:
				
			case TelephonyManager.CALL_STATE_OFFHOOK:
				b[0] = 0x4D;
				b[1] = 0x05;
				b[15] = 'R';
				if (mDevice != null && mDevice.isConnected()) {
					if (isPhoneClock) {
						mDevice.sendData(b);
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// Ringing builds a packet for the caller's number with kind 0, where SMS uses 1,
				// plus the saved device type.
				b=Tools.getSendMessageValue(0, spUtil.getSpInteger(DEVICE_TYPE), incomingNumber, getActivity());
				if (mDevice != null && mDevice.isConnected()) {
					if (isPhoneClock) {
						mDevice.sendData(b);
					}
				}
				break;

			}
		}
	}
	
	/**
	 * The same instance is registered for both the bracelet actions and SMS arrivals. Every
	 * broadcast is ignored while Tools.isChoice is true.
	 */
	class BroastRecevice extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Tools.isChoice){
				return;
			}
			String action = intent.getAction();
			final byte[] txValue = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				if (txValue != null && txValue.length > 0) {
					// History packets start with 0x43 and carry their index in byte 5.
					if (txValue[0] == 0x43 && txValue.length > 5) {
						// 0xFF in byte 1 means the requested day has no records. An empty list
						// still goes through updateAdapterData, so the totals request is sent and
						// the sync keeps going.
						if(txValue[1]==(byte) 0xFF){
							final ArrayList<SportData> s =  new ArrayList<SportData>();
							updateAdapterData(s);
						}else{
							// Index 0x00 starts a new batch and discards any partial one. Index
							// 0x5F is the final packet, after which the whole buffer is parsed for
							// the saved address.
							if(txValue[5]==0x00){
								datas.clear();
							}
							datas.add(txValue);
							
							if(txValue[5]==0x5F)
							{
								ArrayList<SportData> s =  ResolveData.ResolveValue(datas, deviceAddress);
								datas.clear();
								updateAdapterData(s);
							}
						}
					}else if(txValue[0]==0x07 && txValue.length > 14 && totalData != null){
						// Totals come in two packets keyed by byte 1. Part 0 gives the date from
						// bytes 3 to 5, steps from bytes 7 (high) and 8 (low), and calories from
						// bytes 13 and 14 divided by 100, so a combined 2345 shows as 23.45.
						if(txValue[1]==0){
							String date = ResolveData.getDate(txValue[3], txValue[4], txValue[5]);
							int steplow = ResolveData.getLowValue(txValue[8]);
							int stepHeight = ResolveData.getHighValue(txValue[7]);
							int callLow = ResolveData.getLowValue(txValue[14]);
							int callHeight = ResolveData.getHighValue(txValue[13]);
							int step = steplow+stepHeight;
							totalData.setDate(date);
							totalData.setSteps(step);
							totalData.setCalorie(((float)(callHeight+callLow))/100);
							updateCicleProgress( step, ((float)(callHeight+callLow))/100);
						}else if(txValue[1]==1){
							int distanceLow = ResolveData.getLowValue(txValue[8]);
							int distanceHeight = ResolveData.getHighValue(txValue[7]);
							int timeLow = ResolveData.getLowValue(txValue[10]);
							int timeHeight = ResolveData.getHighValue(txValue[9]);
							int total = txValue[2];
							totalData.setDistance(distanceLow+distanceHeight);
							totalData.setTime(timeLow+timeHeight);
							sendNextDay();
							detailDao.insertSportData(totalData);
						}
						
					}
				}

			}else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {
			
			} else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				// Resets the title icon and ends any running refresh so the pull spinner does not
				// stay open.
				isConnected = false;
					MyLog.i("手环已断开");
					Toast.makeText(getActivity(), "手环已断开", 0).show();
					Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
					titleView.setTitleRightDrawable(drawable);
					if(reFreshView.isRefreshing()){
						reFreshView.onRefreshComplete();
					}
				
			} else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {

			}else if(action.equals("onDescriptorWrite")){
			
				// The descriptor-write broadcast is treated as the moment of connection. The
				// timeout timer is cancelled before it can report failure, and then the phone's
				// time is sent.
				if(timer!=null){
					timer.cancel();
				}
				if(!getActivity().isDestroyed()){
					progressDialog.dismiss();
				}
				MyLog.i("手环已连接");
				Toast.makeText(getActivity(), "手环已连接", 0).show();
				isConnected = true;
				Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth_connected);
				titleView.setTitleRightDrawable(drawable);
				sendTime();
			}else if(action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)){
				// Each PDU that is a byte array becomes one message and other entries are skipped.
				// Each sender is forwarded with kind 1 when the device is connected and the SMS
				// switch is on.
				isSmsClock = spUtil.getSpBoolean(SP_SMS);
				Bundle bundle = intent.getExtras();
				if (bundle == null || !(bundle.get("pdus") instanceof Object[])) {
					return;
				}
				Object[] smsObjects = (Object[]) bundle.get("pdus");
				for (Object object : smsObjects) {
					if (!(object instanceof byte[])) {
						continue;
					}
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
					String PhoneNumber = sms.getDisplayOriginatingAddress();
					if (mDevice != null && mDevice.isConnected()) {
						if(isSmsClock){
							int i = spUtil.getSpInteger(DEVICE_TYPE);
							byte[] b = Tools.getSendMessageValue(1,i, PhoneNumber, getActivity());
							mDevice.sendData(b);
						}
					}
				}
			}
		}
		
	}
	/**
	 * Returns the SP_QQ preference for 0 and the SP_WECHART preference for any other value.
	 */
	public static boolean getSwitch(int i) {
		if (i == 0) {
			return spUtil.getSpBoolean(SP_QQ);
		} else {
			return spUtil.getSpBoolean(SP_WECHART);
		}
	}
	/**
	 * Bracelet actions are registered through Tools.registerAppReceiver. SMS needs a second
	 * registration of the same receiver.
	 */
	private void registerFilter() {
		IntentFilter makeIntentFilter = new IntentFilter();
		makeIntentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		makeIntentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		makeIntentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		makeIntentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		makeIntentFilter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		Tools.registerAppReceiver(getActivity(), receiver, makeIntentFilter);
		// Messages come from the phone's SMS service, so this filter stays open to its sender.
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		getActivity().registerReceiver(receiver, smsFilter, "android.permission.BROADCAST_SMS", null);
	
	}
	/**
	 * Loads the saved address and switches, shows the displayed day if a device is bound, then
	 * either asks to enable Bluetooth or starts connecting. A showing progress dialog means a
	 * connect is already under way, so it returns without starting another. An unconnected device
	 * reconnects, and with no device a new BraceletDevice is created for the address.
	 */
	private void initDevice(){
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock= spUtil.getSpBoolean(SP_SMS);
		if(deviceAddress!=null){
			findTodayData();
		}
		if(!mBluetoothAdapter.isEnabled()){
			enableBluetooth();
		}else{
			if(deviceAddress==null){
				return;
			}
			if(mDevice!=null){
				if(!mDevice.isConnected()){
					if(progressDialog.isShowing()){
						return ;
					}
					progressDialog.show();
					MyLog.i("reconnect");
					mDevice.connected(deviceAddress);	
				}	
			}
			else{
				if(progressDialog.isShowing()){
					return ;
				}
				MyLog.i("connect");
				progressDialog.show();
				mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
			}
				
			// Arms the ten-second timeout on every path that reaches here, even when the device
			// was already connected. The timer only acts if the dialog is still showing.
			startConntDialog();
		}
		
	}
	/**
	 * Loads the records for dayOfHome, which is the day on screen and not necessarily today.
	 */
	private void findTodayData(){
		if(deviceAddress==null){
			return;
		}
		ArrayList<SportData> findDetailDatas = dbDao.queryData(deviceAddress, dayOfHome);
		sortDatas(findDetailDatas);
	}
	/**
	 * Collapses consecutive records of the same type into one list entry, the first record of each
	 * run. Light and deep sleep summed over a run of type-0 records are stored on that run's
	 * entry.
	 */
	private void sortDatas(ArrayList<SportData> datas){
		sleepIndex=0;
		ArrayList<SportData> detailDatas = new ArrayList<SportData>();
		int count=0;
		for(SportData data:datas){
			if(data.getType()==0){
				count++;
			}
		}
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		
		// Count of type-0 records divided by four, formatted to two decimals. For example 10
		// records gives "2.50", shown as "2.5 " after parseFloat. US symbols keep a dot separator,
		// which parseFloat can read.
		String string = df.format((float)count/4);
		
		tv_j087_sleep.setText((Float.parseFloat(string)+" "));

			// Example with types 0,0,1,0. Records 0 and 1 form a run of two. At index 2 the type
			// changes, so their sleep sums go onto entry 0 and record 2 is added. At index 3 the
			// run length is 0, so entry 1 gets zero sleep values and record 3 is added.
			for(int i=0;i<datas.size();i++){
				if(i==0){
					detailDatas.add(datas.get(i));
					if(datas.get(i).getType()==0){
						sleepIndex++;
					}
				}else{
					
					SportData sportData = datas.get(i);
					if(sportData.getType()!=datas.get(i-1).getType()){
						// sum the sleep values of the preceding sleep run into the last group
						if(sleepIndex!=0){
							for(int k=1;k<=sleepIndex;k++){
								SportData sportData2 = datas.get(i-k);
								lightSleep+=sportData2.getLightSleep();
								deepSleep+=sportData2.getDeepSleep();
							}
						}
						detailDatas.get(detailDatas.size()-1).setDeepSleep(deepSleep);
						detailDatas.get(detailDatas.size()-1).setLightSleep(lightSleep);
						sleepIndex=0;
						lightSleep=0;
						deepSleep=0;
					
						detailDatas.add(sportData);
						
					}
					if(sportData.getType()==0){
						sleepIndex++;
					}
				}
			}
			// Handles a type-0 run that reaches the end of the list, which no type change inside
			// the loop would have closed.
			if(sleepIndex!=0){
				for(int k=1;k<=sleepIndex;k++){
					SportData sportData2 = datas.get(datas.size()-k);
					lightSleep+=sportData2.getLightSleep();
					deepSleep+=sportData2.getDeepSleep();
				}
				detailDatas.get(detailDatas.size()-1).setDeepSleep(deepSleep);
				detailDatas.get(detailDatas.size()-1).setLightSleep(lightSleep);
				sleepIndex=0;
				lightSleep=0;
				deepSleep=0;
			}
			Tools.ListViewSort(detailDatas);
			sportAdapter.updateData(detailDatas);
			
		// The circle values come from the detail table, not from the list above.
		SportData findDetailData = detailDao.findDetailData(deviceAddress, dayOfHome);
		updateCicleProgress(findDetailData.getSteps(), findDetailData.getCalorie());
	}
	private void updateCicleProgress(int step,float calorie){

		tv_j087_calorie.setText(calorie+"");
		tv_j087_step.setText(step+"");
	}
	/**
	 * Replaces any earlier timer. After ten seconds on the timer thread, if the dialog still shows
	 * and no connection was reported, it dismisses the dialog and posts code 9 so that failure
	 * handling runs through the handler.
	 */
	private void startConntDialog(){
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				System.out.println("task task task");
				if(progressDialog.isShowing()){
					if(!isConnected){
					if(!getActivity().isDestroyed()){
						progressDialog.dismiss();
					}
					handler.sendEmptyMessage(9);
					}
				}
			}
		};
		timer.schedule(task, 10000);
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment, so its toasts and activity
	 * start run there rather than on the timer thread.
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==9){
				// Reports failure only if the device is still unconnected when the message runs,
				// since a connection may have arrived in the meantime.
				if(mDevice!=null && !mDevice.isConnected()){
					if(!getActivity().isDestroyed()){
						progressDialog.dismiss();
					}
					if(mDevice!=null){
						mDevice.disconnectedDevice();
					}
					Toast.makeText(getActivity(), "连接手环失败", 0).show();
				}
				
			}else if (msg.what == NEEDUPDATE) {
				
				Intent intent = new Intent(getActivity(),OtaActivity.class);
				startActivity(intent);
		}
		};
	};
	

	private void initView(View view) {
		tv_j087_calorie = (TextView) view.findViewById(R.id.textView_j087_calorie);
		tv_j087_sleep = (TextView) view.findViewById(R.id.textView_j087_sleep);
		tv_j087_step = (TextView) view.findViewById(R.id.textView_j087_step);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_j087);
		titleView.setLeftListener(this);
	titleView.setRightListener(this);
		Drawable drawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawable);
		Drawable drawable1 = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawable1);
		reFreshView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview_j087);
		reFreshView.setOnRefreshListener(this);
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// dayOfHome starts as today and must be set before changeDate reads it.
		dayOfHome = DateUtil.getformatDay(new Date());
		changeDate();
		listView = (MyListView) view.findViewById(R.id.listview_j087);
		listView.setFocusable(false);
		ArrayList<SportData> s = new ArrayList<SportData>();
		sportAdapter = new HomeSportAdapter(getActivity(), s);
		listView.setAdapter(sportAdapter);
	}
	/**
	 * Shows a label for today and disables the forward arrow. On any other day, when the first two
	 * characters match today's, the label drops the first three characters; otherwise it shows the
	 * full string.
	 */
	private void changeDate(){
		String format1 = DateUtil.getformatDay(new Date());
		if(format1.equals(dayOfHome)){
			tv_date.setText("今天");
			iv_next.setEnabled(false);
		}else{
			iv_next.setEnabled(true);
			String substring1 = dayOfHome.substring(0, 2);
			String substring2 = format1.substring(0, 2);
			if(substring2.equals(substring1)){
				tv_date.setText(dayOfHome.substring(3));
			}else{
				tv_date.setText(dayOfHome);
			}
		}
	}
	@Override
	public void leftOnclick() {
		SlidingMenu s = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		s.toggle();
	}

	@Override
	public void rightOnclick() {
		if(!mBluetoothAdapter.isEnabled()){
			enableBluetooth();
		}else{
			if(deviceAddress==null){
				Toast.makeText(getActivity(), "暂未绑定设备", Toast.LENGTH_SHORT).show();
				return;
			}
			enableConnect();
		}
	}

	/**
	 * Built once and reused. Its buttons are handled in onClick.
	 */
	private void enableBluetooth() {
		if(dialog==null){
			dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.dialog_enablebluetooth);
			dialog.setTitle("是否开启蓝牙");
			dialog.findViewById(R.id.button_enable_cancel).setOnClickListener(this);
			dialog.findViewById(R.id.button_enable_confim).setOnClickListener(this);
		}
		
		dialog.show();
	}

	
	/**
	 * A connected device is disconnected, and the disconnect broadcast updates the icon. Otherwise
	 * a connection starts with the progress dialog and the ten-second timeout.
	 */
	private void enableConnect() {
		if(mDevice!=null){
			if(mDevice.isConnected()){
				mDevice.disconnectedDevice();
			}else{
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
	
	/**
	 * Packet: 0x43, sendDay, zeros, then a check byte holding the sum of the first two bytes
	 * truncated to a byte. For sendDay 29 that is 0x43 + 0x1D = 0x60.
	 */
	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {
				byte[] dateValue = new byte[16];
				dateValue[0] = 0x43;
				dateValue[1] = (byte) sendDay;
				for (int i = 2; i < 15; i++) {
					dateValue[i] = 0x0;
				}
				dateValue[15] = (byte) (dateValue[0] + dateValue[1]);
				mDevice.sendData(dateValue);
		}
	}
	/**
	 * Whole days from dayOfHome's time value up to now, truncated, so 36 hours gives 1.
	 */
	private int getSendDay(){
		Date date = new Date();
		long time = date.getTime();
		long longDate = DateUtil.getDateLong(dayOfHome);
		return (int) ((time-longDate)/(24*60*60*1000));
	}
	/**
	 * Ends the refresh once the day-0 totals arrive. Otherwise it steps one day and requests that
	 * day's history, which continues the chain through updateAdapterData and sendTotalData.
	 */
	private void sendNextDay(){
		
			if(sendDay==0){
				reFreshView.onRefreshComplete();
				return;
			}
			sendDay--;
			updateData();
	
	}
	/**
	 * Starts a fresh totals record for the current sendDay. The check byte is 0x07 plus sendDay,
	 * so 3 gives 0x0A.
	 */
	private void sendTotalData(){
		if (mDevice != null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			byte[] b = new byte[16];
			b[0] = 0x07;
			b[1] = (byte) sendDay;
			for (int i = 2; i < 15; i++) {
				b[i] = 0x0;
			}
			b[15] = (byte) (b[0] + b[1]);
			mDevice.sendData(b);
	}
	}
	/**
	 * Days since the last element of the saved dates, clamped to 0 to 29. No saved dates gives 29,
	 * a date 40 days back gives 29, a future date gives 0, and an unparsable one gives 0.
	 */
	private int getSendDate(){
		ArrayList<String> findDate = dbDao.getSaveDate(deviceAddress);
		if(findDate.size()==0){
			return 29;
		}
		
		SimpleDateFormat f = new SimpleDateFormat("yy-MM-dd");
		String d = findDate.get(findDate.size()-1);
		try {
			  long time = f.parse(d).getTime();
              long currentTime = System.currentTimeMillis();
              long l = (currentTime-time)/(24*60*60*1000);
              if(l>29){
            	  l=29;
              }else if(l<0){
            	  l=0;
              }
              return (int) l;
		} catch (Exception e) {
			return 0;
		}
		
	}
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if(isConnected){
			int sendDay1 = getSendDay();		
			if(sendDay1>29){
				refreshView.onRefreshComplete();
			}else{
				sendDay = getSendDate();
				updateData();
			}
		}else{
			refreshView.onRefreshComplete();
		}
	}
	/**
	 * Always stores the batch and always requests the totals, even when empty. The list is redrawn
	 * only when the batch's date, taken from its first record, is the day on screen.
	 */
	public void updateAdapterData(ArrayList<SportData> s){
		dbDao.insertDatas(s);
		if(s.size()!=0){
			String date = s.get(0).getDate();
			reFreshView.getLoadingLayoutProxy().setLastUpdatedLabel("同步日期："+date);
			if(date.equals(dayOfHome)){
				sortDatas(s);
			}
			
		}
		sendTotalData();
	}
	/**
	 * Six two-character fields at offsets 0, 3, 6, 9, 12 and 15 of the formatted time each pass
	 * through Tools.getBcd into bytes 1 to 6.
	 */
	private void sendTime() {
		byte[] b=new byte[16];
		String date = DateUtil.getformatTime();
		b[0] = 0x01;
		b[1] = (byte) Tools.getBcd(date.substring(0, 2));
		b[2] = (byte) Tools.getBcd(date.substring(3, 5));
		b[3] = (byte) Tools.getBcd(date.substring(6, 8));
		b[4] = (byte) Tools.getBcd(date.substring(9, 11));
		b[5] = (byte) Tools.getBcd(date.substring(12, 14));
		b[6] = (byte) Tools.getBcd(date.substring(15));
		for (int i = 7; i < 15; i++) {
			b[i] = 0x00;
		}
		for (int i = 0; i < 15; i++) {
			// Byte addition wraps, so the check byte is the sum modulo 256; a sum of 0x150 stores
			// 0x50.
			b[15] += b[i];
		}
		if(isConnected){
			mDevice.sendData(b);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if(timer!=null){
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		if(mDevice!=null){
			mDevice.exitAll();
			mDevice=null;
		}
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), "蓝牙未开启，不能连接手环", Toast.LENGTH_SHORT).show();
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}		

			break;
		case R.id.button_enable_confim:
			if(!getActivity().isDestroyed()){
				dialog.dismiss();
			}
			// Requests that the adapter be enabled and pauses one second on this thread before
			// connecting the same way initDevice does.
			mBluetoothAdapter.enable();
			
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		
			if (deviceAddress == null) {
				return;
			}
			BraceletDevice mDevice = Frangmentj087.mDevice;
			if (mDevice != null) {
				if (!mDevice.isConnected()) {
					progressDialog.show();
					Frangmentj087.mDevice.connected(deviceAddress);
					startConntDialog();
				}
			} else {
				progressDialog.show();
				Frangmentj087.mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
				startConntDialog();
			}
			break;
		case R.id.imageView_home_left:
			// Moves the shown day back or forward, then relabels it and reloads its data. The
			// forward arrow is disabled on today by changeDate.
			String pro = DateUtil.getYesterday(dayOfHome);
			dayOfHome=pro;
			changeDate();
			findTodayData();
			break;
		case R.id.imageView_home_right:
			String next = DateUtil.getNextDay(dayOfHome);
			dayOfHome=next;
			changeDate();
			findTodayData();
		default:
			break;
		}
	}
}
