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
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.customview.ActivityStepWheel;
import com.zallelin.nologin.customview.MyTitleView;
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

/**
 * Screen for the activity reminder: start and end time, step count, reminder interval and
 * weekdays. Values are shown in text views, edited through one shared bottom dialog, saved to
 * preferences and sent to the device.
 */
public class ActivityTimeAlarmActivity extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener, OnWheelScrollListener,MyTitleView.TitleLeftOnclikListener{

	private TextView tv_start, tv_end, tv_week,tv_step,tv_laber;

	private TextView tv_time;
	private Dialog timeDialog;
	
	private WheelView wheelViewHour,wheelViewMin;
	private WheelView wheelView;
	
	private ActivityStepWheel stepWheel;
	
	private WheelAdapter adapter;
	
	private String[] array;
	private ListView listView;
	private WeekendAdapter weekAdapter;
	private int TYPE_START=0;
	private int TYPE_END=1;
	private int TYPE_STEP=2;
	private int TYPE_jiange=3;
	private int TYPE_week=4;
	private int type=0;
	private int currentItem;
	private ArrayList<String> list ;
	private SharePrefenceUtils spUtil;
	private String StartTime="activity_starttime";
	private String EndTime="activity_enddate";
	private String Time="activity_time";
	private String Step="activity_step";
	private String Period="activity_period";
	private String DEVICE_TYPE="device_type";
	private int deviceType;
	private LinearLayout ll_wheelView;
	
	
	
	
	private ArrayList<Integer> postions =new ArrayList<Integer>();
	private View stepView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitytime);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerFilter();
		initView();
		
	}

	private void initView() {
		stepView=findViewById(R.id.view_step_activity);
		
		spUtil=new SharePrefenceUtils(ActivityTimeAlarmActivity.this, SharePrefenceUtils.SP_NAME);
		deviceType=spUtil.getSpInteger(DEVICE_TYPE);
		String startTime=spUtil.getSpString(StartTime);
		String endTime=spUtil.getSpString(EndTime);
		String Time=spUtil.getSpString(this.Time);
		String Period = spUtil.getSpString(this.Period);
		String step=spUtil.getSpString(this.Step);

		array = getResources().getStringArray(R.array.weekarray2);
		tv_end = (TextView) findViewById(R.id.textView_activityalarm_end);
		tv_start = (TextView) findViewById(R.id.textView_activityalarm_start);
		
		if(TextUtils.isEmpty(startTime)){
			tv_start.setText("09:00");
		}else{
			tv_start.setText(startTime);
		}
		
		if(TextUtils.isEmpty(startTime)){
			tv_end.setText("21:00");
		}else{
			tv_end.setText(endTime);
		}
		
		
		tv_step=(TextView) findViewById(R.id.textView_activityalarm_step);
		tv_step.setText(step);
		LinearLayout ll_step=(LinearLayout) findViewById(R.id.ll_step_activity);
		
		tv_time = (TextView) findViewById(R.id.textView_activityalarm_remind);
		
		if(TextUtils.isEmpty(startTime)){
			tv_time.setText("30");
		}else{
			tv_time.setText(Time);
		}

		tv_week = (TextView) findViewById(R.id.textView_activityalarm_period);
		// With no saved period, every weekday name from weekarray2 is listed, each followed by a
		// space.
		if(TextUtils.isEmpty(Period)){
			Period="";
			for (int i = 0; i < array.length; i++) {
				
				Period = Period + array[i] + " ";
			}
		}
		tv_week.setText(Period);
		for(int i=0;i<array.length;i++){
			if(Period.contains(array[i])) postions.add(i);
		}

		tv_end.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_step.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		findViewById(R.id.button_activityalarm).setOnClickListener(this);
		findViewById(R.id.activity_iv_off).setOnClickListener(this);
		
		list = new ArrayList<String>();
		// The interval list holds "1" to "255", so index i holds value i+1. For example, "30" sits
		// at index 29. If the text is not in the list, indexOf gives -1.
		for(int i = 1;i<256;i++){
			list.add(i+"");
		}
		
		currentItem=list.indexOf(tv_time.getText().toString());
		
		// Requests the current settings from the device. The reply arrives through MyRecevier and
		// overwrites the defaults set above.
		getActivityTime();
		
	}

	
	/**
	 * Fills the hour and minute wheels for whichever time is being edited.
	 */
	private void initWheel(){
		ArrayList<String> listHour=new ArrayList<String>();
		ArrayList<String> listMin=new ArrayList<String>();
		
		// One loop fills both lists: hours 00 to 23 and minutes 00 to 59. A wheel index equals its
		// value, so 09:30 selects hour index 9 and minute index 30.
		for(int i=0;i<60;i++){
			String m=DateUtil.getFormateTime(i);
			if(i<24){
				listHour.add(m);
			}
			listMin.add(m);
		}
		int currentItem=0;
		int currentItemMin=0;
		if(type==TYPE_END){
			if(!TextUtils.isEmpty(tv_end.getText().toString())){
				String end=tv_end.getText().toString();
				// Expects "HH:mm". Text without a colon or digits throws here.
				currentItem=Integer.valueOf(end.split(":")[0]);
				currentItemMin=Integer.valueOf(end.split(":")[1]);
			}
		}else{
			if(!TextUtils.isEmpty(tv_start.getText().toString())){
				String start=tv_start.getText().toString();
				currentItem=Integer.valueOf(start.split(":")[0]);
				currentItemMin=Integer.valueOf(start.split(":")[1]);
			}
		}
		WheelAdapter adapter=new WheelAdapter(this, listHour, currentItem, 24, 14);
		WheelAdapter adapterMin=new WheelAdapter(this, listMin, currentItemMin, 24, 14);
		wheelViewHour.setViewAdapter(adapter);
		wheelViewHour.addChangingListener(this);
		wheelViewHour.addScrollingListener(this);
		wheelViewHour.setCurrentItem(currentItem);
		
		wheelViewMin.setViewAdapter(adapterMin);
		wheelViewMin.addChangingListener(this);
		wheelViewMin.addScrollingListener(this);
		wheelViewMin.setCurrentItem(currentItemMin);
		
	}
	
	/**
	 * Sends a 16-byte request with 0x26 as both the first and the last byte. The receiver only
	 * accepts replies whose first byte is 0x26.
	 */
	private void getActivityTime(){
		byte b[] = new byte[16];
		b[0] = (byte) 0x026;
		b[15] = (byte) 0x26;
		if (HomeFragment.mDevice != null) {
			HomeFragment.mDevice.sendData(b);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_activityalarm_start:
			type=TYPE_START;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_end:
			type=TYPE_END;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_step:
			type=TYPE_STEP;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_remind:
			type=TYPE_jiange;
			showTimeDialog();
			break;
		case R.id.textView_activityalarm_period:
			type=TYPE_week;
			showTimeDialog();
			break;
		case R.id.button_activity_cancel:
			timeDialog.dismiss();
			break;
		case R.id.button_activity_save:
			timeDialog.dismiss();
			saveData();
			break;
		case R.id.button_activityalarm:
			setActivityAlarm();
			break;
		case R.id.activity_iv_off:
			finish();
			break;
		default:
			break;
		}

	}
	
	 /**
	  * Listens for the BLE data broadcast that carries the device's replies.
	  */
	 private void registerFilter(){	 	
	        final IntentFilter intentFilter = new IntentFilter();  
	        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
	        receiver=new MyRecevier();
	        Tools.registerAppReceiver(this, receiver, intentFilter);
	 	}
	 
	 @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	 
	 /**
	  * Copies the value from the dialog into the text view that matches the current type. Nothing
	  * is persisted until the alarm button is pressed.
	  */
	 private void saveData() {
		if(type==TYPE_END){
			int currentHour=wheelViewHour.getCurrentItem();
			int currentMin=wheelViewMin.getCurrentItem();
			String time=getTimeString(currentHour)+":"+getTimeString(currentMin);
			tv_end.setText(time);
		}else if(type==TYPE_START){
			int currentHour=wheelViewHour.getCurrentItem();
			int currentMin=wheelViewMin.getCurrentItem();
			String time=getTimeString(currentHour)+":"+getTimeString(currentMin);
			tv_start.setText(time);
		}else if(type==TYPE_STEP){
			String step=stepWheel.getStep();
			// The step is capped at 65525. Integer.valueOf throws if the wheel returns non-numeric
			// text.
			if(Integer.valueOf(step)>65525){
				step="65525";
				Toast.makeText(this, "最大设置为65525", Toast.LENGTH_SHORT).show();
			}
			tv_step.setText(step);
		}else if(type==TYPE_jiange){
			currentItem=wheelView.getCurrentItem();
			tv_time.setText(list.get(currentItem));
			
		}else{
			//得到周期的值
			String period="";
		
			// Weekday names are written in the order the adapter returns the checked positions.
			postions=weekAdapter.getCheckItem();
			
			for(int i:postions){
				period=period+array[i]+" ";
			}
			tv_week.setText(period);
		}
	}
	 
	/**
	 * Reads a reply laid out as: bytes 1 to 4 for start and end hour and minute, byte 5 for the
	 * weekday bits, byte 6 for the interval, and bytes 7 and 8 for the step.
	 */
	public void  resloveValue(byte[] value){
		//start
		int startHour=Integer.valueOf(ResolveData.ByteToHexString(value[1]));
		// The byte's hex text is parsed as a decimal number, so a byte must hold two decimal
		// digits to parse. For example, 0x21 gives 21.
		int startMin=Integer.valueOf(ResolveData.ByteToHexString(value[2]));
		tv_start.setText(getTimeString(startHour)+":"+getTimeString(startMin));
		//end
		int endHour=Integer.valueOf(ResolveData.ByteToHexString(value[3]));
		int endMin=Integer.valueOf(ResolveData.ByteToHexString(value[4]));
		tv_end.setText(getTimeString(endHour)+":"+getTimeString(endMin));
		//week
		byte byteWeek=(byte) ResolveData.getLowValue(value[5]);
		//byte转化为数组
		byte[] byteArray=ResolveData.getByteArray(byteWeek);
		postions=new ArrayList<Integer>();
		//得到日期的星期
		for(int i=0;i<byteArray.length;i++){
			// Bit position i maps to array[i]. Positions past the end of the array fall back to
			// the last name below.
			if(byteArray[i]==1){
				postions.add(i);
			}
		}
		String week="";
		for(int i:postions){
			if(i>=array.length){
				i=array.length-1;
			}
			week+=array[i]+" ";
		}
		tv_week.setText(week);
		//time
		int time=ResolveData.getLowValue(value[6]);
		tv_time.setText(time+"");
		currentItem=list.indexOf(time+"");
		//step
		 int low=ResolveData.getLowValue(value[7]);
		 int high=ResolveData.getHighValue(value[8]);
		 int step=low+high;
			 tv_step.setText(step+"");
	}
	
	/**
	 * 设置星期的选中值
	 */
	private void setPeriod(){
		// Rebuilds the checked positions by finding each weekday name inside the displayed text.
		String value=tv_week.getText().toString();
		if(TextUtils.isEmpty(value)){
			return;
		}
		postions=new ArrayList<Integer>();
		for(int i=0;i<array.length;i++){
			if(value.contains(array[i])){
				postions.add(i);
			}
		}
		weekAdapter.setPostion(postions);
	}
	
	 /**
	  * Pads to two digits: 5 gives "05", 12 stays "12".
	  */
	 private String getTimeString(int time){
		 String time_string;
			if(time<10){
				time_string="0"+time;
			}else{
				time_string=""+time;
			}
			return time_string;
	}
	
	private void showTimeDialog(){

		// The dialog and its views are built only once and then reused. The week adapter and the
		// interval wheel are refreshed on every show.
		if (timeDialog == null) {
			timeDialog = new Dialog(this, R.style.dialog_animstyle);
			timeDialog.setCanceledOnTouchOutside(false);
			timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View timeView = LayoutInflater.from(this).inflate(
					R.layout.dialog_activityalarm, null);
			timeDialog.setContentView(timeView);
			
			ll_wheelView=(LinearLayout) timeDialog.findViewById(R.id.ll_wheel);
			wheelView = (WheelView) timeDialog.findViewById(R.id.wheelView_jiange);
			stepWheel = (ActivityStepWheel) timeDialog.findViewById(R.id.activityStepWheel1);
			listView = (ListView) timeDialog.findViewById(R.id.list_activityalarm);
			tv_laber=(TextView) timeDialog.findViewById(R.id.tv_label);
			
			Window window = timeDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			LayoutParams params = window.getAttributes();
			
			params.width=ScreenUtils.getScreenWidth(this);
			params.height=ScreenUtils.dip2px(this, 300);
			
			wheelViewHour = (WheelView)timeDialog.findViewById(R.id.activity_wheel_hour);
			wheelViewMin = (WheelView)timeDialog.findViewById(R.id.activity_wheel_min);

			
		}
		weekAdapter=new WeekendAdapter(this, postions);
		listView.setAdapter(weekAdapter);
		setPeriod();
		
		wheelView.addChangingListener(this);
		wheelView.addScrollingListener(this);
		
		adapter = new WheelAdapter(this, list, currentItem, 24, 14);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(currentItem);
		
		String step=tv_step.getText().toString();
		
		

		if(step!=null){
			stepWheel.setStep(step);
		}
		// Only the editor that matches the current type is left visible.
		if(type==TYPE_STEP){
			stepWheel.setVisibility(View.VISIBLE);
			ll_wheelView.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else if(type==TYPE_END||type==TYPE_START){
			initWheel();
			ll_wheelView.setVisibility(View.VISIBLE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else if(type==TYPE_jiange){
			ll_wheelView.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			tv_laber.setVisibility(View.VISIBLE);
			wheelView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			ll_wheelView.setVisibility(View.GONE);
			tv_laber.setVisibility(View.GONE);
			stepWheel.setVisibility(View.GONE);
			wheelView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

		timeDialog.findViewById(R.id.button_activity_cancel).setOnClickListener(this);
		timeDialog.findViewById(R.id.button_activity_save).setOnClickListener(this);

		timeDialog.show();
	}

	private void setActivityAlarm() {
		String startTime=tv_start.getText().toString();
		String endTime=tv_end.getText().toString();
		String step=tv_step.getText().toString();
		String time=tv_time.getText().toString();
		String period=tv_week.getText().toString();
		// Start, end and interval are required. The step is required only when deviceType is 5 and
		// defaults to 100 otherwise.
		if(TextUtils.isEmpty(startTime)||TextUtils.isEmpty(endTime)||TextUtils.isEmpty(time)){
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(step)){
			if(deviceType==5){
				Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
				return;
			}else{
				step="100";
			}
		}
		
		// Saved before sending, so the values persist even if no device is connected.
		spUtil.setSpString(EndTime, endTime);
		spUtil.setSpString(StartTime, startTime);
		spUtil.setSpString(Step, step);
		spUtil.setSpString(this.Time, time);
		spUtil.setSpString(this.Period, period);
		
		sendValueActivity();
		finish();
	}
	
	

	  private void sendValueActivity(){
		int[] array=new int[7];
		String start=tv_start.getText().toString();
		array[0]=Integer.valueOf(start.split(":")[0]);
		array[1]=Integer.valueOf(tv_start.getText().toString().split(":")[1]);
		array[2]=Integer.valueOf(tv_end.getText().toString().split(":")[0]);
		array[3]=Integer.valueOf(tv_end.getText().toString().split(":")[1]);
		int numArray=0;
		// Builds a weekday bitmask. For example, positions {0, 2} give 1 + 4 = 5.
		for(int i:postions){
			numArray=(int) (numArray+Math.pow(2, i));
		}
		array[4]=numArray;
		array[5]=Integer.valueOf(tv_time.getText().toString());
		// An empty step is sent as 100, the same default used in setActivityAlarm.
		int step=TextUtils.isEmpty(tv_step.getText().toString())?100:Integer.valueOf(tv_step.getText().toString());
		array[6]=step;
		
		// Sends only to a connected device. Otherwise the settings stay stored locally only.
		if(HomeFragment.mDevice!=null&&HomeFragment.mDevice.isConnected()){
			HomeFragment.mDevice.sendData(SendData.setActivityAlarm(array));
		}

	  }

	

	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		WheelAdapter adapterhour = (WheelAdapter) wheel.getViewAdapter();    
		setTextviewSize((String) adapterhour.getItemText(wheel.getCurrentItem()), adapterhour);

		
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter adapterhour = (WheelAdapter) wheel.getViewAdapter();    
		setTextviewSize((String) adapterhour.getItemText(wheel.getCurrentItem()), adapterhour);
		
	}
	
	
    /**
	 * 设置滚轮的字体大小
	 * 
	 * @param curriteItemText
	 * @param adapter
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		// Enlarges and colours the item whose text matches the selection, and resets all the
		// others. Because matching is by text, every entry in a list must be unique.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.parseColor("#a6a6a6"));
				textvew.setTextSize(14);
			}
		}
	}
	 
	 class MyRecevier extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
				final byte[] value=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				final byte macth=(byte) 0x26;
				// Requires more than 8 bytes because resloveValue reads up to index 8.
				if(value!=null&&value.length>8&&value[0]==macth){
					
					resloveValue(value);
					
				}
			}
			
		}
		 
	 }

	private MyRecevier receiver;

	@Override
	public void leftOnclick() {
		finish();
	}
	

}
