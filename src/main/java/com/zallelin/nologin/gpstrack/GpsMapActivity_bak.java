/*
 * Records a GPS workout on an AMap map while reading step, distance, calorie and heart-rate data
 * from a connected device. Location fixes reach onMyLocationChange, which keeps points more than 5
 * metres apart, saves each under current_track's id and redraws the path; this only happens after
 * the start button has created the track. The broadcast receiver parses device replies by their
 * first byte: the first reply with first byte 9 after start stores baseline counters, and later
 * ones show the difference from that baseline. A Timer counts duration in seconds; the ending
 * button writes the totals to the track row, and the close button sends a command with 10 in its
 * first and last byte and finishes.
 */
package com.zallelin.nologin.gpstrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsMapActivity_bak extends BaseActivity implements AMap.OnMyLocationChangeListener, View.OnClickListener{
	MapView mMapView = null;
	AMap aMap;
	UiSettings uiSettings;
	
	/**
	 * The first valid fix only centres and zooms the camera; it is never recorded as a track
	 * point.
	 */
	boolean firstTimeIn=true;
	List<LatLng> latLngs = new ArrayList<>();
	
	ImageView iv_start;
	ImageView iv_ending;
	TextView tv_close;
	
	boolean isStart = false;
	boolean isPause = false;
	
	/**
	 * The last point kept in latLngs; null until the first fix after start is recorded.
	 */
	LatLng lastLatlng;
	Polyline polyline;
	
	TextView tv_hr;
	TextView tv_speed;
	TextView tv_calories;
	TextView tv_distance;
	TextView tv_duration;
	
	/**
	 * step, calories and distance hold the counter baseline taken from the first reply after
	 * start, and the cur_ fields hold the difference from it.
	 */
	int hr;
	int speed;
	int calories;
	int distance;
	int duration;
	
	int cur_step;
	int cur_distance;
	int cur_calories;
	
	int step;
	
	Calendar startTime;
	
	/**
	 * Set on start so that the next reply with first byte 9 is used as the baseline.
	 */
	boolean isFirstTimeOpen09 = false;
	
	GPSTrack current_track = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gps_gpsmap);
		getViews();
		mMapView = (MapView) findViewById(R.id.gps_mapview);
		mMapView.onCreate(savedInstanceState);
		initMap();
		IntentFilter intentFilter = new IntentFilter();
		// Three actions are registered, but onReceive acts only on ACTION_DATA_AVAILABLE.
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		Tools.registerAppReceiver(this, receiver, intentFilter);
	}
	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
	if (aMap == null) {
		aMap = mMapView.getMap();
	}
	// All touch gestures are turned off, so the camera moves only through the moveCamera calls in
	// onMyLocationChange.
	uiSettings = aMap.getUiSettings();
	uiSettings.setTiltGesturesEnabled(false);
	uiSettings.setRotateGesturesEnabled(false);
	uiSettings.setZoomControlsEnabled(false);
	uiSettings.setScrollGesturesEnabled(false);
	uiSettings.setZoomGesturesEnabled(false);
    MyLocationStyle myLocationStyle;
    myLocationStyle = new MyLocationStyle();
    myLocationStyle.strokeWidth(0);
    myLocationStyle.interval(5000);
    myLocationStyle.myLocationType(4);
    myLocationStyle.showMyLocation(true);
	aMap.setMyLocationStyle(myLocationStyle);
    aMap.setMyLocationEnabled(true);
    aMap.setOnMyLocationChangeListener(this);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		timer.cancel();
		unregisterReceiver(receiver);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	
	private void getViews(){
		iv_start = (ImageView) findViewById(R.id.gps_gpsmap_iv_start);
		iv_start.setOnClickListener(this);
		iv_ending = (ImageView) findViewById(R.id.gps_gpsmap_iv_ending);
		iv_ending.setOnClickListener(this);
		tv_close = (TextView) findViewById(R.id.gpsMap_tv_close);
		tv_close.setOnClickListener(this);
		tv_hr = (TextView) findViewById(R.id.gpsMap_tv_hr);
		tv_hr.setTypeface(Common.typeface_number);
		tv_speed = (TextView) findViewById(R.id.gpsMap_tv_speed);
		tv_speed.setTypeface(Common.typeface_number);
		tv_distance = (TextView) findViewById(R.id.gpsMap_tv_distance);
		tv_distance.setTypeface(Common.typeface_number);
		tv_calories = (TextView) findViewById(R.id.gpsMap_tv_calories);
		tv_calories.setTypeface(Common.typeface_number);
		tv_duration = (TextView) findViewById(R.id.gpsMap_tv_duration);
		tv_duration.setTypeface(Common.typeface_number);
	}
	@Override
	public void onMyLocationChange(Location location) {
		// A fix whose latitude or longitude is exactly zero is ignored in both branches.
		if(firstTimeIn && location.getLatitude() !=0 && location.getLongitude() != 0){
			firstTimeIn = false;
			aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		}else if(location.getLatitude() != 0 && location.getLongitude() != 0){
			// Only isStart gates recording; pausing does not stop points from being added.
			if(!isStart){
				return;
			}
			
			LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
			if(lastLatlng != null){
				// The distance in metres is measured from the last kept point. A fix 3 m away is
				// skipped and lastLatlng stays put, so slow drift is kept once it passes 5 m from
				// that point.
				float distance = AMapUtils.calculateLineDistance(current, lastLatlng);
				if(distance > 5){
					latLngs.add(current);
					lastLatlng = current;
					//将坐标存入数据库
					GPSTrackDetail mGpsTrackDetail = new GPSTrackDetail();
					mGpsTrackDetail.setId(current_track.getId());
					mGpsTrackDetail.setLongitude(location.getLongitude());
					mGpsTrackDetail.setLatitude(location.getLatitude());
					DBHelper.getDbHelper(this).addGPSTrackDetail(mGpsTrackDetail);
				}
			}else{
				// The first fix after start has nothing to compare with, so it is stored without
				// the distance check.
				lastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
				latLngs.add(lastLatlng);
				//将坐标存入数据库
				GPSTrackDetail mGpsTrackDetail = new GPSTrackDetail();
				mGpsTrackDetail.setId(current_track.getId());
				mGpsTrackDetail.setLongitude(location.getLongitude());
				mGpsTrackDetail.setLatitude(location.getLatitude());
				DBHelper.getDbHelper(this).addGPSTrackDetail(mGpsTrackDetail);
			}
			
			// Each kept or skipped fix redraws the whole path from latLngs as a red line of width
			// 10.
			polyline =aMap.addPolyline(new PolylineOptions().
			addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(v == iv_start){
			if(isStart){
				// Once the track has started, this button toggles pause. Resuming creates a new
				// Timer because a cancelled java.util.Timer cannot schedule again.
				isPause = !isPause;
				if(isPause){
					iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
					//在这里停止计时
					timer.cancel();
				}else{
					iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
					//在这里开始计时
					timer = new Timer();
					timer.scheduleAtFixedRate(new MyTimerTask(), 1000, 1000);
				}
			}else{
				// addGPSTrack returns the stored track; its id links every GPSTrackDetail row
				// saved in onMyLocationChange.
				GPSTrack mGpsTrack = new GPSTrack();
				mGpsTrack.setTime(Calendar.getInstance());
				current_track = DBHelper.getDbHelper(this).addGPSTrack(mGpsTrack);
				isStart = true;
				isFirstTimeOpen09 = true;
				// A 16-byte command with 9 in its first and last byte; the device's reply with
				// first byte 9 is handled in the receiver.
				byte[] sendBuf = new byte[16];
				sendBuf[0] = 9;
				sendBuf[15]= 9;
				HomeFragment.mDevice.sendData(sendBuf);
				//在这里开始计时
				timer.cancel();
				timer = new Timer();
				timer.schedule(new MyTimerTask(), 1000, 1000);
				iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
				//开始调用09接口
			}
		}else if(v == iv_ending){
			//结束运动显示关闭按钮
			if(isStart){
				
				// Writes the current totals into the track row created at start.
				current_track.setDuration(duration);
				current_track.setStep(cur_step);
				current_track.setCalories(cur_calories); 
				current_track.setDistance(cur_distance);
				current_track.setSpeed(speed);
				current_track.setHr(hr);				
				DBHelper.getDbHelper(this).updateGPSTrack(current_track);
				isStart = false;
				// Setting isPause stops the receiver from changing the cur_ values after the track
				// has ended.
				isPause = true;
				//在这里停止计时
				timer.cancel();
			}
			// The close button appears even if the track was never started.
			tv_close.setVisibility(View.VISIBLE);
		}else if(v == tv_close){
			//关闭Activity
			byte[] sendBuf = new byte[16];
			sendBuf[0] = 10;
			sendBuf[15]= 10;
			HomeFragment.mDevice.sendData(sendBuf);
			enableHR(false);
			finish();
		}
	}
	
	
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] sendBuf = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// Replies are told apart by their first byte.
				if(sendBuf[0] == 9){
					//获取步数 距离 卡路里
					if(isFirstTimeOpen09){
						// Clearing the flag here means the baseline is taken once per start.
						isFirstTimeOpen09 = !isFirstTimeOpen09;
						//在这里开启心率
						enableHR(true);
						//记录首次的值
						step = (0xff&(sendBuf[1]))<<16 | (0xff&(sendBuf[2]))<<8 | (0xff&(sendBuf[3]));
						calories = (0xff&(sendBuf[7]))<<16 | (0xff&(sendBuf[8]))<<8 | (0xff&(sendBuf[9]));
						distance = (0xff&(sendBuf[10]))<<16 | (0xff&(sendBuf[11]))<<8 | (0xff&(sendBuf[12]));
					}
					// With a distance baseline of 1000 and a new reading of 1250, cur_distance
					// becomes 250, shown as 2.50.
					if(!isPause){
						//显示最终的值
						int mstep = (0xff&(sendBuf[1]))<<16 | (0xff&(sendBuf[2]))<<8 | (0xff&(sendBuf[3]));
						int mcalories = (0xff&(sendBuf[7]))<<16 | (0xff&(sendBuf[8]))<<8 | (0xff&(sendBuf[9]));
						int mdistance = (0xff&(sendBuf[10]))<<16 | (0xff&(sendBuf[11]))<<8 | (0xff&(sendBuf[12]));
						
						cur_distance = mdistance - distance;
						cur_calories = mcalories - calories;
						cur_step = mstep - step;
						//将消耗的距离和卡路里显示到界面上面
						displayData();
					}
				}else if(sendBuf[0] == 10){
					//在这里关闭心率
					enableHR(false);
				}else if(sendBuf[0] == 25){
                    //在这里开启持续请求心率
					HomeFragment.mDevice.sendData(SendData.b018PlusRealHeart());
				}else if(sendBuf[0] == 44){//心率
					// Heart rate is the unsigned byte 1, from 0 to 255.
					hr = (0xff&(sendBuf[1]));
					displayData();
				}
			}
		}
	};
	
	Timer timer = new Timer();
	
	/**
	 * Runs on the Timer thread, adding one second to duration. For 3725 seconds, the hours,
	 * minutes and seconds passed to concateZero are 1, 2 and 5.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			duration++;
			// The view must be changed on the UI thread; this TimerTask serves only as the
			// Runnable.
			runOnUiThread(new TimerTask() {
				@Override
				public void run() {
					tv_duration.setText(Util.concateZero(duration / 3600) + ":" + Util.concateZero(duration / 60 % 60) + ":" + Util.concateZero(duration % 60));
				}
			});
		}
	}
	
	/**
	 * Left empty, so Back does nothing; the page closes only through tv_close.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * 将数据显示到屏幕
	 */
	private void displayData(){
		//显示心率
		tv_hr.setText(""+hr);
		//显示距离
		float fdis = ((float)(cur_distance)) / 100;
		// Raw counters are divided by 100 and printed with two decimals, so 250 shows as 2.50;
		// calories are shown the same way.
		tv_distance.setText(""+String.format("%.2f", fdis));
		//显示卡路里
		float fcal = ((float)(cur_calories)) / 100;
		tv_calories.setText(""+String.format("%.2f", fcal));
	}
	
	
	
	private void enableHR(boolean enable){
		// A device type of "1770" gets 0 as the second argument to enableHeart, and every other
		// type gets 6.
		if(Common.userInfo.getDeviceType().equals("1770")){
			HomeFragment.mDevice.sendData(SendData.enableHeart(enable,0));
		}else{
			HomeFragment.mDevice.sendData(SendData.enableHeart(enable,6));
		}
		
	}
	
}
