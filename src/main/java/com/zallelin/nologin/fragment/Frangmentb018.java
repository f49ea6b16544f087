/*
 * Shows one day of activity or sleep data from a paired bracelet, keeps the BLE link to it, and
 * pulls stored history off the device into local databases. Broadcasts from the BLE service drive
 * most of the work: connection events update the title icon and dialogs, and data packets are
 * routed by their leading bytes into live readings, detail records or daily totals. A sync walks
 * backwards day by day, asking for detail data, then totals, then the next day, until the day
 * counter reaches zero. Incoming calls and SMS are forwarded to the bracelet when the matching
 * preference is on. The device object and the preference helper are static, so they are shared by
 * every instance and by the static getSwitch.
 */
package com.zallelin.nologin.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.B018Cicle;
import com.zallelin.nologin.customview.MyColumnView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Acts as the title bar's left and right listener, the click listener for its own buttons and the
 * share dialog's finish listener, so all UI events arrive on this one instance.
 */
@SuppressLint("InflateParams")
public class Frangmentb018 extends Fragment implements
		MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener, View.OnClickListener,
		ShareDialog.shareFinishListener {
	private static String SP_QQ = "zallelin_qq";
	private static String SP_WECHART = "zallelin_wechart";

	/**
	 * Reads the static spUtil, so it only works after some instance has run onCreateView; kind 0
	 * selects the QQ flag and any other value selects the WeChat flag.
	 */
	public static boolean getSwitch(int kind) {
		if (kind == 0) {
			return spUtil.getSpBoolean(SP_QQ);
		} else {
			return spUtil.getSpBoolean(SP_WECHART);
		}
	}

	private TextView tv_b018_heartBottom;
	private ImageView iv_next, iv_pro;
	private TextView tv_date, tv_Distance;// 加入距离
	private TextView tv_b018_caloire, tv_b018_step, tv_b018_time, tv_b018_sleep,
			tv_b018_lightSleep, tv_b018_deepSleep;
	/**
	 * Static so the connection survives the fragment being hidden and reshown; onDestroy closes it
	 * and sets it back to null.
	 */
	public static BraceletDevice mDevice;
	/**
	 * The day currently on screen, in the format DateUtil.getformatDay produces; every database
	 * query and the today/history layout switch key off it.
	 */
	private String dayOfHome;
	private TextView tv_b018_goal;// 完成目标百分之多少
	private RelativeLayout history_goal_Layout;// 历史目标的百分比
	private TextView tv_history_goal;// 历史目标百分比的数值
	private TextView tv_history_goal_title, tv_dataTips;// 历史目标百分比的标题
	private ViewFlipper viewFlipper;// 显示运动折线图
	private ColumnChartView columnChartViewSport;
	private TextView tv_b018_heartTop;
	private SportDetailDao detailDao;
	private SportData totalData;
	private MyTitleView titleView;
	private LinearLayout b018_sleep, b018_sport;
	private LinearLayout history_sleep_goal_layout;
	private TextView tv_history_sleep_goal;
	/**
	 * 序列化管理类
	 */
	private static SharePrefenceUtils spUtil;
	private int deepSleep;
	private int lightSleep;
	private int detaileStep;
	private String deviceAddress;
	private BroastRecevice mreceiver;
	private Drawable drawableUnConnect;
	private Drawable drawableConnect;
	private BluetoothAdapter mBluetoothAdapter;
	private ProgressDialog progressDialog;
	private Timer timer;
	private TimerTask task;
	private ProgressDialog sycDialog;
	public boolean isPhoneClock;
	public boolean isSmsClock;
	private String DEVICE_MAC = "address";
	private String DEVICE_TYPE = "device_type";
	private int DEVICE_B018 = 5;
	private String SP_SMS = "zallelin_sms";
	private String SP_PHONE = "zallelin_phone";
	/**
	 * Raw 0x43/0xF0 packets of one detail transfer, collected until the closing packet arrives and
	 * then parsed together.
	 */
	private ArrayList<byte[]> datas;
	/**
	 * True while a history sync is running; it stops changeDate from starting real-time mode when
	 * the sync jumps back to today.
	 */
	private boolean isSycData;
	private TelephonyManager tm;
	private MyPhoneListener phoneListener;
	private ShSwitchView iv_enable_heart;
	private RelativeLayout rl_cicle_b018;
	private B018Cicle b018Cicle;
	private int showType;// 0运动 1睡眠
	private Button home_sleep, home_sport;
	private MyColumnView mColumnView;
	private int sleepIndex;
	/**
	 * Tracks whether the device has reported heart measuring as on, so changeDate can choose the
	 * heart circle or the switch when today is shown again.
	 */
	private boolean isEnableHeart;
	private LinearLayout sport_goal_LinearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so any layout params on its root are dropped.
		View view = inflater.inflate(R.layout.frangment_b018, null);
		// initView runs before spUtil and the DAOs exist; it must only touch views, which holds
		// because its changeDate call reads no preferences or database.
		initView(view);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		// With no Bluetooth service or adapter the host activity is closed and the rest of setup
		// is skipped, so later members such as tm and detailDao stay null.
		if (bluetoothManager == null) {
			Toast.makeText(getActivity(),getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG).show();
			getActivity().finish();
			return view;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(),getResources().getString(R.string.ble_not_supported),Toast.LENGTH_LONG).show();
			getActivity().finish();
			return view;
		}
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener == null) {
			phoneListener = new MyPhoneListener();
		}
		// Call-state changes are watched for the fragment's lifetime; onDestroy stops the listener
		// with LISTEN_NONE.
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getContext().getApplicationContext());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		// Needs detailDao, dbDao and deviceAddress, so it has to come after them.
		findTodayData();
		registerFilter();
		sycDialog = new ProgressDialog(getActivity());
		sycDialog.setTitle(getResources().getString(R.string.syc_data));
		sycDialog.setCancelable(false);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setCancelable(false);
		drawableConnect = getResources().getDrawable(R.drawable.refresh_hone);
		drawableUnConnect = getResources().getDrawable(R.drawable.home_bluetooth);
		// Runs last because it may show progressDialog and uses both connection drawables set just
		// above.
		initDevice();
		return view;
	}

	private void registerFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// The three BLE actions go through the Tools helper, while the SMS action is registered
		// directly on the activity.
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("onDescriptorWrite");
		mreceiver = new BroastRecevice();
		Tools.registerAppReceiver(getActivity(), mreceiver, intentFilter);
		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Requiring BROADCAST_SMS means the system only delivers SMS broadcasts from senders
		// holding that permission.
		getActivity().registerReceiver(mreceiver, smsFilter,
				"android.permission.BROADCAST_SMS", null);
	}

	private DbDao dbDao;

	/**
	 * True only when the displayed day is today; live packets such as heart rate and real-time
	 * steps are shown only in that case.
	 */
	private boolean checkDate() {
		if (DateUtil.getformatDay(new Date()).equals(dayOfHome)) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 */
	private void initView(View view) {
		datas = new ArrayList<byte[]>();
		tv_b018_heartBottom = (TextView) view
				.findViewById(R.id.textView_b018_home_heart);
		tv_b018_heartTop = (TextView) view
				.findViewById(R.id.textView_b018_heartTop);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_b018_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		iv_next = (ImageView) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (ImageView) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		dayOfHome = DateUtil.getformatDay(new Date());
		tv_b018_caloire = (TextView) view.findViewById(R.id.textView_b018_caloire);
		tv_b018_step = (TextView) view.findViewById(R.id.textView_b018_step);
		tv_b018_time = (TextView) view.findViewById(R.id.textView_b018_time);
		Drawable drawableLeft = getResources()
				.getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawableLeft);
		Drawable rightDrawable = getResources().getDrawable(
				R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(rightDrawable);
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
		viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);
		columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_b018);
		columnChartViewSport.setZoomEnabled(false);
		mColumnView = (MyColumnView) view.findViewById(R.id.myColumnView_b018);
		home_sleep = (Button) view.findViewById(R.id.button_b018_sleep);
		home_sleep.setOnClickListener(this);
		home_sport = (Button) view.findViewById(R.id.button_b018_sport);
		home_sport.setOnClickListener(this);
		rl_cicle_b018 = (RelativeLayout) view.findViewById(R.id.rl_b018_cicle);
		b018_sleep = (LinearLayout) view.findViewById(R.id.cicle_b018_sleep);
		b018_sport = (LinearLayout) view.findViewById(R.id.cicle_b018_sport);
		tv_Distance = (TextView) view.findViewById(R.id.textView_b018_distance);
		tv_b018_sleep = (TextView) view
				.findViewById(R.id.textView_b018_totalSleep);
		tv_b018_lightSleep = (TextView) view
				.findViewById(R.id.textView_b018_light_sleep);
		tv_b018_deepSleep = (TextView) view
				.findViewById(R.id.textView_b018_deepSleep);
		tv_b018_goal = (TextView) view.findViewById(R.id.textView_b018_home_goal);
		view.findViewById(R.id.button_home_share).setOnClickListener(this);
		sport_goal_LinearLayout = (LinearLayout) view.findViewById(R.id.b018_sport_goal_linear);
		b018Cicle = (B018Cicle) view.findViewById(R.id.bCicle1);
		tv_history_goal_title = (TextView) view.findViewById(R.id.textView_b018_hearGoal);
		history_goal_Layout = (RelativeLayout) view.findViewById(R.id.rl_b018_cicle2);
		tv_history_goal = (TextView) view.findViewById(R.id.textView_b018_home_heartGoal);
		// 睡眠的布局
		history_sleep_goal_layout = (LinearLayout) view.findViewById(R.id.b018_home_history_sleepgoal);
		tv_history_sleep_goal = (TextView) view.findViewById(R.id.textView_b018_sleep_pencent);
		iv_enable_heart = (ShSwitchView) view.findViewById(R.id.imageView_enable_heart);
		// Heart measuring starts switched off; it is turned on only by the device reporting it.
		iv_enable_heart.setOn(false);
		iv_enable_heart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Turning the switch on without a connected device flips it straight back off;
				// turning it off sends nothing.
				if (isOn) {
					if (Frangmentb018.mDevice == null
							|| !Frangmentb018.mDevice.isConnected()) {
						iv_enable_heart.setOn(false);
						return;
					} else {
						enableHeart();
					}
				}
			}

		});
		iv_enable_heart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raises Tools.NeedMove while a finger is on the switch and clears it on release;
				// returning false leaves the switch to handle the touch as usual.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Tools.NeedMove = true;
					break;
				case MotionEvent.ACTION_UP:
					Tools.NeedMove = false;
					break;
				}
				return false;
			}
		});
		changeDate();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment is shown again it checks the link, jumps back to today and
		// reloads that day's data.
		if (!hidden) {
			initDevice();
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
		}
	}

	private void initDevice() {
		// Does nothing unless the stored device type is 5.
		if (spUtil.getSpInteger(DEVICE_TYPE) == DEVICE_B018) {
			deviceAddress = spUtil.getSpString(DEVICE_MAC);
			// If Bluetooth is off the user is asked to enable it, and connecting is left to
			// startConnected.
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			} else {
				if (deviceAddress == null) {
					titleView.setTitleRightDrawable(drawableUnConnect);
					return;
				}
				if (mDevice !=null) {
					if (!mDevice.isConnected()) {
						// A showing progress dialog means a connect attempt is already running, so
						// a second one is not started.
						if (progressDialog.isShowing()) {
							return;
						}
						titleView.setTitleRightDrawable(drawableUnConnect);
						progressDialog.show();
						mDevice.connected(deviceAddress);
					} else {
						titleView.setTitleRightDrawable(drawableConnect);
						// Tools.isChanged is a one-shot flag: it is cleared here and the time is
						// sent to the device 500 ms later.
						if (Tools.isChanged) {
							Tools.isChanged = false;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mDevice.sendData(SendData.sendTime());
								}
								
							}, 500);
						}
					}
				} else {
					titleView.setTitleRightDrawable(drawableUnConnect);
					if (progressDialog.isShowing()) {
						return;
					}
					progressDialog.show();
					// Building the device with an address appears to start the connect itself, as
					// no connected call follows here.
					mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
				}
				// Reached for the not-connected and null-device branches and also when already
				// connected, so the 30 second timer is restarted in every case.
				startConntDialog();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called once per finished detail transfer; the records go to dbDao, the screen jumps to the
	 * date of the first record, and the totals request for the same day follows.
	 */
	public void updateAdapterData(ArrayList<SportData> datas) {
		dbDao.insertDatas(datas);
		if (datas.size() != 0) {
			String dateTime = datas.get(0).getDate();
			// A blank date on the first record ends the step here, so no totals request is sent
			// and the sync chain stops at this day.
			if (TextUtils.isEmpty(dateTime)) {
				return;
			}
			sycDialog.setMessage(getResources().getString(R.string.Sync_the_data_on) + dateTime);
			dayOfHome = dateTime;
			changeDate();
		}
		// An empty list, as sent for a day with no detail data, skips straight to the totals
		// request.
		sendTotalData();
	}

	/**
	 * Ends one day of the sync: reloads the screen, then either finishes on day 0 or requests
	 * detail data for the next day down.
	 */
	private void sendNextDay() {
		findTodayData();
		// sendDay counts down from its start value, so a sync starting at 3 fetches days 3, 2, 1
		// and 0, and then sends enableSleep(1).
		if (sendDay == 0) {
			isSycData = false;
			if (!getActivity().isDestroyed()) {
				sycDialog.dismiss();
			}
			mDevice.sendData(SendData.enableSleep(1));
		} else {
			sendDay--;
			mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}
	}

	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
			// A fresh totalData must exist before the two 0x07 packets arrive, since their
			// handlers write into it and the second one stores it.
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}
	}

	private void enableBluetooth() {
		new AlertDialog.Builder(getActivity())
				.setMessage(getResources().getString(R.string.Whether_to_open_the_bluetooth))
				.setTitle(getResources().getString(R.string.enable_bluetooth))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startConnected();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	private void startConnected() {
		// enable() is asynchronous, so the connect below waits 1000 ms to give the adapter time to
		// come up.
		mBluetoothAdapter.enable();
		if (deviceAddress == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mDevice !=null) {
					if (!mDevice.isConnected()) {
						progressDialog.show();
						mDevice.connected(deviceAddress);
						startConntDialog();
					}
				} else {
					progressDialog.show();
					mDevice = new BraceletDevice(getActivity()
							.getApplicationContext(), deviceAddress);
					startConntDialog();
				}
			}
		}, 1000);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 9 comes from the connect timer; if the device still is not connected the
			// dialog is closed, the attempt is dropped and the user is told.
			if (msg.what == 9) {
				if (!mDevice.isConnected()) {
					if (!getActivity().isDestroyed()) {
						progressDialog.dismiss();
					}
					mDevice.disconnectedDevice();
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.disonnected),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 开始连接进度Dialog
	 */
	private void startConntDialog() {
		// Only one timeout is pending at a time; a new attempt cancels the previous timer.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// After 30 seconds the dialog is closed in any case, and the handler is also told
				// to give up if the device is still not connected.
				if (progressDialog.isShowing() && mDevice != null
						&& !mDevice.isConnected()) {
					handler.sendEmptyMessage(9);
				}
				if (!getActivity().isDestroyed()) {
					progressDialog.dismiss();
				}
			}

		};
		timer.schedule(task, 30 * 1000);
	}

	private void updateDisplay(float calorie, int todaySteps, float distance,
			int time) {
		// Calories are shown with one decimal; distance is divided by 100 and shown with two
		// decimals as KM; time is multiplied by 60 before sec2Time.
		tv_b018_caloire.setText(Tools.getBigDecimal(calorie, 1) + "\nKcal");
		tv_b018_step.setText(todaySteps + "");
		String s = Tools.getBigDecimal(distance / 100, 2) + "\nKM";
		tv_Distance.setText(s);
		tv_b018_time.setText(Tools.sec2Time(time * 60));

		// Goal percent is steps divided by 100, capped at 100: 4567 steps gives 45 and a circle of
		// 0.45, while 12000 steps gives 100 and a full circle.
		int step = todaySteps / 100;
		if (step > 100) {
			step = 100;
		}
		float pencent = step / 100.0f;
		if (pencent > 1) {
			pencent = 1;
		}
		b018Cicle.startAnim(pencent);

		tv_b018_goal.setText(step + "\n%");
		tv_history_goal.setText(step + "");
	}

	private void findTodayData() {
		// In sport mode the totals labels come from detailDao; in sleep mode they are left alone
		// and generateSleepChartData fills the sleep labels.
		if (showType == 0) {
			SportData todayData = detailDao.findDetailData(deviceAddress,
					dayOfHome);
			updateDisplay(todayData.getCalorie(), todayData.getSteps(),
					todayData.getDistance(), todayData.getTime());
		}
		ArrayList<SportData> list =new ArrayList<SportData>();
		// A night of sleep runs from noon to noon: records of the shown day at or after 12:00 plus
		// records of the next day before 12:00.
		if(showType == 1){
			ArrayList<SportData> list1 = dbDao.queryData(deviceAddress,dayOfHome);
			ArrayList<SportData> list2 = dbDao.queryData(deviceAddress,DateUtil.getNextDay(dayOfHome));
			for(SportData sportData : list1){
				// Date.compareTo returns -1 only for an earlier time, so "not -1" keeps 12:00
				// itself and everything after it.
				if(DateUtil.getTimeDate(sportData.getTime_bucket()).compareTo(DateUtil.getTimeDate("12:00")) != -1){
					list.add(sportData);
				}
			}
			
			for(SportData sportData : list2){
				if(DateUtil.getTimeDate(sportData.getTime_bucket()).before(DateUtil.getTimeDate("12:00"))){
					list.add(sportData);
				}
			}
		}else{
			list = dbDao.queryData(deviceAddress,dayOfHome);	
		}
		showSportView(list);
	}

	private void showSportView(ArrayList<SportData> datas) {
		// Sleep mode feeds both the custom column view and the sleep summary; sport mode rebuilds
		// the hourly step chart.
		if (showType == 1) {
			mColumnView.updateData(datas);
			generateSleepChartData(datas);
		} else {
			tv_history_goal_title.setText(getResources().getString(R.string.Daily_Goal));
			ColumnChartData data = generateLineChartData(datas);
			columnChartViewSport.setColumnChartData(data);
		}
	}

	private void generateSleepChartData(ArrayList<SportData> datas) {
		int deepSleep =0;
		int lightSleep = 0;
		// Deep and light minutes are summed across all records; nulls are skipped.
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			if (datas == null || datas.size() == 0) {
				continue;
			}
			SportData data = datas.get(i);
			if(data == null){
				continue;
			}
			deepSleep += data.getDeepSleep();
			lightSleep += data.getLightSleep();
		}
		float all = deepSleep + lightSleep;
		// Minutes become hours with one decimal, for example 450 minutes of sleep gives 7.5.
		tv_b018_sleep.setText(Tools.getBigDecimal(all / 60, 1) + "\n"+ getResources().getString(R.string.history_hour));
		

		tv_b018_lightSleep.setText(Tools.getBigDecimal(lightSleep / 60.0f, 1)
				+ "\n" + getResources().getString(R.string.history_hour));
		tv_b018_deepSleep.setText(Tools.getBigDecimal(deepSleep / 60.0f, 1)
				+ "\n" + getResources().getString(R.string.history_hour));
		float p = 0.0f;
		if (all != 0) {
			// Quality is the share of deep sleep, so 120 deep out of 480 total minutes gives 0.25;
			// with no sleep at all it stays 0.
			p = deepSleep / all;
		}

		if (p == 0.0f) {
			tv_history_sleep_goal.setText("0\n%");
			tv_history_goal.setText("0");
		} else if (p == 1.0f) {
			tv_history_sleep_goal.setText("100\n%");
			tv_history_goal.setText("100");
		} else {
			String s = "0";
			// The percent is cut from the float's text: 0.25 gives "25", 0.05 gives "5", and 0.5
			// has only three characters so it gives "5" plus "0", or "50".
			if (p < 0.1f) {
				s = String.valueOf(p).substring(3, 4);
			} else {
				if (String.valueOf(p).length() >= 4) {
					s = String.valueOf(p).substring(2, 4);
				} else {
					s = String.valueOf(p).substring(2);
					s += "0";
				}
			}
			tv_history_sleep_goal.setText(s + "\n%");
			tv_history_goal.setText(s + "");
		}
		tv_history_goal_title
				.setText(getResources().getString(R.string.Quality_Sleep));
		b018Cicle.startAnim(p);
	}

	private void showTodayData() {
		// Swaps the tab button images, flips the chart to the matching page, shows the matching
		// summary block and reloads the data for the new mode.
		if (showType == 1) {
			home_sleep.setBackgroundResource(R.drawable.home_sleep_pressed);
			home_sport.setBackgroundResource(R.drawable.home_sport_nomal);
			viewFlipper.setDisplayedChild(1);
			b018_sleep.setVisibility(View.VISIBLE);
			tv_dataTips.setVisibility(View.GONE);
			b018_sport.setVisibility(View.GONE);
		} else {
			home_sleep.setBackgroundResource(R.drawable.home_sleep_nomal);
			home_sport.setBackgroundResource(R.drawable.home_sport_pressed);
			viewFlipper.setDisplayedChild(0);
			b018_sleep.setVisibility(View.GONE);
			b018_sport.setVisibility(View.VISIBLE);
		}
		findTodayData();
	}

	private SpannableString getSpannableString(int start, int end, String s,
			int destCase) {
		SpannableString spannableString = new SpannableString(s);
		// Mode 1 styles the span from start to end with the sleep style; any other value uses the
		// sport style.
		if (destCase == 1) {
			TextAppearanceSpan textSpan = new TextAppearanceSpan(getActivity(),R.style.style_b018_sleep);
			spannableString.setSpan(textSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			TextAppearanceSpan textSpan = new TextAppearanceSpan(getActivity(),R.style.style_b018_sport);
			spannableString.setSpan(textSpan, start, end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	private ColumnChartData generateLineChartData(ArrayList<SportData> datas) {
		// The no-data tip starts visible and is hidden as soon as any record with nonzero steps is
		// added.
		tv_dataTips.setVisibility(View.VISIBLE);
		int numColumns = 24;
		List<Column> columns = new ArrayList<Column>();
		List<ColumnValue> values;
		ArrayList<AxisValue> xAxisValues = new ArrayList<AxisValue>();
		// Builds 24 columns labelled 0 to 23; column i sums the steps of records i*4 to i*4+3, so
		// column 2 covers records 8 to 11.
		for (int i = 0; i < numColumns; ++i) {
			xAxisValues.add(new AxisValue(i).setLabel((i + "").toCharArray()));// 坐标x显示0-23时
			values = new ArrayList<ColumnValue>();
			if (datas == null || datas.size() == 0) {
				// With no records each column still gets one zero value, so the chart keeps its 24
				// slots.
				values.add(new ColumnValue(0, Color.parseColor("#75ffffff")));
			} else {
				int sports = 0;// 时间段的总和
				for (int k = i * 4; k < (i + 1) * 4; k++) {
					// A list shorter than 96 records leaves the later columns at 0.
					if (k >= datas.size()) {
						break;
					}
					SportData data = datas.get(k);
					if (data == null) {
						continue;
					}
					if (data.getSteps() == 0) {
						continue;
					}
					sports += data.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);

				}
				values.add(new ColumnValue(sports, Color.parseColor("#75ffffff")));
			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}
		ColumnChartData data = new ColumnChartData(columns);
		Axis axisX = new Axis();
		axisX.setValues(xAxisValues);
		axisX.setTextColor(Color.parseColor("#ef5132"));
		Axis axisY = new Axis().setHasLines(true);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(Color.parseColor("#ef5132"));
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		return data;
	}

	@Override
	public void leftOnclick() {
		SlidingMenu menu = (SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
		menu.toggle();
	}

	@Override
	public void rightOnclick() {
		// With no stored address there is nothing to connect to, so the user is told to pair
		// first.
		if (deviceAddress == null) {
			Toast.makeText(getActivity(),getResources().getString(R.string.not_pair_device), Toast.LENGTH_SHORT).show();
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				enableBluetooth();
			} else if (mDevice != null && mDevice.isConnected()) {
				startSycData();
				return;
			} else if (mDevice != null) {
				if (!mDevice.isConnected()) {
					progressDialog.show();
					mDevice.connected(deviceAddress);
					startConntDialog();
				}
			} else {
				progressDialog.show();
				mDevice = new BraceletDevice(getActivity().getApplicationContext(), deviceAddress);
				startConntDialog();
			}
		}
	}

	/**
	 * Index of the day the device is asked for during a sync; startSycData sets it and sendNextDay
	 * counts it down to 0.
	 */
	private int sendDay = 14;

	private void startSycData() {
		ArrayList<String> dates = dbDao.getSaveDate(deviceAddress);
		// The start day comes from the dates already saved for this device and is capped at 14.
		sendDay = SendData.getSendDate(dates);
		if (sendDay > 14) {
			sendDay = 14;
		}
		mDevice.sendData(SendData.OneDayDetailData(sendDay));
		isSycData = true;
		sycDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mreceiver != null) {
			// The single receiver serves both registrations made in registerFilter.
			getActivity().unregisterReceiver(mreceiver);
		}
		if (tm != null && phoneListener != null) {
			tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		handler.removeCallbacksAndMessages(null);
		if (mDevice != null) {
			// Closes the shared static device so a new instance starts with no connection.
			mDevice.exitAll();
			mDevice = null;
		}

	}

	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While Tools.isChoice is set every broadcast is ignored.
			if (Tools.isChoice) {
				return;
			}
			String action = intent.getAction();
			byte[] address = intent
					.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				if (address != null) {
					// Packets are routed by byte 0, and for some types by byte 1 as well.
					if (address[0] == 0x43) {
						// A 0x43/0xFF packet passes an empty list on, so the sync moves to the
						// totals request without storing detail records.
						if (address[1] == (byte) 0xFF) {
							ArrayList<SportData> list = new ArrayList<SportData>();
							updateAdapterData(list);
						}else if(address[1] == (byte)0xF0){
							// Byte 5 numbers the packets of a detail transfer: 0x00 restarts the
							// buffer and 0x5F closes it, and only then are the buffered packets
							// parsed.
							if (address[5] == 0x00) {
								datas.clear();
							}
							datas.add(address);
							if (address[5] == 0x5F) {
								ArrayList<SportData> sportDatas = (ArrayList<SportData>) ResolveData.ResolveValue(datas,deviceAddress);
								datas.clear();
								updateAdapterData(sportDatas);
							}
						}
					} else if (address[0] == 0x07) {
						// Totals come in two packets: byte 1 of 0x00 carries date, steps and
						// calories, and 0x01 carries distance and time, stores the record and
						// moves the sync on.
						if (address[1] == 0x00) {
							String date = ResolveData.getDate(address[3],
									address[4], address[5]);
							int steps1 = ResolveData.getLowValue(address[8]);
							int steps2 = ResolveData.getHighValue(address[7]);
							int steps3 = ResolveData.getHighValue(address[6]);
							int calorie1 = ResolveData.getLowValue(address[14]);
							int calorie2 = ResolveData.getHighValue(address[13]);
							int calorie3 = ResolveData.getHighValue(address[12]);
							totalData.setDate(date);
							totalData.setSteps(steps1 + steps2 + steps3);
							// The raw calorie sum is divided by 100 and rounded to one decimal, so
							// a raw 12345 is stored as 123.5.
							float f = (calorie1 + calorie2 + calorie3) / 100.0f;
							BigDecimal b=Tools.getBigDecimal(f,1);
							totalData.setCalorie(b.floatValue());
						} else if (address[1] == 0x01) {
							int distance1 = ResolveData.getLowValue(address[8]);
							int distance2 = ResolveData.getHighValue(address[7]);
							int distance3 = ResolveData.getHighValue(address[6]);
							int time1 = ResolveData.getLowValue(address[10]);
							int time2 = ResolveData.getHighValue(address[9]);
							byte time3 =  address[2];
							totalData.setDistance(distance1 + distance2
									+ distance3);
							totalData.setTime(time1 + time2);
							detailDao.insertSportData(totalData);
							sendNextDay();
						}
					} else if (address[0] == 0x01) {
						// A 0x01 packet starts a full history sync.
						startSycData();
					} else if (address[0] == (byte) 0x69) {
						isEnableHeart = true;
						// Heart measuring is recorded as on even when another day is shown, but
						// the reading is drawn only for today.
						if (!checkDate()) {
							return;
						}
						iv_enable_heart.setVisibility(View.INVISIBLE);
						rl_cicle_b018.setVisibility(View.VISIBLE);
						tv_b018_heartBottom.setText(ResolveData
								.getLowValue(address[1]) + "");
					} else if (address[0] == (byte) 0x09) {
						
						// Live step packets are dropped in sleep mode or when another day is on
						// screen, so they never overwrite history.
						if (showType == 1) {
							return;
						}
						if (!checkDate()) {
							return;
						}
						int todaySteps = ResolveData.getValue(address[1]) + ResolveData.getHighValue(address[2]) + ResolveData.getLowValue(address[3]);
						int todayCalorie = ResolveData.getValue(address[7]) + ResolveData.getHighValue(address[8]) + ResolveData.getLowValue(address[9]);
						int distance = ResolveData.getValue(address[10]) + ResolveData.getHighValue(address[11]) + ResolveData.getLowValue(address[12]);
						int time = ResolveData.getHighValue(address[13]) + ResolveData.getLowValue(address[14]);
						// Raw calories are divided by 100 here as well, so they match the stored
						// totals.
						updateDisplay(todayCalorie / 100.0f, todaySteps, distance, time);
					} else if (address[0] ==(byte) 0x62) {
						// A 0x62 packet is answered by asking the device for real-time mode again.
						mDevice.sendData(SendData.startRealTimeMeterMode());
					} else if (address[0] ==(byte) 0x6A) {
						// Heart measuring is marked off and the switch reset whatever day is
						// shown; only the circle and switch visibility depend on today.
						isEnableHeart = false;
						iv_enable_heart.setOn(false);
						tv_b018_heartBottom.setText("_ _");
						if (!checkDate()) {
							return;
						}
						iv_enable_heart.setVisibility(View.VISIBLE);
						rl_cicle_b018.setVisibility(View.INVISIBLE);
					}
				}
			} else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				// On disconnect the heart state, title icon, dialogs and connect timer are all
				// reset so a later connect starts clean.
				isEnableHeart = false;
				iv_enable_heart.setOn(false);
				Drawable rightDrawable = getResources().getDrawable(R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(rightDrawable);
				if (!getActivity().isDestroyed()) {
					progressDialog.dismiss();
				}
				if (timer != null) {
					timer.cancel();
				}
				if (sycDialog != null) {
					if (!getActivity().isDestroyed()) {
						sycDialog.dismiss();
					}
				}
				if (checkDate()) {
					iv_enable_heart.setVisibility(View.VISIBLE);
					rl_cicle_b018.setVisibility(View.INVISIBLE);
				}
				tv_b018_heartBottom.setText("_ _");
				Toast.makeText(getActivity(),getResources().getString(R.string.Bluetooth_Disconnected),Toast.LENGTH_SHORT).show();
			} else if (action.equals("onDescriptorWrite")) {
				// A descriptor write is taken as connect success: the timeout is cancelled, the
				// connected icon shown and the device clock set.
				if (timer != null) {
					timer.cancel();
				}
				if (!getActivity().isDestroyed()) {
					progressDialog.dismiss();
				}
				Drawable rightDrawable = getResources().getDrawable(R.drawable.refresh_hone);
				titleView.setTitleRightDrawable(rightDrawable);
				Toast.makeText(getActivity(), getResources().getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
				mDevice.sendData(SendData.sendTime());
			} else if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
				// The SMS preference is read on every broadcast, so toggling it applies at once.
				isSmsClock = spUtil.getSpBoolean(SP_SMS);
				int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[]) bundle.get("pdus");
				// Each PDU is decoded on its own and its sender forwarded with message kind 1, so
				// a message split into several PDUs is sent more than once.
				for (Object object : pdus) {
					SmsMessage sms = SmsMessage.createFromPdu((byte[]) object);
					String sender = sms.getDisplayOriginatingAddress();
					if (mDevice != null && mDevice.isConnected() && isSmsClock) {
						mDevice.sendData(Tools.getSendMessageValue(1,deviceType, sender, getActivity()));
					}
				}
			}
		}

	}

	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// The call preference is re-read on every state change.
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);

			// Both off-hook and idle send the same 16-byte packet with only bytes 0, 1 and 15 set
			// and the rest zero.
			byte[] b = new byte[16];
			switch (state) {

			case TelephonyManager.CALL_STATE_RINGING:
				int deviceType = spUtil.getSpInteger(DEVICE_TYPE);
				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					// A ringing call forwards the incoming number with message kind 0.
					byte[] value = Tools.getSendMessageValue(0, deviceType,
							incomingNumber, getActivity());
					mDevice.sendData(value);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				b[0] = 0x4d;
				b[1] = 0x04;
				b[15] = 0x51;
				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(b);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				b[0] = 0x4d;
				b[1] = 0x04;
				b[15] = 0x51;
				if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
					mDevice.sendData(b);
				}
				break;
			}
		}
	}

	/**
	 * Asks the device to start heart measuring; the UI changes only when the device replies with a
	 * 0x69 packet.
	 */
	private void enableHeart() {
		if (mDevice != null) {
			mDevice.sendData(SendData.enableHeart(true, 5));
		}
	}

	private boolean changeDate() {
		String todayTime = DateUtil.getformatDay(new Date());
		// Returns true when the shown day is today: the next arrow is disabled so the user cannot
		// move past today, and the live layouts are shown.
		if (todayTime.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			sport_goal_LinearLayout.setVisibility(View.VISIBLE);
			history_goal_Layout.setVisibility(View.GONE);
			if (isEnableHeart) {
				rl_cicle_b018.setVisibility(View.VISIBLE);
				iv_enable_heart.setVisibility(View.INVISIBLE);
			}else
			{
				rl_cicle_b018.setVisibility(View.INVISIBLE);
				iv_enable_heart.setVisibility(View.VISIBLE);
				
			}
			history_sleep_goal_layout.setVisibility(View.VISIBLE);
			// During a sync the screen jumps through days, so real-time mode is not requested
			// while isSycData is set.
			if (isSycData) {
				return true;
			}
			if (mDevice != null && mDevice.isConnected()) {
				mDevice.sendData(SendData.startRealTimeMeterMode());
			}
			return true;
		} else {
			// Past days show the history goal block and hide the live step goal, heart switch and
			// heart circle.
			history_goal_Layout.setVisibility(View.VISIBLE);
			history_sleep_goal_layout.setVisibility(View.GONE);
			sport_goal_LinearLayout.setVisibility(View.GONE);
			iv_enable_heart.setVisibility(View.INVISIBLE);
			// 隐藏周期圆
			rl_cicle_b018.setVisibility(View.GONE);
			iv_next.setEnabled(true);
		}

		// When the shown day's first two characters match today's, the first three characters are
		// dropped from the label.
		if (dayOfHome.substring(0, 2).equals(todayTime.substring(0, 2))) {
			tv_date.setText(dayOfHome.substring(3));
		} else {
			tv_date.setText(dayOfHome);
		}
		return false;
	}

	/**
	 * 按钮点击处理
	 */
	@Override
	public void onClick(View id) {
		switch (id.getId()) {
		case R.id.button_b018_sleep:
			// Tab buttons set showType first, since showTodayData and findTodayData both branch on
			// it.
			showType = 1;
			showTodayData();
			break;
		case R.id.button_b018_sport:
			showType = 0;
			showTodayData();
			break;
		case R.id.button_home_share:
			String shotPath = ScreenUtils.snapShotWithoutStatusBar(getActivity());
			// No screenshot was written, so there is nothing to share.
			if (shotPath == null) {
				break;
			}
			ShareDialog dialog = new ShareDialog(getActivity(),
					R.style.tipsDialog_style, this);
			dialog.setShotPath(shotPath);
			dialog.show();
			break;
		case R.id.imageView_home_left:
			// The arrows move the shown day one step; changeDate updates the layouts and
			// findTodayData reloads the data.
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
	public void shareCancel() {

	}

	@Override
	public void shareSuccess() {

	}
}
