/*
 * Shows four mutually exclusive plan-type rows and marks the chosen one with its image, keeping
 * the choice in shared preferences under "plantype" as 0 to 3. The stored value is read once when
 * the view is built and drawn through updateView. Each row click reports its index to the hosting
 * activity through fragmentListener, then redraws and stores it. The host must implement
 * fragmentListener and be a SetPlanActivity, because both are reached by casts.
 */
package com.zallelin.nologin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallelin.nologin.R;
import com.zallelin.nologin.SetPlanActivity;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class SetPlanChoiceFragment extends Fragment implements View.OnClickListener{

	private LinearLayout top;
	private LinearLayout bottom;
	private ImageView iv_top;
	private ImageView iv_bottom;
	private ImageView iv_3;
	private ImageView iv_4;
	private SharePrefenceUtils sputil;   
	private String PLANTYPE="plantype";
	private fragmentListener listener;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choice, null);
		initView(view);
		return view;
	}
	
	
	/**
	 * Callback the host activity implements; setType receives 0 to 3, the same index that
	 * updateView stores.
	 */
	public interface fragmentListener{
		void setType(int position);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException here if the activity does not implement fragmentListener.
		listener=(fragmentListener) activity;
	}
	
	private void initView(View view)  {
		// Reuses the activity's preference helper object instead of creating another one, so this
		// fragment and the activity share it.
		sputil = ((SetPlanActivity)getActivity()).spUtil;
		int type = sputil.getSpInteger(PLANTYPE);
		iv_top = (ImageView) view.findViewById(R.id.imageView_choice_sport);
		iv_3 = (ImageView) view.findViewById(R.id.imageView_choice_3);
		iv_4 = (ImageView) view.findViewById(R.id.imageView_choice_distance);
		top = (LinearLayout) view.findViewById(R.id.ll_choice_top);
		top.setOnClickListener(this);
		iv_bottom = (ImageView) view.findViewById(R.id.imageView_choice_caloire);
		bottom = (LinearLayout) view.findViewById(R.id.ll_chioce_bottom);
		bottom.setOnClickListener(this);
		
		view.findViewById(R.id.ll_choice_3).setOnClickListener(this);
		view.findViewById(R.id.ll_choice_4).setOnClickListener(this);
		updateView(type);
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Exactly one of the four marks is visible. Values 0, 1 and 2 pick the first three marks, and
	 * any other value, 3 or an unexpected one, falls to the fourth. The value is written back on
	 * every call, so the initial call from initView stores the read value again unchanged.
	 */
	private void updateView(int type_int) {
		if (type_int == 0) {
			iv_top.setVisibility(View.VISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
		}else if (type_int == 1) {
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.VISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
			
		}else if (type_int == 2) {
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.VISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
		}else{
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.VISIBLE);
		}
		sputil.setSpInteger(PLANTYPE,type_int);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choice_top:
			listener.setType(0);
			updateView(0);
			break;
		case R.id.ll_chioce_bottom:
			listener.setType(1);
			updateView(1);
			break;
		case R.id.ll_choice_3:
			listener.setType(2);
			updateView(2);
			break;
		case R.id.ll_choice_4:
			listener.setType(3);
			updateView(3);
			break;
		default:
			break;
		}
		
	}
}
