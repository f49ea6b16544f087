/*
 * Shows the measurement layout in a dialog sized to the display. createDialog builds the instance
 * with a transparent, no-action-bar theme and keeps it in a static field. onCreate then inflates
 * the layout, looks up the views and writes the display size into the window attributes. The close
 * icon only hides the dialog, so the instance and its views stay alive.
 */
package com.zallelin.nologin.ppg.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;

/**
 * Full-screen measurement dialog. Create it only through createDialog.
 */
public class MeasurementDialog extends Dialog implements View.OnClickListener {

	private Context mContext = null;
	/**
	 * Holds the last dialog built by createDialog, and each call replaces it.
	 */
	private static MeasurementDialog mMeasurementDialog = null;
	private ImageView iv;
	private TextView tv;
	LinearLayout ll, ll_b005, ll_measurement;
	ImageView iv_close, iv_instruction;
	B005Chart mB005Chart;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measurement);
		Log.e("OnCreateDialog", "OnCreateDialog");
		getViews();

		adjustParamsLayouts();

	}

	private void getViews() {
		ll = (LinearLayout) findViewById(R.id.measurement_ll);
		// This is an exact, case-sensitive match on the device type, and for other types ll_b005
		// stays null.
		if (Common.userInfo.getDeviceType().equals("B005")) {
			ll_b005 = (LinearLayout) findViewById(R.id.measurement_ll_b005);
		}
		ll_measurement = (LinearLayout) findViewById(R.id.measurement_ll3);
		iv_close = (ImageView) findViewById(R.id.measurement_iv_close);
		iv_close.setOnClickListener(this);
		mB005Chart = (B005Chart) findViewById(R.id.measurement_v_b005);

	}

	private void adjustParamsLayouts() {
		int widthPixels = getWindow()
				.getWindowManager().getDefaultDisplay().getWidth();
		int heightPixels = getWindow()
				.getWindowManager().getDefaultDisplay().getHeight();

		/* 获取Diloag布局管理器 */
		WindowManager.LayoutParams params1 = getWindow()
				.getAttributes();
		// Width and height come from the default display in pixels, so the window spans the whole
		// screen.
		params1.height = heightPixels;
		params1.width = widthPixels;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	public MeasurementDialog(Context context) {
		super(context);
		mContext = context;
	}

	public MeasurementDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public static MeasurementDialog createDialog(Context context) {

		mMeasurementDialog = new MeasurementDialog(context,
              R.style.Theme_RyanSpears_Dialog_NoActionBar_Tranparent);
		String language = context.getResources().getConfiguration().locale
				.getLanguage();

		return mMeasurementDialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		tv.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_close) {
			// hide keeps the dialog, so show can bring it back with its views intact.
			hide();
		}
	}
}
