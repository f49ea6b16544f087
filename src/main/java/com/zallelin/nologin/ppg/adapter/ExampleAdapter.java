/*
 * Binds PPGData records to picker rows that show a time and a heart rate. getView reuses recycled
 * rows through the ViewHolder stored in the row tag, and renderData fills both texts and places
 * the heart rate column.
 */
package com.zallelin.nologin.ppg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.javabeans.PPGData;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.Calendar;
import java.util.List;

public class ExampleAdapter extends ArrayAdapter<PPGData> {

	public ExampleAdapter(Context context, int textViewResourceId,
			List<PPGData> objects) {
		super(context, textViewResourceId, objects);
	}

	@
	Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(R.layout.lv_recordpicker_item,
					parent, false);
			new ViewHolder(contentView); // holder和contentView绑定
			renderData((ViewHolder) contentView.getTag(), position);
		} else {// 直接使用convertView
			contentView = convertView;
			renderData((ViewHolder) convertView.getTag(), position);
		}
		return contentView;
	}

	private void renderData(ViewHolder holder, int position) {
		// Heart rate is shown unpadded, while the time uses Util.concateZero for two-digit hour
		// and minute fields.
		PPGData ppgData = getItem(position);
		holder.tv_hr.setText("" + ppgData.getHr());
		Calendar time = ppgData.getTime();
		holder.tv_time.setText(Util.concateZero(time.get(Calendar.HOUR_OF_DAY))
				+ ":" + Util.concateZero(time.get(Calendar.MINUTE)));
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) holder.tv_hr.getLayoutParams();
		// The heart rate column starts at 55 percent of the screen width, for example 594 px on a
		// 1080 px screen.
		params.setMarginStart(((int) (ScreenUtils.getScreenWidth(getContext()) * 0.55)));
		
	}

	public static class ViewHolder {
		TextView tv_time, tv_hr;

		ViewHolder(View contentView) {
			tv_time = (TextView) contentView
					.findViewById(R.id.lv_recordPicker_tv_time);
			tv_hr = (TextView) contentView
					.findViewById(R.id.lv_recordPicker_tv_hrValue);
			// Tagging the row lets getView get this holder back for recycled rows without
			// repeating the view lookups.
			contentView.setTag(this);
		}
	}

}
