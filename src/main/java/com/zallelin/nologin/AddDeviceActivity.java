package com.zallelin.nologin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Entry screen that either offers to add a device or shows the stored one. The right title button
 * decides where to go next.
 */
public class AddDeviceActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.TitleRightOnclikListener {

	private String DEVICE_MAC = "address";

	private Button bt_add_device;
	private boolean isShow;
	private SharePrefenceUtils spUtils;
	private String address;
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_B005 = 2;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int deviceType;

	private String DEVICE_TYPE = "device_type";
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_device_pro);
		
		initData();
		initView();

	}
	
	/**
	 * The button is refreshed on every resume so that an address saved on another screen is picked
	 * up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		changeDisplayButton();
	}
	private void initData() {
		Intent intent = getIntent();
		// Without the "isShow" extra, the right title button only closes this screen.
		isShow = intent.getBooleanExtra("isShow", false);

		spUtils = new SharePrefenceUtils(AddDeviceActivity.this,
				SharePrefenceUtils.SP_NAME);
	}

	private void initView() {
		bt_add_device = (Button) findViewById(R.id.button_add_device);
		bt_add_device.setOnClickListener(this);

		MyTitleView myTitleView = (MyTitleView) findViewById(R.id.myTitleView_device_pro);
		myTitleView.setRightListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_device:
			toChoiceDevice();
			break;
		default:
			break;
		}
	}

	private void toChoiceDevice() {
		Intent intent = new Intent(AddDeviceActivity.this,
				ChoseDeviceActivity.class);
		startActivity(intent);

	}

	private void changeDisplayButton() {
		address = spUtils.getSpString(DEVICE_MAC);
		deviceType = spUtils.getSpInteger(DEVICE_TYPE);
		Drawable drawable;
		String str;
		// A null address means no device is stored. Any stored address shows the "HEALTH" label
		// and the same drawable, whatever the deviceType is.
		if (address == null) {
			str = getString(R.string.Device_add);
			drawable = getResources().getDrawable(R.drawable.choice_device_add);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		} else {
			str="HEALTH";
			drawable = getResources().getDrawable(
					R.drawable.care_add_b018);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
		}
		bt_add_device.setCompoundDrawables(null, drawable, null, null);
		bt_add_device.setText(str);
	}

	@Override
	public void rightOnclick() {
		if (isShow) {
			// With no stored address the user is asked first. Otherwise the main screen opens and
			// this one closes.
			if (address == null) {
				showPassDialog();
			} else {
				Intent intent = new Intent(AddDeviceActivity.this,
						MainFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		}else{
			finish();
		}
	}

	private void showPassDialog() {

		new AlertDialog.Builder(this)
				.setMessage(
						getResources().getString(R.string.whether_bind_device))
				.setTitle(
						getResources().getString(R.string.No_binding_bracelet))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// OK opens device selection and keeps this screen open underneath.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										AddDeviceActivity.this,
										ChoseDeviceActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Cancel goes on to the main screen without a device and closes this
							// screen.
							public void onClick(DialogInterface dialog,	int whichButton) {
								
								Intent intent=new Intent(AddDeviceActivity.this,
										MainFragmentActivity.class);
								startActivity(intent);
								AddDeviceActivity.this.finish();
							}
						}).create().show();

	}
	
	

}
