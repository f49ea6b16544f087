/*
 * Shows one day of heart-rate readings for the saved device as a chart of ten-minute averages and
 * a list of recorded time buckets, and pulls history from a connected band. onCreate builds the
 * dialog and DAO, then initView sets up bitmaps, list, chart and starts a sync, and initData loads
 * zone thresholds and calls initAdapter for today. BroastRecevice parses incoming packets, stores
 * each reading block through HeartRateDao and, after the final block, rebuilds the view with
 * initAdapter. The arrows and the date dialog also go through initAdapter, which refills the
 * shared hearts, heartmap and chart state.
 */
package com.zallelin.nologin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HeartHistoryActivity;
import com.zallelin.nologin.HeartRangeActivity;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.HeartHistoryAdapter;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.db.HeartRateDao;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.entity.HeartHistory;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.LineChartView;

public class HeartFragment extends BaseActivity implements View.OnClickListener,  MyTitleView.TitleRightOnclikListener {

	private HeartHistory heartHistory;
	private ListView heart_history_listView;
	private SharePrefenceUtils spUtil;
	private String deviceAddress;
	private String DEVICE_MAC = "address";
	/**
	 * Number of reading blocks in the last packet group, taken from the 0xAA packet; a 0xA0 block
	 * whose index+1 equals it ends the day.
	 */
	public int count;
	/**
	 * Packet-group count announced by the 0xF0 header; an 0xAA packet whose group number equals it
	 * is the last group.
	 */
	public int dayCount;
	/**
	 * One slot per ten seconds of a day: 24 h × 60 min × 6 = 8640.
	 */
	private int[] dayHearts = new int[8640];//24h*60m=1440*6.
	private LineChartView lineChartView;
	private LineChartData data;

	private ArrayList<HeartData> heartDatas;
	private HashMap<String, ArrayList<HeartData>> heartmap;
	private HeartHistoryAdapter adapter;
	private Viewport viewport;
	private float dx;
	private String heartDate;
	private String heartTimebucket;
	private HeartRateDao heartRateDao;
	private MyTitleView titleView;
	private ProgressDialog sycHeartProgressDialog;
	private ArrayList<Bitmap> heartMap;
	private SharePrefenceUtils sharePrefenceUtils;
	private ArrayList<Integer> hearts=new ArrayList<>();
	private Button bt_confim;
	private Button bt_cancle;
	private Dialog dateDialog=null;	
	private final int NextDay = 0;
	private final int YesterDay = 1;
	private DatePicker datePicker;
	private int jingtai;
	private int max;
	private int ranzhi;
	private int youyang;
	private int wending;
	private int wuyang;
	private int jilie;
	/**
	 * Six zone thresholds in beats per minute, each a stored percentage of max, filled in initData
	 * and passed to the chart line.
	 */
	private float[] range=new float[6];
	private String JINGTAI="JINGTAI";
	private String MAX="MAX";
	private String RANZHI="RANZHI";
	private String YOUYANG="YOUYANG";
	private String WENDING="WENDING";
	private String WUYANG="WUYANG";
	private String JILIE="JILIE";
	/**
	 * History request argument: the first request uses 1, then 0; once it drops below 0 the sync
	 * is over.
	 */
	private int sendDay=1;
	/**
	 * Set when the current group is the last one and carries a nonzero block count, so 0xA0
	 * packets check for the final block.
	 */
	private boolean isLast=false;
	private String nowDay;
	private TextView tv_date;
	private ImageView iv_pro;
	private BroastRecevice receiver;


