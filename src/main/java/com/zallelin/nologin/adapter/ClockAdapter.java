/*
 * Binds a list of Clock alarms to list rows that show the time, weekday text, an icon chosen by
 * the clock's type and an on/off switch. Flipping a switch sends the clock to HomeFragment.mDevice
 * on a new thread when that device is connected. It then stores the new flag on the in-memory
 * clock and writes the clock through WeekDao. The adapter works on the list reference it was given
 * or the one passed to updateClock, so callers holding that list see the same Clock objects
 * change.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.WeekDao;
import com.zallelin.nologin.entity.Clock;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Clock> clocks;
	private LayoutInflater inflater;
	/**
	 * Map from position to switch state, refilled in getView from each bound clock's flag and
	 * handed out by getSelected; it only has keys for positions that have been bound at least
	 * once.
	 */
	private HashMap<Integer, Boolean> hashMap;
	/**
	 * Weekday names from R.array.weekarray2, passed to Tools.getWeekText to turn a clock's day
	 * value into the row's week text.
	 */
	private String weeks[];
	private WeekDao weekDao;
	public ClockAdapter(Context context, ArrayList<Clock> clocks) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.clocks = clocks;
		weeks = context.getResources().getStringArray(R.array.weekarray2);
		hashMap = new HashMap<Integer, Boolean>();
		weekDao = new WeekDao(context);
	}

	@Override
	public int getCount() {
		return clocks.size();
	}

	/**
	 * Copies day, flag and time onto the stored clock whose list index equals clock.getId(), so
	 * ids must match positions in the current list; the stored clock's type is left as it was.
	 */
	public void update(Clock clock) {
		int id = clock.getId();
		Clock clock2 = clocks.get(id);
		clock2.setDay(clock.getDay());
		clock2.setFlag(clock.getFlag());
		clock2.setTime(clock.getTime());
		notifyDataSetChanged();
	}

	@Override
	public Clock getItem(int position) {
		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public HashMap<Integer, Boolean> getSelected(){
		return hashMap;
	}
	
	/**
	 * Swaps in a new list reference; later switch changes edit and persist clocks from this list.
	 */
	public void updateClock(ArrayList<Clock> clocks){
		this.clocks = clocks;
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_clock, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.textView_clockitem_time);
			holder.tv_week = (TextView) convertView
					.findViewById(R.id.textView_clockitem_week);
			holder.switchView = (ShSwitchView) convertView.findViewById(R.id.shSwitchView_clock_item);
			holder.iv_alarm = (ImageView) convertView.findViewById(R.id.iv_alarm);
			// Keeps the inflated icon params so every bind can restore them, since type 3 rows
			// replace them and the view may be recycled for a row of another type.
			holder.defaultParams = holder.iv_alarm.getLayoutParams();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Clock clock = clocks.get(position);
		holder.tv_time.setText(clock.getTime());
		int type = clock.getType();
		// Restores the default params first; without this a recycled row that last showed the type
		// 3 icon would keep its centered params.
		holder.iv_alarm.setLayoutParams(holder.defaultParams);
		// Types 0 and 1 share the clock icon; type 3 centers the icon horizontally with a 6dp top
		// margin; any other type keeps the image the recycled view last had.
		if(type ==1||type==0){
			holder.iv_alarm.setImageResource(R.drawable.alarm_clock_pressed);
		}else if(type==2){
			holder.iv_alarm.setImageResource(R.drawable.alarm_med_pressed);
		}else if(type==3){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(0, ScreenUtils.dip2px(context, 6), 0, 0);
			holder.iv_alarm.setLayoutParams(params);
			holder.iv_alarm.setImageResource(R.drawable.alarm_water_pressed);
		}
		holder.tv_week.setText(Tools.getWeekText(clock.getDay(), weeks));
		holder.switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(final boolean isOn) {
				if(HomeFragment.mDevice!=null){
					if(HomeFragment.mDevice.isConnected()){
						new Thread(){
							public void run() {
								// A type 0 clock is changed to type 1 before sending, which alters
								// the shared Clock object from the worker thread.
								if(clock.getType()==0){
									clock.setType(1);
								}
								HomeFragment.mDevice.sendData(SendData.clockData(clock, isOn));
							};
						}.start();
					}
				}
				// Flag 1 means on and 0 off; the row's clock is then written through WeekDao.
				if(isOn==true){
					clocks.get(position).setFlag(1);
				}else{
					clocks.get(position).setFlag(0);
				}
				weekDao.updateClock(clocks.get(position));
			}
		});
		// Any flag other than 0 shows as on.
		if(clock.getFlag()==0){
			hashMap.put(position, false);
			holder.switchView.setOn(false);
		}else{
			hashMap.put(position, true);
			holder.switchView.setOn(true);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView tv_time;
		public TextView tv_week;
		public ShSwitchView switchView;
		public ImageView iv_alarm;
		public ViewGroup.LayoutParams defaultParams;
	}


}
