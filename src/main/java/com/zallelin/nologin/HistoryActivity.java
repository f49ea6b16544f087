/*
 * Shows one week of history from a paired device, either as activity (steps, calories, active
 * time) or as sleep, with summary numbers above a swipeable pair of line charts. The outer
 * fragment keeps the current week's dates in a static array and loads per-day records through two
 * DAOs into static lists. It then calls static methods on the nested chart fragment, which reads
 * those same lists to rebuild its charts. Picking a tab, swiping the pager and pressing the
 * previous or next week buttons all lead to updateWeek, which reloads data for the current
 * dataType and refreshes the text and the top date strip. Because the lists, bitmaps, selected day
 * and chart views are static, each chart page draws whatever the most recent outer load produced.
 */
package com.zallelin.nologin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.adapter.MyViewPagerAdapter;
import com.zallelin.nologin.customview.HistoryTopText;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Acts as the click listener for the previous and next week buttons wired up in initView.
 */
public class HistoryActivity extends Fragment implements View.OnClickListener  {
	private static final String TAG = "HistoryActivity";
	private ViewPager viewPager;

	private TextView tv_steps;

	private TextView tv_cal;

	private RelativeLayout ll_data1;
	private RelativeLayout ll_data2;
	private RelativeLayout ll_data3;

	private TextView tv_deepSleep;

	private TextView tv_qianSleep;


	private ImageView bt_next;

	private ImageView iv_history_activity;
	private ImageView iv_history_sleep;

	/**
	 * Label strings read from resources in initView.
	 */
	private static String historyCal;

	private static String historySteps;

	private static String historyH;

	private static String historyTIme;

	/**
	 * Day strings for the shown week. getSleepData reads indexes 0 through 7, so the array must
	 * hold at least eight entries, while the activity loader and the charts use the first seven.
	 */
	private static String[] dates;
	private MyTitleView titleView;
	private TextView tv_sleep;
	private TextView tv_stepCount;
	private TextView tv_calCount;
	/**
	 * Index of the highlighted day, 0 to 6. It starts at today's position and changes to whichever
	 * point is touched; both charts reselect it after new data arrives.
	 */
	private static int checkDay;
	/**
	 * Decoded in initView and passed to each generated chart line, so the chart generators depend
	 * on initView having run.
	 */
	private static Bitmap zallelinBitmap;
	private static Bitmap activityBitmap;
	private static Bitmap sleepBitmap;

	private static HistoryTopText historyTopText;
	private TextView tv_activitytime;
	private static int showSportType;
	/**
	 * Seven per-day activity records in the order of dates[0] to dates[6].
	 */
	private static ArrayList<SportData> totalDatas;
	private static ArrayList<SportData> sportViewDatas;
	/**
	 * Eight per-day sleep sums built by getSleepData.
	 */
	private static ArrayList<SportData> sleepViewDatas;
	private static HashMap<String, Integer> sleepMap;
	private SharePrefenceUtils spUtils;
	private String address;
	private SportDetailDao sportDetailDao;
	private DbDao dbDao;
	private LinearLayout ll_dataBlock;

