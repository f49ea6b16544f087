/*
 * Lists one row per title in R.array.hrv_report_detail and pairs each title with a detail value.
 * The detail comes from HRV_des at the same index, except row 4, which maps its code to an age
 * group text, and row 5, which shows the hrv float.
 */
package com.zallelin.nologin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallelin.nologin.R;

public class ReportAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private String[] title;
	/**
	 * Must have an entry for every title index; index 5 is never read, since row 5 shows hrv.
	 */
	private int HRV_des[];
	private float hrv;
	private Context context;
	
	public ReportAdapter(Context context,int[] HRV_des,float hrv) {
		title = context.getResources().getStringArray(R.array.hrv_report_detail);
		this.inflater = LayoutInflater.from(context);
		this.HRV_des = HRV_des;
		this.hrv = hrv;
		this.context = context;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, as rows have no item object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_report, null);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_report_item_title);
			holder.tv_detail = (TextView)convertView.findViewById(R.id.tv_report_item_data);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Codes 1 to 5 pick the Teen, Youth, Middle_aged, Senior and Elders texts, so a code of 3
		// shows Middle_aged; any other code falls back to the Teen text.
		if(position==4){
			switch (HRV_des[position]) {
			case 1:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Teen));
				break;
			case 2:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Youth));
				break;
			case 3:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Middle_aged));
				break;
			case 4:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Senior));
				break;
			case 5:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Elders));
				break;
			default:
				holder.tv_detail.setText(context.getString(R.string.HRV_Heart_detail_Teen));
				break;
			}
		}else if(position==5){
			// Shown through Float's string form, so 42.5f shows "42.5".
			holder.tv_detail.setText(hrv+"");
		}
		else{
			holder.tv_detail.setText(HRV_des[position]+"");
		}
		
		holder.tv_name.setText(title[position]);
		
		
		return convertView;
	}
	
	class ViewHolder{
		public TextView tv_name;
		public TextView tv_detail;
	}

}
