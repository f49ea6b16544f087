/*
 * Base screen for the app's activities. It removes the title bar, locks portrait except for two
 * screens on API 26, and adds slide animations when screens open and close. It also drops touches
 * that come too soon after the last accepted one and keeps a single shared toast.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

/**
 * Title:BaseActivity,去除toolbar，应用锁定竖屏
 */

public class BaseActivity extends FragmentActivity{
	
	/**
	 * Static, so one handler is shared by every subclass.
	 */
	public static final Handler handler = new Handler() ;
	protected static Toast toast ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//API 26 上这两个界面不锁定竖屏
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || 
				(!(this instanceof ActivityTimeAlarmActivity) && 
						!(this instanceof DeviceManagerActivity))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}


	private static long lastClickTime;

	/**
	 * lastClickTime is static and is updated only on accepted touches, so the 400 ms window is
	 * shared across all screens. For example, touches at 0, 300 and 500 ms are accepted, rejected
	 * and accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();   
		long timeD = time - lastClickTime;   
		if ( 0 < timeD && timeD < 400) {   
			return true;   
		}   
		lastClickTime = time;   
		return false;   
	}  

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked. Returning true here consumes the event without passing it
		// to the views.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(isFastDoubleClick()){
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	public void showToast(String string) {
		// Cancels the previous toast first, so rapid calls from any screen replace the message
		// instead of queuing behind it.
		if(toast!=null){
			toast.cancel();
		}
		toast =Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
		toast.show();
	}

}
