/*
 * Runs a three-step plan setup: choice, goal and date fragments share one container and only their
 * visibility changes, so each keeps its state between steps. The field count holds the current
 * step, and each press of the button advances it. A nonzero "entry" extra starts at the date step.
 * The choice fragment reports a type through setType, which forwards it to the goal fragment.
 * After the last step, setPush reads the saved preferences, reformats them and sends them through
 * NetUtils.push before finishing with RESULT_OK.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.fragment.SetPlanChoiceFragment;
import com.zallelin.nologin.fragment.SetPlanDateFragment;
import com.zallelin.nologin.fragment.SetPlanGoalFragment;
import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;

public class SetPlanActivity extends BaseActivity implements View.OnClickListener,SetPlanChoiceFragment.fragmentListener{
	private FragmentManager fm;
	private SetPlanChoiceFragment choiceFragment;
	private SetPlanGoalFragment goalFragment;
	private SetPlanDateFragment dateFragment;
	private Button bt_next;
	private ArrayList<Fragment> list;
	private int entryType;
	public SharePrefenceUtils spUtil;
	/**
	 * Preference keys under which the fragments' choices are read back in setPush.
	 */
	private String Time="time";
	private String Period="period";
	private String PLANTYPE="plantype";
	private String StartDate="startdate";
	private String EndDate="enddate";
	private String[] weekArray;
	private String KEY_smstype="en";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setplan);
		spUtil = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		entryType=this.getIntent().getIntExtra("entry", 0);

		String language=this.getResources().getConfiguration().locale.getLanguage();
			if (language.equals("zh")){
				KEY_smstype="en";
			}else {
				KEY_smstype="en";
			}

		initView();
	}
	private void initView(){
		MyTitleView titleView=(MyTitleView)findViewById(R.id.myTitleView_setplan);
		titleView.setTitleLeftDrawable(getResources().getDrawable(R.drawable.back_white));

		weekArray=getResources().getStringArray(R.array.weekarray);


		choiceFragment=new SetPlanChoiceFragment();
		goalFragment=new SetPlanGoalFragment();
		dateFragment=new SetPlanDateFragment();

		fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();

		// All three fragments are added in one transaction; startTransaction picks the visible one
		// and commits it.
		ft.add(R.id.setPlanFramelayout, choiceFragment);
		ft.add(R.id.setPlanFramelayout, goalFragment);
		ft.add(R.id.setPlanFramelayout, dateFragment);

		bt_next=(Button)findViewById(R.id.button_setplan);
		bt_next.setOnClickListener(this);

		// Starting at step 2 means the next press makes count 3 and completes at once.
		if(entryType!=0){
			startTransaction(ft, 2);
			count=2;
			bt_next.setText(getResources().getString(R.string.Complete));
		}else{
			startTransaction(ft, 0);
		}
	}
	
	/**
	 * Shows the fragment for step 0 (choice), 1 (goal) or 2 (date) and hides the other two; any
	 * other value changes nothing but still commits. The parameter shadows the field of the same
	 * name.
	 */
	private void startTransaction(FragmentTransaction ft, int count){
		switch (count) {
		case 0:
			ft.show(choiceFragment);
			ft.hide(goalFragment);
			ft.hide(dateFragment);
			break;
		case 1:
			ft.show(goalFragment);
			ft.hide(choiceFragment);
			ft.hide(dateFragment);
			break;
		case 2:
			ft.show(dateFragment);
			ft.hide(choiceFragment);
			ft.hide(goalFragment);
			break;
		default:
			break;
		}
		ft.commit();
	}
	
	/**
	 * Shared by initView and onClick: 0 to 2 while steps are shown, 3 ends the flow.
	 */
	int count=0;
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.button_setplan:
			// At 2 the button reads Complete, and the next press saves the push settings and
			// closes.
			count++;
			if(count==2){
				bt_next.setText(getResources().getString(R.string.Complete));
			}
			if (count == 3) {//完成
				setPush();
				this.setResult(RESULT_OK);
				finish();
			} else {
				FragmentTransaction fsm = fm.beginTransaction();
				startTransaction(fsm, count);
			}
			break;
		default:
			break;
		}
	}
	private void setPush(){
		String startTimeCount=getDate(spUtil.getSpString(StartDate));
		if(startTimeCount==null){
			return;
		}
		String endTimeCount=getDate(spUtil.getSpString(EndDate));
		if(endTimeCount==null){
			return;
		}
		String weeks=spUtil.getSpString(Period);
		//得到提醒星期
		weeks=getWeekString(weeks);

		String startHour=spUtil.getSpString(Time);
		if (startHour==null){
			return;
		}
		String registration_id= JPushInterface.getRegistrationID(SetPlanActivity.this);

		NetUtils.push(startTimeCount,endTimeCount,weeks,startHour,registration_id,KEY_smstype);

	}
	/**
	 * The stored day index i (SetPlanDateFragment's "0 2 4 ") maps to the number i+1. With nothing stored,
	 * "7,1,3,5" is sent.
	 */
	private String getWeekString(String sp_week){
		String weekStr="";
		if (TextUtils.isEmpty(sp_week)){
			weekStr="7,1,3,5";
		}else{
			// Each index is one digit, so contains finds it anywhere in the string; "0 2 4 "
			// matches at i=0, 2 and 4, giving "1,3,5" in ascending order.
			for (int i=0;i<weekArray.length;i++){
				if (sp_week.contains(String.valueOf(i))){
					weekStr+=(weekStr.length()>0?",":"")+(i+1);
				}
			}
		}
		return weekStr;
	}
	/**
	 * Takes year from characters 0-3, month from 5-6 and day from 8-9, whatever separators lie
	 * between, and rejoins them with '-', padding month and day to two digits. An empty value
	 * returns an empty string; a shorter or non-numeric one throws.
	 */
	private String getDate(String date){
		if(TextUtils.isEmpty(date)) return "";
		int year=Integer.valueOf(date.substring(0,4));
		int month=Integer.valueOf(date.substring(5,7));
		String monthStr=month<10?("0"+month):(month+"");
		int day=Integer.valueOf(date.substring(8,10));
		String dayStr=day<10?("0"+day):(day+"");
		date=year+"-"+monthStr+"-"+dayStr;
		return date;
	}
	@Override
	public void setType(int type) {
		updateGoal(type);
	}
	private void updateGoal(int type){
		goalFragment.updateData(type);
	}
}
