/*
 * Compound view holding two wheels inflated from a layout: the first offers step goals from 100 to
 * 10000 in steps of 100, and the second shows a single fixed label. setStep must run before the
 * wheels are usable, since it looks up the given value and only then attaches adapters and
 * listeners. When the item changes or scrolling finishes, the wheel's item views are restyled so
 * the selected text stands out, and getStep reads the first wheel back as a number string.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.adapter.WheelAdapter;
import com.zallelin.nologin.wheel.widget.views.OnWheelChangedListener;
import com.zallelin.nologin.wheel.widget.views.OnWheelScrollListener;
import com.zallelin.nologin.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class ActivityStepWheel extends LinearLayout implements OnWheelChangedListener,OnWheelScrollListener {

	private WheelView step1;

	private WheelView step2;




	private ArrayList<String> list;
	private ArrayList<String> list1;

	private int current1;

	private int current2;

	private int current3;

	private int current4;

	private int current5;

	private Context context;

	public ActivityStepWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		list = new ArrayList<String>();
		list1 = new ArrayList<String>();
		list1.add(getResources().getString(R.string.steps));


		// i runs from 1 to 100, giving "100", "200" up to "10000"; setStep's lookup needs exactly
		// these strings.
		for (int i = 1; i < 101; i++) {
			list.add(i*100+"");
		}


		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root's layout parameters are replaced by the
		// MATCH_PARENT ones set below.
		View v = layoutInflater.inflate(R.layout.layout_alarmstep_wheel, null);
		step1 = (WheelView) v.findViewById(R.id.wheelView_step1);
		step2 = (WheelView) v.findViewById(R.id.wheelView_step2);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		v.setLayoutParams(params);
		addView(v);
	}

	private void initView(Context context) {
		WheelAdapter  adapter=new WheelAdapter(context, list, current1,24, 14);
		WheelAdapter  adapter1=new WheelAdapter(context, list1, 0,24, 14);
		step1.setViewAdapter(adapter);
		step1.setVisibleItems(7);
		step1.addChangingListener(this);
		step1.addScrollingListener(this);
		step1.setCurrentItem(current1);

		step2.setViewAdapter(adapter1);
		step2.addChangingListener(this);
		step2.addScrollingListener(this);
		step2.setVisibleItems(7);
		step2.setCurrentItem(0);
	}



	@Override
	public void onScrollingStarted(WheelView wheel) {

	}


	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter wheelAdapter=(WheelAdapter) wheel.getViewAdapter();
		String time=(String)wheelAdapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(time, wheelAdapter);

	}

	/**
	 * Compares each item view's text with the selected text: the match gets size 24 and the accent
	 * color, and the rest get size 14 in black. TextView.setTextSize takes these sizes in sp by
	 * default.
	 */
	private void setTextviewSize(String step, WheelAdapter wheelHourAdapter) {
		ArrayList<View> arrayList=wheelHourAdapter.getTestViews();
		int size=arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew=(TextView)arrayList.get(i);
			String currentText=textvew.getText().toString();
			if(step.equals(currentText)){
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			}else{
				textvew.setTextColor(Color.BLACK);
				textvew.setTextSize(14);
			}
		}

	}
	public void setStep(String step){
		// Lookup is by exact string: "500" gives index 4, while a value off the grid such as "150"
		// gives -1.
		current1 = list.indexOf(step);
		initView(context);
	}
	public String getStep(){
		// Parsing and printing again turns the text into a plain integer string; text that is not
		// a number throws NumberFormatException.
		return Integer.valueOf(getItemText(step1)).intValue()+"";
	}

	public String getItemText(WheelView wheel){
		WheelAdapter wheelAdapter=(WheelAdapter) wheel.getViewAdapter();
		String day=(String) wheelAdapter.getItemText(wheel.getCurrentItem());
		return day;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		WheelAdapter wheelAdapter=(WheelAdapter) wheel.getViewAdapter();
		String time=(String)wheelAdapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(time, wheelAdapter);

	}
}
