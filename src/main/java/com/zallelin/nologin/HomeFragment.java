/*
 * Drives the home screen of a Bluetooth fitness device app. It shows one day's activity or sleep
 * as 96-column bar charts with totals, or a heart-rate child fragment chosen by device type, and
 * keeps the local database in step with the device. Device replies reach a broadcast receiver that
 * dispatches on their first byte. A sync requests one day's detail packets, buffers them until the
 * last one, stores them, asks for that day's two-part totals, and then lets sendNextDay count
 * sendDay down to 0. refreshData starts that chain, the arrow buttons and changeDate move
 * dayOfHome, and findTodayData redraws from the database for the current showType; device and
 * settings access go through the static mDevice and spUtil shared with other classes.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.CicleProgress;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.ppg.B005HealthFragment;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.J1632Fragment;
import com.zallelin.nologin.ppg.J1751Fragment;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.GoogleFitUtils;
import com.zallelin.nologin.utils.NotificationListener;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class HomeFragment extends Fragment implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener,
		MyTitleView.TitleRightOnclikListener,
		SwipeRefreshLayout.OnRefreshListener, ShareDialog.shareFinishListener {
	/**
	 * Values of showType set by the radio group; they also line up with the ViewFlipper child
	 * picked in showTodayData, 0 for activity, 1 for sleep and 2 for heart.
	 */
	private static final int TYPE_ACTIVITY = 0;
	private static final int TYPE_SLEEP = 1;
	private static final int TYPE_HEART = 2;

	private ColumnChartView columnChartViewSport;
	private ColumnChartView columnChartViewSleep;

	private RelativeLayout relativeLayoutSport;

	private SwipeRefreshLayout mSwipeLayout;

	private TextView tv_caloire;
	private TextView tv_Distance;
	private TextView tv_distanceUnit;

	private TextView tv_cicleCenter;
	private TextView tv_cicleBottom;

	private ImageView iv_cicleTop;

	private TextView tv_RunnningTime;

	private TextView tv_step;
	private TextView tv_goal;
	private TextView tv_dataTips;
	private TextView tv_sleep;
	private TextView tv_deepSleep;
	private TextView tv_lightSleep;
	private TextView tv_totalSleep;
	private TextView tv_sleepDataTips;
	private TextView tv_sleepGoal;

	private Button iv_next, iv_pro;
	private Button home_sleep;
	private Button home_sport;

	private ViewFlipper viewFlipper; // 底部切换
	private MyTitleView titleView;
	private TextView tv_date;
	/**
	 * Day currently shown, as produced by DateUtil.getformatDay; the database queries, the date
	 * header, live totals and whether a sync may run all depend on it.
	 */
	private String dayOfHome;
	/**
	 * Static so other classes can read the bound device address; reloaded from preferences in
	 * onCreateView and in every initDevice call.
	 */
	public static String deviceAddress;
	private DbDao dbDao;
	/**
	 * Day total assembled from the two replies whose first byte is 7; sendTotalData puts a new
	 * object here before each totals request, and until the first such request these replies are
	 * dropped.
	 */
	public SportData totalData;
	private SportDetailDao detailDao;
	protected Bitmap bmp;

	private Button bt_startHeart;
    private Button bt_toHeartHistory;
	private boolean isEnableHeart;
	
	private TextView tv_bpm;
	/**
	 * Static preferences helper also used by MyPhoneListener and getSwitch, so those need
	 * onCreateView to have run first.
	 */
	public static SharePrefenceUtils spUtil;
	/**
	 * Static device handle for every command sent from here; the fragment only reads it, and most
	 * senders check it for null and isConnected before use.
	 */
	public static BraceletDevice mDevice;

	private String openId;
	private String token;

	public String version;

	private int count;

	private int j;

	long mTime;

	public static TelephonyManager tm;

	private BitmapDrawable bgbitMAP;
	ImageView iv_homeBG;

	private BroastRecevice receiver;

	private static Runnable runnable;

	/**
	 * Holds one day's detail packets: cleared when packet index 0 arrives and resolved when index
	 * 95 arrives, so one day is 96 packets.
	 */
	private ArrayList<byte[]> datas;

	/**
	 * Countdown of days still to fetch in a sync, passed as the day index of the detail and totals
	 * requests; getSendDate sets it and sendNextDay lowers it to 0.
	 */
	private int sendDay = 29;

	private static final double KM_TO_MILE = 0.6213712;

	private ImageView bt_share;

	private String qq = "QQ";

	private String DEVICE_MAC = "address";
	private String LASTDAY = "lastDay";
	private String TOKEN = "token";
	private String OPENID = "openid";

	private String lastSendDay;

	public static boolean isQQ;

	private String SP_TOSLEEP = "zallelin_toSleep";

	/**
	 * Labels for the sleep chart's Y axis at 60, 120 and 180, so the resource array needs at least
	 * three entries.
	 */
	private String[] sleepStrings;

	public static String SP_PHONE = "zallelin_phone";

	public static boolean isPhoneClock;
	public static String SP_SMS = "zallelin_sms";
	public static boolean isSmsClock;

	private BluetoothAdapter mBluetoothAdapter;

	RadioButton rb_acitivy;
	RadioButton rb_sleep;
    private RadioButton rb_heart;
    private RelativeLayout rl_home_top;
    private Bitmap overlay;
	private boolean isQQhealth;

    /**
     * Starts at 0, so the activity view is shown until the radio group selects another tab.
     */
    private int showType;

    private ViewFlipper viewFlipper_top;
    private  int totalStep;

	private int NEEDUPDATE = 0x0f;

    private CicleProgress cicleProgress;

    private int distanceMode; //0  km  1 mi
    private Typeface typeFace;

	FrameLayout fl_container;
	LinearLayout ll_bpBlock;
	LinearLayout ll_hrBlock;
	private ImageView iv_auto_heart_set;

    /**
     * Order matters here: initView must run before findTodayData because it sets dayOfHome, the
     * charts and the text views, and the two DAOs and deviceAddress must also exist by then. If
     * the system offers no Bluetooth manager or adapter, the activity is finished and the inflated
     * view is returned without any of that setup.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// Only requests storage write access; setup continues whether or not it is granted.
		if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }


        // Built before the Bluetooth checks so distanceMode is available early; it is built again
        // after them.
        spUtil = new SharePrefenceUtils(getActivity(), spUtil.SP_NAME);
        distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");

		View view = inflater.inflate(R.layout.fragment_home, null);

		final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.ble_not_supported),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
			return view;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();

			// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.ble_not_supported),
					Toast.LENGTH_LONG).show();
			getActivity().finish();
			return view;
		}
        sleepStrings = getActivity().getResources().getStringArray(R.array.sleep_array);
		spUtil = new SharePrefenceUtils(getActivity(), spUtil.SP_NAME);
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getActivity()
				.getApplication());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);

		// Registering here, before initDevice may start a reconnect, lets the receiver see the
		// connection broadcasts of that attempt.
		registerFilter();

		initDevice();

		findTodayData();

		toggleNotificationListenerService();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Sets the NotificationListener component to disabled and then enabled again; the off-on cycle
	 * makes the system rebind the listener, and DONT_KILL_APP keeps the app process alive through
	 * both changes.
	 */
	private void toggleNotificationListenerService() {
		PackageManager pm = getActivity().getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),  
		            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);   
		 pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),  
		            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);   
		}

	/**
	 * The sleep view merges two days: from dayOfHome it keeps buckets at 12:00 or later, and from
	 * the next day only buckets before 12:00. Keys from the two days therefore fall in opposite
	 * halves and cannot overwrite each other. All other views, heart included, draw the step
	 * chart, and only the activity view also refreshes the text totals from the stored day
	 * summary.
	 */
	private void findTodayData() {
		ArrayList<SportData> dataList1 = new ArrayList<SportData>();
		SportData data = detailDao.findDetailData(deviceAddress, dayOfHome);
		if (showType == TYPE_SLEEP) {

			ArrayList<SportData> sportDatas1 = dbDao.queryData(deviceAddress, dayOfHome);

			ArrayList<SportData> sportDatas2 = dbDao.queryData(deviceAddress, DateUtil.getNextDay(dayOfHome));

			HashMap<String,SportData> toDayDatas = new HashMap<>();

			//除去当天12点前的数据
			for (SportData sportData:sportDatas1) {
				String timeBuck = sportData.getTime_bucket();
				// A bucket earlier than 12:00 compares as -1 and is skipped, while 12:00 itself
				// and later buckets are kept.
				if (DateUtil.getTimeDate(timeBuck).compareTo(DateUtil.getTimeDate("12:00")) ==-1){
					continue;
				}
				toDayDatas.put(timeBuck,sportData);
			}

			//取得第二天中的前几小时的睡眠时间段的数据
			for (SportData sportData:sportDatas2) {
				String timeBuck = sportData.getTime_bucket();
				// The inverse test: on the next day only buckets strictly before 12:00 survive, so
				// 12:00 there is excluded.
				if (!DateUtil.getTimeDate(timeBuck).before(DateUtil.getTimeDate("12:00"))){
					continue;
				}
				toDayDatas.put(timeBuck,sportData);
			}

			generateSleepChartData(toDayDatas);
		} else {
			ArrayList<SportData> list = dbDao.queryData(deviceAddress, dayOfHome);
			showSportView(list);

		}
		// The calorie is multiplied by 100 because displayTextData divides by 100 again; a stored
		// 45.6 becomes 4560 and shows as 45.6.
		if (showType == TYPE_ACTIVITY) {
			displayTextData(data.getSteps(), data.getCalorie()*100,
					data.getTime(), data.getDistance());
		}
	}

	/**
	 * The viewport is pinned to 0–2000 steps, matching the 2000-step cap applied in
	 * generateLineChartData.
	 */
	private void showSportView(ArrayList<SportData> dataList) {

		initLineChartView(columnChartViewSport, 2000);

		ColumnChartData generateLineChartData = generateLineChartData(dataList);
		columnChartViewSport.setColumnChartData(generateLineChartData);

	}

	/**
	 * Copies the chart's maximum viewport and pins it to 0 up to topVlue vertically and 0 to 96
	 * horizontally, one unit per column. Turning off viewport calculation stops later data from
	 * rescaling it, and the current viewport is set to the full range without animation.
	 */
	private void initLineChartView(ColumnChartView chartView , float topVlue) {
		Viewport maximumViewport = new Viewport(
				chartView.getMaximumViewport());
		maximumViewport.bottom = 0;
		maximumViewport.top = topVlue;
		maximumViewport.right = 96;
		chartView.setViewportCalculationEnabled(false);
		chartView.setMaximumViewport(maximumViewport);
		chartView.setCurrentViewport(maximumViewport, false);
	}

	/**
	 * Builds the 96-column sleep chart from the buckets keyed by DateUtil.timeBucketHistory(i),
	 * summing deep and light sleep on the way. It then fills the ring, the percentage and the
	 * three duration texts. A missing bucket draws as a zero-height column, and the no-data tip
	 * stays visible unless some sleep was summed.
	 */
	private void generateSleepChartData(HashMap<String, SportData> toDayDatas) {
		int lightSleepSum = 0;
		int deepSleepSum = 0;
		float percent = 0;
		tv_sleepDataTips.setVisibility(View.VISIBLE);
		List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
		List<Column> columns = new ArrayList<Column>();
		for (int i = 0; i < 96; i++) {
			List<ColumnValue> values = new ArrayList<ColumnValue>();
			if (i % 4 == 0) {

				// 横轴从中午12点开始标注小时
				int index = i / 4 + 12 - i / 48 * 24;
				AxisValue value = new AxisValue(i).setLabel((index + "")
						.toCharArray());
				mAxisXValues.add(value);
			}
			String timeBuchet = DateUtil.timeBucketHistory(i);
			SportData data = toDayDatas.get(timeBuchet);
			if (data == null) {
				values.add(new ColumnValue(0, getResources().getColor(
						R.color.history_sleep_chart_checked)));
			} else {
				deepSleepSum += data.getDeepSleep();
				lightSleepSum += data.getLightSleep();

                int sleepQuilty = data.getSleepQuilty();
                Log.i(TAG, "generateSleepChartData: "+data.getDate()+" "+timeBuchet+" "+sleepQuilty);
				// 180 is the top Y label, and the viewport top of 190 leaves a margin above the
				// tallest bar.
				if (sleepQuilty > 180) {
					sleepQuilty = 180;
				}
				// A bucket with recorded sleep but quality 0 gets a short bar of 12, so it is not
				// drawn like an empty bucket.
				if (sleepQuilty == 0 && (data.getDeepSleep() != 0 || data.getLightSleep() != 0)) {
					sleepQuilty = 12;
				}
                values.add(new ColumnValue(sleepQuilty, getResources().getColor(
                        R.color.history_sleep_chart_checked)));
			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}
		ColumnChartData columnChartData = new ColumnChartData(columns);

		Axis axisX = new Axis();
		axisX.setValues(mAxisXValues);
		int color = getResources().getColor(R.color.Home_charttext_color);
		axisX.setTextColor(color);

		Axis axisY = new Axis().setHasLines(true).setTextSize(10);
		List<AxisValue> list2 = new ArrayList<AxisValue>();
		// Three Y labels at 60, 120 and 180, taken in order from sleepStrings.
		for (int i = 1; i < 4; i++) {
			AxisValue value = new AxisValue(i * 60)
					.setLabel(sleepStrings[i - 1].toCharArray());
			list2.add(value);
		}
		String languageCode = getResources().getConfiguration().locale
				.getLanguage();
		axisY.setValues(list2);
		axisY.setTextSize(8);

		axisY.setInside(false);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.black))
				.setMaxLabelChars(6);

		columnChartData.setAxisXBottom(axisX);
		columnChartData.setAxisYLeft(axisY);

		columnChartViewSleep.setColumnChartData(columnChartData);
		// The sums are handled as minutes: the ring centre shows minutes/60, so 450 shows 7.5, and
		// sec2Time receives minutes times 60.
		float totalSleep = lightSleepSum + deepSleepSum;
		if (totalSleep != 0) {
			tv_sleepDataTips.setVisibility(View.INVISIBLE);
		}
		float hourSleep = totalSleep / 60;
		tv_cicleCenter.setText(hourSleep + "");
		if (totalSleep != 0) {
			// Deep share of total sleep, left at 0 when there is no sleep. For example, 90 deep
			// minutes of 450 give 0.2, which animates the ring and shows as 20 once the percent
			// sign is split off.
			percent = deepSleepSum / (float) totalSleep;
		}

		String sleepGoal2 = NumberFormat.getPercentInstance().format(percent)
				.split("%")[0];
		initLineChartView(columnChartViewSleep, 190);
		cicleProgress.startAnim(percent);
		tv_totalSleep.setText(Tools.sec2Time((int) totalSleep * 60));
		String deepSleep = Tools.sec2Time(deepSleepSum * 60);
		String lightSleep = Tools.sec2Time(lightSleepSum * 60);
		tv_deepSleep.setText(deepSleep);
		tv_lightSleep.setText(lightSleep);
		tv_sleepGoal.setText(sleepGoal2);

	}

	/**
	 * Column i takes dataList.get(i), so the list must be in time-bucket order, and a list shorter
	 * than 96 ends the loop early, leaving fewer columns. A null or empty list gives 96 zero
	 * columns with the no-data tip shown. The tip is hidden once any bucket has steps, and heights
	 * are capped at 2000 to fit the fixed viewport.
	 */
	private ColumnChartData generateLineChartData(ArrayList<SportData> dataList) {
		tv_dataTips.setVisibility(View.VISIBLE);
		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
		for (int i = 0; i < 96; i++) {

			List<ColumnValue> values = new ArrayList<ColumnValue>();
			if (i % 4 == 0) {
				// X labels are the hour number on every fourth column: 0, 1, up to 23.
				AxisValue value = new AxisValue(i).setLabel((i / 4 + "")
						.toCharArray());
				mAxisXValues.add(value);
			}
			if (dataList == null || dataList.size() == 0) {
				values.add(new ColumnValue(0, getResources().getColor(
						R.color.history_activity_chart_checked)));
			} else {
				if (i >= dataList.size()) {
					break;
				}
				SportData sportData = dataList.get(i);
				int steps = 0;
				if (sportData == null || sportData.getSteps() == 0) {
					steps = 0;
				} else {
					steps = sportData.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);
				}
				if (steps > 2000) {
					steps = 2000;
				}
				values.add(new ColumnValue(steps, getResources().getColor(
						R.color.history_activity_chart_checked)));

			}
			Column column = new Column(values);
			column.setHasLabelsOnlyForSelected(true);
			columns.add(column);
		}
		List<AxisValue> mAxisYValues = new ArrayList<AxisValue>();
		// Y labels at 400, 800, 1200, 1600 and 2000, the last one at the step cap.
		for (int i = 1; i < 6; i++) {
			int value = i * 400;
			AxisValue axisValue = new AxisValue(value).setLabel((value + "")
					.toCharArray());
			mAxisYValues.add(axisValue);
		}

		ColumnChartData columnChartData = new ColumnChartData(columns);
		Axis axisX = new Axis();
		Axis axisY;
		axisX.setValues(mAxisXValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		axisY = new Axis().setHasLines(true).setValues(mAxisYValues);
		axisY.setHasLeftLines(false);
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		columnChartData.setAxisXBottom(axisX);
		columnChartData.setAxisYLeft(axisY);

		return columnChartData;
	}

	public void updateAdapterData(ArrayList<SportData> dataList) {

	}

	/**
	 * Reads the phone-alert switch on every call-state change and forwards the state and number
	 * only while the device is connected and the switch is on; phoneAlarm receives getActivity(),
	 * so the fragment must be attached.
	 */
	class MyPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			if (mDevice != null && mDevice.isConnected() && isPhoneClock) {
				mDevice.sendData(SendData.phoneAlarm(0x07, state, incomingNumber, getActivity()));
			}

		}
	}

	/**
	 * Sent whenever mDevice exists, connected or not; the receiver calls it on a 0x01 reply,
	 * followed by closeANCS.
	 */
	private void getDisplayStatus() {
		if (mDevice != null){
			mDevice.sendData(SendData.getDisplayState());
		}
	}

	//获取固件信息
	protected void checkNeedUpdate() {
		// The last byte is the byte sum of bytes 0 to 14, wrapping on overflow; with only the
		// first byte set it equals 0x27. The other hand-built commands here follow the same rule
		// by copying the first byte into byte 15.
		byte[] sendData = new byte[16];
		sendData[0] = 0x27;
		for (int i = 0; i < 15; i++) {
			sendData[15] += sendData[i];
		}

		if (mDevice != null && mDevice.isConnected() ) {

			mDevice.sendData(sendData);
		}
	}



	/**
	 * Sent when a connection finishes setup (the onDescriptorWrite broadcast) and when a 0x62
	 * reply arrives.
	 */
	private void sendTime() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.sendTime());
		}
	}

	private void closeANCS() {
		if (mDevice != null && mDevice.isConnected()) {
			byte[] bs = new byte[16];
			bs[0] = 0x58;
			bs[15] = 0x58;
			mDevice.sendData(bs);
		}
	}

	/**
	 * Skipped while the swipe spinner is showing, which is the case during a sync started by
	 * refreshData; changeDate calls it whenever the shown day is today.
	 */
	private void startRealTimeMeterMode() {
		if (mDevice != null && mDevice.isConnected()) {
           	if(!mSwipeLayout.isRefreshing()){
           		mDevice.sendData(SendData
    					.startRealTimeMeterMode());
           	}
        }
	}

	private void initDevice() {
		Log.e("test", "HomeFragment-initDevice: "+mDevice+"***"+spUtil.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS) );
		// Re-read on every call, so settings changed in other screens take effect when
		// onHiddenChanged shows the fragment again.
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		lastSendDay = spUtil.getSpString(LASTDAY);
		
		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock = spUtil.getSpBoolean(SP_SMS);
		// Reconnects only when no device object exists and no firmware update is pending (unset
		// counts as success, as in MainFragmentActivity). The cast requires the host to be
		// MainFragmentActivity.
		if (mDevice == null && spUtil.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true)) {
			((MainFragmentActivity) getActivity()).outsideConnectBLE();
		}
	}

	/**
	 * Static access to a boolean preference through the shared spUtil; it throws
	 * NullPointerException if no HomeFragment has created spUtil yet.
	 */
	public static boolean getSwitch(String key) {
		return spUtil.getSpBoolean(key);

	}

	/**
	 * Each time the fragment becomes visible, it reloads the distance unit and device state,
	 * resets the view to today, redraws the current tab and starts a sync with the spinner shown.
	 * changeDisplay also redraws, through showTodayData.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
            distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");
			initDevice();
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();

			findTodayData();
            changeDisplay();

            String todayDate = DateUtil.getformatDay(new Date());
            mSwipeLayout.setRefreshing(true);
			refreshData();
		}
	}

	/**
	 * Entry point for other classes: starts the same spinner and sync as a pull-to-refresh, but
	 * only while the device is connected.
	 */
	public void refreshQQ() {
		if (mDevice != null && mDevice.isConnected()) {
			mSwipeLayout.setRefreshing(true);
			refreshData();

		}
	}

	/**
	 * Removing runnable_twinkle stops its self-rescheduling chain from touching tv_bpm after the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		handler.removeCallbacks(runnable_twinkle);

	}

    /**
     * Common.isFirstTimeConnect works as a one-shot flag: the first resume after it is set clears
     * it and starts a sync.
     */
    @Override
    public void onResume() {
        super.onResume();
		if (Common.isFirstTimeConnect){
			Common.isFirstTimeConnect = false;
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
    }

	static final int REFRESH_COMPLETE = 0X110;

	/**
	 * Created on the thread that builds the fragment and used for runnable_twinkle as well.
	 * REFRESH_COMPLETE hides the spinner, and 0x09 disconnects the device if one exists and then
	 * shows a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_COMPLETE:
				mSwipeLayout.setRefreshing(false);
				break;
			case 0x09:
				if (mDevice != null) { // 断开连接
					mDevice.disconnectedDevice();
				}
				Toast.makeText(getActivity(),
						getResources().getString(R.string.disonnected),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Finds the starting value of the sendDay countdown. With nothing saved it returns 29.
	 * Otherwise it treats the last entry of getSaveDate as the newest saved day, deletes that
	 * day's rows so they are fetched again, and returns the whole days since then, clamped to
	 * 0..29, plus 1. For example, a newest day 3 days back gives 4, today gives 1 and 40 days back
	 * gives 30. A parse failure returns 0, so the chain stops after one day.
	 */
	private int getSendDate() {
		ArrayList<String> saveDate = dbDao.getSaveDate(deviceAddress);
		if (saveDate.size() == 0) {
			return  29;
		}
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
		String lastDay = saveDate.get(saveDate.size() - 1);

		try {
			Calendar calender = Calendar.getInstance();
			calender.setTime(format.parse(lastDay));
			dbDao.deleteSpecificDayData(deviceAddress, calender);
			long get = format.parse(lastDay).getTime();
			long nowLong = System.currentTimeMillis();
			long time = (nowLong - get) / (24 * 60 * 60 * 1000);
			if (time > 29) {
				time = 29;
			}else if (time <= 0) {
				time = 0;
			}
			return (int) time +1;
		} catch (Exception e) {
			e.printStackTrace();

			return 0;
		}

	}

	/**
	 * Receives the BLE service's data and GATT actions, phone-state and SMS broadcasts, and the
	 * custom onDescriptorWrite action. On API 33 and up the receiver is registered as not
	 * exported, so other apps cannot send to it. onDestroy unregisters it.
	 */
	private void registerFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addAction("onDescriptorWrite");
		receiver = new BroastRecevice();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, intentFilter);
		}

	}

	/**
	 * Finds and styles the views, picks the heart child fragment from the stored device type, and
	 * sets the date header for today. The child is added and shown at once, but its container
	 * starts GONE, so it only appears when changeDisplay switches to the heart tab.
	 */
	private void initView(View view) {
		iv_homeBG = (ImageView) view.findViewById(R.id.home_iv_bg);
		rb_acitivy = (RadioButton) view.findViewById(R.id.rb_sport);
		rb_acitivy.setTypeface(MyApplication.typeface_tradeBold);
		rb_sleep = (RadioButton) view.findViewById(R.id.rb_sleep);
		rb_sleep.setTypeface(MyApplication.typeface_tradeBold);
		fl_container = (FrameLayout) view.findViewById(R.id.home_fl_fragmentContainer);
		b005Fragment = new B005HealthFragment();
		j1632Fragment = new J1632Fragment();
		j1751Fragment = new J1751Fragment();
		String deviceType = Common.userInfo.getDeviceType();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		// Matching is by substring and in this order. A null or empty type, or one containing
		// 1618, 1632, 1638, 1668 or 1810, gets J1632Fragment. A type containing 1751 (which
		// already covers 1751-01) or 1770 gets J1751Fragment, b005 in any letter case gets
		// B005HealthFragment, and anything else gets J1632Fragment.
		if (deviceType == null || deviceType.equals("") || deviceType.contains("1618")
				|| deviceType.contains("1632") || deviceType.contains("1638") || deviceType.contains("1668")
				|| deviceType.contains("1668-06") || deviceType.contains("1810")) {
			which_fragment = j1632Fragment;
		} else if (deviceType.contains("1751")) {
			which_fragment = j1751Fragment;
		} else if (deviceType.contains("1770")) {
			which_fragment = j1751Fragment;
		} else if (deviceType.toLowerCase().contains("b005")) {
			which_fragment = b005Fragment;
		} else if (deviceType.contains("1751-01")) {
			which_fragment = j1751Fragment;
		} else {
			which_fragment = j1632Fragment;
		}
		transaction.add(R.id.home_fl_fragmentContainer, which_fragment);
		transaction.show(which_fragment);
		transaction.commit();
		fl_container.setVisibility(View.GONE);
		ll_bpBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_bpBlock);
		ll_hrBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_hrBlock);
		typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.ttf");
		tv_cicleBottom = (TextView) view.findViewById(R.id.textView_cicleBottom);
		tv_cicleCenter = (TextView) view.findViewById(R.id.textView_cicleCenter);
		iv_cicleTop = (ImageView) view.findViewById(R.id.textView_cicleTop);
		tv_caloire = (TextView) view.findViewById(R.id.textView_j055_calorie);
		tv_Distance = (TextView) view.findViewById(R.id.textView_j055_distance);
		tv_distanceUnit = (TextView) view.findViewById(R.id.textview_j055_distanceUnit);
		tv_RunnningTime = (TextView) view.findViewById(R.id.textView_j055_time);
		tv_step = (TextView) view.findViewById(R.id.textView_j055_steps);
		tv_goal = (TextView) view.findViewById(R.id.textView_j055_goal);
		tv_sleepGoal = (TextView) view.findViewById(R.id.textView_sleep_goal);
		iv_auto_heart_set = (ImageView) view.findViewById(R.id.iv_autoheart_set);
		iv_auto_heart_set.setOnClickListener(this);
		setTextTypeface(tv_cicleCenter);
		setTextTypeface(tv_step);
		setTextTypeface(tv_goal);
		setTextTypeface(tv_caloire);
		setTextTypeface(tv_Distance);
		setTextTypeface(tv_RunnningTime);
		setTextTypeface(tv_sleepGoal);
		datas = new ArrayList<byte[]>();
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		tv_sleepDataTips = (TextView) view.findViewById(R.id.tv_nosleepdata_tips);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);
		titleView.rl_topBar.setBackgroundColor(Color.TRANSPARENT);
		titleView.iv_logo.setVisibility(View.GONE);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
		viewFlipper.setInAnimation(getActivity(), R.anim.push_right_in);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(leftDrawable);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(rightDrawable);
		// The right title icon shows the connection state at creation; later changes come from the
		// receiver's disconnect and onDescriptorWrite branches.
		if (mDevice != null && mDevice.isConnected()) {
			Drawable connectedDrawable = getResources().getDrawable(R.drawable.home_bluetooth_connected);
			titleView.setTitleRightDrawable(connectedDrawable);
		} else {
			Drawable disconnectedDrawable = getResources().getDrawable(R.drawable.home_bluetooth);
			titleView.setTitleRightDrawable(disconnectedDrawable);
		}
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswipe);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(this);
		iv_next = (Button) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_pro = (Button) view.findViewById(R.id.imageView_home_left);
		iv_pro.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		dayOfHome = DateUtil.getformatDay(new Date());
		tv_deepSleep = (TextView) view.findViewById(R.id.textView_deepsleep_time);
		tv_lightSleep = (TextView) view.findViewById(R.id.textView_lightsleep_time);
		tv_totalSleep = (TextView) view.findViewById(R.id.textView_totalsleep_time);
		setTextTypeface(tv_deepSleep);
		setTextTypeface(tv_lightSleep);
		setTextTypeface(tv_totalSleep);
		columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_relativeLayout);
		columnChartViewSport.setZoomEnabled(false);
		columnChartViewSleep = (ColumnChartView) view.findViewById(R.id.home_data_sleep);
		String date = DateUtil.getformatDay(new Date());
		if (date.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);
		} else {
			iv_next.setEnabled(true);
			iv_next.setVisibility(View.VISIBLE);
			if (dayOfHome.substring(0, 2).equals(date.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
		}
		cicleProgress = (CicleProgress) view.findViewById(R.id.cicleProgress1);
		bt_share = (ImageView) view.findViewById(R.id.button_home_share);
		bt_share.setOnClickListener(this);
		rl_home_top = (RelativeLayout) view.findViewById(R.id.rl_home_top);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_home);
		rb_heart = (RadioButton) view.findViewById(R.id.rb_heart);
		// Each tab change goes through changeDisplay, which also redraws data from the database
		// for the new type.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_heart:
					showType = TYPE_HEART;
					break;
				case R.id.rb_sleep:
					showType = TYPE_SLEEP;
					break;
				case R.id.rb_sport:
					showType = TYPE_ACTIVITY;
					break;
				default:
					break;
				}
				changeDisplay();
			}
		});
		viewFlipper_top = (ViewFlipper) view.findViewById(R.id.viewFlipper_home_top);
		tv_bpm = (TextView) view.findViewById(R.id.textView_ciclebpm);
		setTextTypeface(tv_bpm);
		bt_startHeart = (Button) view.findViewById(R.id.bt_b018_startheart);
		bt_startHeart.setOnClickListener(this);
		bt_toHeartHistory = (Button) view.findViewById(R.id.bt_b018_tohearthistory);
		bt_toHeartHistory.setOnClickListener(this);
	}

	private void setTextTypeface(TextView textView) {
		textView.setTypeface(typeFace);
	}

	/**
	 * Decodes device replies by their first byte and builds up multi-byte counts with the
	 * ResolveData helpers. It also runs the sync chain: detail packets, then day totals, then the
	 * next day. While Tools.isChoice is true, every broadcast is ignored.
	 */
	class BroastRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Tools.isChoice) {
				return;
			}
			final String action = intent.getAction();
			final byte[] data = intent
					.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {

				// Indexes up to 14 are read below, so any reply of 14 bytes or fewer is discarded.
				if (data == null || data.length <= 14) {
					return;
				}

				// Detail packets for one day of the sync; byte 1 tells the end marker 0xff from
				// data packets 0xf0.
				if (data[0] == 67) {

					if (data[1] == (byte) 0xff) {
						// 接受完一天的数据的结尾包
						sendNextDay();
					} else if (data[1] == (byte) 0xf0) {
						// Byte 5 is the packet index: index 0 starts a fresh buffer and index 95
						// is the last, so a day is resolved only after its final packet arrives.
						if (data[5] == 0) {
							// 当第一条数据到来时
							datas.clear();
						}
						// 将byte []加入ArrayList中
						datas.add(data);
						if (data[5] == 95) {
							// 当数据发送结束时
							// 解析数据
							ArrayList<SportData> analyzeDatas = ResolveData.ResolveValue(datas, deviceAddress);
							//插入数据库
							dbDao.insertDatas(analyzeDatas);
							//插入google fit
							if(spUtil.getSpBoolean(spUtil.SP_GOOGLE_FIT)){
								GoogleFitUtils.insertSportData(analyzeDatas, getActivity());
							}
							// 获取当天总数据
							sendTotalData();
						}
					}

				} else if (data[0] == 7) {
					// Day totals arrive as two replies that fill the same totalData: byte 1 = 0
					// carries steps and calorie, and byte 1 = 1 carries time and distance and
					// closes the day.
					if (totalData == null) {
						return;
					}

                    int type = spUtil.getSpInteger("device_type");

                    // 接收当天总数据
                    String date = ResolveData.getDate(data[3], data[4], data[5]);

					if (data[1] == 0) {
						int steps1 = ResolveData.getLowValue(data[8]);
						int steps2 = ResolveData.getHighValue(data[7]);
						int calorie1 = ResolveData.getLowValue(data[14]);
						int calorie2 = ResolveData.getHighValue(data[13]);
						// Masking drops the sign extension of the promoted byte and leaves it in
						// bits 16 to 23; data[12] = 0x01 adds 65536, and 0x80 adds 8388608 rather
						// than a negative value.
						int calorie3 = data[12] << 16
								& 0x00ff0000;
						int steps = steps1 + steps2;
						float calorie = calorie1 + calorie2 + calorie3;

						totalData.setDate(date);
						totalData.setSteps(steps);

                        // With device_type 1, the value is divided by 100 and truncated to a whole
                        // number; otherwise the fraction is kept, so a raw 12345 is stored as 123
                        // or as 123.45.
                        if (type == 1) {
                            totalData.setCalorie((int) (calorie /100));
                        } else {
                            totalData.setCalorie(calorie / (float) 100);
                        }


					} else if (data[1] == 1) {
						int time1 = ResolveData.getLowValue(data[10]);
						int time2 = ResolveData.getHighValue(data[9]);
						int distance1 = ResolveData.getLowValue(data[8]);
						int distance2 = ResolveData.getHighValue(data[7]);
						int runTime = time1 + time2;
						int distance = distance1 + distance2;

						if (type == 0 ) {
							distance = distance * 10;
						}
						// A valid date in the reply moves the shown day to the day being synced;
						// an empty date or 00-00-00 leaves it unchanged.
						if (!TextUtils.isEmpty(date) && !date.equals("00-00-00")) {
							dayOfHome = date;
							changeDate();
						}

						totalData.setTime(runTime);
						totalData.setDistance(distance);

						// sendNextDay goes out before the insert. The insert still runs in this
						// same callback, before any reply to the next request can be handled here,
						// and a new totalData is only created later by sendTotalData.
						// findTodayData then redraws whatever dayOfHome now holds.
						sendNextDay();
						detailDao.insertSportData(totalData);
						findTodayData();
					}

				} else if (data[0] == 0x58) {
					// A 0x58 reply leads to a 0x4f request. Its reply stores the distance unit
					// from data[1] and requests 0x09 live totals, with a detail request 200 ms
					// later unless the sync started by reply 0x92 is still running.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							byte[] openStauts = new byte[16];
							openStauts[0] = 0x4f;
							openStauts[15] = 0x4f;
							mDevice.sendData(openStauts);
						}
					});
				} else if (data[0] == 0x4f) {
					spUtil.setSpInteger("DISTANCE_UNITMODE", data[1]);
					distanceMode = data[1];
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							byte[] bs = new byte[16];
							bs[0] = 0x09;
							bs[15] = 0x09;
							mDevice.sendData(bs);

                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mSwipeLayout.isRefreshing()) updateData();
                                }
                            },200);

						}
					});

				} else if(data[0] ==0x01){
					getDisplayStatus();
					closeANCS();
				}else if (data[0] == 0xffffff92) {
					//尝试拿取数据


                    mSwipeLayout.setRefreshing(true);

					// data[0] is promoted to int with sign extension, so 0xffffff92 matches the
					// byte 0x92. That reply shows the spinner and starts the day-history sync,
					// which also holds back the 200 ms detail request from the 0x4f branch.
					refreshData();

				}else if (data[0] == 0x09){


                    // Live totals update only the text views, and only while today is shown
                    // outside the sleep tab; they are not stored.
                    int type = spUtil.getSpInteger("device_type");


					String todayDate = DateUtil.getformatDay(new Date());

					if (showType == TYPE_SLEEP){
					    return;
                    }
                    //改变时停止获取当天数据
                    if (! todayDate.equals(dayOfHome))
                    {
                        return;
                    }
                    //设置步数
                    int steps1 = ResolveData.getValue(data[1]);
                    int steps2 = ResolveData.getHighValue(data[2]);
                    int steps3 = ResolveData.getLowValue(data[3]);
                    int steps = steps1 + steps2 + steps3;
                    //设置卡路里
                    int calorie1 = ResolveData.getValue(data[7]);
                    int calorie2 = ResolveData.getHighValue(data[8]);
                    int calorie3 = ResolveData.getLowValue(data[9]);
                    int calorie = calorie1 + calorie2 + calorie3;
                    //设置距离
                    int distance1 = ResolveData.getValue(data[10]);
                    int distance2 = ResolveData.getHighValue(data[11]);
                    int distance3 = ResolveData.getLowValue(data[12]);
                    int distance = distance1 + distance2 + distance3;
                    //设置运动时间
                    int time1 = ResolveData.getHighValue(data[13]);
                    int time2 = ResolveData.getLowValue(data[14]);
                    int time = time1 + time2;

					if (type == 0 ) {
                        distance = distance * 10;
					}

                    displayTextData(steps,calorie,time,distance);

				} else if (data[0] == 0x69) {
					// Any 0x69 reply marks live heart rate as running; a reading of 0 updates the
					// button text but not the bpm text.
					isEnableHeart = true;
					displayEnableHeart();
					int heart = ResolveData.getLowValue(data[1]);
					if (heart != 0) {
						tv_bpm.setText(heart+"");
					}
				} else if (data[0] == 0x19) {
					// While live heart rate is on, each 0x19 reply sends the live heart request
					// again.
					if (isEnableHeart) {
						mDevice.sendData(SendData.b018PlusRealHeart());
					}
				} else if (data[0] == 0x2c) {
					// Only a nonzero reading turns live heart rate on and reaches the child
					// fragment. The device type is matched exactly here, not by substring as in
					// initView. The listed 1618 to 1668-06 types feed J1632Fragment, 1751 and
					// 1751-01 also pass bytes 2 and 3 as unsigned pressures from 0 to 255, and
					// 1770 passes heart rate only. Any other type reaches the child only if it is
					// a J1632Fragment.
					int heart = ResolveData.getLowValue(data[1]);
					if (heart != 0) {
                    	isEnableHeart = true;
                    	displayEnableHeart();
                    	tv_bpm.setText(heart+"");
                        String deviceType = Common.userInfo.getDeviceType();
                        if (deviceType == null || deviceType.equals("") || deviceType.equals("1618")||
                                deviceType.equals("1632") ||deviceType.equals("1638")|| deviceType.equals("1668") || deviceType.equals("1668-06")){
                            J1632Fragment fragment = ((J1632Fragment) which_fragment);
                            fragment.setHr(heart);
                        }else if(deviceType.equals("1751")){
							J1751Fragment fragment = ((J1751Fragment) which_fragment);
							fragment.setHr(heart);
							int highPressure = data[2] & 0xff;
							int lowPressure = data[3] & 0xff;
							fragment.setBp(highPressure,lowPressure);
						}else if(deviceType.equals("1770")){
							J1751Fragment fragment = ((J1751Fragment) which_fragment);
							fragment.setHr(heart);
						}else if(deviceType.equals("1751-01")){
						    J1751Fragment fragment = ((J1751Fragment) which_fragment);
                            fragment.setHr(heart);
                            int highPressure = data[2] & 0xff;
                            int lowPressure = data[3] & 0xff;
                            fragment.setBp(highPressure,lowPressure);
                        }else if (which_fragment instanceof J1632Fragment) {
                            J1632Fragment fragment = ((J1632Fragment) which_fragment);
                            fragment.setHr(heart);
                        }
                    }
				} else if(data[0]== 0x62){
					sendTime();
				}
			} else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED")) {
			} else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				// On disconnect, live heart rate is marked off without sending a command, the icon
				// is reset and a running sync spinner is hidden.
				isEnableHeart = false;
				displayEnableHeart();

				Drawable connectedDrawable = getResources().getDrawable(
						R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(connectedDrawable);
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			} else if (action.equals("onDescriptorWrite")){
                //蓝牙连接改变时同时改变toast提示语
                if (!isHidden()) {
                    // The toast shows only while the fragment is visible; the connected icon and
                    // the time command follow either way.
                    Toast.makeText(getActivity(), getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
                }
                Drawable connectedDrawable = getResources().getDrawable(
						R.drawable.home_bluetooth_connected);
				titleView.setTitleRightDrawable(connectedDrawable);
				sendTime();
            }
		}
	}

	private void sendDataToQQ(SportData data) {
		String accessToken = spUtil.getSpString(TOKEN);
		String qqOpenId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);
		if (isQQhealth && accessToken != null && qqOpenId != null) {
			new Thread() {
				@Override
				public void run() {
				}
			}.start();
		}
	}

	/**
	 * Moves the sync chain on after a day is finished. With the countdown at 0 the sync ends: the
	 * spinner stops and the view returns to today and redraws. Otherwise it requests the next
	 * lower day, so a start of 3 requests days 3, 2, 1 and 0 in turn.
	 */
	private void sendNextDay() {

		if (sendDay == 0) {
			mSwipeLayout.setRefreshing(false);

			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();

			findTodayData();

			return;
		}
		sendDay--;
		updateData();
	}

	/**
	 * Starts a fresh accumulator and asks for the totals of the same sendDay index whose details
	 * just arrived; when disconnected, nothing is sent and totalData is left as it was.
	 */
	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
			totalData = new SportData();
			totalData.setAddress(deviceAddress);
			mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}
	}

	/**
	 * The goal is fixed at 10000 steps: percent is steps/100 capped at 100, so 7450 steps shows 74
	 * and animates the ring to 0.74.
	 */
	private void updateCicleProgress(int steps) {
		int percent = steps / 100;
		if (percent > 100) {
			percent = 100;
		}
		tv_goal.setText(percent + "");
		cicleProgress.startAnim(percent / 100f);
	}

	/**
	 * showTodayData first picks the flipper child and child fragment and redraws the data, then
	 * each branch sets the background, ring image and colours. On the activity tab, with today
	 * shown and a connected device, it also requests live totals with the same 0x09 command the
	 * 0x4f reply uses. The heart branch leaves typeColor at 0, a fully transparent colour, for the
	 * ring texts and the ring.
	 */
	protected void changeDisplay() {
        showTodayData();
		int typeColor = 0;
		switch (showType) {
		case TYPE_ACTIVITY:

			tv_date.setTextColor(Color.parseColor("#605f5c"));

            String todayDate = DateUtil.getformatDay(new Date());
            if (mDevice != null && mDevice.isConnected()) {
                if (todayDate.equals(dayOfHome)) {
                    byte[] bs = new byte[16];
                    bs[0] = 9;
                    bs[15] = 9;
                    mDevice.sendData(bs);
                }
            }

			fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);

			iv_homeBG.setImageDrawable(getResources().getDrawable(R.drawable.bg_home_activity));
			iv_cicleTop.setImageResource(R.drawable.home_cicle_activity);
			typeColor = Color.parseColor("#605f5c");

			tv_cicleBottom.setText(getString(R.string.history_step));

			break;
		case TYPE_SLEEP:
			tv_date.setTextColor(Color.WHITE);

            fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);
			iv_homeBG.setImageDrawable(getResources().getDrawable(R.drawable.bg_home_sleep));
			iv_cicleTop.setImageResource(R.drawable.home_cicle_sleep);
			typeColor = Color.parseColor("#605f5c");
			tv_cicleBottom.setText(getString(R.string.history_hour));
			break;
        case TYPE_HEART:
            viewFlipper.setVisibility(View.GONE);
            viewFlipper_top.setVisibility(View.GONE);
            fl_container.setVisibility(View.VISIBLE);
            rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);

            rl_home_top.setBackgroundColor(Color.parseColor("#EC433C"));
            ColorStateList colorStateList = getResources().getColorStateList(R.color.tv_home_rb_selector);
            rb_heart.setTextColor(colorStateList);
            rb_heart.setText(getString(R.string.Home_heart_rate));
			tv_bpm.setTextColor(getResources().getColor(R.color.heart_history_hard_color));
            break;
		}
		tv_cicleCenter.setTextColor(typeColor);
		tv_cicleBottom.setTextColor(typeColor);
        cicleProgress.changeCicleColor(typeColor);
	}

    private static final String TAG = "HomeFragment";

    /**
     * Dispatches clicks by view id; only ids whose views have this fragment as their click
     * listener reach it.
     */
    @Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
			case R.id.iv_autoheart_set:
				Intent intent = new Intent(getActivity(),AutoHeartSetActivity.class);
				startActivity(intent);
				break;

        case R.id.home_withoutPPG_iv_history:
            Intent mainIntent = new Intent(getActivity(), HeartPlusHistoryActivity.class);
            startActivity(mainIntent);
            break;
        case R.id.home_withoutPPG_btn_startRT:
            startRealHeart();
            break;

        case R.id.home_ppg_iv_history:
            Intent toHistory = new Intent(getContext(), BPHistoryActivity.class);
            startActivity(toHistory);
            break;
        case R.id.home_ppg_btn_startRT:
            startRealHeart();
            break;
		case R.id.home_ppg_ll_ppg:
			Intent toBpDetail = new Intent(getContext(), PPG2Activity.class);
			startActivity(toBpDetail);
			break;


       case R.id.home_btn_b005:

            // Saves b005 as the device type; the child fragment changes the next time
            // showTodayData runs for the heart tab.
            Common.userInfo.setDeviceType("b005");
            Common.userInfo.syncToLocal(getContext());
            break;

        case R.id.home_PPG_b005_iv_history:
            Intent toPpgHis = new Intent(getActivity(), BPHistoryActivity.class);
            startActivity(toPpgHis);
            break;

        case R.id.home_ppg_b005_ll_ecg:
            Intent intent2  = new Intent(getContext(), PPG2Activity.class);
            startActivity(intent2);
            break;


		case R.id.button_to_jdb018:
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("http://item.jd.com/2342891.html")));
			break;
        case R.id.bt_b005_toheart:
            Intent toHeart = new Intent(getActivity(), EcgActivityWatch.class);
            startActivity(toHeart);
            break;
        case R.id.bt_b018_startheart:
            startRealHeart();
            break;
        case R.id.bt_b018_tohearthistory:
            Intent toHistory1 = new Intent(getActivity(), HeartPlusHistoryActivity.class);
            startActivity(toHistory1);
            break;
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
			break;
		case R.id.button_enable_confim:
			// The second-long sleep blocks the calling thread, which is the main thread in a click
			// handler, after the adapter is asked to turn on.
			mBluetoothAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (deviceAddress == null) {
				return;
			}
			break;
		case R.id.button_home_share:
			String screenShow = ScreenUtils.snapShotWithoutStatusBar(getActivity());
			if (screenShow == null) {
				break;
			}

			Uri uri = Uri.fromFile(new File(screenShow));
			Log.d("share", "uri:" + uri);

			Intent intent_share = new Intent();
			intent_share.setAction(Intent.ACTION_SEND);
			intent_share.putExtra(Intent.EXTRA_STREAM, uri);
			intent_share.setType("image/*");
			startActivity(Intent.createChooser(intent_share, getResources()
					.getString(R.string.shareTo)));
			break;

		case R.id.imageView_home_left:
			// Data is redrawn first, and changeDate then updates the header; back on today it also
			// hides the right arrow and starts real-time mode.
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			findTodayData();

			changeDate();

			break;
		case R.id.imageView_home_right:
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			findTodayData();
			changeDate();

			break;
		default:
			break;
		}
	}

    /**
     * isEnableHeart is flipped before sending, so the command carries the new state.
     * A missing device type uses the default mode.
     */
    public void startRealHeart(){
		isEnableHeart = ! isEnableHeart;
        if (mDevice != null) {
            handler.post(runnable_twinkle);

            if ("1770".equals(Common.userInfo.getDeviceType())){
				mDevice.sendData(SendData.enableHeart(isEnableHeart,0));
			}else {
				mDevice.sendData(SendData.enableHeart(isEnableHeart,6));
			}
			displayEnableHeart();
        }
    }
    /**
     * Sends the given state without changing isEnableHeart, so the button text keeps following the
     * field, not the argument.
     */
    public void startRealHeart(boolean isStart){
        if (mDevice != null) {
            handler.post(runnable_twinkle);

            if ("1770".equals(Common.userInfo.getDeviceType())){
				mDevice.sendData(SendData.enableHeart(isStart,0));
			}else {
				mDevice.sendData(SendData.enableHeart(isStart,6));
			}
            displayEnableHeart();
        }
    }

    /**
     * Tracks whether tv_bpm is currently in its shown phase of the blink.
     */
    boolean isTwinkleShowed = false;
    /**
     * Self-rescheduling blink: starting from false, it shows the bpm and waits 2000 ms, then hides
     * it and waits 750 ms, and so on. Once isEnableHeart is false it stops posting itself.
     */
    Runnable runnable_twinkle = new TimerTask() {
        @Override
        public void run() {
            if (isEnableHeart){
                if (isTwinkleShowed) {
                    tv_bpm.setVisibility(View.INVISIBLE);
                    handler.postDelayed(this, 750);
                } else {
                    tv_bpm.setVisibility(View.VISIBLE);
                    handler.postDelayed(this, 2000);
                }
                isTwinkleShowed ^= true;
            }
        }
    };

	public void displayEnableHeart() {
		if (isEnableHeart) {
			bt_startHeart.setText(getString(R.string.stop_real_heart));
		}else {
			bt_startHeart.setText(getString(R.string.start_real_heart));
		}
	}

	/**
	 * The calorie text is calorie/100 for any device_type, so 4560 shows 45.6. With distanceMode
	 * 0, distance shows as distance/1000 km (2500 shows 2.5); otherwise it shows as miles to two
	 * decimals (2500 × 0.0006214 shows 1.55). Steps fill both the ring centre and the step field
	 * and drive the goal ring.
	 */
	private void displayTextData(int steps, float calorie, int runTime,
			float distance) {
        int type = spUtil.getSpInteger("device_type");

		tv_cicleCenter.setText(steps + "");
        tv_caloire.setText( type==2 ? calorie/100f+"" : calorie/100f + "");
	if(distanceMode ==0)	{
		tv_Distance.setText(distance / (float) 1000 + "");
		tv_distanceUnit.setText(getString(R.string.history_km));
	}else {
		tv_Distance.setText(String.format("%.2f",distance*0.0006214));
		tv_distanceUnit.setText(getString(R.string.history_mile));
	}
		tv_RunnningTime.setText(Tools.sec2Time(runTime * 60));

		tv_step.setText(steps + "");
		updateCicleProgress(steps);
	}

    /**
     * The three heart child fragments created in initView; which_fragment points at the one
     * currently added to the container.
     */
    private int lastType = -1;
	B005HealthFragment b005Fragment;
	J1632Fragment j1632Fragment;
    J1751Fragment j1751Fragment;
	/**
	 * Selects the flipper child for showType and hides the heart child on the other tabs. On the
	 * heart tab it picks the child by exact device type, swaps it in with replace when it differs
	 * from which_fragment, and shows it. In every case it then redraws through findTodayData.
	 */
	private void showTodayData() {
		if (showType == TYPE_SLEEP) {
			viewFlipper.setDisplayedChild(1);
			if (which_fragment !=  null ){
				getChildFragmentManager().beginTransaction().hide( which_fragment).commit();
			}

		} else if (showType == TYPE_ACTIVITY) {
			viewFlipper.setDisplayedChild(0);
			if (which_fragment !=  null ){
				getChildFragmentManager().beginTransaction().hide( which_fragment).commit();
			}

		}else if(showType ==TYPE_HEART){
			Fragment currentFragment ;
            String deviceType = Common.userInfo.getDeviceType();
            if (deviceType == null || deviceType.equals("") || deviceType.equals("1618")||
                    deviceType.equals("1632") ||deviceType.equals("1638")|| deviceType.equals("1668") || deviceType.equals("1668-06")){
                currentFragment = j1632Fragment;
            }else if(deviceType.equals("1751")){
                currentFragment = j1751Fragment;
			}else if(deviceType.equals("1770")){
				currentFragment = j1751Fragment;
			}else if(deviceType.equals("1751-01")){
				currentFragment = j1751Fragment;
			}else if(deviceType.toLowerCase().equals("b005")){
                currentFragment = b005Fragment;
            }else {
			    currentFragment = j1632Fragment;
            }
			if (currentFragment != which_fragment){
				getChildFragmentManager().beginTransaction().replace( R.id.home_fl_fragmentContainer,currentFragment).commit();
                which_fragment = currentFragment;
			}


			getChildFragmentManager().beginTransaction().show( which_fragment).commit();
			viewFlipper.setDisplayedChild(2);
		}

		lastType = showType;
		findTodayData();
	}

	/**
	 * Heart child currently in the container; set in initView, updated by showTodayData and read
	 * by the 0x2c reply handler.
	 */
	Fragment which_fragment =null;

    /**
     * Returns true when dayOfHome is not today. Today gets the today label, a hidden right arrow
     * and real-time mode. Any other day shows the right arrow and the day text, without its first
     * three characters when its first two characters match today's.
     */
    private boolean changeDate() {
		String date = DateUtil.getformatDay(new Date());
		if (date.equals(dayOfHome)) {
			startRealTimeMeterMode();
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);
			return false;
		}

		iv_next.setEnabled(true);
		iv_next.setVisibility(View.VISIBLE);
		if (dayOfHome.substring(0, 2).equals(date.substring(0, 2))) {
			tv_date.setText(dayOfHome.substring(3));
		} else {
			tv_date.setText(dayOfHome);
		}
        return true;
	}

	/**
	 * Toggles the sliding menu found in the host activity's view tree.
	 */
	@Override
	public void leftOnclick() {
		SlidingMenu slidingMenu = (SlidingMenu) getActivity().findViewById(
				R.id.slidingmenu);
		slidingMenu.toggle();
	}

	/**
	 * Reconnects through the host activity, so the host must be a MainFragmentActivity.
	 */
	@Override
	public void rightOnclick() {
		((MainFragmentActivity) getActivity()).outsideConnectBLE();
	}

	@Override
	public void onRefresh() {

		refreshData();

	}

	/**
	 * Entry point of the sync. When another day is shown, or the device is not connected, the
	 * spinner is hidden and nothing is fetched. Otherwise getSendDay must be at most 29, sendDay
	 * takes its start from getSendDate, and the first detail request goes out; the receiver and
	 * sendNextDay carry the chain from there.
	 */
	private void refreshData() {
		if (changeDate()){
            mSwipeLayout.setRefreshing(false);

		    return;
        }


        if (mDevice != null && mDevice.isConnected()) {
			if (getSendDay() > 29) {
				mSwipeLayout.setRefreshing(false);
			} else {
				sendDay = getSendDate();
				updateData();
			}
		}else {
			mSwipeLayout.setRefreshing(false);
		}

	}
	// 发指令更新数据
	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}
	}

	/**
	 * Whole days, floored, from the time DateUtil.getDateLong gives for dayOfHome up to now.
	 */
	private int getSendDay() {
		long currentTime = new Date().getTime();
		long last = DateUtil.getDateLong(dayOfHome);
		long day = (currentTime - last) / (60 * 60 * 24 * 1000);
		int i = (int) day;
		return i;
	}

	/**
	 * Every activity started from this fragment, the share chooser included, gets the slide-in
	 * transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void shareSuccess() {
		bt_share.setVisibility(View.VISIBLE);
	}

	@Override
	public void shareCancel() {

	}

	// 改变后，用于更新固件睡眠
	public void enableSleep() {
		
		// Needs mDevice to be set, since the command is sent without a null or connection check.
		mDevice.sendData(SendData.enableSleep(0x01));
	}
}
