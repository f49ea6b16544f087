/*
 * Builds home screen rows from SportData entries. Type 0 is shown as sleep with deep and light
 * sleep durations and a checkbox, 1 as activity and 2 as sitting. Each row after the first adds
 * the period between its time bucket and the previous row's to its label. The checkbox shows or
 * hides the second child of the row's layout, and only the first row shows the image view.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;

import java.util.ArrayList;

public class HomeSportAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<SportData> sportData;
	private Context context;

	public HomeSportAdapter(Context context,ArrayList<SportData> sportData) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.sportData = sportData;
	}

	
	@Override
	public int getCount() {
		return sportData.size();
	}

	
	@Override
	public SportData getItem(int position) {
		return sportData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updateData(ArrayList<SportData> sportData){
		this.sportData = sportData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(null==convertView){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_home_sport, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.homeadapter_layout);
			holder.tv_deepSleep = (TextView) convertView.findViewById(R.id.textView_deepSleep);
			holder.tv_lightSleep = (TextView) convertView.findViewById(R.id.textView_lightSleep);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_home_item);
			holder.home_tag = (CheckBox) convertView.findViewById(R.id.checkBox_home_item);
			holder.tv_time = (TextView) convertView.findViewById(R.id.textView_sport_time);
			holder.bt_type = (Button) convertView.findViewById(R.id.button_sport_type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		SportData sport = sportData.get(position);
		holder.tv_time.setText(sport.getTime_bucket());
		int type = sport.getType();
		// Only rows after the first get a time suffix; row 0 gets none and is the only row whose
		// image is visible.
		String time="";
		if(position>0){
			time=setTime(position);
		}
		if(position==0){
			holder.iv.setVisibility(View.VISIBLE);
		}else{
			holder.iv.setVisibility(View.INVISIBLE);
		}

		// The listener is set before setChecked below, so resetting a checked sleep row to
		// unchecked also hides the second child.
		holder.home_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				View childAt = holder.layout.getChildAt(1);
				if(isChecked==true){
					childAt.setVisibility(View.VISIBLE);
				}else{
					childAt.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Sleep rows hide the second child but keep its space (INVISIBLE) and show an unchecked
		// box. Sitting and activity rows take it out of the layout (GONE) and hide the box. A type
		// outside 0 to 2 keeps whatever the recycled view last showed.
		View childAt = holder.layout.getChildAt(1);
		if(type==0){
			childAt.setVisibility(View.INVISIBLE);
		
			// For row 0 the time is empty, so the label is just "Sleep"; both durations are
			// formatted by DateUtil.getSleepTime.
			holder.bt_type.setText("Sleep"+time);
			holder.tv_deepSleep.setText("DeepSleep"+DateUtil.getSleepTime(sport.getDeepSleep()));
			holder.tv_lightSleep.setText("LightSleep"+DateUtil.getSleepTime(sport.getLightSleep()));
			holder.home_tag.setChecked(false);
			holder.home_tag.setVisibility(View.VISIBLE);
			setLeftDrawable(R.drawable.home_sleep, holder.bt_type);
			
		}else if(type==2){
			childAt.setVisibility(View.GONE);
			
			holder.bt_type.setText("Sitting"+time);
			holder.home_tag.setVisibility(View.INVISIBLE);
			setLeftDrawable(R.drawable.home_sit, holder.bt_type);
		}
		else if(type==1){
			childAt.setVisibility(View.GONE);
			
			holder.bt_type.setText("Activity"+time);
			holder.home_tag.setVisibility(View.INVISIBLE);
			setLeftDrawable(R.drawable.home_run, holder.bt_type);
		}

		return convertView;
	}
	

	private void addView(View childAt, SportData sport) {
	}

	private void removeView(ViewHolder holder) {
		if(holder.layout.getChildCount()>1){
			holder.layout.removeViewAt(1);
		}
	}

	class ViewHolder{
		public LinearLayout layout;
		public TextView tv_deepSleep;
		public TextView tv_lightSleep;
		public TextView tv_time;
		public ImageView iv;
		public CheckBox home_tag;
		public Button bt_type;
	}
	
	/**
	 * Needs position of at least 1, as it reads the previous entry; getView calls it only then.
	 */
	private String setTime(int position){
		SportData sportData2 = sportData.get(position);
		SportData sportData3 = sportData.get(position-1);
		return DateUtil.getPeroidTime(sportData2.getTime_bucket(), sportData3.getTime_bucket());
	}
	
	/**
	 * Bounds are set to the drawable's minimum size because setCompoundDrawables needs them to
	 * draw; the drawable goes to the left of the button text.
	 */
	private void setLeftDrawable(int drawable,Button view){
		Drawable mDrawable = context.getResources().getDrawable(drawable);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
		view.setCompoundDrawables(mDrawable,null, null,null);
	}
	
}
