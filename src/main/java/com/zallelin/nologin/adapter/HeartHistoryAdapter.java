/*
 * Lists history entries, each a string split at the letter "n" into a date and a time text, and
 * marks one row as selected. Callers fill the list with updateData and move the highlight with
 * selected. Each call redraws the rows. getTime reads the time part of any row, and clear empties
 * the list and puts the highlight back on the first row.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;

public class HeartHistoryAdapter extends BaseAdapter{
	
	/**
	 * Starts empty so the adapter can be bound before updateData is called; after updateData it is
	 * the caller's list object itself.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Position of the highlighted row; 0 by default and after clear.
	 */
	private int selected;


	public HeartHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updateData(ArrayList<String> arrayList){
		list = arrayList;
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * Returns "" for an empty list or a null entry; otherwise the text after the first "n", up to
	 * the next "n". An entry with no "n" makes index 1 throw.
	 */
	public String getTime(int position){
		if(list.size()==0||list.get(position)==null){
			return "";
		}else{
			return list.get(position).split("n")[1];
		}
		
	}
	
	/**
	 * Empties the current list object, which after updateData is also the caller's list, and moves
	 * the highlight back to row 0.
	 */
	public void clear(){
		list.clear();
		selected=0;
		notifyDataSetChanged();
	}
	
	
	public void selected(int position) {
		this.selected = position;
		notifyDataSetChanged();
	}
	
	public int getSeleted() {
		return selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_heart_history, null);
			holder.tv_date = (TextView)convertView.findViewById(R.id.textView_heart_date);
			holder.tv_time = (TextView)convertView.findViewById(R.id.textView_heart_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry is date + "n" + time, so "AnB" gives date "A" and time "B".
		String data = list.get(position);
		String date = data.split("n")[0];
		String time = data.split("n")[1];
		Drawable mDrawable;
		// Both branches set a drawable on every bind, so a recycled view never keeps the selected
		// look on the wrong row.
		if(position==selected){
			mDrawable = context.getResources().getDrawable(R.drawable.heart_item_selected);
		}else{
			mDrawable = context.getResources().getDrawable(R.drawable.heart_item);
		}
		setTitleLeftDrawable(holder.tv_time, mDrawable);
		holder.tv_date.setText(date);
		holder.tv_time.setText(time);
        return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_time;
	}
	
	/**
	 * Sets bounds to the drawable's minimum size, which setCompoundDrawables needs in order to
	 * draw it, then places it to the right of the text.
	 */
	private void setTitleLeftDrawable(TextView tv,Drawable mDrawable){
	    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
	    tv.setCompoundDrawables(null,null, mDrawable,null);
	}
	
}
