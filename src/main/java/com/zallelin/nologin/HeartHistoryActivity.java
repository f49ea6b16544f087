/*
 * Shows a heart-rate history handed in through the launching intent's "data" bundle as a chart
 * plus per-zone shares. initData reads the zone percentages and the maximum rate from preferences,
 * copies each record's readings into a 12-slot block of historyData, and counts every non-zero
 * reading into a zone. generateData then averages readings into chart points, initLineChartView
 * fits the viewport to them, and setProress fills the bars. The title's right button opens a
 * settings dialog; its save button calls checkTime, which turns the chosen times into offsets into
 * historyData and redraws only the chart. historyData, baseCount, baseEndCount, startTime and
 * endTime are set once in initData and read by the dialog code afterwards.
 */
package com.zallelin.nologin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.customview.WheelDialog;
import com.zallelin.nologin.entity.HeartData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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

public class HeartHistoryActivity extends BaseActivity implements View.OnClickListener,
		WheelDialog.WheelConfimListener,MyTitleView.TitleRightOnclikListener {
	private RoundCornerProgressBar progressBar1, progressBar2, progressBar3,
			progressBar4, progressBar5, progressBar6;
	private WheelDialog timeDialog;
	private ArrayList<Integer> heartdatas;
	private TextView tv_range1, tv_range2, tv_range3, tv_range4, tv_range5,
			tv_range6, tv_endTime, tv_startTime, tv_type;
	/**
	 * Zone percentages and the maximum rate; a stored 0 is read as unset and replaced by a default
	 * in initData.
	 */
	private int jingtai, max, ranzhi, youyang, wending, wuyang, jilie;
	private AlertDialog showDialog, dialog;
	private TipsDialog setDialg;
	private ArrayList<Bitmap> heartMap;
	/**
	 * Count of readings per zone, filled by reslovPro from the whole history only; picking a time
	 * window never changes them.
	 */
	private int index1, index2, index3, index4, index5, index6;
	private SharePrefenceUtils sharePrefenceUtils;
	private String JINGTAI = "JINGTAI", MAX = "MAX", RANZHI = "RANZHI",
			YOUYANG = "YOUYANG", WENDING = "WENDING", WUYANG = "WUYANG",
			JILIE = "JILIE";
	/**
	 * Grouping modes for generateData: TWOMIN averages 12 non-zero readings per point, any other
	 * value averages 30.
	 */
	private int TWOMIN = 1;
	private int TENMIN = 2;
	private int showType = TWOMIN;

	private LineChartView lineChartView;
	private LineChartData data;
	private Viewport viewport;
	private float dx;
	private String endTime,startTime;
	/**
	 * Counts from DateUtil in the same unit as historyData indices: baseCount is the first
	 * record's time and baseEndCount adds 12 per rate index of the last record.
	 */
	private int baseCount, baseEndCount;
	private int startCount,endCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_history_chart);
		initView();
	}

	private void initView() {
		heartMap=new ArrayList<Bitmap>();
		Bitmap bitmap1=BitmapFactory.decodeResource(getResources(), R.drawable.heart_static);
		Bitmap bitmap2=BitmapFactory.decodeResource(getResources(), R.drawable.heart_reshen);
		Bitmap bitmap3=BitmapFactory.decodeResource(getResources(), R.drawable.heart_ranzhi);
		Bitmap bitmap4=BitmapFactory.decodeResource(getResources(), R.drawable.heart_youyang);
		Bitmap bitmap5=BitmapFactory.decodeResource(getResources(), R.drawable.heart_wuyang);
		Bitmap bitmap6=BitmapFactory.decodeResource(getResources(), R.drawable.heart_jilie);
		heartMap.add(bitmap1);
		heartMap.add(bitmap2);
		heartMap.add(bitmap3);
		heartMap.add(bitmap4);
		heartMap.add(bitmap5);
		heartMap.add(bitmap6);
		
		progressBar1 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar1);
		progressBar2 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_ranzhi);
		progressBar3 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_youyang);
		progressBar4 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wending);//稳定
		progressBar5 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wuyang);//无氧
		progressBar6 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_jilie);//激烈
		
		tv_range1 = (TextView) findViewById(R.id.textView_range_jingtai);
		tv_range2 = (TextView) findViewById(R.id.textView_range_ranzhi);
		tv_range3 = (TextView) findViewById(R.id.textView_range_youyang);
		tv_range4 = (TextView) findViewById(R.id.textView_range_wending);
		tv_range5 = (TextView) findViewById(R.id.textView_range_wuyang);
		tv_range6 = (TextView) findViewById(R.id.textView_range_jilie);
		lineChartView = (LineChartView) findViewById(R.id.heart_linechartView);
		MyTitleView myTitleView=(MyTitleView) findViewById(R.id.myTitleView_heart_chart);
		myTitleView.setRightListener(this);
		myTitleView.setTitleLeftDrawable(getResources().getDrawable(R.drawable.back_white));
		progressBar1.setOnClickListener(this);
		progressBar2.setOnClickListener(this);
	
		initData();
	}

	private void initData()
	{
		sharePrefenceUtils = new SharePrefenceUtils(this,
				SharePrefenceUtils.SP_NAME);
		// 初始化数据
		jingtai = sharePrefenceUtils.getSpInteger(JINGTAI);
		if (jingtai == 0) {
			jingtai = 70;
		}
		max = sharePrefenceUtils.getSpInteger(MAX);
		
		if (max == 0) {
			max = 180;
		}

		ranzhi = sharePrefenceUtils.getSpInteger(RANZHI);
		if (ranzhi == 0) {
			ranzhi = 50;
		}
		youyang = sharePrefenceUtils.getSpInteger(YOUYANG);
		if (youyang == 0) {
			youyang = 60;
		}
		wending = sharePrefenceUtils.getSpInteger(WENDING);
		if (wending == 0) {
			wending = 70;
		}
		wuyang = sharePrefenceUtils.getSpInteger(WUYANG);
		if (wuyang == 0) {
			wuyang = 80;
		}
		jilie = sharePrefenceUtils.getSpInteger(JILIE);
		if (jilie == 0) {
			jilie = 90;
		}
		
		// Zone limits are integer percentages of max; with all defaults (max 180) range becomes
		// 126, 90, 108, 126, 144, 162, and reslovPro reads range[1] to range[5].
		range[0] = max * jingtai / 100;//静态
		range[1] = max * ranzhi / 100;
		range[2] = max * youyang / 100;//有氧
		range[3] = max * wending / 100;
		range[4] = max * wuyang / 100;
		range[5] = max * jilie / 100;
		
		
		Bundle bundle=getIntent().getBundleExtra("data");
		heartdatas=new ArrayList<Integer>();
		ArrayList<HeartData> heartdatas=(ArrayList<HeartData>) bundle.getSerializable("heart");
		
		startTime="";
		endTime="";
		// Each record owns a block of 12 slots, so reading j of record i lands at i*12+j; slots
		// left as 0 are skipped later by generateData.
		historyData=new int[heartdatas.size()*12];
		for (int i = 0; i < heartdatas.size(); i++) {
			int[] data=heartdatas.get(i).getHeartRate();
			for (int j = 0; j < data.length; j++) {
				if(data[j]!=0)
				{
					historyData[i*12+j]=data[j];
					reslovPro(data[j]);
				}
				// startTime is taken from the first record and the end counts from the last one;
				// both assignments sit inside the reading loop, so a record with no readings sets
				// neither.
				if(i==0)
				{
					startTime=heartdatas.get(i).getTime();
				}
				if(i==heartdatas.size()-1)
				{
					baseCount=DateUtil.get10Scount(startTime);
					// With the first record at count B and a last rate index of 5, baseEndCount is
					// B+60 and endTime is the text for that count.
					baseEndCount=baseCount+Integer.valueOf(heartdatas.get(i).getRateIndex())*12;
					endTime=DateUtil.getCountTime(baseEndCount);
				}
			}
		}
		// generateData must run before initLineChartView, because the viewport width is read from
		// showDatas.size().
		generateData(0,historyData.length);
		initLineChartView();
		setProress();
	}
	
	private float[]range=new float[6];
	private int[] historyData;
	private void setProress()
	{
		// Each share is a percentage of all counted readings; with no non-zero readings totle is 0
		// and the float division yields NaN.
		int totle=index1+index2+index3+index4+index5+index6;
		float x1=((float)(index1))/totle*100;
		float x2=((float)(index2))/totle*100;
		float x3=((float)(index3))/totle*100;
		float x4=((float)(index4))/totle*100;
		float x5=((float)(index5))/totle*100;
		float x6=((float)(index6))/totle*100;
		
		ArrayList<BigDecimal> list =new ArrayList<BigDecimal>();
		list.add(Tools.getBigDecimal(x1, 1));
		list.add(Tools.getBigDecimal(x2, 1));
		BigDecimal bigDecimal=new BigDecimal("0.0");
		list.add(Tools.getBigDecimal(x3, 1));
		list.add(Tools.getBigDecimal(x4, 1));
		list.add(Tools.getBigDecimal(x5, 1));
		list.add(Tools.getBigDecimal(x6, 1));
		for (int i = 0; i < list.size(); i++) {
			bigDecimal=bigDecimal.add(list.get(i));
		}
		// put the rounding remainder on the first non-zero share so the shares add up to 100
		if(!String.valueOf(bigDecimal).equals("100.0"))
		{
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).floatValue()!=0)
				{
					list.set(i, list.get(i).add(new BigDecimal("100.0").subtract(bigDecimal)));
					break;
				}
			}
		}
		
		// Bars 2 to 6 and their labels take the first five shares in order; progressBar1,
		// tv_range1 and the sixth share are not set here.
		progressBar2.setProgress(x1);
		tv_range2.setText(list.get(0)+"");
		progressBar3.setProgress(x2);
		tv_range3.setText(list.get(1)+"");
		
		progressBar4.setProgress(x3);
		tv_range4.setText(list.get(2)+"");
		
		progressBar5.setProgress(x4);
		tv_range5.setText(list.get(3)+"");
		
		progressBar6.setProgress(x5);
		tv_range6.setText(list.get(4)+"");
	}
	
	/**
	 * Buckets one reading using the upper limits range[1] to range[5], each test inclusive; with
	 * the default limits, 100 goes to index2 (over 90, up to 108) and 170 goes to index6.
	 */
	private void reslovPro(int rate)
	{
		System.out.println(rate);
		if (rate <= range[1]) {
			index1 += 1;
		}
		else if (rate > range[1] && rate <= range[2]) {
			index2 += 1;
		}
		else if (rate > range[2] && rate <= range[3]) {
			index3 += 1;
		}
		else if (rate > range[3] && rate <= range[4]) {
			index4+=1;
		}
		else if (rate > range[4] && rate<=range[5]){
			index5+=1;
		}
		else
		{
			index6+=1;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private int[] datas = new int[100];
	private void initLineChartView()
	{
		// The vertical range is fixed at 0 to 220 and the horizontal range spans one unit per
		// averaged point; turning off viewport calculation keeps these bounds when the data
		// changes.
		viewport = new Viewport(lineChartView.getMaximumViewport());
        viewport.bottom = 0;
        viewport.top = 220;
        viewport.left = 0;
        viewport.right = showDatas.size();
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setViewportCalculationEnabled(false);
        lineChartView.setMaximumViewport(viewport);
        lineChartView.setCurrentViewport(viewport, false);
        lineChartView.setHasLableRect();
	}
	private int count=0;
	/**
	 * Takes historyData indices from startCount up to, but not including, showDatasSize, and
	 * rebuilds showDatas and the chart data from them.
	 */
	private void generateData(int startCount,int showDatasSize) {
		showDatas=new ArrayList<Integer>();
		int size=showType==TWOMIN?12:30;
		int data=0;
		int number=0;
		// average the non-zero readings of every group of "size" samples
		for (int i = startCount; i < showDatasSize; i++) {
				// A group closes after size non-zero readings, not after size slots, so gaps of
				// zeros stretch a group over more time.
				if(historyData[i]!=0)
				{
					data+=historyData[i];
					number++;
				}
				if(number==size)
				{
					// Integer average, so 12 readings adding up to 1000 give 83.
					int average=data/number;
					showDatas.add(average);
					data=0;
					number=0;
				}
				else if(i==showDatasSize-1 && number!=0)
				{
					int average=data/number;
					showDatas.add(average);
				}
		}

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();//画点的集合
		List<AxisValue> xList = new ArrayList<AxisValue>();//底部时间集合
		// Labels use the stored full-range times when the window reaches either end of the
		// history, and otherwise the text DateUtil gives for baseCount plus the offset.
		String startLabel=startCount==0?startTime:DateUtil.getCountTime(baseCount+startCount);
		String endLabel=showDatasSize==historyData.length?endTime:DateUtil.getCountTime(baseCount+showDatasSize);
		// 坐标轴
				for (int i = 0; i < showDatas.size(); i++) {
					// Only the first and last positions get labels, for the start and end times.
					if(i==0)
					{
						xList.add(new AxisValue(i).setLabel(startLabel.toCharArray()));
					}
					else if(i==showDatas.size()-1)
					{
						xList.add(new AxisValue(i).setLabel(endLabel.toCharArray()));
					}
				}
		
		for (int i = 0; i < showDatas.size(); i++) {
			values.add(new PointValue(i,showDatas.get(i)));
		}
		Line line = new Line(values);
		line.setColor(Utils.COLOR_BLUE); 
		// The zone limits and the six zone bitmaps, in the order they were loaded in initView, are
		// handed to the line, which is drawn as bitmap points with no connecting lines.
		line.setHeartRange(range);
		line.setShape(ValueShape.BITMAP,heartMap);
		line.setHasLines(false);
		line.setStrokeWidth(1);
		lines.add(line);
		this.data = new LineChartData(lines);
		
		Axis xAxis = new Axis();
		Axis yAxis = new Axis();
		yAxis.setHasLeftLines(false);
		yAxis.setTextColor(Color.WHITE);
		
		xAxis.setTextColor(Color.WHITE);
		xAxis.setHasLeftLines(false);
		xAxis.setValues(xList);
		this.data.setAxisXBottom(xAxis);
		this.data.setAxisYLeft(yAxis);
	
		this.data.setBaseValue(Float.NEGATIVE_INFINITY);
		
		lineChartView.setLineChartData(this.data);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The settings dialog is closed before checkTime reads its fields; checkTime shows a toast
		// on bad input instead of reopening it.
		case R.id.button_heart_save:
			if(!isDestroyed())
			{
				setDialg.dismiss();
			}
			checkTime();
			break;
		case R.id.imageView_set_cancel:
			if(!isDestroyed())
			{
				setDialg.dismiss();
			}
			break;
		case R.id.textView_set_endTime:
			showWheelDialog(1);
			break;
		case R.id.textView_set_startTime:
			showWheelDialog(0);
			break;
		case R.id.textView_set_timeType:
			showSetShowType();
			break;

		}

	}

	/**
	 * Requires showSetDialog to have run, since tv_startTime and tv_endTime belong to its dialog.
	 */
	private void checkTime()
	{
		String startTime=tv_startTime.getText().toString();
		// If the field still shows the first five characters of the stored time, the stored time
		// is used with its seconds kept; otherwise ":00" is appended to the picked hour and
		// minute.
		if(this.startTime.substring(0, 5).equals(startTime))
		{
			startCount=DateUtil.get10Scount(this.startTime);
		}
		else
		{
			startCount=DateUtil.get10Scount(startTime+":00");
		}
		

		String endTime=tv_endTime.getText().toString();
		if(this.endTime.substring(0, 5).equals(endTime))
		{
			endCount=DateUtil.get10Scount(this.endTime);
		}
		else
		{
			endCount=DateUtil.get10Scount(endTime+":00");
		}
		
		// Only the start is checked against baseCount and only the end against baseEndCount.
		if(startCount<baseCount)
		{
			Toast.makeText(this, getResources().getString(R.string.Start_time_out_of_range), Toast.LENGTH_SHORT).show();
		}
		else if(endCount>baseEndCount)
		{
			Toast.makeText(this, getResources().getString(R.string.End_time_out_of_range), Toast.LENGTH_SHORT).show();
		}
		else
		{

			// Counts become array offsets by subtracting baseCount; the end is capped at
			// historyData.length, so a window from B+24 to B+60 redraws indices 24 to 59.
			generateData(startCount-baseCount, Math.min(endCount-baseCount, historyData.length));
			initLineChartView();
		}
		
	}
	
	/**
	 * flag 0 edits the start field and any other value edits the end field; the picker is filled
	 * by splitting the current "HH:mm" text on ':'.
	 */
	private void showWheelDialog(int flag)
	{
		String endTime=tv_endTime.getText().toString();
		String[] endTimes=endTime.split(":");
		String startTime=tv_startTime.getText().toString();
		String[] startTimes=startTime.split(":");
		String title;
		if(flag==0)
		{
			title=getResources().getString(R.string.Start_Time);
		}
		else
		{
			title=getResources().getString(R.string.End_Time);
		}
		View view= LayoutInflater.from(this).inflate(R.layout.dialog_show_time, null);
		final TimePicker picker=(TimePicker) view.findViewById(R.id.timePicker_show);
		if(flag==0)
		{
			picker.setCurrentHour(Integer.valueOf(startTimes[0]));
			picker.setCurrentMinute(Integer.valueOf(startTimes[1]));
		}
		else
		{
			picker.setCurrentHour(Integer.valueOf(endTimes[0]));
			picker.setCurrentMinute(Integer.valueOf(endTimes[1]));
		}
		
		picker.setIs24HourView(true);
		showDialog=new AlertDialog.Builder(this).setTitle(title)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				final int hour=picker.getCurrentHour();
				final int minute=picker.getCurrentMinute();
				// Only the dialog's text field changes here; the chart is not redrawn until save
				// runs checkTime.
				String showtime=getTimeString(hour)+":"+getTimeString(minute);
				
				if(flag==0)
				{
					tv_startTime.setText(showtime);
				}
				else
				{
					tv_endTime.setText(showtime);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		}).setView(view)
		.create();
		showDialog.show();
	}
	
	private String getTimeString(int time)
	{
		// Pads to two digits, so 7 becomes "07" and 12 stays "12".
		return String.format("%02d", time);
	}
	
	private void showSetShowType()
	{
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_heart_showtype, null);
		RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup_showType);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking any option closes the dialog at once; any id other than
				// radioButton_showType1 selects TENMIN.
				if(!isDestroyed())
				{
					dialog.dismiss();
				}
				switch (checkedId) {
				case R.id.radioButton_showType1:
					showType=TWOMIN;
					tv_type.setText(getResources().getString(R.string.Monitor_in_every_2min));
					break;
				default:
					// The new mode only affects the next generateData call, which runs when save
					// passes checkTime.
					showType=TENMIN;
					tv_type.setText(getResources().getString(R.string.Monitor_in_every_5m));
					break;
				}
			}
		});
		
		dialog= new AlertDialog.Builder(this).setView(view).create();
		dialog.show();
	}
	private void showSetDialog()
	{
		// The dialog and its three text fields are created once and reused, and the fields stay
		// null until this first call.
		if(setDialg==null)
		{
			setDialg=TipsDialog.creatTipsDialog(this, R.layout.dialog_heart_set);
			setDialg.findViewById(R.id.button_heart_save).setOnClickListener(this);
			setDialg.findViewById(R.id.imageView_set_cancel).setOnClickListener(this);
			tv_endTime=(TextView)setDialg.findViewById(R.id.textView_set_endTime);
			tv_startTime=(TextView)setDialg.findViewById(R.id.textView_set_startTime);
			tv_type=(TextView)setDialg.findViewById(R.id.textView_set_timeType);
			tv_endTime.setOnClickListener(this);
			tv_startTime.setOnClickListener(this);
			tv_type.setOnClickListener(this);
		}
		// Each opening resets both fields to the full history range rather than the last saved
		// window; both stored times need at least five characters for substring.
		tv_endTime.setText(endTime.substring(0, 5));
		tv_startTime.setText(startTime.substring(0, 5));
		if(showType==TENMIN)
		{
			tv_type.setText(getResources().getString(R.string.Monitor_in_every_5m));
		}
		else
		{
			tv_type.setText(getResources().getString(R.string.Monitor_in_every_2min));
		}
		setDialg.show();
	}
	private ArrayList<Integer> showDatas;
	@Override
	public void cancel() {
		
	}

	@Override
	public void setUserData(String userData, int userStyle) {
		
	}



	/**
	 * The title's right button is the only shown way to open the settings dialog.
	 */
	@Override
	public void rightOnclick() {
		showSetDialog();
	}
	
	private void changeProgress()
	{
		
	}
	private float pro1, pro2, pro3, pro4, pro5, pro6;
	
	
}
