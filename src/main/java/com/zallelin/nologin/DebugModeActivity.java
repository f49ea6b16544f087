/*
 * Debug settings screen: the switch writes the debug flag into Common.userInfo and persists it at
 * once through syncToLocal. The title's right button posts a profile upload to the shared handler
 * thread and then returns to the UI thread to show a toast and close. The left button only closes.
 * The nickname field is prefilled from and saved to SharePrefenceUtils.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.ppg.databeans.HttpDataReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DebugModeActivity extends Activity implements ShSwitchView.OnSwitchStateChangeListener,MyTitleView.TitleLeftOnclikListener,MyTitleView.TitleRightOnclikListener{

	ShSwitchView shSwitchView;
	MyTitleView myTitleView;
	EditText editText;
	SharePrefenceUtils spUtils;
	/**
	 * Preference key for the nickname, read into the field on create and written after each
	 * upload.
	 */
	private String spUserName = "userinfo_name";
	Handler network_handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_mode);
		spUtils=new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
		shSwitchView=(ShSwitchView) findViewById(R.id.debugMode_switchview);
		shSwitchView.setOnSwitchStateChangeListener(this);
		myTitleView=(MyTitleView) findViewById(R.id.debugMode_titleView);
		Drawable drawable = getResources().getDrawable(R.drawable.bt_back);
		myTitleView.setTitleLeftDrawable(drawable);
		editText=(EditText) findViewById(R.id.debugMode_et_nickname);
		if (Common.userInfo.getDebugMode()==1) {
			shSwitchView.setOn(true);
		}else {
			shSwitchView.setOn(false);
		}
		myTitleView.setRightListener(this);
		myTitleView.setLeftListener(this);
		editText.setText(spUtils.getSpString(spUserName));
		// The handler is bound to MyApplication.handlerThread's looper, so posted work runs off
		// the UI thread, queued with any other work on that thread.
		network_handler = new Handler(MyApplication.handlerThread.getLooper());
	}
	@Override
	public void onSwitchStateChange(boolean isOn) {
		if (isOn) {
			Common.userInfo.setDebugMode(1);
		}else {
			Common.userInfo.setDebugMode(0);
		}
		Common.userInfo.syncToLocal(this);
	}
	@Override
	public void leftOnclick() {
		finish();
	}
	@Override
	public void rightOnclick() {
		// The post runs on the shared network thread; the toast and finish come back to this screen.
		network_handler.post(new Runnable() {
			@Override
			public void run() {
				String deviceMacAdress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
				boolean sex = spUtils.getSpBoolean(SharePrefenceUtils.SP_GENDER);

				String age = spUtils.getSpString(SharePrefenceUtils.SP_AGE);
				String height = spUtils.getSpString(SharePrefenceUtils.SP_HEIGHT);
				// Drops the last two characters of the stored height, and weight is trimmed the
				// same way; an empty value is left as it is.
				height= TextUtils.isEmpty(height) ? height : height.substring(0, height.length() - 2);
				String weight = spUtils.getSpString(SharePrefenceUtils.SP_WEIGHT);
				weight = TextUtils.isEmpty(weight) ? weight : weight.substring(0, weight.length() - 2);
				HttpDataReturn httpDataReturn;
				// Only the first dash-separated field of the stored age goes to
				// DateUtil.getBetweenYear; an empty age gives 0.
				int getAge=TextUtils.isEmpty(age) ? 0 : DateUtil.getBetweenYear(age.split("-")[0]);
				List<NameValuePair> keyValues = new ArrayList<NameValuePair>();
				// With weight, height and age all present, the real profile is sent; otherwise
				// fixed values (18, male, 160, 80) are used. Both paths send the same deviceID,
				// made of the device type, "_" and the stored MAC address, along with the same
				// nickname.
				if (!TextUtils.isEmpty(weight) && !TextUtils.isEmpty(height)&&!TextUtils.isEmpty(age)) {
					keyValues.add(new BasicNameValuePair("age", "" + getAge));
					keyValues.add(new BasicNameValuePair("gender", sex ? "male" : "female"));
					keyValues.add(new BasicNameValuePair("stature", "" + height));
					keyValues.add(new BasicNameValuePair("weight", "" + weight));
					keyValues.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType()+ "_" + deviceMacAdress));
					keyValues.add(new BasicNameValuePair("nikename", editText.getText().toString()));
					httpDataReturn = HttpJsonUtils2.doPostFormEncoded_Sync("http://api.vendor.example/heartbeatcollect/user/save", keyValues, HttpDataReturn.class);
				}else{
					keyValues.add(new BasicNameValuePair("age","18"));
					keyValues.add(new BasicNameValuePair("gender", "male"));
					keyValues.add(new BasicNameValuePair("stature", "160"));
					keyValues.add(new BasicNameValuePair("weight", "80"));
					keyValues.add(new BasicNameValuePair("deviceID", Common.userInfo.getDeviceType()+ "_" + deviceMacAdress));
					keyValues.add(new BasicNameValuePair("nikename", editText.getText().toString()));
					httpDataReturn=HttpJsonUtils2.doPostFormEncoded_Sync("http://api.vendor.example/heartbeatcollect/user/save", keyValues, HttpDataReturn.class);
				}
				// The nickname is stored locally whatever the upload returned.
				spUtils.setSpString(spUserName,editText.getText().toString());
				final HttpDataReturn result = httpDataReturn;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The toast appears only for a non-null result, but the screen closes
						// either way.
						if(result!=null){
							Toast.makeText(DebugModeActivity.this, "保存成功", 0).show();
						}
						finish();
					}
				});
			}
		});
	}
}
