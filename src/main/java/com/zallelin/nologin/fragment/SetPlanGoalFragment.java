/*
 * Offers three preset goal amounts and a custom entry for the plan type stored by the choice
 * screen, keeping the preset index and any custom number in shared preferences. onResume reads the
 * type to relabel the presets through updateData and reselects the stored choice through
 * choseGoal. Picking a preset clears the custom number. Picking the custom row only marks it and
 * opens a dialog whose confirm button stores the typed integer. The host must be a
 * SetPlanActivity, whose preference helper is borrowed after the view is built.
 */
package com.zallelin.nologin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.SetPlanActivity;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class SetPlanGoalFragment extends Fragment implements View.OnClickListener{
	private TextView goal_top;
	private ImageView goal1;
	private ImageView goal2;
	private ImageView goal3;
	private ImageView goal4;
	private TextView tv_goal1;
	private TextView tv_goal2;
	private TextView tv_goal3;
	private EditText ed;
	private TipsDialog dialog;	
	private String PLANTYPE="plantype";
	private String PLANGOAL="plangoal";
	private String PlANMORE="planmore";
	private SharePrefenceUtils spUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goal, null);
		initView(view);
		// Assigned after initView, which does not use it; onResume and the click handlers, which
		// do use it, run later.
		spUtil = ((SetPlanActivity)getActivity()).spUtil;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int type = spUtil.getSpInteger(PLANTYPE);
		int goal = spUtil.getSpInteger(PLANGOAL);
		// A stored custom value reselects the custom choice, so resuming does not clear it.
		choseGoal(spUtil.getSpInteger(PlANMORE) != 0 ? 3 : goal);
		updateData(type);
	}
	
	private void initView(View view){
		goal_top = (TextView) view.findViewById(R.id.tv_setplan_goal);
		view.findViewById(R.id.ll_goal1).setOnClickListener(this);
		view.findViewById(R.id.ll_goal2).setOnClickListener(this);
		view.findViewById(R.id.ll_goal3).setOnClickListener(this);
		view.findViewById(R.id.ll_goal_more).setOnClickListener(this);
		
		tv_goal1 = (TextView) view.findViewById(R.id.button_GOAL1);
		tv_goal2 = (TextView) view.findViewById(R.id.button_goal2);
		tv_goal3 = (TextView) view.findViewById(R.id.button_goal3);
		goal1 = (ImageView) view.findViewById(R.id.imageView_goal1);
		goal2 = (ImageView) view.findViewById(R.id.imageView_goal2);
		goal3 = (ImageView) view.findViewById(R.id.imageView_goal3);
		goal4 = (ImageView) view.findViewById(R.id.imageView_goal_more);
	}
	

	/**
	 * Type 0 labels hours, 1 calories, 2 steps, and 3 distance in km when DISTANCE_UNITMODE is 0
	 * or in miles otherwise. Any other type leaves the labels as they were.
	 */
	public void updateData(int type){
		if(type==0){
			goal_top.setText(getString(R.string.plan_chose_activity));
			String str=getResources().getString(R.string.Goal_hour);
            tv_goal1.setText("1"+str);
            tv_goal2.setText("2"+str);
            tv_goal3.setText("3"+str);

		}else if (type==1) {
				goal_top.setText(getString(R.string.plan_chose_calories));
				tv_goal1.setText("300kcal");
				tv_goal2.setText("500kcal");
				tv_goal3.setText("800kcal");
		}else if (type==2) {
			goal_top.setText(getString(R.string.plan_chose_steps));
			tv_goal1.setText("8000");
			tv_goal2.setText("10000");
			tv_goal3.setText("15000");
		}else if (type==3) {
			goal_top.setText(getString(R.string.plan_chose_distance));
			if(spUtil.getSpInteger("DISTANCE_UNITMODE")==0){
				tv_goal1.setText("3km");
				tv_goal2.setText("5km");
				tv_goal3.setText("8km");
			}else{
				tv_goal1.setText("3"+getResources().getString(R.string.history_mile));
				tv_goal2.setText("5"+getResources().getString(R.string.history_mile));
				tv_goal3.setText("8"+getResources().getString(R.string.history_mile));
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goal1:
			choseGoal(0);
			break;
		case R.id.ll_goal2:
			choseGoal(1);
			break;
		case R.id.ll_goal3:
			choseGoal(2);
			break;
		case R.id.ll_goal_more:
			choseGoal(3);
			showMoreDialog();
			break;
		case R.id.button_more_cancel:
			if (!getActivity().isDestroyed()) {
				dialog.dismiss();
			}
			break;
		case R.id.button_more_confim:
			if (!getActivity().isDestroyed()) {
				dialog.dismiss();
			}
			// Blank or non-integer input, such as "abc", returns without saving, so the custom
			// value stays as it was.
			String string = ed.getText().toString();
			if (TextUtils.isEmpty(string)) {
				return;
			}
			int dis;
			try {
				dis = Integer.valueOf(string);
			} catch (NumberFormatException e) {
				return;
			}
			// Only a nonzero value makes onResume reselect the custom row; a confirmed 0 falls
			// back to the stored preset on the next resume.
			spUtil.setSpInteger(PlANMORE, dis);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Creates a fresh dialog on every call, replacing the dialog and ed fields that the confirm
	 * and cancel cases use.
	 */
	private void showMoreDialog() {
		dialog = TipsDialog.creatTipsDialog(getActivity(), R.layout.dialog_goal_more);
		dialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		dialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
		ed = (EditText) dialog.findViewById(R.id.editText_goal_more);
		dialog.show();
	}
	
	
	/**
	 * Clears all four marks before showing one, so exactly one mark is visible for 0 to 3 and none
	 * for other values. Every call also copies the distance unit mode into SP_SAVE_UNIT as 0 or 1.
	 * Presets 0 to 2 zero the custom value and store the index, while 3 leaves both stored values
	 * untouched.
	 */
	private void choseGoal(int i) {
		goal1.setVisibility(View.INVISIBLE);
		goal2.setVisibility(View.INVISIBLE);
		goal3.setVisibility(View.INVISIBLE);
		goal4.setVisibility(View.INVISIBLE);
		if(spUtil.getSpInteger("DISTANCE_UNITMODE")==0){
			spUtil.setSpInteger(SharePrefenceUtils.SP_SAVE_UNIT,0);
		}else{
			spUtil.setSpInteger(SharePrefenceUtils.SP_SAVE_UNIT,1);
		}
		switch (i) {
		case 0:
			goal1.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL,i);
			break;
		case 1:
			goal2.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL,i);
			break;
		case 2:
			goal3.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL,i);
			break;
		case 3:
			goal4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}
	
}
