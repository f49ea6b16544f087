/*
 * Edits a plan's start date, end date, reminder time and set of weekdays, showing each in a text
 * view and keeping it in shared preferences. initView loads the stored strings and saves defaults
 * for any that are empty. A single lazily built Dialog serves all four edits: onClick sets type,
 * showDateDialog shows the matching picker, and confirm calls updateData to validate the picker
 * value, display it and store it. Dates are strings in a fixed year.month.day layout that
 * getMillis and setStartDate parse by character offsets.
 */
package com.zallelin.nologin.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WeekendAdapter;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SetPlanDateFragment extends Fragment implements View.OnClickListener{

	private LinearLayout ll_plan;
	private Button bt_cancle;
	private Button bt_confim;
	private Dialog dateDialog;
	private TextView tv_end;
	private TextView tv_start;
	private TextView tv_time;
	private TextView tv_week;
	private String StartDate = "startdate";
	private String EndDate = "enddate";
	private String Time = "time";
	private String Period = "period";
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ListView listView;
	private WeekendAdapter weekAdapter;
	private SharePrefenceUtils spUtil;
	/**
	 * Which value the shared dialog edits: 0 start date, 1 end date, 2 reminder time, 3 weekdays.
	 * It is set in onClick before showDateDialog and read again by updateData on confirm.
	 */
	private int type;
	private String[] array;
	/**
	 * List handed to WeekendAdapter when the dialog is built; setPeriod clears and refills this
	 * same list each time the weekday view opens.
	 */
	private ArrayList<Integer> postions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_date, null);
		initView(view);
		return view;
	}
	private void initView(View view){
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		array = getActivity().getResources().getStringArray(R.array.weekarray2);
		ll_plan = (LinearLayout) view.findViewById(R.id.ll_plan_period);
		ll_plan.setOnClickListener(this);
		String st = spUtil.getSpString(StartDate);
		String ed = spUtil.getSpString(EndDate);
		String timpString = spUtil.getSpString(Time);
		String pingdate = spUtil.getSpString(Period);
		Calendar calendar = Calendar.getInstance();
		tv_end = (TextView) view.findViewById(R.id.textView_plan_end);
		tv_end.setText(ed);
		tv_end.setOnClickListener(this);
		tv_start = (TextView) view.findViewById(R.id.textView_plan_start);
		tv_start.setText(st);
		tv_start.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.textView_plan_remind);
		tv_time.setText(timpString);
		tv_time.setOnClickListener(this);
		tv_week = (TextView) view.findViewById(R.id.textView_plan_period);
		// With nothing stored, all seven day indices are saved as the default and shown on this
		// pass as well.
		if (TextUtils.isEmpty(pingdate)) {
			spUtil.setSpString(Period, "0 1 2 3 4 5 6");
			pingdate = "0 1 2 3 4 5 6";
		}
		if(!TextUtils.isEmpty(pingdate)){
			String[] split = pingdate.split(" ");
			String weekStr="";
			// All seven indices collapse to one summary string instead of seven labels.
			if (split.length == 7) {
				weekStr = getResources().getString(R.string.new_string17);
			}else {
				// Each stored index selects a label from weekarray2; for example "1 3" gives
				// array[1] and array[3], each followed by a space.
				for (String string : split) {
					weekStr+=array[Integer.parseInt(string)]+" ";
				}
			}
			tv_week.setText(weekStr);
		}
		tv_week.setOnClickListener(this);
		if (TextUtils.isEmpty(st)) {
			// The month is shifted by one because Calendar months start at zero; getMillis and
			// setStartDate read this text back by fixed offsets.
			tv_start.setText(calendar.get(Calendar.YEAR)+"."+Util.concateZero(calendar.get(Calendar.MONTH)+1)+"."+Util.concateZero(calendar.get(Calendar.DAY_OF_MONTH)));
			spUtil.setSpString(StartDate, tv_start.getText().toString());
		}
		if (TextUtils.isEmpty(ed)) {
			// One week ahead minus one day ends six days after today, so the default plan spans
			// seven days counting both ends.
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			tv_end.setText(calendar.get(Calendar.YEAR)+"."+Util.concateZero(calendar.get(Calendar.MONTH)+1)+"."+Util.concateZero(calendar.get(Calendar.DAY_OF_MONTH)));
			spUtil.setSpString(EndDate, tv_end.getText().toString());
		}
		if (TextUtils.isEmpty(timpString)) {
			tv_time.setText("08:00");
			spUtil.setSpString(Time, tv_time.getText().toString());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_plan_period:
			type=3;showDateDialog();
			break;
		case R.id.textView_plan_start:
			type=0;showDateDialog();
			break;
		case R.id.textView_plan_end:
			type=1;showDateDialog();
			break;
		case R.id.textView_plan_remind:
			type=2;showDateDialog();
			break;
		case R.id.textView_plan_period:type=3;
			showDateDialog();
			break;
		case R.id.button_datedialog_cancel:
			if (!getActivity().isDestroyed()&&!getActivity().isDestroyed()) {
				dateDialog.dismiss();
			}
			break;
		case R.id.button_datedialog_confim:
			// The dialog closes before the entry is checked, so a rejected date shows its toast
			// after the dialog is already gone.
			if (!getActivity().isDestroyed()) {
				dateDialog.dismiss();
			}
			updateData();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Parses yyyy.MM.dd using offsets 0-4, 5-7 and 8-10 and returns midnight of that day in the
	 * default time zone, in milliseconds; a month of "03" becomes 2 because Calendar months start
	 * at zero.
	 */
	private long getMillis(String data){
		Calendar calendar = Calendar.getInstance();
		int year = Integer.valueOf(data.substring(0, 4));
		int month = Integer.valueOf(data.substring(5, 7));
		int day = Integer.valueOf(data.substring(8, 10));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long timeInMillis = calendar.getTimeInMillis();
		return timeInMillis;
	}
	
	/**
	 * Only types 0 and 1 are checked; any other type returns false. The start must fall strictly
	 * before the end, so picking the same day for both gives a distance of 0 and is rejected. An
	 * empty opposite field accepts any date.
	 */
	private boolean checkDate(String data){
		long c_data = getMillis(data);
		if (type==0) {
			String string = tv_end.getText().toString();
			if (TextUtils.isEmpty(string)) {
				return true;
			}else {
				long t_data = getMillis(string);
				long distance = t_data-c_data;
				return distance>0?true:false;
			}
		}else if (type==1) {
			String string = tv_start.getText().toString();
			if (!TextUtils.isEmpty(string)) {
				long t_data = getMillis(string);
				long distance = c_data-t_data;
				return distance>0?true:false;
			}else {
				return true;
			}
		}
		return false;
	}
	
	
	private void updateData(){
		if(type==0){
			// Padding through getDateString keeps the layout getMillis expects; for example, month
			// 3 gives "03".
			String sString = datePicker.getYear()+".";
			sString+=getDateString(datePicker.getMonth()+1)+".";
			sString+=getDateString(datePicker.getDayOfMonth());
			if (!checkDate(sString)) {
				Toast.makeText(getActivity(), getResources().getString(R.string.Goal_Date_Warn), Toast.LENGTH_SHORT).show();
				// A rejected date leaves both the field and the stored value as they were.
				return;
			}
			tv_start.setText(sString);
			spUtil.setSpString(StartDate, sString);
		}else if(type==1){
			String sString = datePicker.getYear()+".";
			sString+=getDateString(datePicker.getMonth()+1)+".";
			sString+=getDateString(datePicker.getDayOfMonth());
			if (!checkDate(sString)) {
				Toast.makeText(getActivity(), getResources().getString(R.string.Goal_Date_Warn), Toast.LENGTH_SHORT).show();
				return;
			}
			tv_end.setText(sString);
			spUtil.setSpString(EndDate, sString);
		}else if (type==2) {
			int currentHour = timePicker.getCurrentHour();
			int currentMinute = timePicker.getCurrentMinute();
			// Hour 8 and minute 5 give "08:05", the form setTime later splits on the colon.
			String timeString = getDateString(currentHour)+":"+getDateString(currentMinute);
			tv_time.setText(timeString);
			spUtil.setSpString(Time, timeString);
		}else {
			ArrayList<Integer> checkItem = weekAdapter.getCheckItem();
			String checkString="";
			for (Integer in : checkItem) {
				// Each index is followed by a space, so the stored string ends with one;
				// String.split drops the trailing empty piece when the string is read back. Saving
				// no days stores an empty string, which initView replaces with all seven days the
				// next time it runs.
				checkString+=in;
				checkString+=" ";
			}
			String text="";
			if (checkItem.size()==7) {
				tv_week.setText(getResources().getString(R.string.new_string17));
			}else {
				for (Integer integer : checkItem) {
					text+=array[integer]+" ";
				}
				tv_week.setText(text);
			}
			spUtil.setSpString(Period, checkString);
		}
	}
	
	/**
	 * Pads single digits with a leading zero: 7 gives "07", and 12 stays "12".
	 */
	private String getDateString(int i){
		return i<10?"0"+i:String.valueOf(i);
	}
	private void showDateDialog(){
		// Built once on first use and reused afterward; later calls only retitle it and switch
		// which of the three pickers is shown.
		if (dateDialog==null) {
			dateDialog = new Dialog(getActivity());
			dateDialog.setContentView(R.layout.diaolg_date);
			bt_cancle = (Button) dateDialog.findViewById(R.id.button_datedialog_cancel);
			bt_confim = (Button) dateDialog.findViewById(R.id.button_datedialog_confim);
			bt_cancle.setOnClickListener(this);
			bt_confim.setOnClickListener(this);
			datePicker = (DatePicker) dateDialog.findViewById(R.id.datePicker1);
			timePicker = (TimePicker) dateDialog.findViewById(R.id.timePicker1);
			listView = (ListView) dateDialog.findViewById(R.id.listView1);
			postions = new ArrayList<Integer>();
			weekAdapter = new WeekendAdapter(getActivity(), postions);
			listView.setAdapter(weekAdapter);
			timePicker.setIs24HourView(true);
		}
		if(type==2){
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Time));
			datePicker.setVisibility(View.GONE);
			setTime();
			timePicker.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else if(type==3){
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Week));
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			setPeriod();
			listView.setVisibility(View.VISIBLE);
		}
		else{
			setStartDate();
			dateDialog.setTitle(getResources().getString(R.string.Goal_Set_Date));
			datePicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		dateDialog.show();
	}
	/**
	 * Returns the four texts as displayed; the weekday entry may be the summary string or labels
	 * rather than indices.
	 */
	public String[] getPlanDate(){
		return new String[]{tv_start.getText().toString(),tv_end.getText().toString(),tv_time.getText().toString(),tv_week.getText().toString()};
	}
	
	/**
	 * Expects "HH:mm"; an empty field leaves the picker unchanged.
	 */
	private void setTime(){
		String string = tv_time.getText().toString();
		if (TextUtils.isEmpty(string)) {
			return;
		}
		int hour = Integer.valueOf(string.split(":")[0]);
		int minute = Integer.valueOf(string.split(":")[1]);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
	
	/**
	 * Loads the start date for type 0 and the end date otherwise, undoing the month shift with
	 * month-1 for the picker.
	 */
	private void setStartDate(){
		String str = "";
		if (type==0) {
			str = tv_start.getText().toString();
		}else {
			str = tv_end.getText().toString();
		}
		if (TextUtils.isEmpty(str)) {
			return;
		}
		int year = Integer.valueOf(str.substring(0, 4));
		int month = Integer.valueOf(str.substring(5, 7));
		int day = Integer.valueOf(str.substring(8, 10));
		datePicker.updateDate(year, month-1, day);
	}
	
	/**
	 * Rebuilds the checked days from the stored index string, not from the displayed text, which
	 * holds labels.
	 */
	private void setPeriod(){
		String string = spUtil.getSpString(Period);
		postions.clear();
		if (!TextUtils.isEmpty(string)) {
			String[] split = string.split(" ");
			for (String string2 : split) {
				postions.add(Integer.parseInt(string2));
			}
		}
		weekAdapter.setPostion(postions);
	}
	
}