	private MyViewPagerAdapter viewPagerAdapter;
	RadioButton rb_activity, rb_sleep;
	/**
	 * Shared-preferences key under which the device address is stored.
	 */
	private String DEVICE_MAC="address";
	private int dataType=0;//数据类型  0活动  1睡眠

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_history, null);
		dbDao=DbDao.getDBdao(getActivity().getApplicationContext());
		sportDetailDao=new SportDetailDao(getActivity());
		spUtils=new SharePrefenceUtils(getActivity(),SharePrefenceUtils.SP_NAME);
		sleepMap=new HashMap<String, Integer>();
		// initView must run before initData, because updateWeek relies on the dates, views and
		// bitmaps that initView sets up, and initData needs the DAOs and preferences created
		// above.
		initView(rootView);
		initData();

		return rootView;
	}

	private void initView(View rootView) {

		ll_dataBlock = (LinearLayout) rootView
				.findViewById(R.id.ll_history_activity);
		rb_activity = (RadioButton) rootView
				.findViewById(R.id.rb_history_activity);

		rb_activity.setTypeface(MyApplication.typeface_tradeBold);
		rb_sleep = (RadioButton) rootView.findViewById(R.id.rb_history_sleep);
		rb_sleep.setTypeface(MyApplication.typeface_tradeBold);
		historyTopText = (HistoryTopText)rootView.findViewById(R.id.historyTopText1);
		zallelinBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.history_chart_point);
		activityBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.history_activity_rect);
		sleepBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.history_sleep_rect);
		
		RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.rg_historydata);
		// changeText runs first because it stores the new dataType, and that value decides whether
		// updateWeek loads activity or sleep data. The pager then moves to the matching page, 0
		// for activity and 1 for sleep.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {



			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				case R.id.rb_history_activity:
					iv_history_activity.setVisibility(View.VISIBLE);
					iv_history_sleep.setVisibility(View.INVISIBLE);
					changeText(0);
					updateWeek();
					viewPager.setCurrentItem(0);
					break;

				case R.id.rb_history_sleep:
					iv_history_activity.setVisibility(View.INVISIBLE);
					iv_history_sleep.setVisibility(View.VISIBLE);
					changeText(1);
					updateWeek(); // 更新星期显示区和对应的活动数据

					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		tv_calCount = (TextView) rootView
				.findViewById(R.id.tv_history_cal_count);
		tv_stepCount = (TextView) rootView
				.findViewById(R.id.tv_history_step_count);
		ll_data1 = (RelativeLayout) rootView
				.findViewById(R.id.ll_history_data1);
		ll_data2 = (RelativeLayout) rootView
				.findViewById(R.id.ll_history_data2);
		ll_data3 = (RelativeLayout) rootView
				.findViewById(R.id.ll_history_data3);

		iv_history_activity = (ImageView) rootView
				.findViewById(R.id.iv_history_activity);
		iv_history_sleep = (ImageView) rootView
				.findViewById(R.id.iv_history_sleep);

		 historyCal=getResources().getString(R.string.caloire);
		 historySteps=getResources().getString(R.string.step);
		 historyH=getResources().getString(R.string.history_hour);
		 historyTIme=getResources().getString(R.string.history_time);

		totalDatas = new ArrayList<SportData>();
		
		titleView=(MyTitleView)rootView.findViewById(R.id.myTitleView_history);
		Drawable leftDw=getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(leftDw);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener(){

			@Override
			public void leftOnclick() {
				// Looks up the sliding menu in the host activity's layout so the title's left
				// button can open or close it.
				SlidingMenu slidingMenu=(SlidingMenu)getActivity().findViewById(R.id.slidingmenu);
				slidingMenu.toggle();
				
			}
		});

		rootView.findViewById(R.id.button_history_prv).setOnClickListener(this);
		bt_next = (ImageView) rootView.findViewById(R.id.button_history_next);
		bt_next.setOnClickListener(this);

		tv_activitytime = (TextView) rootView.findViewById(R.id.tv_history_activitytime);
		tv_cal = (TextView) rootView.findViewById(R.id.tv_history_caliore);
		tv_steps = (TextView) rootView.findViewById(R.id.tv_history_steps);

		tv_deepSleep = (TextView) rootView.findViewById(R.id.tv_cal_display);
		tv_qianSleep = (TextView) rootView.findViewById(R.id.tv_time_display);
		tv_sleep = (TextView) rootView.findViewById(R.id.tv_steps_display);


		 // Starts on the week that contains today, and setCheckedDay stores today's index so the
		 // charts first highlight today.
		 dates = DateUtil.getTodayWeek(0L);
		String today = DateUtil.getformatDay(new Date());
		setCheckedDay(dates, today);
		historyTopText.setText(dates, today,dataType);
	
		// Uses the child fragment manager so the chart pages belong to this fragment.
		viewPagerAdapter = new MyViewPagerAdapter(
				getChildFragmentManager());
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Swiping checks the matching radio button, whose listener switches the labels
				// and reloads the data.
				if (position == 0) {
					rb_activity.setChecked(true);
				} else {
					rb_sleep.setChecked(true);
				}
			}
		});
		
		
		
	}

	// 记录今天在本周日期中的位置
	private void setCheckedDay(String[] weekDates, String day) {
		// If day is not found, checkDay keeps its previous value. If day occurs twice, the last
		// index wins.
		for (int i = 0; i < weekDates.length; i++) {
			if (weekDates[i].equals(day)) {
				checkDay = i;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initData() {
		// The stored address limits both DAO queries to that device; updateWeek then loads the
		// first week.
		address=spUtils.getSpString(DEVICE_MAC);
		updateWeek();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	
	
	
 

	/**
	 * Builds exactly one record per day, in order, so totalDatas.get(i-1) in the chart matches day
	 * i on the x axis. A new list replaces the old one on every call.
	 */
	private void getTotalData(){
		totalDatas=new ArrayList<SportData>();
		SportData sportData;
		for(int i=0;i<7;i++){ 
		
			sportData=sportDetailDao.findDetailData(address, dates[i]);
			totalDatas.add(sportData);
		}
	}
	 /**
	  * Sums type 0 sleep records per day. A record starting at noon or later counts toward its own
	  * day, and an earlier one counts toward the previous day, so a night that crosses midnight
	  * lands on one date.
	  */
	 private void getSleepData(){
		 sleepViewDatas = new ArrayList<SportData>();
		 // Returns lists keyed by date string for dates[0] through dates[7]; a day missing from
		 // the map gets zero minutes.
		 HashMap<String, ArrayList<SportData>> queryData = dbDao.queryData(address, dates[0], dates[7]);
			for (int i = 0; i < 8; i++) {
				SportData sportData=new SportData();
				ArrayList<SportData> datas = queryData.get(dates[i]);
				int lightSleep=0;
				int deepSleep=0;
				if (datas != null) {
					for (SportData data : datas) {
						if (data.getType() == 0) {
							boolean today=isTodaySleep(data.getTime_bucket());
							if(today){
								// The eighth day's own afternoon and evening sleep falls outside
								// the week and is dropped. That day is fetched only so its morning
								// records can be added to dates[6].
								if(i!=7){
									deepSleep+=data.getDeepSleep();
									lightSleep+=data.getLightSleep();
								}
							}else{
								// 中午12点前的睡眠记到前一天
								if (i != 0) {
									// The previous day's entry already exists because each pass
									// appends its entry at the end. For example, 60 deep minutes
									// at 03:00 on dates[3] is added to entry 2, which may already
									// hold 120 minutes from 23:00 on dates[2], giving 180. The
									// first day has no earlier entry, so its morning sleep is left
									// out.
									SportData s = sleepViewDatas.get(i - 1);
									int startSleep = s.getDeepSleep()+data.getDeepSleep();
									int endSleep = s.getLightSleep()+data.getLightSleep();
									s.setLightSleep(endSleep);
									s.setDeepSleep(startSleep);
								}
							}
							
						}

					}

				}
				sportData.setLightSleep(lightSleep);
				sportData.setDeepSleep(deepSleep);
				sleepViewDatas.add(sportData);
			}
		
		 
	 }
	 
	 /**
	  * Compares only the hours and minutes parsed from the start of time, and returns true at
	  * 12:00 or later. A parse failure is swallowed and returns false, which sends the record to
	  * the previous day.
	  */
	 private boolean isTodaySleep(String time){
		 SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
		 boolean isTodaySleep=false;
			try {
				isTodaySleep = !sdf.parse(time).before(sdf.parse("12:00"));
			} catch (Exception e) {
			}
		 return isTodaySleep;
	 }
	private void updateTextView() {
		
		// In activity mode, the steps figure shows the week's total, while calories and active
		// time show a per-day average over seven days.
		if(dataType==0){
			int steps=0;
			float cal=0;
			int activityTime=0;
			for (SportData data : totalDatas) {
				steps += data.getSteps();
				cal += data.getCalorie();
				activityTime+=data.getTime();
			}
			String avearteCal = "" + steps;
			DecimalFormat df=new DecimalFormat("0.0");
			// activityTime/7 is integer division, so the remainder is dropped before dividing by
			// 60. For example, 1000 becomes 142, then 142/60 is about 2.37, shown as 2.4.
			String a=df.format(activityTime/7/60f);
			tv_steps.setText(avearteCal);
			
			tv_cal.setText(df.format(cal / 7));
			tv_activitytime.setText(a);
		
			
		}else{
		
			int deepSleepTime=0;
			int lightSleepTime=0;
			for(SportData data:sleepViewDatas){
				deepSleepTime+=data.getDeepSleep();
				lightSleepTime+=data.getLightSleep();
			}
			// The sums run over all eight entries, but the eighth never receives minutes, so the
			// result is the seven-day total divided by 7 and converted to hours.
			double totalSleep = (deepSleepTime+lightSleepTime)/60f/7;
			double avgDeepSleep = deepSleepTime/60f/7;
			// Light sleep comes from subtracting deep sleep from the total after both are rounded
			// to two decimals and scaled by 10. For example, 2100 minutes in all with 840 deep
			// gives 5.0 and 2.0, then 50 and 20, and light sleep is (50-20)/10 = 3.0.
			float avg = (float) (Math.round(totalSleep*100)/100f*10);
		
			float deep = (float) (Math.round(avgDeepSleep*100)/100f*10);
			tv_steps.setText(String.format("%.1f",totalSleep));
			tv_cal.setText(String.format("%.1f", avgDeepSleep));
		
			float averageSleep=(avg-deep)/10f;
			tv_activitytime.setText(String.format("%.1f",averageSleep));
		
		}
		
		
		

	}

	/**
	 * Styles characters 0 to 1 and 3 to 4 of substring, so the text needs at least five characters
	 * or setSpan throws.
	 */
	private SpannableString changTextSpan(String substring) {


		SpannableString spannableString = getSpannableString(0, 2, substring);
		spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.history_style1),
				3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * The span covers start inclusive to end exclusive.
	 */
	private SpannableString getSpannableString(int start, int end, String text) {
		SpannableString spannableString = new SpannableString(text);
		spannableString.setSpan(new TextAppearanceSpan(getActivity(), R.style.history_style1),
				start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	@Override
	public void onClick(View v) {
		// Both buttons replace dates with another week from DateUtil and then reload. Previous
		// passes the week's first day and next passes its seventh. checkDay is left unchanged, so
		// the same position in the week stays highlighted.
		int id = v.getId();
		switch (id) {

		case R.id.button_history_prv:
			dates = DateUtil.getNextWeek(dates[0], 0);
			updateWeek();
			break;
		case R.id.button_history_next:
			dates = DateUtil.getNextWeek(dates[6], 1);
			updateWeek();
			break;

		

		default:
			break;
		}

	}

	/**
	 * Redraws the activity chart from totalDatas; the call does nothing until that chart exists.
	 */
	private void changeSportView() {
		PlaceholderFragment.changeSportData();

	}

	

	/**
	 * pos 0 selects the activity labels and background, and any other value selects sleep. Storing
	 * dataType here decides what the next updateWeek loads.
	 */
	private void changeText(int pos) { // 对radiogroup中选项进行改变显示文字内容
		this.dataType=pos;
		if (pos == 0) {
			ll_dataBlock.setBackgroundResource(R.mipmap.bg_activity_history);

			tv_calCount.setText(getString(R.string.history_cal));
			tv_stepCount.setText(getString(R.string.step));
			tv_deepSleep.setText(historyCal);
			tv_qianSleep.setText(getResources().getString(R.string.history_time));
			tv_sleep.setText(getResources().getString(R.string.total_step));
		} else {

			tv_calCount.setText(getString(R.string.history_hour));
			tv_stepCount.setText(getString(R.string.history_hour));
			ll_dataBlock.setBackgroundResource(R.mipmap.bg_sleep_history);
			tv_deepSleep.setText(
					getResources().getString(R.string.Deep_Sleep));
			tv_qianSleep.setText(
					getResources().getString(R.string.Light_Sleep));
			tv_sleep.setText(getResources().getString(R.string.Average_sleep));

		}

	}

	private void checkDate(){
		// Re-enables next, then disables it again if today is any entry except the last one. This
		// stops paging forward from the week that contains today.
		bt_next.setEnabled(true);
		String today = DateUtil.getformatDay(new Date());
		for(int i=0;i<dates.length-1;i++){
			if(dates[i].equals(today)){
				bt_next.setEnabled(false);
			}
		}
		
	}
	/**
	 * The data load must come before the chart refresh and updateTextView, since both read the
	 * newly replaced totalDatas or sleepViewDatas.
	 */
	private void updateWeek() {
		String start = dates[0].substring(3);// 开始日期
		String end = dates[6].substring(3);
		checkDate();
		if (dataType == 0) {// 活动
			getTotalData();
			PlaceholderFragment.changeSportData();
		} else {
			getSleepData();
			PlaceholderFragment.changeSleepData();
		}
		
		updateTextView();
		historyTopText.setText(dates,"",dataType);

	}

	/**
	 * A string with no '-' makes split[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String getFormatWeek(String str) { // 把"MM-DD"形式的日期转为"MM.DD"
		String[] split = str.split("-");
		return split[0] + "." + split[1];
	}

	/**
	 * One page of the history pager. Its chart views are static so the outer fragment's static
	 * calls can redraw whichever chart exists without holding a reference to the page.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static LineChartView lineChartView;
		private static LineChartView lineChartView2;
		/**
		 * Largest step count seen while building the activity chart; it sets the top of the y
		 * range.
		 */
		private static int higestStep;
		private static String[] weeks;
	


		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The key is read back with the same spelling, postion, in onCreateView. A value of 1
			// builds the activity chart, 2 builds the sleep chart, and any other value leaves the
			// page empty.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt("postion", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.frangment_history,
					container, false);
			RelativeLayout container2=(RelativeLayout)rootView;
			weeks = getResources().getStringArray(R.array.weekarray);
			 int  postion= getArguments().getInt("postion");
			switch (postion) {
			case 1:
				lineChartView = new LineChartView(getActivity());
				lineChartView.setValueSelectionEnabled(true);
				lineChartView.setLineChartData(generateLineChartData());

				Viewport port = new Viewport(lineChartView.getCurrentViewport()); // 视图窗口
				// An x range of 0 to 8 gives the seven points at x 1 to 7 a margin on both sides.
				port.left = 0;
				port.right = 8;
				
				port.bottom = 0;
				
				// 20% headroom above the highest day. For example 10000 steps gives a top of
				// 12000. When every day is 0 the top is held at 1 so the chart keeps a height.
				port.top = Math.max(higestStep+higestStep*0.2f, 1);
				
				// Automatic viewport calculation is off so the library keeps this hand-set window
				// instead of fitting the data.
				lineChartView.setViewportCalculationEnabled(false);
				lineChartView.setMaximumViewport(port); // 设置最大可视区
				lineChartView.setCurrentViewport(port, false); // 设置当前可视区

				lineChartView.setZoomEnabled(false);
				lineChartView
						.setOnValueTouchListener(new ValueTouchListener());
				// Point index 0 to 6 corresponds to x values 1 to 7, so checkDay selects the
				// matching day.
				lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
				container2.addView(lineChartView);
				break;
		
			case 2:
				lineChartView2 = new LineChartView(getActivity());
				lineChartView2.setValueSelectionEnabled(true);
				
				Viewport port2 = new Viewport(lineChartView2.getCurrentViewport());
				port2.left = 0;
				port2.right = 8;
				port2.bottom = 0;
				// The sleep chart uses a fixed top of 28 on the hours scale, whatever the week's
				// values.
				port2.top = 28;

				lineChartView2.setViewportCalculationEnabled(false);
				lineChartView2.setMaximumViewport(port2); // 设置最大可视区
				lineChartView2.setCurrentViewport(port2, false); // 设置当前可视区
				lineChartView2.setLineChartData(generateSleepChartData());
				lineChartView2
						.setOnValueTouchListener(new ValueTouchListener());

				lineChartView2.setZoomEnabled(false);
				container2.addView(lineChartView2);
				break;
			}

			return rootView;
		}

		@Override
		public void onDestroyView() {
			// Clears a static chart only when it belongs to this page's view, so destroying one
			// page leaves the other page's chart in place. After clearing, the static change
			// methods return early until the page is recreated.
			if (lineChartView != null && lineChartView.getParent() == getView()) {
				lineChartView = null;
			}
			if (lineChartView2 != null && lineChartView2.getParent() == getView()) {
				lineChartView2 = null;
			}
			super.onDestroyView();
		}

		public static void changeSportData() {
			if(lineChartView==null){
				return ;
			}
			// Reset so the top reflects only this week. generateLineChartData raises higestStep as
			// a side effect, so it must run before port.top is computed.
			higestStep=0;
			lineChartView.setLineChartData(generateLineChartData());
			Viewport port = new Viewport(lineChartView.getCurrentViewport()); // 视图窗口
			port.left = 0;
			port.right = 8;
			port.bottom = 0;
			port.top = Math.max(higestStep+higestStep*0.2f, 1);
			
			lineChartView.setMaximumViewport(port); // 设置最大可视区
			lineChartView.setCurrentViewport(port, false); // 设置当前可视区
			lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
			lineChartView.setLineChartData(generateLineChartData());
			lineChartView.selectValue(new SelectedValue(0, checkDay, 0));
		}

		public static void changeSleepData() {
			if(lineChartView2==null){
				return ;
			}
			// The sleep viewport is fixed, so only the data and the selection change.
			lineChartView2.setLineChartData(generateSleepChartData());
			lineChartView2.selectValue(new SelectedValue(0, checkDay, 0));
		}


		
		/**
		 * Builds seven points at x 1 to 7, one per day in totalDatas. showSportType 0 plots steps
		 * and 1 plots calories with a one-decimal label. Any other value plots getTime()/60
		 * rounded to one decimal, so 95 becomes 1.6. A null or empty list gives seven zero points
		 * labelled 0.0.
		 */
		private static LineChartData generateLineChartData() {

			SportData sportData = null;
			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			DecimalFormat format=new DecimalFormat("0.0");
			for (int i = 1; i < 8; i++) {
				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				if (totalDatas != null&&totalDatas.size()!=0) {
					sportData =totalDatas.get(i-1);
					
					if (showSportType == 0) {// 步数
						
						int steps = sportData.getSteps();
						if (steps > higestStep) {
							higestStep = steps;
						}
						
						values.add(new PointValue(i, steps ));
						
					}
					else if (showSportType == 1) {
						float cal =sportData.getCalorie();
						values.add(new PointValue(i, sportData
								.getCalorie()).setLabel(format.format(cal).toCharArray()));
					} else {
						float v=sportData.getTime()/60f;
					    String formatV = format.format(v);

					    values.add(new PointValue(i,Float.valueOf(formatV)).setLabel(formatV.toCharArray()));
						
					}

				} else {
					

					values.add(new PointValue(i, 0).setLabel((format.format(0)).toCharArray()));
				}
			
			}	
			Line line = new Line(values);
			line.setColor(Color.parseColor("#F9D409"));
			line.setCubic(true);
			line.setAreaTransparency(255);
			line.setFilled(true);
			line.setShape(ValueShape.ZALLELIN);
		    // Labels are drawn only for the selected point, which is why the change methods call
		    // selectValue after setting new data.
		    line.setHasLabels(true);
            line.setHasLabelsOnlyForSelected(true); // 默认是隐藏点位的文字描述
            line.setHasPoints(true);
		    line.setStrokeWidth(1);
          line.setPointRadius(4);
           
            line.setZallelinBitMap(zallelinBitmap);
            line.setLaberBitmap(activityBitmap);
			List<Line> lines = new ArrayList<Line>();
			lines.add(line);
			LineChartData data = new LineChartData(lines);
			// Blank labels at x 1 to 7 with lines enabled draw one vertical grid line per day
			// along the top axis, with no text. The y axis is removed.
			Axis axisX = new Axis();
			axisX.setHasLines(true);
			axisX.setHasLeftLines(false);
			axisX.setValues(axisValues);
			data.setAxisXTop(axisX);
			data.setAxisYLeft(null);
			return data;
		}

		/**
		 * Plots each day's deep plus light minutes as hours, so 450 minutes plots 7.5. With the
		 * eight entries from getSleepData, every day 1 to 7 is read; a shorter list gives zero
		 * points once i reaches its size.
		 */
		public static LineChartData generateSleepChartData() {
			List<PointValue> values = new ArrayList<PointValue>();
			List<AxisValue> axisValues = new ArrayList<AxisValue>();
			final DecimalFormat format=new DecimalFormat("0.0");
			for (int i = 1; i < 8; i++) {
				axisValues.add(new AxisValue(i).setLabel("".toCharArray()));
				if (sleepViewDatas != null&&sleepViewDatas.size()!=0) {
					 if(i<sleepViewDatas.size()){
						 SportData sportData = sleepViewDatas.get(i-1);
						 int deepSleep = sportData.getDeepSleep();
						 int lightSleep = sportData.getLightSleep();
						 float sleep= getSleepHour(deepSleep+lightSleep);
						 values.add(new PointValue(i, sleep).setLabel((format.format(sleep)).toCharArray()));
					 }else{
						 values.add(new PointValue(i, 0).setLabel((format.format(0)).toCharArray()));
					 }
				

				} else {

					values.add(new PointValue(i, 0).setLabel((format.format(0)).toCharArray()));
				}
			
			}	
			Line line = new Line(values);
			line.setHasLabels(true);
			line.setHasLabelsOnlyForSelected(true);
			line.setColor(Color.parseColor("#3F83C0"));
			line.setCubic(true);
			line.setAreaTransparency(255);
			line.setFilled(true);
			line.setShape(ValueShape.ZALLELIN);
			line.setHasPoints(true);
			line.setStrokeWidth(1);
			line.setPointRadius(4);
			line.setZallelinBitMap(zallelinBitmap);
			line.setLaberBitmap(sleepBitmap);
			List<Line> lines = new ArrayList<Line>();
			lines.add(line);
			LineChartData data = new LineChartData(lines);
			Axis axisX = new Axis();
			axisX.setHasLines(true);
			axisX.setHasLeftLines(false);
			axisX.setValues(axisValues);
			data.setAxisXTop(axisX);
			data.setAxisYLeft(null);
			return data;
		}

		private static float getSleepHour(int minute) {
			float time;
			time=minute/60f;
			
			return time;
		}
		/**
		 * Turns the touched point back into a day index by subtracting 1 from its x, so x 3 gives
		 * index 2. The index goes to the top strip and into checkDay, so later redraws keep that
		 * day selected.
		 */
		private class ValueTouchListener implements
				LineChartView.LineChartOnValueTouchListener {

			@Override
			public void onValueTouched(int lineIndex, int pointIndex,
					PointValue value) {
				int getsatte = (int) value.getX() - 1;
		
				historyTopText.changeDate(getsatte);
				checkDay=getsatte;
			}

			@Override
			public void onNothingTouched() {
			}

		}
	}

}
