/*
 * Brand picker screen: it registers with AppManager before super.onCreate, and each of its two
 * rows opens ChoseDeviceActivity with isShow true and next "next". The two rows differ only in
 * brandName, which is taken from the brand1 or brand2 string resource.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallelin.nologin.utils.AppManager;

public class DeviceBrandChooseActivity extends Activity implements View.OnClickListener {

	RelativeLayout rl_bran1,rl_bran2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_brand_choose);
		getViews();
	}
	
	
	private void getViews() {
		rl_bran1=(RelativeLayout) findViewById(R.id.deviceBrandChoose_rl_brand1);
		rl_bran1.setOnClickListener(this);
		rl_bran2=(RelativeLayout) findViewById(R.id.deviceBrandChoose_rl_brand2);
		rl_bran2.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the two stored rows; any other view does
		// nothing.
		if(v==rl_bran1){
			Intent intent=new Intent(DeviceBrandChooseActivity.this, ChoseDeviceActivity.class);	
			intent.putExtra("isShow", true);
			intent.putExtra("next", "next");
			intent.putExtra("brandName", getResources().getString(R.string.brand1));
			startActivity(intent);
		}else if(v==rl_bran2){
			Intent intent=new Intent(DeviceBrandChooseActivity.this, ChoseDeviceActivity.class);	
			intent.putExtra("isShow", true);
			intent.putExtra("next", "next");
			intent.putExtra("brandName", getResources().getString(R.string.brand2));
			startActivity(intent);
		}
	}

}
