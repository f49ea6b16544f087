/*
 * Shows a two-page intro pager with a radio-button page indicator and three buttons. The main
 * button opens MainFragmentActivity, sets isFirstNew to true and changes a login_type of 0 to 3.
 * InitActivity then sends that state straight to the main screen on later launches. The login and
 * register buttons are hidden when login_type is 1 or 2, and otherwise open their own screens.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.zallelin.nologin.adapter.LoadingAdapter;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {

	private SharePrefenceUtils spUtils;
	private String isFirst = "isFirstNew";
	private String loginType = "login_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		spUtils = new SharePrefenceUtils(LoadingActivity.this, SharePrefenceUtils.SP_NAME);
		initView();
	}

	private void initView() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_loaging);
		 final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup1);
		final Button bt = (Button) findViewById(R.id.button_loading);
		final Button button1= (Button) findViewById(R.id.bt_loading_toLogin);
		final Button button2= (Button) findViewById(R.id.bt_loading_toRegister);
		button2.setOnClickListener(this);
		button1.setOnClickListener(this);
			// Read once and kept final so the click listener below sees the value from when the
			// page was built.
			final	int login=spUtils.getSpInteger(loginType);
		if(login==1||login==2){
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			bt.setText("立即体验");
		}
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(LoadingActivity.this, MainFragmentActivity.class);
				LoadingActivity.this.startActivity(in);
				spUtils.setSpBoolean(isFirst, true);
				// Only a 0 is replaced; 1 or 2 stay as they are.
				if(login==0){
				spUtils.setSpInteger(loginType, 3);
				}
				finish();
			}

		});
		// The page count of 2 matches the two drawables and the two cases handled in
		// onPageSelected.
		viewPager.setAdapter(
				new LoadingAdapter(getSupportFragmentManager(), 2, new int[] { R.drawable.loading1, R.drawable.loading2})); 
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					group.check(R.id.radio0);
					// Each page recolours the main button and moves the indicator so it follows
					// swipes.
					bt.setTextColor(Color.parseColor("#f07a5d"));
					break;
				case 1:
					group.check(R.id.radio1);
					bt.setTextColor(Color.parseColor("#484491"));
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// These paths close the intro without setting isFirstNew or login_type.
		switch(v.getId()){
		case R.id.bt_loading_toLogin:
			startActivity(new Intent(this,LoginActivity.class));
			finish();
			break;
		case R.id.bt_loading_toRegister:
			startActivity(new Intent(this,RegisterActivity.class));
			finish();
			break;
		}
	}
}
