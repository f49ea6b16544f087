/*
 * Edits an automatic heart-measurement schedule made of an on/off switch, a start time, an end
 * time and a set of weekdays, shown in three text views. On open it fills these from shared
 * preferences and asks the device for its current settings; the reply arrives as a broadcast, and
 * resloveValue overwrites the views. Tapping a field sets type and opens a bottom dialog, whose
 * save button writes the picked value back through saveData. The confirm button saves the text,
 * packs it into six integers for SendData.setAutoHeartTime, and sends them only while the device
 * is connected.
 */
package com.zallelin.nologin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.customview.ActivityStepWheel;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class AutoHeartSetActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {
	private static final String KEY_auto_enable = "auto_enable";
	private TextView tv_start;
	private TextView tv_end;
	private TextView tv_week;
	/**
	 * These are the values of type, which tells showTimeDialog which panel to show and saveData
	 * which view to fill. It must not change between opening the dialog and pressing save.
	 */
	private int TYPE_START = 0;
	private int TYPE_END = 1;
	private int TYPE_week = 4;
	private int type = 0;
	private Dialog timeDialpg;
	private WheelView wheelViewHour;
	private WheelView wheelViewMin;
	private WheelAdapter adapter;
	private WeekendAdapter weekAdapter;
	private MyRecevier receiver;
	private ActivityStepWheel stepWheel;
	private WheelView wheelView;
	private LinearLayout ll_wheelView;
	private ListView listView;
	private TextView tv_laber;
	private SharePrefenceUtils spUtil;
	private String StartTime = "autoheart_starttime";
	private String EndTime = "autoheart_enddate";
	private String Period = "autoheart_period";
	private String DEVICE_TYPE = "device_type";
	private int deviceType;
	/**
	 * Indexes into array for the checked weekdays. setPeriod, saveData and resloveValue rebuild
	 * it, and sendValueActivity turns it into the repeat bitmask.
	 */
	private ArrayList<Integer> postions = new ArrayList<Integer>();
	private String[] array;
	private ArrayList<String> list;
	private int currentItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoheart_set);
		// The receiver is registered before any request goes out, so the device's reply is not
		// missed; onDestroy unregisters it.
		registerFilter();
		initView();

	}
	TextView tv_start_txt;
	TextView tv_end_txt;
	TextView tv_week_txt;
	private void initView() {
		tv_start_txt=(TextView)findViewById(R.id.textView1);
		tv_end_txt=(TextView)findViewById(R.id.textView2);
		tv_week_txt=(TextView)findViewById(R.id.textView7);
		shSwitchView=(ShSwitchView)findViewById(R.id.shSwitchView_autoheart);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceType = spUtil.getSpInteger(DEVICE_TYPE);
		String starTime = spUtil.getSpString(StartTime);
		String endDate = spUtil.getSpString(EndTime);
		String period = spUtil.getSpString(Period);
		// The stored switch state. setViewEnable greys out the three fields while it is off, and
		// the switch listener keeps them in step.
		boolean spBoolean = spUtil.getSpBoolean(KEY_auto_enable);
		array = getResources().getStringArray(R.array.weekarray2);
		tv_end = (TextView) findViewById(R.id.textView_activityalarm_end);
		tv_end.setText(endDate);
		tv_start = (TextView) findViewById(R.id.textView_activityalarm_start);
		tv_start.setText(starTime);
		tv_week = (TextView) findViewById(R.id.textView_activityalarm_period);
		tv_week.setText(period);
		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		setViewEnable(spBoolean);
		shSwitchView.setOn(spBoolean);
		shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				setViewEnable(isOn);
			}
		});
		findViewById(R.id.button_activityalarm).setOnClickListener(this);
		findViewById(R.id.activity_iv_off).setOnClickListener(this);
		// Fills the interval wheel's 255 entries, "1" through "255", used by the adapter built in
		// showTimeDialog.
		list = new ArrayList<String>();
		for(int i=1;i<256;i++){
			list.add(i+"");
		}
		// Requests the device's current schedule. If the device answers, its values replace the
		// stored ones loaded above.
		getActivityTime() ;
	}
	private void setViewEnable(boolean isOn){
		tv_end.setEnabled(isOn);
		tv_start.setEnabled(isOn);
		tv_week.setEnabled(isOn);
		tv_end_txt.setEnabled(isOn);
		tv_start_txt.setEnabled(isOn);
		tv_week_txt.setEnabled(isOn);
	}
	private void initWheel() {
		ArrayList<String> hours = new ArrayList<String>();
		ArrayList<String> min = new ArrayList<String>();
		// One loop builds both lists: indexes below 24 also go into hours, giving values for 0 to
		// 23 hours and 0 to 59 minutes.
		for (int i = 0; i < 60; i++) {
			String value = DateUtil.getFormateTime(i);
			if (i < 24)
				hours.add(value);
			min.add(value);
		}
		int hourNow = 0;
		int minNow = 0;

		// Preselects the wheels from the field being edited, parsed as "HH:mm". For example,
		// "07:30" gives hour 7 and minute 30, and an empty field leaves 0 and 0. Because both
		// lists start at 0, the parsed number is also the wheel index.
		if (type == TYPE_END) {
			if (TextUtils.isEmpty(tv_end.getText().toString())) {

			} else {
				hourNow = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
				minNow = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
			}
		} else {
			if (TextUtils.isEmpty(tv_start.getText().toString())) {

			} else {
				hourNow = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
				minNow = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
			}
		}

		WheelAdapter adapter1 = new WheelAdapter(this, hours, hourNow, 24 , 14);
		WheelAdapter minAdapter = new WheelAdapter(this, min, minNow, 24, 14);
		wheelViewHour.setViewAdapter(adapter1);
		wheelViewHour.addChangingListener(this);
		wheelViewHour.addScrollingListener(this);
		wheelViewHour.setCurrentItem(hourNow);
		wheelViewMin.setViewAdapter(minAdapter);
		wheelViewMin.addChangingListener(this);
		wheelViewMin.addScrollingListener(this);
		wheelViewMin.setCurrentItem(minNow);
	}

	private void getActivityTime() {
		// Sixteen-byte request with the same command byte first and last and zeros between.
		// Nothing is sent when no device object exists.
		byte[] data = new byte[16];
		data[0] = 0x2b;
		data[15] = (byte) 0x2b;
		if(HomeFragment.mDevice!=null){
			HomeFragment.mDevice.sendData(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_activityalarm:
			setActivityAlarm();
			break;
		case R.id.textView_activityalarm_end:
			type = TYPE_END;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_start:
			type = TYPE_START;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_period:
			type = TYPE_week;
			showTimeDialog();
			break;

		// These two ids belong to the dialog, whose buttons also use this listener. Save closes
		// the dialog and then applies the picked value for the current type.
		case R.id.button_activity_cancel:
			timeDialpg.dismiss();
			break;
		case R.id.button_activity_save:
			timeDialpg.dismiss();
			saveData();
			break;
		case R.id.activity_iv_off:
			this.finish();
			break;
		}

	}

	private void registerFilter() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver = new MyRecevier();
		Tools.registerAppReceiver(this, receiver, intent);
	}

	class MyRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replies whose first byte is the request's command byte are parsed; other data
			// on this action is ignored.
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(data[0]==0x2b){
					resloveValue(data);
				}
			}
		}
	}
	ShSwitchView shSwitchView;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void saveData() {

		// Start and end are written as zero-padded "HH:mm" from the wheel indexes, so 9 and 5
		// become "09:05". The weekday branch joins the checked labels in index order, each
		// followed by a space.
		if (type == TYPE_END) {
			int curHour = wheelViewHour.getCurrentItem();
			int curMin = wheelViewMin.getCurrentItem();
			String value = getTimeString(curHour) + ":" + getTimeString(curMin);
			tv_end.setText(value);
		} else if (type == TYPE_START) {
			int curHour = wheelViewHour.getCurrentItem();
			int curMin = wheelViewMin.getCurrentItem();
			String value = getTimeString(curHour) + ":" + getTimeString(curMin);
			tv_start.setText(value);
		} else {
			String str = "";
			postions = weekAdapter.getCheckItem();
			for (Integer postion : postions) {
				str += array[postion] + " ";
			}
			tv_week.setText(str);
		}
	}

	/**
	 * Recovers the checked indexes from the displayed text: a label counts as checked when it
	 * appears anywhere in the text. Empty text leaves the previous positions unchanged.
	 */
	private void setPeriod() {
		String period = tv_week.getText().toString();
		if (TextUtils.isEmpty(period))
			return;
		postions = new ArrayList<Integer>();
		for (int i = 0; i < array.length; i++) {
			if (period.contains(array[i])) {
				postions.add(i);
			}
		}
		weekAdapter.setPostion(postions);
	}

	private String getTimeString(int hour) {
		if (hour < 10) {
			return "0" + hour;
		}
		return hour + "";
	}

	private void showTimeDialog() {
		// The dialog and its child views are built once and kept in fields. Later calls only
		// rebuild the adapters and switch which panel is visible.
		if (timeDialpg == null) {
			timeDialpg = new Dialog(AutoHeartSetActivity.this, R.style.dialog_animstyle);
			timeDialpg.setCanceledOnTouchOutside(false);
			timeDialpg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = LayoutInflater.from(AutoHeartSetActivity.this).inflate(R.layout.dialog_activityalarm, null);
			timeDialpg.setContentView(view);
			ll_wheelView = (LinearLayout) timeDialpg.findViewById(R.id.ll_wheel);
			wheelView = (WheelView) timeDialpg.findViewById(R.id.wheelView_jiange);
			stepWheel = (ActivityStepWheel) timeDialpg.findViewById(R.id.activityStepWheel1);
			listView = (ListView) timeDialpg.findViewById(R.id.list_activityalarm);
			tv_laber = (TextView) timeDialpg.findViewById(R.id.tv_label);
			Window dialogWindow = timeDialpg.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ScreenUtils.getScreenWidth(this);
			lp.height = ScreenUtils.dip2px(this, 300);
			wheelViewHour = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_hour);
			wheelViewMin = (WheelView) timeDialpg.findViewById(R.id.activity_wheel_min);
		}
		// A fresh weekday adapter is made on every show, and setPeriod then checks it from
		// tv_week, so ticks left in a cancelled dialog are dropped.
		weekAdapter = new WeekendAdapter(AutoHeartSetActivity.this, postions);
		listView.setAdapter(weekAdapter);
		setPeriod();
		wheelView.addChangingListener(AutoHeartSetActivity.this);
		wheelView.addScrollingListener(AutoHeartSetActivity.this);
		adapter = new WheelAdapter(this, list, currentItem, 24, 14);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItem);
		// Start and end show the hour and minute wheels, and every other type shows only the
		// weekday list. The interval wheel and step wheel stay hidden in both cases.
		if (type == TYPE_END || type == TYPE_START) {
			initWheel();
			ll_wheelView.setVisibility(View.VISIBLE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			ll_wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		timeDialpg.findViewById(R.id.button_activity_cancel).setOnClickListener(AutoHeartSetActivity.this);
		timeDialpg.findViewById(R.id.button_activity_save).setOnClickListener(AutoHeartSetActivity.this);

		timeDialpg.show();
	}

	private void setActivityAlarm() {
		String start = tv_start.getText().toString();
		String endtString = tv_end.getText().toString();
		String period = tv_week.getText().toString();
		// All three fields must be filled because sendValueActivity splits both times on ":".
		// Preferences are written before sending, so they are kept even when no device is
		// connected.
		if(TextUtils.isEmpty(start)||TextUtils.isEmpty(endtString)||TextUtils.isEmpty(period)){
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}
		spUtil.setSpString(EndTime, endtString);
		spUtil.setSpString(StartTime, start);
		spUtil.setSpBoolean(KEY_auto_enable, shSwitchView.isOn());
		spUtil.setSpString(Period, period);
		sendValueActivity();
		finish();
	}

	private void sendValueActivity() {
		int[] value = new int[6];
		int enable = shSwitchView.isOn() ? 1 : 0;
		value[0] = enable;
		value[1] = Integer.valueOf(tv_start.getText().toString().split(":")[0]);
		value[2] = Integer.valueOf(tv_start.getText().toString().split(":")[1]);
		value[3] = Integer.valueOf(tv_end.getText().toString().split(":")[0]);
		value[4] = Integer.valueOf(tv_end.getText().toString().split(":")[1]);
		// Weekday index n sets bit n of the mask; for example, indexes 0 and 2 give 1 + 4 = 5.
		int repeat = 0;
		for (Integer a : postions) {
			repeat += Math.pow(2, a);
		}
		value[5] = repeat;
		// Values go out only while the device reports connected; otherwise the schedule exists
		// only in preferences.
		if (HomeFragment.mDevice != null && HomeFragment.mDevice.isConnected()) {
			HomeFragment.mDevice.sendData(SendData.setAutoHeartTime(value));
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Both wheel callbacks restyle the visible items so that the one matching the current
		// item's text stands out.
		WheelAdapter adapters = (WheelAdapter) wheel.getViewAdapter();
		String currentText = (String) adapters.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, adapters);
	}

	/**
	 * 设置wheelView的内容
	 * 
	 * @param currentText
	 * @param adapters
	 */
	private void setTextviewSize(String currentText, WheelAdapter adapters) {
		// Matches by text rather than by index, so every visible view showing the selected text is
		// set to size 24 in the accent colour, and the rest drop to size 14 in the other colour.
		ArrayList<View> arrayList = adapters.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText2 = textvew.getText().toString();
			if (currentText.equals(currentText2)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.parseColor("#a6a6a6"));
				textvew.setTextSize(14);
			}
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		WheelAdapter adapters = (WheelAdapter) wheel.getViewAdapter();
		String currentText = (String) adapters.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, adapters);
	}

	public void resloveValue(byte[] data) {
		// Byte 1 is the switch, bytes 2 and 3 are the start hour and minute, bytes 4 and 5 are the
		// end hour and minute, and the low part of byte 6 holds the weekdays. The text that
		// ResolveData.ByteToHexString gives for each time byte is parsed as a decimal number.
		shSwitchView.setOn(data[1] == 1);
		int mHour = Integer.valueOf(ResolveData.ByteToHexString(data[2]));
		int mMin = Integer.valueOf(ResolveData.ByteToHexString(data[3]));
		String statrTime = getTimeString(mHour) + ":" + getTimeString(mMin);
		tv_start.setText(statrTime);

		int end_hour = Integer.valueOf(ResolveData.ByteToHexString(data[4]));
		int end_hour_min = Integer.valueOf(ResolveData.ByteToHexString(data[5]));
		String endTime = getTimeString(end_hour) + ":" + getTimeString(end_hour_min);
		tv_end.setText(endTime);
		// Every index whose element equals 1 is treated as a checked weekday and shown by its
		// label in index order.
		byte[] byteArray = ResolveData.getByteArray((byte) ResolveData.getLowValue(data[6]));
		postions = new ArrayList<Integer>();
		for (int i = 0;i < byteArray.length; i++) {
			if(byteArray[i]==1){
				postions.add(i);
			}
		}
		String period="";
		for (Integer postion : postions) {
			period+=array[postion]+" ";
		}
		tv_week.setText(period);
	}
}
