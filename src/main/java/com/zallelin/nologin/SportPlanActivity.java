/*
 * Shows the progress of the user's sport plan as a fragment, reading the plan settings from shared
 * preferences and the recorded sport entries from SportDetailDao for the device and the plan's
 * dates. changeGoal drives each refresh: it loads the entries, has changeProgress work out the
 * plan length in days, sums the metric the plan tracks, and passes the total to
 * changeGoalProgress, which fills the done, goal and remaining texts and the progress bar. It runs
 * once the views are built, again whenever the fragment is shown or hidden, and after
 * SetPlanActivity returns RESULT_OK. The day count is kept in a field, so changeProgress must run
 * before changeGoalProgress.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SportPlanActivity extends Fragment implements MyTitleView.TitleRightOnclikListener {
	private SharePrefenceUtils spUtil;
	/**
	 * Shared-preference keys for the plan settings and the paired device address.
	 */
	private String PlANMORE = "planmore";
	private String StartDate = "startdate";
	private String EndDate = "enddate";
	private String Period = "period";
	private String DEVICE_MAC = "address";
	private String PLANTYPE = "plantype";
	private String PLANGOAL = "plangoal";
	private Typeface typeFace;
	private TextView tv_goal_calire;
	private TextView tv_goal_time;
	private TextView tv_goal_step;
	private MyTitleView titleView;
	private RoundCornerProgressBar progress_goal;
	private SportData sportData;
	private TextView tv_remind;
	private TextView tv_completeTxt;
	private TextView tv_not_completeTxt;
	private SportDetailDao sportDetailDao;
	private TextView tv_progressTxt;
	/**
	 * Per-day goal presets for each plan type, in hours, kcal, steps and km; the stored goal index
	 * picks one of the three entries, so it must be 0 to 2.
	 */
	private int[] times = { 1, 2, 3 };
	private int[] cals = { 300, 500, 800 };
	private int[] steps = { 8000, 10000, 15000 };
	private int[] distances = { 3, 5, 8 };
	/**
	 * Entries in the plan's date range; it stays empty until a device address and both dates are
	 * stored.
	 */
	private ArrayList<SportData> datas = new ArrayList<SportData>();
	private String[] array;
	private int goalInt;
	/**
	 * Plan length in days, set by changeProgress and multiplied by the per-day goal; it stays 0
	 * while no dates are stored, which makes the goal 0.
	 */
	private long day;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_sport_plan,null);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		sportDetailDao = new SportDetailDao(getActivity());
		initView(view);
		return view;
	}

	private void initView(View  view) {
		this.typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.ttf");
		sportData = new SportData();
		array = getActivity().getResources().getStringArray(R.array.weekarray);
		tv_remind = (TextView) view.findViewById(R.id.textView_plan_remind);
		tv_goal_calire = (TextView) view.findViewById(R.id.textView_goal_caloir);
		tv_goal_time = (TextView) view.findViewById(R.id.textView_goal_time);
		tv_completeTxt = (TextView) view.findViewById(R.id.textView_goal_time_2);
		tv_not_completeTxt = (TextView) view. findViewById(R.id.textView_goal_caloir_2);
		tv_progressTxt = (TextView) view. findViewById(R.id.textView_sport_plan_step2);
		progress_goal = (RoundCornerProgressBar)view.findViewById(R.id.myProgress_sport_plan_bottom);
		
		tv_goal_step = (TextView)view.findViewById(R.id.textView_sport_plan_step);
		setTextTypeface(this.tv_goal_calire);
		setTextTypeface(this.tv_goal_time);
		setTextTypeface(this.tv_goal_step);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_sport_plan);
		titleView.setRightListener(this);
		// The left title button opens and closes the sliding menu of the hosting activity.
		Drawable d = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(d);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

			@Override
			public void leftOnclick() {
			((SlidingMenu)	getActivity().findViewById(R.id.slidingmenu)).toggle();
			}
		});
		changeGoal();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs on both hide and show, so the figures are reloaded each time the fragment is
		// switched back in.
		changeGoal();
	}
	private void setTextTypeface(TextView v){
		v.setTypeface(typeFace);
	}

	@Override
	public void rightOnclick() {
		// The result comes back in onActivityResult, which reloads the plan only on RESULT_OK.
		startActivityForResult(new Intent(getActivity(), SetPlanActivity.class), Tools.requestCode_setplan);
	}

	// 改变目标进度值
	private void changeGoal() {
		String mac = spUtil.getSpString(DEVICE_MAC);
		String period = spUtil.getSpString(Period);
		String startDate = spUtil.getSpString(StartDate);
		String endDate = spUtil.getSpString(EndDate);
		// Dates are stored in a yyyy?MM?dd shape; the query uses the shorter yy-MM-dd form, taking
		// the last two digits of the year and the month and day digits.
		if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
			String start = (startDate.substring(2, 4) + "-"
					+ startDate.substring(5, 7) + "-" + startDate.substring(8, 10));
			String end = (endDate.substring(2, 4) + "-" + endDate.substring(5, 7)
					+ "-" + endDate.substring(8, 10));
			datas = sportDetailDao.findDetailData(mac, start, end);
		}
		changeProgress(startDate, endDate);
		int type = spUtil.getSpInteger(PLANTYPE);
		// A stored value of 20 is written back as 0, and the same applies to the goal index below,
		// so both fall back to the first choice.
		if (type == 20) {
			spUtil.setSpInteger(PLANTYPE, 0);
			type = 0;
		}
		int goal = spUtil.getSpInteger(PLANGOAL);
		if (goal == 20) {
			spUtil.setSpInteger(PLANGOAL, 0);
			goal = 0;
		}
		float completeTag = 0;
		int planmore = spUtil.getSpInteger(PlANMORE);
		// 如果当前目标是时间
		if (type == 0) {
			goalInt = times[goal];
			// Time totals are summed raw here and turned into hours by dividing by 60 in
			// changeGoalProgress.
			for (SportData sportData : datas) {
				completeTag += sportData.getTime();
			}
		}
		// 如果当前目标是卡路里
		else if (type == 1) {
			goalInt = cals[goal];
			for (SportData sportData : datas) {
				completeTag += sportData.getCalorie();
			}
		}
		// 如果当前计划是步数
		else if (type == 2) {
			goalInt = steps[goal];

			for (SportData sportData : datas) {
				completeTag += sportData.getSteps();
			}

		}
		// 如果当前计划是距离
		else {
			goalInt = distances[goal];
			for (SportData sportData : datas) {
				// Stored distance is divided by 1000, giving the km figure that the goal presets
				// use.
				completeTag += (sportData.getDistance() / 1000.0f);
			}
		}
		// A non-zero custom goal replaces the preset chosen by the index.
		if (planmore != 0) {
			goalInt = planmore;
		}
		changeGoalProgress(completeTag, type);
		// 设置哪天运动哪天休息
		if (TextUtils.isEmpty(period)) {
			return;
		}
		int week = DateUtil.getNextDayOfWeek();
		// week must be 1 to 7; it selects the digit "0" to "6", and the remind text shows a
		// workout day when the stored period string contains that digit. For example, week 3 looks
		// for "2".
		if (period.contains(new String[] { "0", "1", "2", "3", "4", "5", "6" }[week - 1])) {
			tv_remind.setText(getResources().getString(
					R.string.work_out_day));
		} else {
			tv_remind.setText(
					getResources().getString(R.string.rest_day));
		}
	}

	// 设置目标中的进度值
	private void changeGoalProgress(float todaySteps, int type) {
		DecimalFormat df = new DecimalFormat("0.0");
		String donetxt = "";
		String goalTxt = "";
		String remainTxt = "";
		float max = 0;
		if (type == 0) {
			float goalTime = goalInt
					* day - todaySteps / 60;
			if (goalTime < 0) {
				goalTime = 0;
			}
			donetxt += df.format((double) (todaySteps / 60));
			goalTxt += df.format((double) (todaySteps / 60)) + "/" + goalInt
					* day;
			remainTxt += df.format(goalTime);
			max = goalInt * day*60;
			tv_completeTxt.setText(getResources().getString(R.string.history_hour));
			tv_not_completeTxt.setText(getResources().getString(
					R.string.history_hour));
			tv_progressTxt.setText(getResources().getString(R.string.history_hour));
		} else if (type == 1) {
			float goalCal = goalInt * day - todaySteps;
			if (goalCal < 0) {
				goalCal = 0;
			}
			donetxt += df.format((double) todaySteps);
			goalTxt += df.format((double) todaySteps) + "/" + goalInt * day;

			remainTxt += df.format(goalCal);
			max = goalInt * day;
			tv_completeTxt.setText("Kcal");
			tv_not_completeTxt.setText("Kcal");
			tv_progressTxt.setText("Kcal");
		} else if (type == 2) {
			float goalStep = goalInt * day - todaySteps;
			if (goalStep < 0) {
				goalStep = 0;
			}
			donetxt += (int) todaySteps;
			goalTxt += (int) todaySteps + "/" + goalInt * day;
			remainTxt += (int) goalStep;
			max = goalInt * day;
			tv_completeTxt.setText(getResources().getString(
					R.string.history_step));
			tv_not_completeTxt.setText(getResources().getString(
					R.string.history_step));
			tv_progressTxt.setText(getResources().getString(R.string.history_step));
		} else if (type == 3) {
			int currentType = spUtil.getSpInteger("DISTANCE_UNITMODE");
			int topUnit = spUtil.getSpInteger(SharePrefenceUtils.SP_SAVE_UNIT);
			// currentType 1 shows miles, 0 km. The day's distance is summed in km; topUnit is the
			// unit the goal was set in, and the goal is converted when it differs.
			if (currentType == 1) {
				if (topUnit == 0) {
					// 0.6213 miles per km, so done and goal are both in miles. A 5 km goal over 2
					// days shows as 6.2 miles.
					todaySteps = (todaySteps*0.6213f);
					float goalD = (float) (goalInt* 0.6213f);
					float remD = day*goalD - todaySteps;
					if (remD < 0) {
						remD = 0;
					}
					donetxt +=  df.format((double) todaySteps);
					goalTxt += df.format((double) todaySteps) + "/" + df.format(goalD*day);

					remainTxt += df.format(remD);
					max = goalD*day;
				} else {
					// The goal is already in miles here, so only the done distance is converted.
					todaySteps = (todaySteps*0.6213f);
					float goalDistance = goalInt * day - todaySteps;
					if (goalDistance < 0) {
						goalDistance = 0;
					}
					donetxt +=  df.format((double) todaySteps);
					goalTxt += df.format((double) todaySteps) + "/" + df.format(goalInt * day);

					remainTxt += df.format(goalDistance);
					max = goalInt * day;
				}
				tv_completeTxt.setText(getResources().getString(R.string.history_mile));
				tv_not_completeTxt.setText(getResources().getString(
						R.string.history_mile));
				tv_progressTxt.setText(getResources().getString(R.string.history_mile));
			} else {
				if (topUnit == 0) { // km单位
					float goalDistance = goalInt * day - todaySteps;
					if (goalDistance < 0) {
						goalDistance = 0;
					}
					donetxt += df.format((double) todaySteps);
					goalTxt += df.format((double) todaySteps) + "/" + goalInt*day;
					remainTxt += df.format(goalDistance);
					max = goalInt * day;

				} else { // mile单位
					// The goal was set in miles and is shown in km, as the day's distance is.
					float goalD = (float) (goalInt/ 0.6213f);
					float remD = day*goalD - todaySteps;
					if (remD < 0) {
						remD = 0;
					}
					donetxt +=  df.format((double) todaySteps);
					goalTxt += df.format((double) todaySteps) + "/" + df.format(goalD*day);

					remainTxt += df.format(remD);
					max = goalD*day;
				}
				tv_completeTxt.setText("Km");
				tv_not_completeTxt.setText("Km");
				tv_progressTxt.setText("Km");
			}
		} else {
			tv_completeTxt.setText("");
			tv_not_completeTxt.setText("");
			tv_progressTxt.setText("");
		}

		tv_goal_calire.setText(remainTxt);
		tv_goal_step.setText(goalTxt);
		tv_goal_time.setText(donetxt);
		// The progress uses todaySteps, which the mile branch has already converted, so bar and
		// max share one unit.
		progress_goal.setMax(max);
		progress_goal.setProgress(todaySteps);
	}

	/**
	 * 根据开始和结束日期计算计划的总天数
	 */

	private void changeProgress(String startDate,String endDate) {
		if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
			return;
		}
		long start = getMillis(startDate);
		long end = getMillis(endDate);
		// Both calendars keep the current time of day, so the gap is a whole number of days;
		// rounding absorbs any daylight-saving hour. The +1 counts both ends, so a plan that
		// starts and ends on the same day has 1 day.
		day = Math.round((end - start) / (1000.0 * 60 * 60 * 24))+1;
		long current = System.currentTimeMillis();
		if (current < start) {
			return;
		}
		long days = (current - start) / (1000 * 60 * 60 * 24);
	
	}

	/**
	 * Reads year, month and day from fixed positions 0-4, 5-7 and 8-10; a shorter string throws.
	 * Calendar months start at 0, which is why 1 is taken off.
	 */
	private long getMillis(String time) {
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(time.substring(0, 4));
		int month = Integer.valueOf(time.substring(5, 7));
		int date = Integer.valueOf(time.substring(8, 10));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, date);
		return calendar.getTimeInMillis();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == getActivity().RESULT_OK) {
			changeGoal();
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
