/*
 * Binds heart rate and blood pressure records to list rows. getView inflates a row only when no
 * recycled view is offered, and it attaches a ViewHolder through the view's tag. renderData then
 * fills in the time, heart rate and pressure. It also shifts the value columns by the device type
 * held in Common.userInfo, and that same device type decides in the ViewHolder whether the
 * pressure columns are shown.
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
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.utils.ScreenUtils;

import java.util.Calendar;
import java.util.List;

public class BpRecordAdpater extends ArrayAdapter<HrAndBp> {

	public BpRecordAdpater(Context context, int textViewResourceId,
			List<HrAndBp> objects) {
		super(context, textViewResourceId, objects);
	}

	@
	Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			contentView = inflater.inflate(R.layout.lv_bp_item, parent, false);
			// The ViewHolder constructor stores itself as the row's tag, so getTag right after
			// returns it even though the new instance is not kept in a local.
			new ViewHolder(contentView); // holder和contentView绑定
			renderData((ViewHolder) contentView.getTag(), position);
		} else {// 直接使用convertView
			contentView = convertView;
			// A recycled row already carries the holder from when it was inflated, so only the
			// data is rebound.
			renderData((ViewHolder) convertView.getTag(), position);
		}
		return contentView;
	}

	private void renderData(ViewHolder holder, int position) {
		HrAndBp hrAndBp = super.getItem(position);
		// Time is shown as hour:minute in 24-hour form with two-digit fields, so 9 h 5 min gives
		// "09:05".
		holder.tv_time.setText(concateZero(hrAndBp.getTime().get(
				Calendar.HOUR_OF_DAY))
				+ ":"
				+ concateZero(hrAndBp.getTime().get(Calendar.MINUTE)));
		holder.tv_hrValue.setText(concateZero(hrAndBp.getHr()));
		// Pressure is written as high over low without padding, so 120 and 80 give "120/80".
		holder.tv_bpValue.setText(hrAndBp.getBp_high()+"/"+hrAndBp.getBp_low());
		// Margins are fractions of the full screen width, not of the row: on a 1080 px screen, 0.7
		// gives 756 px. The comparison is exact, so other device types keep the layout's own
		// margins.
		if(Common.userInfo.getDeviceType().equals("1770")){
			RelativeLayout.LayoutParams params_hrValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_hrValue.getLayoutParams();
			RelativeLayout.LayoutParams params_bpValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_bpValue.getLayoutParams();
			params_hrValue.setMarginStart(( (int) (ScreenUtils.getScreenWidth(getContext()) * 0.7)));
		}else if(Common.userInfo.getDeviceType().equals("1751")){
			RelativeLayout.LayoutParams params_hrValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_hrValue.getLayoutParams();
			RelativeLayout.LayoutParams params_bpValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_bpValue.getLayoutParams();
			params_hrValue.leftMargin=( (int) (ScreenUtils.getScreenWidth(getContext()) * 0.4));
			params_bpValue.leftMargin=( (int) (ScreenUtils.getScreenWidth(getContext()) * 0.65));
			holder.tv_hrValue.setLayoutParams(params_hrValue);
			holder.tv_bpValue.setLayoutParams(params_bpValue);
		}else if(Common.userInfo.getDeviceType().equals("b005")){
			RelativeLayout.LayoutParams params_hrValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_hrValue.getLayoutParams();
			RelativeLayout.LayoutParams params_bpValue=(android.widget.RelativeLayout.LayoutParams) holder.tv_bpValue.getLayoutParams();
			params_hrValue.leftMargin=((int) (ScreenUtils.getScreenWidth(getContext()) * 0.7));
			holder.tv_hrValue.setLayoutParams(params_hrValue);
		}
		
	}

	/**
	 * Pads only values below 10: 7 becomes "07" and 12 stays "12".
	 */
	private String concateZero(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	class ViewHolder {
		TextView tv_time,tv_hrValue,tv_bpValue,tv_bpUnit;

		ViewHolder(View contentView) {
			tv_time = (TextView) contentView.findViewById(R.id.lv_bp_tv_time);
			tv_hrValue = (TextView) contentView
					.findViewById(R.id.lv_bp_tv_hrValue);
			tv_bpValue=(TextView) contentView.findViewById(R.id.lv_bp_tv_bpValue);
			tv_bpUnit=(TextView) contentView.findViewById(R.id.lv_bp_tv_bpUnit);
			contentView.setTag(this);
			// Rows for these two device types show heart rate only.
			if(Common.userInfo.getDeviceType().equals("1770")||Common.userInfo.getDeviceType().equals("b005")){
				tv_bpValue.setVisibility(View.GONE);
				tv_bpUnit.setVisibility(View.GONE);
			}
		}
	}

}
