/*
 * Shows a list of strings as rows, each split at its colon into a name shown on a button and a
 * detail shown in a text view.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallelin.nologin.R;

import java.util.ArrayList;

public class EcgAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<String> ecg;
	

	public EcgAdapter(Context context,ArrayList<String> ecg) {
		inflater = LayoutInflater.from(context);
		this.ecg = ecg;
	}

	
	@Override
	public int getCount() {
	
		return ecg.size();
	}

	
	@Override
	public Object getItem(int position) {
		
		return ecg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null==convertView){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ecg_item, null);
			holder.tv_name = (Button) convertView.findViewById(R.id.textView_ecg_name);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.textView_ecg_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry must contain a colon: "A:B" shows "A:" and "B". Without a colon d[1] does not
		// exist and the bind throws. Text after a second colon is dropped.
		String data = ecg.get(position);
		String[] d = data.split(":");
		holder.tv_name.setText(d[0]+":");
		holder.tv_detail.setText(d[1]);
		return convertView;
	}
	
	class ViewHolder{
		public Button tv_name;
		public TextView tv_detail;
	}
}
