/*
 * Collects an email address and feedback text, posts them on a background thread with the platform
 * name and a model code taken from stored device settings, and reports the result through a
 * main-thread handler. submitAdvice fills a Message with the server's "status" field or "error",
 * and mHandler turns that value into a toast, closing the screen only on success.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelin.nologin.utils.NetUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**提交反馈*/
public class AdviceActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_email;
	private EditText et_text;
	private SharePrefenceUtils spPrefenceUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		spPrefenceUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.bt_advice).setOnClickListener(this);
		et_email = (EditText) findViewById(R.id.et_advice_email);
		et_text = (EditText) findViewById(R.id.et_advice_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_advice:
			submitAdvice();
			break;
		}
	}

	private void submitAdvice() {

		final String advice = et_text.getText().toString();
		final String email = et_email.getText().toString();
		// Read before validation so the worker thread can capture it as a final value; getTypeName
		// turns it into the model code.
		final int type = spPrefenceUtils.getSpInteger("device_type");
		if(TextUtils.isEmpty(email)||TextUtils.isEmpty(advice)){
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
			return;
		}
		// The network call runs off the main thread. A null response and a missing "status" key
		// both become "error", so the handler always receives a string.
		new Thread() {
			public void run() {
				JSONObject json = NetUtils.submitAdvice(advice, email,"Android", getTypeName(type));
				Message msg = mHandler.obtainMessage();
				if(json!=null){
					try {
						msg.obj = json.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = "error";
					}
				}else{
					msg.obj = "error";
				}
				mHandler.sendMessage(msg);
			};
		}.start();

	}
	/**
	 * Maps stored types 0 to 5 to fixed codes. Types 3 and 5 pick the "+" variant only when the
	 * stored OTA name matches exactly, and any other type yields an empty string.
	 */
	private String getTypeName(int type) {
		String zallelin = spPrefenceUtils.getSpString("device_OTAname");
		switch (type) {
	    case 0:
			return "j064";
		case 1:
			return "j055";
		case 2:
			return "b005";
		case 3:
			if("J-Style GOGO+".equals(zallelin)){
				return "j080+";
			}else {
				return "j080";
			}
		case 4:
			return "j087";
		case 5:
			if("Zallelin heart+".equals(zallelin)){
				return "b018+";
			}else {
				return "b018";
			}
		}
		return "";
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. "1" means
	 * success, "1221" means a bad email format, and anything else is a generic failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String status = (String) msg.obj;
			String text = "";
			if (status.equals("1")) {
			
				text = getString(R.string.feedback_successful);
				Toast.makeText(AdviceActivity.this, text, Toast.LENGTH_LONG).show();
				finish();
				return;
			}else if(status.equals("error")){
				text = getString(R.string.feedback_failed);
			}else if(status.equals("1221")){
				text = getString(R.string.email_format_wrong);
			}else{
				text = getString(R.string.feedback_failed);
			}
			
			Toast.makeText(AdviceActivity.this, text, Toast.LENGTH_SHORT).show();
		};
	};
}