	/**
	 * The dialog, DAO and device address must exist before initView, because initView starts a
	 * sync that shows the dialog, and initView must run before initData because initAdapter clears
	 * the adapter it creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_heart);
		sycHeartProgressDialog=new ProgressDialog(this);
		sycHeartProgressDialog.setTitle(getResources().getString(R.string.Syc_Heart_Rate));//正在同步心率
		heartRateDao = new HeartRateDao(this);
		spUtil=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		initView();
		initData();
		
	}

	/**
	 * A stored value of 0 means unset, so each zone percentage falls back to a default; with the
	 * defaults max is 180 and range[0] is 70*180/100 = 126.
	 */
	private void initData() {
		//获取今天日期
		String formatToday = DateUtil.getformatDay(new Date());
		if(deviceAddress==null){
			return;
		}
		sharePrefenceUtils=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		jingtai=sharePrefenceUtils.getSpInteger(JINGTAI);
		if(jingtai==0){
			jingtai=70;
		}
		
		max=sharePrefenceUtils.getSpInteger(MAX);
		if(max==0){
			max=180;
		}
		
		ranzhi=sharePrefenceUtils.getSpInteger(RANZHI);
		if(ranzhi==0){
			ranzhi=50;
		}
		
		youyang=sharePrefenceUtils.getSpInteger(YOUYANG);
		if(youyang==0){
			youyang=60;
		}
		wending=sharePrefenceUtils.getSpInteger(WENDING);
		if(wending==0){
			wending=70;
		}
		
		wuyang=sharePrefenceUtils.getSpInteger(WUYANG);
		if(wuyang==0){
			wuyang=80;
		}
		
		jilie=sharePrefenceUtils.getSpInteger(JILIE);
		if(jilie==0){
			jilie=90;
		}
		// Integer arithmetic runs before the float store, so the result is truncated: 55*175/100
		// gives 96, not 96.25.
		range[0]=jingtai*max/100;
		range[1]=ranzhi*max/100;
		range[2]=youyang*max/100;
		range[3]=wending*max/100;
		range[4]=wuyang*max/100;
		range[5]=jilie*max/100;
		initAdapter(formatToday);
	}

	/**
	 * Rebuilds everything for the given day: places each stored block into the ten-second slot
	 * array, averages slots into 144 ten-minute points, redraws the chart and refills the list.
	 */
	void initAdapter(String day){
		hearts=new ArrayList<>();
		// Fresh arrays, so slots from a previously shown day never leak into this one.
		dayHearts = new int[8640];
		//清空数据
		adapter.clear();
		heartmap = heartRateDao.findSomeDayHeartData(deviceAddress, day);
		ArrayList<String> times=new ArrayList<String>();
		
		for (Map.Entry<String, ArrayList<HeartData>> entry : heartmap.entrySet()) {
			String heartTime = entry.getKey();
			times.add(day+"n"+heartTime);
			int Scount = DateUtil.get10Scount(heartTime);
			ArrayList<HeartData> value = entry.getValue();
			for (HeartData heartData : value) {
				String rateIndex = heartData.getRateIndex();
				int rindex = Integer.valueOf(rateIndex);
				// Each block holds 12 ten-second readings, so block n starts 12n slots after its
				// bucket's start; for example, a bucket at slot 360 with rateIndex 2 fills slots
				// 384 to 395.
				int index = Scount + rindex * 12;
				int[] ratelist = heartData.getHeartRate();
				if (ratelist == null) {
					continue;
				}
				for (int i = 0; i < 12 && i < ratelist.length; i++) {
					int pos = index + i;
					// Slots outside the day are dropped rather than written out of bounds.
					if (pos < 0 || pos >= dayHearts.length) {
						continue;
					}
					dayHearts[pos] = ratelist[i];
				}
			}
		}
		// Runs to 8640 inclusive so the last ten-minute group is flushed at j == 8640 before the
		// break and before dayHearts[8640] would be read.
		for (int j=0,num=0,countnum=0;j<=8640;j++) {
			if(j!=0){
				if(j%60==0){//10min
					if(num!=0){
						// Zero slots count as missing: 30 readings of 72 plus 30 empty slots give
						// 2160/30 = 72; a group with no readings adds 0.
						int i1 = countnum/num;
						hearts.add(i1);
					}else{
						hearts.add(0);
					}
					num=0;
					countnum=0;
				}
			}
			if(j==8640){
				break;
			}
			if(dayHearts[j]!=0){
				num+=1;
			}
			countnum+=dayHearts[j];
		}

		initLineChartView();
		Tools.HeartListViewSort(times);
		adapter.updateData(times);
	}
	
