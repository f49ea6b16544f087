/*
 * Shows GPS track history as a list, with a date header row inserted before each run of tracks
 * that share a day of month. The caller's list is left as is. decorateData copies it into the
 * static data list that the adapter actually serves, and records the header positions in
 * dateIndexPositions. getItemViewType reads those positions, so getView inflates the matching
 * layout and renderData fills it. Because data is static, every instance of the adapter shares and
 * rebuilds the same backing list.
 */
package com.zallelin.nologin.gpstrack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.service.MyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPSHistoryAdapter extends  ArrayAdapter<GPSTrack>   {
	
	public static   final int DATA_TYPE_NORMAL=0;
	public static  final int DATA_TYPE_INDEX=1;
	
	//GPS实际数据集合
	List<GPSTrack> objects=null;
	
	//包含索引的集合
	static  List<GPSTrack> data=new ArrayList<GPSTrack>();
	//记录索引数据在数据集中的位置
	Map<Integer,String> dateIndexPositions=new HashMap<Integer,String>();

	public GPSHistoryAdapter(Context context, int resource,
			 List<GPSTrack> objects) {
		// The base adapter is bound to the shared data list rather than objects, so getItem and
		// getCount include the header rows.
		super(context, resource,data);
		this.objects=objects;
		decorateData();
	}
	
	
	//为数据集添加日期索引
	private void decorateData(){
		// Header rows are clones of the first track of each day, so renderData can read the date
		// from them. For example, with days 5, 5 and 6, i=0 inserts at 0 and i=2 inserts at 1+2=3.
		// That gives header5, t0, t1, header6, t2, with keys 0 and 3. An empty list yields no
		// rows.
		dateIndexPositions.clear();
		data.clear();
		data.addAll(objects);
		
		for(int i=0;i<objects.size();i++){
			if(i==0){
				try {
					GPSTrack track=(GPSTrack) objects.get(i).clone();
					data.add(0, track);
					dateIndexPositions.put(0, "abc");
				} catch (CloneNotSupportedException e) {
					// If cloning fails, both the header row and its map entry are skipped.
					e.printStackTrace();
				}
			}else{
				// Only the day-of-month field is compared between neighbouring tracks.
				if(objects.get(i-1).getTime().get(Calendar.DAY_OF_MONTH)!=
					  objects.get(i).getTime().get(Calendar.DAY_OF_MONTH)){
					try {
						GPSTrack track=(GPSTrack) objects.get(i).clone();
					
					// Each earlier header shifts this track one place right, so the insert
					// position is the header count so far plus i.
					data.add(dateIndexPositions.size()+i,track);
					//记录索引位置到Map
					dateIndexPositions.put(dateIndexPositions.size()+i, "abc");
					
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Headers are rebuilt from the current objects before the base class refreshes the list.
		decorateData();
		super.notifyDataSetChanged();
	}
	

	@Override
	public int getItemViewType(int position) {
		if(dateIndexPositions.containsKey(position)){
			return DATA_TYPE_INDEX;
		}
		return DATA_TYPE_NORMAL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The holder constructors store themselves as the view's tag, and renderData reads that
		// tag back, so a new view must get its holder before it is rendered.
		if (convertView == null) {
			if(getItemViewType(position)==DATA_TYPE_INDEX){
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.lv_gps_dateindex, null);
				//View只有在第一次加载时才需要拿ViewHolder
				DateIndexViewHolder viewHolder=new DateIndexViewHolder(convertView);
				renderData(convertView,position);
				
			}else{
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.lv_gps_gpstrack, null);
				GpsTrackViewHolder viewHolder = new GpsTrackViewHolder(convertView);
				renderData(convertView,position);
				
			}
		} else {
			renderData(convertView,position);
		}
		
		return convertView;
		
	}
	
	
	
	 private void renderData(View convertView,int position){
			if(getItemViewType(position)==DATA_TYPE_INDEX){
				DateIndexViewHolder viewHolder = (DateIndexViewHolder) convertView.getTag();
				GPSTrack bean = (GPSTrack) getItem(position);
				// Language code 1 shows the day with a suffix; every other code uses a "Day"
				// prefix.
				if(MyApplication.mLanguageUtils.getLanguage()==1){
					viewHolder.tv_date.setText(bean.getTime().get(Calendar.DAY_OF_MONTH)+"日");
				}else{
					viewHolder.tv_date.setText("Day "+bean.getTime().get(Calendar.DAY_OF_MONTH));
				}
				
				
				
			}else{
				GpsTrackViewHolder viewHolder=(GpsTrackViewHolder) convertView.getTag();
				GPSTrack bean = (GPSTrack) getItem(position);
				String showTime = Util.concateZero(bean.getTime().get(Calendar.HOUR_OF_DAY))+ ":"
								+ Util.concateZero(bean.getTime().get(Calendar.MINUTE));
				viewHolder.tv_time.setText(showTime);
				// Duration is treated as seconds and split into hours, minutes and seconds; 3725
				// gives 1, 2 and 5.
				showTime = Util.concateZero(bean.getDuration() / 60 / 60)
								+ ":"
								+ 
								Util.concateZero((bean.getDuration() / 60) % 60)
								+ ":"
								+ 
								Util.concateZero(bean.getDuration() % 60);
				viewHolder.tv_duration.setText(showTime);
				// Stored distance is divided by 100 and shown to two decimals, so 1234 becomes
				// "12.34" followed by the gps_str9 text.
				float distance = (float) bean.getDistance() / 100;
				showTime = String.format("%.2f", distance) + " "+getContext().getResources().getString(R.string.gps_str9);
				
				viewHolder.tv_distance.setText(showTime);
				
				
			}
		 
	 }
	 


	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle header and track rows separately, so a convertView
		// always matches the type at its position.
		return 2;
	}
	
	
	class DateIndexViewHolder {
		TextView tv_date;
		

		public DateIndexViewHolder(View convertView) {
			tv_date = (TextView) convertView
					.findViewById(R.id.lv_gps_dateindex_tv_date);;

			convertView.setTag(this);
		}
	}
	
	
	

	class GpsTrackViewHolder {
		TextView tv_time;
		TextView tv_duration;
		TextView tv_distance;
		

		public GpsTrackViewHolder(View convertView) {
			
			tv_time = (TextView) convertView
					.findViewById(R.id.lv_gps_gpsTrack_tv_time);
			
			tv_duration = (TextView) convertView
					.findViewById(R.id.lv_gps_gpsTrack_tv_duration);
			
			tv_distance = (TextView) convertView
					.findViewById(R.id.lv_gps_gpsTrack_tv_distance);
			

			convertView.setTag(this);
		}
	}

}
