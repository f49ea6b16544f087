/*
 * Acts as the startup screen: it registers itself with AppManager, starts push and crash
 * reporting, reads the stored login type and any accesstoken and openid extras from the launching
 * intent, then waits 1.5 seconds before choosing the next screen. With both extras present it
 * saves them and a QQ flag and opens MainFragmentActivity. Otherwise it routes on the isFirstNew
 * flag and the login type. onDestroy cancels the pending step if the activity goes away first.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class InitActivity extends BaseActivity {

	private Handler handler = new Handler();
	private int type;
	private SharePrefenceUtils spUtils;
	private static final boolean IS_NEED_LOGIN = false;
	String token;
	String openID;
	private String isFirst = "isFirstNew";
	private String loginType = "login_type";
	private String TOKEN = "token";
	private String OPENID = "openid";
	private String qq = "QQ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_init);
		
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//bugly
		Bundle bs = getIntent().getExtras();
		spUtils = new SharePrefenceUtils(InitActivity.this, SharePrefenceUtils.SP_NAME);
		// Read once here and used by the delayed routing, while the QQ branch reads login_type
		// again when the runnable runs.
		type = spUtils.getSpInteger(loginType);
		if (bs != null) {
			token = bs.getString("accesstoken");
			openID = bs.getString("openid");
		}
		
		  spUtils.setSpString("user_id", "UserId");

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Both extras must be non-null; with only one of them the launch falls through to
				// the stored-state routing below.
				if (token != null && openID != null) {

					spUtils.setSpString(TOKEN, token);
					spUtils.setSpString(OPENID, openID);
					spUtils.setSpBoolean(qq, true);
					// A stored value of 0 opens the main screen as usual; any other value also
					// sets HomeFragment.isQQ before starting it.
					if(spUtils.getSpInteger("login_type")==0){
					Intent intent = new Intent(InitActivity.this, MainFragmentActivity.class);
					startActivity(intent);}else{
						Intent intent = new Intent(InitActivity.this, MainFragmentActivity.class);
						HomeFragment.isQQ = true;
						startActivity(intent);
					}
					InitActivity.this.finish();
				} else {
					// Only a true isFirstNew together with a type outside 0 to 3 reaches
					// SetUserInfoActivity; for example, flag true and type 3 opens the main
					// screen.
					if (spUtils.getSpBoolean(isFirst) == false || type == 0) {
						Intent intent = new Intent(InitActivity.this, MainFragmentActivity.class);
						startActivity(intent);
						InitActivity.this.finish();
					} else {
						if (type == 1 || type == 2 || type == 3) {
							Intent intent = new Intent(InitActivity.this, MainFragmentActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(InitActivity.this, SetUserInfoActivity.class);
							startActivity(intent);
						}
						InitActivity.this.finish();
					}
				}
			}

		}, 1500);

	}

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 // Inflate the menu; this adds items to the action bar if it is present.
	 getMenuInflater().inflate(R.menu.init, menu);
	 return true;
	 }

	/*
	 * 字节数组转十六进制字符串，每个字节后追加分隔符
	 */
	public String bytesToHexString(byte[] bArray, String spit) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bArray) {
			// Masking with 0xFF turns a negative byte into 0 to 255 before conversion, so for
			// bytes 0x0A and 0xFF with separator ":" the result is "0a:ff:", and an empty array
			// gives "".
			String sTemp = Integer.toHexString(0xFF & b);
			if (sTemp.length() == 1) {
				sb.append('0');
			}
			sb.append(sTemp);
			sb.append(spit);
		}
		return sb.toString();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The settings item is consumed here without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Drops the delayed routing runnable so it cannot start an activity after this one is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