	/**
	 * The six heart bitmaps must be loaded before initLineChartView, because generateData passes
	 * them to the line.
	 */
	private void initView() {
		heartMap = new ArrayList<>();
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),R.drawable.heart_static);
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),R.drawable.heart_reshen);
		Bitmap bitmap3 =BitmapFactory.decodeResource(getResources(),R.drawable.heart_ranzhi);
		Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(),R.drawable.heart_youyang);
		Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(),R.drawable.heart_wuyang);
		Bitmap bitmap6 = BitmapFactory.decodeResource(getResources(),R.drawable.heart_jilie);
		heartMap.add(bitmap1);
		heartMap.add(bitmap2);
		heartMap.add(bitmap3);
		heartMap.add(bitmap4);
		heartMap.add(bitmap5);
		heartMap.add(bitmap6);
		
		titleView=(MyTitleView)findViewById(R.id.myTitleView_heart);
		titleView.setRightListener(this);
		Drawable backDrawable=getResources().getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(backDrawable);
		heart_history_listView = (ListView) findViewById(R.id.listView_heart_history);
		lineChartView = (LineChartView) findViewById(R.id.heart_list_linechartView);
		adapter=new HeartHistoryAdapter(this);
		heart_history_listView.setAdapter(adapter);
		
		heart_history_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String time = adapter.getTime(position);
				int Scount = DateUtil.get10Scount(time);
				// Sixty ten-second slots make one chart bucket: slot 4320 becomes bucket 72, so
				// the window spans 71 to about 118.7, keeping the current zoom width dx.
				float second = (float)Scount/60;
				viewport.left = second-1;
				viewport.right = viewport.left + dx;
				lineChartView.setCurrentViewport(viewport, true);
				adapter.selected(position);
			}
		});
		findViewById(R.id.imageView_heart_detail).setOnClickListener(this);
		// Sets viewport and dx, which the row click handler needs, and draws an empty chart until
		// data is loaded.
		initLineChartView();
		startSycHeartData();
		
		tv_date=(TextView) findViewById(R.id.textView_home_date);
		nowDay = DateUtil.getformatDay(new Date());
		findViewById(R.id.imageView_home_left).setOnClickListener(this);
		iv_pro = (ImageView) findViewById(R.id.imageView_home_right);
		iv_pro.setOnClickListener(this);
	}


	/**
	 * Does nothing without a connected device; otherwise shows the progress dialog and asks for
	 * the history selected by sendDay. The reply arrives through BroastRecevice.
	 */
	private void startSycHeartData() {
		if(HomeFragment.mDevice==null){
			return;
		}
		if(!HomeFragment.mDevice.isConnected()){
			return;
		}
		if(!sycHeartProgressDialog.isShowing()){
			sycHeartProgressDialog.show();
		}
		HomeFragment.mDevice.sendData(SendData.getHeartHistory(sendDay));
	}
	
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		receiver = new BroastRecevice();
		Tools.registerAppReceiver(this, receiver, filter);
	}
	
	/**
	 * Adds (index × 2) minutes to the heartDate and heartTimebucket fields; only when that crosses
	 * into another day are both fields replaced by the shifted date and time. It returns whether
	 * they changed; a parse failure leaves them untouched and returns false.
	 */
	private boolean checkDate(String heartTimebucket,int index) {
		boolean isChanged=false;
	
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		try {
			Date date = simpleDateFormat.parse(heartDate+" "+this.heartTimebucket);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day1 = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.add(Calendar.MINUTE, index*2);
			int day2 = calendar.get(Calendar.DAY_OF_YEAR);
			if(day2!=day1){
				isChanged=true;
				String format = simpleDateFormat.format(calendar.getTime());
				heartDate = format.split(" ")[0];
				this.heartTimebucket = format.split(" ")[1];
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isChanged;
	}

	@Override
	public void onDestroy() {
		// Dismissing the dialog while the activity's window still exists avoids a leaked-window
		// error.
		if(sycHeartProgressDialog.isShowing()){
			sycHeartProgressDialog.dismiss();
		}
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private String getFormatToday() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * Handles the band's history reply packets, all starting with 0x6B: 0xF0 is a day header, 0xAA
	 * a time-bucket header, 0xA0 a block of 12 readings and 0xFF a reply with no further packets
	 * for that request.
	 */
	class BroastRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			byte[] datas = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				if (datas != null && datas.length >= 2) {
					if ((datas[0]&0xff) == 0x6B) {
						if((datas[1]&0xff) == 0xF0){
							if(datas.length < 6){
								return;
							}
							heartHistory = new HeartHistory();
							// Byte 5 gives how many packet groups follow for this day and bytes 2
							// to 4 give its date; a new HeartHistory is started for the following
							// 0xAA packets.
							dayCount = ResolveData.getLowValue(datas[5]);
							heartDate = ResolveData.getDate(datas[2], datas[3], datas[4]);
							heartHistory.setDate(heartDate);
							heartHistory.setAddress(deviceAddress);
						}else if((datas[1]&0xff) == 0xFF){
							// After the request with sendDay 1 this asks again with 0; after 0 it
							// closes the dialog.
							sendDay--;
							if(sendDay<0){
								if(!isDestroyed()){
									sycHeartProgressDialog.dismiss();
								}
							}else{
								startSycHeartData();
							}
							
						}else if((datas[1]&0xff) == 0xAA){
							if(datas.length < 10){
								return;
							}
							// Relies on an earlier 0xF0 packet having created heartHistory. Bytes
							// 3 to 5 give the bucket's start time.
							heartTimebucket = ResolveData.getHeartTime(datas[3],
									datas[4],datas[5]);
							heartHistory.setTimebucket(heartTimebucket);
							// For the last group, byte 9 holds its block count; a count of 0 means
							// no blocks will follow, so the day ends here.
							if(ResolveData.getLowValue(datas[2])==dayCount){//最后一个包数
								if(ResolveData.getLowValue(datas[9])!=0){//最后一个个数
									isLast=true;
									count = ResolveData.getLowValue(datas[9]);
								}else{
									if(sendDay==0){
										if(!isDestroyed()){
											sycHeartProgressDialog.dismiss();
										}
									}else{
										sendDay--;
										startSycHeartData();
									}
								}
							}else{
								isLast=false;
							}

						}else if((datas[1]&0xff) == 0xA0){
							if(datas.length < 15){
								return;
							}
							// Byte 2 is the block index and bytes 3 to 14 the 12 readings, hence
							// the 15-byte minimum.
							HeartData heartData=new HeartData();
							heartData.setAddress(deviceAddress);
							// Moves heartDate forward when this block falls after midnight, so the
							// record is saved under the day it belongs to.
							checkDate(heartTimebucket,ResolveData.getLowValue(datas[2])+1);
							heartData.setDate(heartDate);
							heartData.setRateIndex(""+ResolveData.getLowValue(datas[2]));
							heartData.setTime(heartTimebucket);
							int[] heartList=new int[12];
							for (int j = 0; j < 12; j++) {
								heartList[j]=ResolveData.getLowValue(datas[3+j]);
							}
							heartData.setHeartRate(heartList);
							heartRateDao.insertHeartData(heartData);
							// When the final block of the last group arrives, the next request
							// starts; after the request with sendDay 0 the view is rebuilt for the
							// last date received.
							if(isLast){
								if(ResolveData.getLowValue(datas[2])+1==count){
									sendDay--;
									if(sendDay<0){
										if(!isDestroyed()){
											sycHeartProgressDialog.dismiss();
										}
										initAdapter(heartDate);
									}else{
										startSycHeartData();
									}
									
								}
							}
						}
					}
				}

			}else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {
				// A dropped connection ends the sync, so the progress dialog is closed rather than
				// left spinning.
				if(!isDestroyed()){
					sycHeartProgressDialog.dismiss();
				}
			}
		}
	}



	@Override
	public void rightOnclick() {
		Intent intent = new Intent(this, HeartRangeActivity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_datedialog_cancel:
			if(!isDestroyed()){
			dateDialog.dismiss();
			}
			break;
		case R.id.button_datedialog_confim:
			if(!isDestroyed()){
				dateDialog.dismiss();
			}
			updateButtonText();
			break;
		case R.id.imageView_heart_detail:
			// Nothing happens until a row is selected; otherwise heartmap's readings for the
			// selected time go to the detail screen inside a bundle.
			String time = adapter.getTime(adapter.getSeleted());
			if(TextUtils.isEmpty(time)){
				return;
			}
			Intent intent = new Intent(this,HeartHistoryActivity.class);
			Bundle bundle = new Bundle();
			
			ArrayList<HeartData> heart = heartmap.get(time);
			bundle.putSerializable("heart", heart);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
			
		case R.id.imageView_home_left:
			changeDate(YesterDay);
			break;
		case R.id.imageView_home_right:
			changeDate(NextDay);
			break;
		}
	}

	/**
	 * Steps nowDay one day, reloads that day, then updates the date label and right arrow.
	 */
	private void changeDate(int day) {
		if(day==NextDay){//后一天
			nowDay = DateUtil.getNextDay(nowDay);
		}else{//前一天
			nowDay = DateUtil.getYesterday(nowDay);
		}
		initAdapter(nowDay);
		checkDate();
	}

	private void checkDate() {
		String today = DateUtil.getformatDay(new Date());
		// The right arrow is disabled on today, so navigation cannot move past the current day.
		if(nowDay.equals(today)){
			tv_date.setText(getString(R.string.home_today));
			iv_pro.setEnabled(false);
		}else{
			iv_pro.setEnabled(true);
			tv_date.setText(nowDay);
		}
	}

	private void updateButtonText(){
		String year=datePicker.getYear()+"-";
		String month=getDateString(datePicker.getMonth()+1)+"-";
		String day=getDateString(datePicker.getDayOfMonth());
		String text=year+month+day;
		// Drops the century digits, giving the yy-MM-dd form that checkDate also parses.
		text = text.substring(2);
		initAdapter(text);
	}
	
	/**
	 * Pads single digits so month 7 becomes "07".
	 */
	private String getDateString(int data){
		if(data<10){
			return "0"+data;
		}
		return String.valueOf(data);
	}
	
	/**
	 * 显示数据上时间
	 */
	private void setStartDate()  {
	   String dateString ="";
	   if(TextUtils.isEmpty(dateString)){
		   return;
	   }
	   int year = Integer.valueOf(dateString.substring(0, 4));
	   int month = Integer.valueOf(dateString.substring(5, 7));
	   int day = Integer.valueOf(dateString.substring(8, 10));
	   datePicker.updateDate(year,month-1,day);
	}

	private void showDateDialog() {
		// The dialog and its buttons are built once and reused on later calls.
		if(dateDialog==null){
			dateDialog=new Dialog(this);
			dateDialog.setContentView(R.layout.diaolg_date);
			dateDialog.setTitle(getResources().getString(R.string.choice_time));//选择时间
			bt_cancle=(Button) dateDialog.findViewById(R.id.button_datedialog_cancel);
			bt_confim=(Button) dateDialog.findViewById(R.id.button_datedialog_confim);
			bt_cancle.setOnClickListener(this);
			bt_confim.setOnClickListener(this);
			datePicker=(DatePicker)dateDialog.findViewById(R.id.datePicker1);
		}
		setStartDate();
		dateDialog.show();
	}
	
	/**
	 * Must run after hearts and range are filled, since generateData reads both.
	 */
	private void initLineChartView() {
		generateData();
		// 设置横纵坐标系的最大值，不然曲线会上下左右越界
		viewport = new Viewport(lineChartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = 220;
		viewport.left = 0;
		viewport.right = 143;
		lineChartView.setZoomType(ZoomType.HORIZONTAL);// 设置缩放类型
		lineChartView.setViewportCalculationEnabled(false);// 关闭自动计算视口
		lineChartView.setMaximumViewport(viewport);
		// The first view shows a third of the day: 143/3 ≈ 47.7 buckets, about eight hours at six
		// buckets per hour.
		dx = (float) viewport.width() / 3;
		viewport.right = dx;// 初始化数据显示的范围
		lineChartView.setCurrentViewport(viewport, false);// 显示数据
		lineChartView.setHasLableRect();
	}
	
	private void generateData() {// 要生成的数据

		List<Line> lines = new ArrayList<>();
		List<PointValue> values = new ArrayList<PointValue>();
		List<AxisValue> axisY = new ArrayList<>();
		List<AxisValue> axisX = new ArrayList<>();
		//Y轴
		for (int i = 1; i < 8; i++) {
			// Y labels run from 30 to 210 in steps of 30.
			int h = i*30;
			axisY.add(new AxisValue(h).setLabel((h + "").toCharArray()));
		}
		//X轴
		for (int i = 0; i < 144; i++) {
			// Six ten-minute buckets make an hour, so labels 0 to 23 mark each hour.
			if(i%6==0){//1h
				axisX.add(new AxisValue(i).setLabel((i/6 + "").toCharArray()));
			}
		}

		// One point per ten-minute bucket, at most 144 per day.
		for (int i = 0; i < hearts.size(); ++i) {
			values.add(new PointValue(i, hearts.get(i)));
		}
		Line line = new Line(values);
		line.setColor(Utils.COLOR_BLUE);
		line.setHeartRange(range);
		line.setShape(ValueShape.BITMAP, heartMap);
		line.setHasLines(false);
		line.setStrokeWidth(1);
		lines.add(line);
		data = new LineChartData(lines);
		
		Axis axisx = new Axis();
		axisx.setHasLeftLines(false);
		Axis axisy = new Axis();
		axisy.setHasLeftLines(false);
		axisy.setValues(axisY);
		axisy.setTextColor(Color.WHITE);
		axisx.setTextColor(Color.WHITE);
		axisx.setValues(axisX);
		data.setAxisXBottom(axisx);//设置X轴在底部
		data.setAxisYLeft(axisy);
		data.setBaseValue(Float.NEGATIVE_INFINITY);//从X轴做开始
		lineChartView.setLineChartData(data);

	}
	
	

}
