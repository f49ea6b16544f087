/*
 * Shows one day of heart-rate history from a paired device as a per-minute column chart, five zone
 * bars and a ring score. On open it reads the stored age and device address, registers a receiver,
 * and either asks a connected device for personal info or draws straight from the local database.
 * Device replies form a chain: the info reply sets the age and asks for the resting value, which
 * is stored before history is requested day by day and written through HeartRateDao. initAdapter
 * rebuilds all per-day arrays from the database, then redraws chart, bars and score; day arrows
 * and the resting-value dialog call it again.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.RingScoreView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.HeartRateDao;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.entity.HeartHistory;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class HeartPlusHistoryActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.TitleRightOnclikListener{

	private ColumnChartView lineChartView;
	private DatePicker datePicker;
	private TextView tv_date;
	private TextView tv_restHr;
	private TipsDialog setBaseValuedialog;
	private EditText ed;
	private MyTitleView titleView;
	private BroastRecevice receiver;
	private String DEVICE_MAC="address";
	private SharePrefenceUtils spUtil; 
	private String deviceAddress;
	private HeartRateDao heartRateDao;
	/**
	 * One slot per 10 seconds of the day (8640 slots); 0 means no reading for that slot.
	 */
	private int[] dayHearts = new int[86400/10];
	/**
	 * One average per minute (1440 entries once initAdapter has run), 0 where a minute has no
	 * readings; this is what the chart draws.
	 */
	private ArrayList<Float> hearts= new ArrayList<Float>();
	/**
	 * Age used for the 220-minus-age maximum in GetHeartStatus; falls back to 20 when unknown or
	 * reported as 0.
	 */
	private int Age=20;
	/**
	 * Resting heart value, the lower end of the zone scale; 90 when nothing is stored.
	 */
	private float SetBaseHeartValue;
	/**
	 * Day shown on screen, in DateUtil.getformatDay form; moved by the arrows and compared with
	 * today in checkDate.
	 */
	private String nowDay;
	private ArrayList<Bitmap> heartMap;
	/**
	 * Markers passed to changeDate to pick the direction of the day change.
	 */
	private final int NextDay=0;
	private final int YesterDay=1;
	/**
	 * Zone (0 to 5) of each minute, indexed by 0-based minute.
	 */
	private int[] state;
	private ImageView iv_pro;
	private TextView tv_prompt1,tv_prompt2;
	private ProgressDialog sycHeartProgressDialog;
	private TextView  tv_range2,tv_range3,tv_range4,tv_range5,tv_range6;
	/**
	 * Share of zones 1 to 5 among their own total, rounded to two decimals, used as bar widths.
	 */
	private float [] range= new float[6];
	/**
	 * Count of data minutes per zone 0 to 5; all zero means the day has no data.
	 */
	private float [] bottomRanges= new float[6];
	private View progressBar2,progressBar3,progressBar4,progressBar5,progressBar6;
	/**
	 * 1-based minutes of the first and last minute with data; 0 means none found, and the chart
	 * falls back to the full day.
	 */
	int start_i;
	int end_i;
	private SharePrefenceUtils sharePrefenceUtils;
	/**
	 * Day offset sent with each history request; -1 marks the sync as finished so a 0x64 reply
	 * does not ask for another day.
	 */
	private int sendDay;
	/**
	 * Single object reused for every parsed history packet before it is checked and inserted.
	 */
	public HeartData heartData=new HeartData();
	private HashMap<String, ArrayList<HeartData>> heartmap;
	RelativeLayout rl;
	LinearLayout ll;
	private  HeartHistory  heartHistory;
	RingScoreView mRingScoreView=null;
	public int dayCount;
	public int count;
	private static final String TAG = "HeartPlusHistoryActivit";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heartplushistory);
		// Age comes from the stored value only if it has at least five characters; the text before
		// the first '-' is handed to DateUtil.getBetweenYear.
		sharePrefenceUtils=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		String str = sharePrefenceUtils.getSpString("userinfo_age");
		if (!TextUtils.isEmpty(str)&&str.length()>=5) {
			this.Age=DateUtil.getBetweenYear(str.split("-")[0]);
		}else{
			this.Age=20;
		}
	
		sycHeartProgressDialog=new ProgressDialog(this);
		sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));
		heartRateDao=new HeartRateDao(this);
		// The device address is read from the key "address"; a null result later makes initData
		// skip loading.
		spUtil=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceAddress=spUtil.getSpString(DEVICE_MAC);
		// Registered before initView, because initView may send a request and the reply must find
		// the receiver in place.
		registerFilter();
		initView();
	}

	private void initData() {
		String day=DateUtil.getformatDay(new Date());
		// Without a stored device address nothing is loaded, so the chart stays as initView drew
		// it.
		if (deviceAddress==null) {
			return;
		}
		this.SetBaseHeartValue = sharePrefenceUtils.getSpInteger("heart_baseValue");
		// A stored 0 means no resting value was ever saved, so 90 is used.
		if (this.SetBaseHeartValue==0) {
			SetBaseHeartValue=90;
		}
		tv_restHr.setText(Html.fromHtml(String.format(getResources().getString(R.string.new_string19), (int)SetBaseHeartValue+"")));
		initAdapter(day);
	}



	/**
	 * Maps a heart value to zone 0 to 5 by its percent of the way from the resting value to 220
	 * minus age; e.g. age 20 and rest 90 give a span of 110, so 150 gives 60*100/110 = 54.5 and
	 * zone 1, while 144 gives 49.1 and zone 0. Values below rest, and the 0 of an empty minute,
	 * are always zone 0.
	 */
	private int GetHeartStatus(float hr) {
		if (hr-SetBaseHeartValue<0) {
			return 0;
		}
		float p=(hr-SetBaseHeartValue)*100/((220-Age)- SetBaseHeartValue);
		if (p<50) {
			return 0;
		}else if (p<60) {
			return 1;
		}else if (p<70) {
			return 2;
		}else if (p<80) {
			return 3;
		}else if (p<90) {
			return 4;
		}else {
			return 5;
		}
	}

	/**
	 * Rebuilds every per-day array for the given day, so switching days never mixes data from the
	 * previous one.
	 */
	void initAdapter(String day) {
		start_i=0;
		end_i=0;		
		state=new int[1440];
		bottomRanges=new float[6];//底部色块区间
		hearts=new ArrayList<Float>(); 
		dayHearts=new int[86400/10];
		heartmap = heartRateDao.findSomeDayHeartData(deviceAddress, day);
			List<HeartData> list = heartRateDao.findSomeDayHeartDataPlus(deviceAddress, day);
			for (HeartData heartData : list) {
				// Each record holds 12 readings starting at its 10-second slot; readings falling
				// past the end of the day are dropped.
				int time=DateUtil.get10Scount(heartData.getTime());
				int [] hearts=heartData.getHeartRate();
				if (hearts==null || time<0) {
					continue;
				}
				for (int i = 0; i <12 && i<hearts.length && time+i<dayHearts.length; i++) {
					dayHearts[time+i]=hearts[i];
				}
			}
		float sum=0,count=0;
		// Sums six 10-second slots into one minute and divides by the number of nonzero slots
		// only; e.g. slots 0,80,80,0,90,0 give 250/3 = 83.3.
		for (int i = 1; i <= 86400/10; i++) {
			if (dayHearts[i-1]!=0) {
				count++;
			}
			sum+=dayHearts[i-1];
			if (i%6==0) {
				if (count!=0) {
					// start_i keeps the first data minute because minute numbers here start at 1,
					// so 0 can safely mean unset.
					if (this.start_i==0) {
						this.start_i=i/6;						
					}
					this.end_i=i/6;
					hearts.add((sum/count));		
					state[this.end_i-1]=GetHeartStatus(sum/count);
					bottomRanges[GetHeartStatus(sum/count)]++;
				}else {
					hearts.add((float) 0);

				}
				sum=0;
				count=0;
			}
		}
		// The chart must be redrawn before setProress, which in turn ends by updating the score
		// from the same bottomRanges.
		initLineChartView();
		setProress();
	}

	private void initView(){
		tv_restHr = (TextView) findViewById(R.id.heart_tv_restHR);
		// Six zone images, loaded in zone order 0 to 5.
		this.heartMap = new ArrayList<Bitmap>();
		Bitmap bitmap01 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_static);
		Bitmap bitmap02 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_reshen);
		Bitmap bitmap03 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_ranzhi);
		Bitmap bitmap04 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_youyang);

		Bitmap bitmap05 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_wuyang);
		Bitmap bitmap06 = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart_jilie);
	
		heartMap.add(bitmap01);
		heartMap.add(bitmap02);
		heartMap.add(bitmap03);
		heartMap.add(bitmap04);
		heartMap.add(bitmap05);
		heartMap.add(bitmap06);
		titleView=(MyTitleView) findViewById(R.id.myTitleView_heart);
		titleView.setRightListener(this);
		mRingScoreView = (RingScoreView) findViewById(R.id.heart_ringScoreView);
		tv_prompt1 = (TextView) findViewById(R.id.heart_tv_prompt1);
		tv_prompt2 = (TextView) findViewById(R.id.heart_tv_prompt2);
		ll = (LinearLayout) findViewById(R.id.heart_ll);
		rl = (RelativeLayout) findViewById(R.id.heart_rl);
		lineChartView = (ColumnChartView) findViewById(R.id.heart_list_linechartView);		
		// Drawn once here with empty data so the chart has its axes before any day is loaded.
		initLineChartView();
		tv_date = (TextView) findViewById(R.id.textView_home_date);
		nowDay=DateUtil.getformatDay(new Date());
		findViewById(R.id.imageView_home_left).setOnClickListener(this);
		iv_pro = (ImageView) findViewById(R.id.imageView_home_right);
		iv_pro.setOnClickListener(this);
		progressBar2 = findViewById(R.id.roundCornerProgressBar_ranzhi);
		progressBar3 = findViewById(R.id.roundCornerProgressBar_youyang);
		progressBar4 = findViewById(R.id.roundCornerProgressBar_wending);
		progressBar5 = findViewById(R.id.roundCornerProgressBar_wuyang);
		progressBar6 = findViewById(R.id.roundCornerProgressBar_jilie);

		tv_range2 = (TextView) findViewById(R.id.textView_ranzhi);
		tv_range3 = (TextView) findViewById(R.id.textView_youyang);
		tv_range4 = (TextView) findViewById(R.id.textView_wending);
		tv_range5 = (TextView) findViewById(R.id.textView_wuyang);
		tv_range6 = (TextView) findViewById(R.id.textView_jilie);


		// checkDate needs tv_date and iv_pro, so it runs only after both are looked up.
		checkDate();
		// When the device is connected, loading waits for the reply chain started by the info
		// request; otherwise the stored data is shown at once.
		if (HomeFragment.mDevice!=null && HomeFragment.mDevice.isConnected()) {
			getBaseInfo();
		}else {
			initData();
		}
	}

	/**
	 * 开始同步心率
	 */
	private void startSycHeartData() {
		if (HomeFragment.mDevice!=null && HomeFragment.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			// The device answers with 0x2F packets, handled in BroastRecevice.onReceive, which may
			// call this again with the next sendDay.
			byte[] data = SendData.getHeartPlusHistory(sendDay);
			HomeFragment.mDevice.sendData(data);
		}
		
	}
	
	/**
	 * 获取静息心率
	 */
	private void getBaseHeartValue() {
		if (HomeFragment.mDevice!=null && HomeFragment.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			// The reply starts with 0x6D; the receiver stores it and then starts the history sync.
			byte[] data = SendData.getBaseHeartValue();
			HomeFragment.mDevice.sendData(data);
		}
		
	}
	
	/**
	 * 获取基础信息
	 */
	private void getBaseInfo() {
		if (HomeFragment.mDevice!=null && HomeFragment.mDevice.isConnected()) {
			if (!sycHeartProgressDialog.isShowing()) {
				sycHeartProgressDialog.show();
			}
			// The reply starts with 0x42; the receiver takes the age from it and then asks for the
			// resting value.
			byte[] data = SendData.getPersonalInformation();
			HomeFragment.mDevice.sendData(data);
		}

	}

	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		receiver = new BroastRecevice();
		Tools.registerAppReceiver(this, receiver, filter);
	}      

 

	/**
	 * Drives the sync: each reply type triggers the next request, so the order is info, resting
	 * value, then history day by day.
	 */
	class BroastRecevice extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction =intent.getAction();
			byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (mAction.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				if (data==null || data.length==0) {
					return;
				}
				if (data[0] == 0x2F) {
					if (data.length < 2) {
						return;
					}
					// 0xff after 0x2F ends the sync; today's data is redrawn, whatever day nowDay
					// holds.
					if (data[1] == (byte)0xff) {
						if (!isDestroyed()) {
							sycHeartProgressDialog.dismiss();
						}
						initAdapter(DateUtil.getformatDay(new Date()));
					}else {
						// 0x64 asks for the next day unless a known record already set sendDay to
						// -1; a packet of 19 bytes or more is still parsed below.
						if (data[1] == 0x64) {
							if (sendDay==-1) {
								return;
							}
							sendDay++;
							startSycHeartData();
						}
						// A record needs 19 bytes: date in bytes 2 to 4, time in 5 and 6, and 12
						// readings in 7 to 18.
						if (data.length < 19) {
							return;
						}
						
						String day = ResolveData.getDate(data[2], data[3], data[4]);
						String time = ResolveData.getHeartTime(data[5], data[6], (byte)0);
						heartData.setAddress(deviceAddress);
						heartData.setTime(time);
						heartData.setDate(day);
						int [] p=new int[12];
						for (int i = 0; i < p.length; i++) {
							p[i]=(int)ResolveData.getLowValue(data[i+7]);
						}
						heartData.setHeartRate(p);
						heartData.setRateIndex("d");
						// Finding a record already stored ends the sync, because the older days
						// are taken to be stored too; new records are inserted.
						if (heartRateDao.isExistData(heartData)) {
							if (!isDestroyed()) {
								sycHeartProgressDialog.dismiss();
							}
							sendDay=-1;
						}else {
							heartRateDao.insertHeartData(heartData);
						}
					}
				}else if (data[0]==0x6D && data.length>1) {
					// The resting value is stored first so initData reads it, then history is
					// requested.
					sharePrefenceUtils.setSpInteger("heart_baseValue", (int)ResolveData.getLowValue(data[1]));
					initData();
					startSycHeartData();
				}else if(data[0]==0x42 && data.length>2){
					Age=(int) ResolveData.getLowValue(data[2]);
					// An age of 0 from the device falls back to 20, keeping 220 minus age
					// meaningful.
					if (Age==0) {
						Age =20;
					}
					Log.i(TAG, "onReceive: age"+Age);
					getBaseHeartValue();
				}

			}else if (mAction.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				if (!isDestroyed()) {
					sycHeartProgressDialog.dismiss();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// The dialog is closed before the activity goes so it is not left attached to a dead
		// window.
		sycHeartProgressDialog.dismiss();
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void rightOnclick() {
		showMoreDialog();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_home_left:
				// The right arrow is disabled on today by checkDate, so nowDay cannot move past
				// today.
				changeDate(YesterDay);
			break;
		case R.id.imageView_home_right:
				changeDate(NextDay);
			break;
		case R.id.button_more_cancel:{
			if (!isDestroyed()) {
				setBaseValuedialog.dismiss();
			}
			
		}
			break;
		case R.id.button_more_confim:{
			if (!isDestroyed()) {
				setBaseValuedialog.dismiss();
			}
			// Only non-empty, all-digit input of at most nine digits gets through.
			if (TextUtils.isEmpty(ed.getText().toString())) {
				return;
			}
			String n = ed.getText().toString();
			// Nine digits at most keep the value within int range, so Integer.valueOf cannot
			// overflow.
			Pattern p = Pattern.compile("[0-9]{1,9}"); 
			Matcher m = p.matcher(n); 
			if (m.matches()) {
				int value = Integer.valueOf(ed.getText().toString());
				// The value is sent only if a device object exists; it is stored and drawn either
				// way.
				if (HomeFragment.mDevice!=null) {
					HomeFragment.mDevice.sendData(SendData.setBaseHeartValue(value));
				}
				sharePrefenceUtils.setSpInteger("heart_baseValue", value);
				SetBaseHeartValue=value;
				tv_restHr.setText(Html.fromHtml(String.format(getResources().getString(R.string.new_string19), value+"")));
				// Redraws the shown day so minute zones are worked out again with the new resting
				// value.
				initAdapter(nowDay);
			}
		
		}
			break;
		}
	}

	private void changeDate(int mark) {
		if (mark==NextDay) {
			nowDay=DateUtil.getNextDay(nowDay);
		}else if (mark==YesterDay) {
			nowDay=DateUtil.getYesterday(nowDay);
		}
		// Data is reloaded before checkDate updates the label and arrow state for the new day.
		initAdapter(nowDay);
		checkDate();
	}
	
	/**
	 * 判断日期是否是当天或者以前
	 */
	private void checkDate() {
		if (nowDay.equals(DateUtil.getformatDay(new Date()))) {
			tv_date.setText(getString(R.string.home_today));
			iv_pro.setEnabled(false);
		}else {
			iv_pro.setEnabled(true);
			tv_date.setText(nowDay);
		}
	}
	/**
	 * 初始化折线图
	 */
	private void initLineChartView(){
		// The full range is fixed at 0 to 1470 on x and 0 to 220 on y, and automatic calculation
		// is off so data cannot widen it.
		viewport = new Viewport(lineChartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = 220;
		viewport.left = 0;
		viewport.right =1470;
		lineChartView.setZoomType(ZoomType.HORIZONTAL);
		lineChartView.setMaxZoom((float) 10);//缩放比例
		lineChartView.setViewportCalculationEnabled(false);
		lineChartView.setValueSelectionEnabled(false);
		lineChartView.setMaximumViewport(viewport);
		Viewport vv = new Viewport(viewport);
		// The initial view opens 60 minutes before the first data minute and ends at the last;
		// e.g. start_i 480 and end_i 1200 show 420 to 1200.
		if (start_i!=0) {
			vv.left = start_i-60;//图表开始坐标
		}else {
			vv.left = 0;//图表开始坐标
		}
		if (end_i!=0) {
			vv.right = end_i;//图表结束坐标
		}else {
			vv.right =1470;	//图表结束坐标			
		}
		lineChartView.setCurrentViewport(vv, false);
		generateData();
	}

	private Viewport viewport;
	private void generateData() {

		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> xAxisValues = new ArrayList<AxisValue>();
		List<AxisValue> yAxisValues = new ArrayList<AxisValue>();
		// Y labels at 50, 100, 150 and 200.
		for (int i = 1; i < 5; i++) {
			AxisValue label = new AxisValue(i * 50);
			yAxisValues.add(label.setLabel((50 * i + "")
					.toCharArray()));
		}
//		初始化X坐标
		for (int i = 0; i < 144; i++) {
			// One X label per hour at x = 60h + 30, e.g. hour 2 at 150, so it sits inside that
			// hour's 60 minute columns.
			if (i % 6 == 0) {
				xAxisValues.add(new AxisValue((i+3)*10).setLabel((Util.concateZero(i/6)+":"
						+ "00")
						.toCharArray()));
			}
		}

		// One column per minute, so a column's index is its minute and matches the X positions
		// above; zone colours come from GetHeartStatus.
		for (int i = 0; i< hearts.size(); i++) {
			int heartStatue=GetHeartStatus(hearts.get(i));
			ColumnValue value = new ColumnValue();
			switch (heartStatue) {
			case 0:
				value.setColor(Color.parseColor("#8EB9F5"));
				break;
			case 1:
				value.setColor(Color.parseColor("#E2E03E"));
				break;
			case 2:
				value.setColor(Color.parseColor("#ED9249"));
				break;
			case 3:
				value.setColor(Color.parseColor("#53D37E"));
				break;
			case 4:
				value.setColor(Color.parseColor("#C4C34D"));
				break;
			case 5:
				value.setColor(Color.parseColor("#EC433C"));
				break;

			default:
				break;
			}
			float yaxisValues = hearts.get(i);
			value.setValue(yaxisValues);
			List<ColumnValue> values = new ArrayList<ColumnValue>();
			values.add(value);
			Column column = new Column(values);
			columns.add(column);
		}		
		
		
		data = new ColumnChartData(columns);
		  Axis axisX = new Axis();
		  axisX.setHasLeftLines(false);
		  Axis axisY = new Axis();             //Y轴  
		  axisY.setHasLeftLines(false);
		  axisY.setHasLines(true);
		  axisY.setLineColor(Color.parseColor("#999999"));
		  axisY.setValues(yAxisValues);               //添加Y轴的名称   
		  axisY.setTextColor(Color.parseColor("#666666"));
		  axisX.setTextColor(Color.parseColor("#666666"));
		  axisX.setValues(xAxisValues);  
		  axisY.setTextSize(10);
		  axisX.setTextSize(12);
		  data.setAxisXBottom(axisX);                 //添加x轴  
		  data.setAxisYLeft(axisY);   //添加y轴  
		lineChartView.setColumnChartData(data);
	}
	private ColumnChartData data;

	/**
	 * Zone 0 is left out of the bar total, so the five bars share only zones 1 to 5; each bar is
	 * its share of 60% of the screen width, at least 5%.
	 */
	private void setProress() {
		int all=0;
		for (int i = 1; i < bottomRanges.length; i++) {
			all+=bottomRanges[i];
		}
		int mWidth=(int) (ScreenUtils.getScreenWidth(getApplicationContext())*0.6f);
		if (all!=0) {
			// E.g. 30 minutes in zone 1 out of 200 gives 0.15, so the bar is 0.15 times mWidth and
			// its text shows 30.
			range[1]=Math.round(bottomRanges[1]/all*100)/(float)100;
			range[2]=Math.round(bottomRanges[2]/all*100)/(float)100;
			range[3]=Math.round(bottomRanges[3]/all*100)/(float)100;
			range[4]=Math.round(bottomRanges[4]/all*100)/(float)100;
			range[5]=Math.round(bottomRanges[5]/all*100)/(float)100;
			{
				RelativeLayout.LayoutParams layoutParams2 =(RelativeLayout.LayoutParams) progressBar2.getLayoutParams();
				if (range[1]<0.05) {
					layoutParams2.width=(int)(0.05f*mWidth);
					tv_range2.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[1])+""));  
				}else {
					layoutParams2.width=(int)(range[1]*mWidth);	
					tv_range2.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[1])+""));  
				}
				
			}
			{
				RelativeLayout.LayoutParams layoutParams3 =(RelativeLayout.LayoutParams) progressBar3.getLayoutParams();
				if (range[2]<0.05) {
					layoutParams3.width=(int)(0.05f*mWidth);
					tv_range3.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[2])+""));  
				}else {
					layoutParams3.width=(int)(range[2]*mWidth);	
					tv_range3.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[2])+""));  
				}
				
			}
			{
				RelativeLayout.LayoutParams layoutParams4 =(RelativeLayout.LayoutParams) progressBar4.getLayoutParams();
				if (range[3]<0.05) {
					layoutParams4.width=(int)(0.05f*mWidth);
					tv_range4.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[3])+""));  
				}else {
					layoutParams4.width=(int)(range[3]*mWidth);	
					tv_range4.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[3])+""));  
				}
				
			}
			{
				RelativeLayout.LayoutParams layoutParams5 =(RelativeLayout.LayoutParams) progressBar5.getLayoutParams();
				if (range[4]<0.05) {
					layoutParams5.width=(int)(0.05f*mWidth);
					tv_range5.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[4])+""));  
				}else {
					layoutParams5.width=(int)(range[4]*mWidth);	
					tv_range5.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[4])+""));  
				}
				
			}
			{
				RelativeLayout.LayoutParams layoutParams6 =(RelativeLayout.LayoutParams) progressBar6.getLayoutParams();
				if (range[5]<0.05) {
					layoutParams6.width=(int)(0.05f*mWidth);
					tv_range6.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[5])+""));  
				}else {
					layoutParams6.width=(int)(range[5]*mWidth);	
					tv_range6.setText(String.format(getResources().getString(R.string.new_string20), ((int)bottomRanges[5])+""));  
				}
				
			}
		}else {
			RelativeLayout.LayoutParams layoutParams2 =(RelativeLayout.LayoutParams) progressBar2.getLayoutParams();
			layoutParams2.width=(int)(0.05f*mWidth);
			tv_range2.setText(String.format(getResources().getString(R.string.new_string20), "0"));  
			RelativeLayout.LayoutParams layoutParams3 =(RelativeLayout.LayoutParams) progressBar3.getLayoutParams();	
			layoutParams3.width=(int)(0.05f*mWidth);
			tv_range3.setText(String.format(getResources().getString(R.string.new_string20), "0"));  
			RelativeLayout.LayoutParams layoutParams4 =(RelativeLayout.LayoutParams) progressBar4.getLayoutParams();	
			layoutParams4.width=(int)(0.05f*mWidth);
			tv_range4.setText(String.format(getResources().getString(R.string.new_string20), "0"));  
			RelativeLayout.LayoutParams layoutParams5 =(RelativeLayout.LayoutParams) progressBar5.getLayoutParams();	
			layoutParams5.width=(int)(0.05f*mWidth);
			tv_range5.setText(String.format(getResources().getString(R.string.new_string20), "0"));  
			RelativeLayout.LayoutParams layoutParams6 =(RelativeLayout.LayoutParams) progressBar6.getLayoutParams();	
			layoutParams6.width=(int)(0.05f*mWidth);
			tv_range6.setText(String.format(getResources().getString(R.string.new_string20), "0"));  
		}
		// Runs last because it reads the same bottomRanges and may swap the whole layout to the
		// empty view.
		evaluateScores();
	}

	private void evaluateScores() {
		// No data minutes in any zone shows the empty view instead of the score layout.
		if (bottomRanges[0]==0&&bottomRanges[1]==0&&bottomRanges[2]==0&&bottomRanges[3]==0&&bottomRanges[4]==0&&bottomRanges[5]==0) {
			ll.setVisibility(View.GONE);
			rl.setVisibility(View.VISIBLE);
			return;
		}else {
			ll.setVisibility(View.VISIBLE);
			rl.setVisibility(View.GONE);	
		}
		
		int count = (int)bottomRanges[0]+(int)bottomRanges[1]+(int)bottomRanges[2]+(int)bottomRanges[3]+(int)bottomRanges[4]+(int)bottomRanges[5];
		// Tiers are checked from the highest zones down and the first match wins; each uses a
		// minute count or a share of all data minutes, e.g. 100 minutes with 34 in zones 4 and 5
		// hits 0.33 times 100 and picks this tier.
		if (bottomRanges[5]>=30 || bottomRanges[5] >= 0.33f*count || (bottomRanges[4]+bottomRanges[5])>=60 || (bottomRanges[4]+bottomRanges[5])>=0.33f*count) {
			mRingScoreView.setPointerDirection(2);
			Random random=new Random(Calendar.getInstance().getTimeInMillis());
			// The score is randomised, seeded from the current time: 60 plus nextInt(9) gives 60
			// to 68.
			mRingScoreView.setScore(60+random.nextInt(10-1));
			tv_prompt1.setText(R.string.hr_status0);
			tv_prompt2.setText(R.string.status_0);
			return ;
		}else if (((bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2])>=90) || ((bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2])>=0.5f*count)) {
			mRingScoreView.setPointerDirection(0);
			Random random=new Random(Calendar.getInstance().getTimeInMillis());
			// 81 plus nextInt(14) gives 81 to 94.
			mRingScoreView.setScore(81+random.nextInt(15-1));
			tv_prompt1.setText(R.string.hr_status1);
			tv_prompt2.setText(R.string.status_1);
			return ;
		}else if (((bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]+bottomRanges[1])>=60) || ((bottomRanges[5]+bottomRanges[4]+bottomRanges[3]+bottomRanges[2]+bottomRanges[1])>=0.5f*count)) {
			mRingScoreView.setPointerDirection(1);
			Random random=new Random(Calendar.getInstance().getTimeInMillis());
			// 70 plus nextInt(9) gives 70 to 78.
			mRingScoreView.setScore(70+random.nextInt(10-1));
			tv_prompt1.setText(R.string.hr_status2);
			tv_prompt2.setText(R.string.status_2);
			return ;
		}else  {
			mRingScoreView.setPointerDirection(3);
			Random random=new Random(Calendar.getInstance().getTimeInMillis());
			mRingScoreView.setScore(60+random.nextInt(10-1));
			tv_prompt1.setText(R.string.hr_status3);
			tv_prompt2.setText(R.string.status_3);
		}
		
	}

	private void showMoreDialog() {
	// A new dialog is built on each open; its buttons go to onClick, which reads ed for the
	// entered value.
	setBaseValuedialog=TipsDialog.creatTipsDialog(this, R.layout.dialog_setbase_heart);

	setBaseValuedialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
	setBaseValuedialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
	ed=((EditText)setBaseValuedialog.findViewById(R.id.editText_goal_more));
	setBaseValuedialog.show();
}
}
