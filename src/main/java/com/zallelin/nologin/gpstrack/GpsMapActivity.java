/*
 * Records a GPS workout track on either an AMap map or a Google map, chosen by Common.isGoogle,
 * while merging step, calorie, distance and heart-rate packets broadcast from a wearable device.
 * The start/pause button, the end button and the close text drive three state fields:
 * leftButtonState, rightButtonState and gpsState. Location callbacks read these fields to decide
 * whether to store and draw a point. The start button must be tapped first, because it creates
 * current_track, whose id every stored point uses. A one-second Timer task counts duration and
 * estimates pace from step counts. The broadcast receiver turns cumulative device totals into
 * per-session sums that displayData shows.
 */
package com.zallelin.nologin.gpstrack;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.PermissionUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both map SDKs' location listeners. onMyLocationChange serves whichever map is active,
 * because both callbacks take an android.location.Location.
 */
public class GpsMapActivity extends BaseActivity implements AMap.OnMyLocationChangeListener,View.OnClickListener ,OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Request code for location permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Only set and used in the AMap branch; the Google branch leaves it null and hosts a
     * SupportMapFragment instead.
     */
    MapView mMapView;
    AMap aMap;
    GoogleMap mGoogleMap;
    UiSettings uiSettings;
    ImageView iv_start,iv_ending;
    TextView tv_close;
    TextView tv_duration,tv_calories,tv_distance,tv_hr,tv_speed,tv_log;
    TextView tv_speedUnit,tv_distanceUnit;
    boolean firstTimeIn=true;

    /**
     * Reused as a two-point buffer: each accepted AMap fix clears it and puts the previous and
     * current points in, so every polyline is one short segment.
     */
    List<LatLng> latLngs=new ArrayList<LatLng>();
    /**
     * The state constants share one int space. leftButtonState starts at 0, which equals
     * FIRST_TIME_STARTED, so the first tap on iv_start takes the track-creation branch.
     */
    private static final int PAUSED = 1;
    private static final int NOT_STARTED = 17;
    private static final int CONTINUED = 2;
    private static final int STARTED = 18;
    private static final int FIRST_TIME_GET_DATA = 32;
    private static final int FIRST_TIME_IN_AFTER_PAUSED = 33;
    private static final int FIRST_TIME_STARTED = 0;
    private static final int NORMAL = 34;
    private static final int ENDED = 16;
    private int leftButtonState = 0;
    private int rightButtonState = NOT_STARTED;
    /**
     * Set to FIRST_TIME_GET_DATA at start and to FIRST_TIME_IN_AFTER_PAUSED on resume, so the next
     * fix only resets the last point instead of drawing a line across the gap.
     */
    private int gpsState = FIRST_TIME_GET_DATA;
    boolean isStart = false;
    boolean isPause = false;

    boolean isFirstTimeOpen09=false;
    /**
     * Stays null until the first start tap; the location and end-button code dereferences it only
     * after that tap has changed the button states.
     */
    GPSTrack current_track=null;
    /**
     * A cancelled java.util.Timer cannot be rescheduled, so resuming from pause builds a fresh
     * instance.
     */
    Timer timer=new Timer();

    SharePrefenceUtils spUtil;
    int distanceMode;
    Calendar startTime;
    /**
     * step, calories and distance hold the device's last cumulative readings as a baseline; hr is
     * the latest heart rate.
     */
    int hr,step,calories,distance,duration;
    /**
     * Session totals built from differences between successive device readings; speed is set by
     * the timer task and shown by displaySpeed.
     */
    int cur_step,cur_calories,cur_distance,speed;
    int last_stepDiffertial=0;
    /**
     * Time of the last packet whose step count changed; the timer uses it to notice that walking
     * has stopped.
     */
    long last_receivedTime=0;
    long distanceTimeInterval=0;
    long lastMs=0;
    /**
     * Start of the current pace window. It is written by the receiver on the main thread and by
     * the timer thread, hence volatile; 0 means no window is open.
     */
    volatile long cal_startTime=0;
    volatile int cal_startStep=0;


    /**
     * Last stored AMap point, the start of the next drawn segment.
     */
    LatLng AmapLastLatlng;
    com.google.android.gms.maps.model.LatLng googleMapLastLatlng;

    LinearLayout ll_hr,ll_calories;
    /**
     * Holds only the most recently added AMap segment; earlier segments stay on the map.
     */
    Polyline polyline;

    /**
     * Picks the map implementation, then registers for the device broadcasts; only the
     * data-available action is acted on in the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gps_gpsmap);
        getViews();


        // An AMap MapView must get the activity's lifecycle calls forwarded, so onCreate,
        // onResume, onPause and onDestroy each call it in this branch.
        if(!Common.isGoogle){
            mMapView = (MapView) findViewById(R.id.gps_mapview);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onCreate(savedInstanceState);
            initAMap();
        }else{
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.gpsMapActivity_fl_googleMap, mapFragment);
            fragmentTransaction.commit();
            mapFragment.getMapAsync(this);
        }

        IntentFilter filter=new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        Tools.registerAppReceiver(this, receiver, filter);


    }


    /**
     * Locks the map view: tilt, rotate, scroll and zoom gestures are off and the zoom controls are
     * hidden, so the camera only moves from code.
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        uiSettings = aMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);


        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        MyLocationStyle myLocationStyle=new MyLocationStyle();
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        // Requests a location update every 5000 ms; each update reaches onMyLocationChange.
        myLocationStyle.interval(5000);

        myLocationStyle.myLocationType(4);
        myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

        aMap.setOnMyLocationChangeListener(this);
    }

    /**
     * Called from onMapReady once the fragment's map exists; the location layer is enabled only
     * when fine location permission is already held.
     */
    private void initGoogleMap(GoogleMap googleMap) {
        mGoogleMap=googleMap;

        mGoogleMap.setOnMyLocationChangeListener(this);
        enableMyLocation();
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Enable the my location layer if the permission has been granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing. Show rationale and request permission
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mGoogleMap != null) {
            // Access to the location has been granted to the app.
            mGoogleMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Great-circle distance in metres between two Google LatLng points by the spherical law of
     * cosines. For two points on one meridian 0.001° of latitude apart, the central angle is
     * 1.745e-5 rad, and 1.745e-5 × 6371 × 1000 gives about 111 m.
     */
    public double getDistance(com.google.android.gms.maps.model.LatLng lastLatLon, com.google.android.gms.maps.model.LatLng  nowLatLon){

        double EARTH_RADIUS = 6371.0;

        double Lat1 = rad((double) lastLatLon.latitude) ; // 纬度
        double Lat2 = rad((double) nowLatLon.latitude) ;

        double Lng1 = rad((double) lastLatLon.longitude) ;//经度
        double Lng2 = rad((double) nowLatLon.longitude) ;

        double distance = Math.acos(Math.sin(Lat1) * Math.sin(Lat2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lng2 - Lng1)) * EARTH_RADIUS * 1000.0;   //输出为米
        return distance;
    }

    private double rad(double d) {
        return d * (Math.PI / 180.0);
    }


    /**
     * Cancels the timer so no task keeps posting UI updates after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!Common.isGoogle){
            mMapView.onDestroy();
        }
        unregisterReceiver(receiver);
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!Common.isGoogle){
            mMapView.onResume();
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        if(!Common.isGoogle){
            mMapView.onPause();
        }

    }

    /**
     * Binds the views and applies per-device and per-unit settings before any data arrives.
     */
    private void getViews() {
        ll_hr= (LinearLayout) findViewById(R.id.gpsMap_ll_hr);
        ll_calories= (LinearLayout) findViewById(R.id.gpsMap_ll_calories);
        // For these device types the heart-rate block is hidden and calories move right. On a 1080
        // px wide screen the left margin becomes (int)(1080 × 0.185) = 199 px.
        if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")||Common.userInfo.getDeviceType().equals("1751")){
            ll_hr.setVisibility(View.GONE);
            LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) ll_calories.getLayoutParams();
            params.leftMargin= (int) (ScreenUtils.getScreenWidth(getApplicationContext())*0.185f);
            ll_calories.setLayoutParams(params);
        }
        tv_speedUnit= (TextView) findViewById(R.id.gpsMap_tv_speedUnit);
        tv_distanceUnit= (TextView) findViewById(R.id.gpsMap_tv_distanceUnit);
        spUtil=new SharePrefenceUtils(getApplicationContext(),SharePrefenceUtils.SP_NAME);
        // distanceMode 1 switches the labels to miles; displayData and displaySpeed apply the same
        // mode.
        distanceMode=spUtil.getSpInteger("DISTANCE_UNITMODE");

        if(distanceMode==1){
            tv_speedUnit.setText(R.string.gps_str15_1);
            tv_distanceUnit.setText(R.string.history_mile);
        }
        iv_start= (ImageView) findViewById(R.id.gps_gpsmap_iv_start);
        iv_start.setOnClickListener(this);
        iv_ending= (ImageView) findViewById(R.id.gps_gpsmap_iv_ending);
        iv_ending.setOnClickListener(this);
        tv_close= (TextView) findViewById(R.id.gpsMap_tv_close);
        tv_close.setOnClickListener(this);
        tv_hr= (TextView) findViewById(R.id.gpsMap_tv_hr);
        tv_speed= (TextView) findViewById(R.id.gpsMap_tv_speed);
        tv_distance= (TextView) findViewById(R.id.gpsMap_tv_distance);
        tv_calories= (TextView) findViewById(R.id.gpsMap_tv_calories);
        tv_duration= (TextView) findViewById(R.id.gpsMap_tv_duration);
        tv_log= (TextView) findViewById(R.id.gpsMap_tv_log);

    }

    /**
     * Stores and draws points only while tracking runs. A fix at latitude or longitude 0 is
     * dropped, and so is any fix while paused, before the first start tap, or after ending.
     */
    @Override
    public void onMyLocationChange(Location location) {

        if(!Common.isGoogle){
            // Zoom is reset to 18 on every AMap fix, before the guards, so it happens even when
            // tracking is idle.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            if(location.getLatitude()==0||location.getLongitude()==0){
                return;
            }
            if(leftButtonState==PAUSED||leftButtonState==FIRST_TIME_STARTED){
                return;

            }
            if(rightButtonState==ENDED||rightButtonState==NOT_STARTED){
                return;
            }
            // The first fix after start or resume is stored with isStart 1 and only becomes the
            // last point. Later fixes are stored with isStart 0 and drawn from the last point.
            switch (gpsState){
                case FIRST_TIME_GET_DATA:
                    AmapLastLatlng=new LatLng( location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail1=new GPSTrackDetail();
                    detail1.setId(current_track.getId());
                    detail1.setLongitude(location.getLongitude());
                    detail1.setLatitude(location.getLatitude());
                    detail1.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail1);

                    gpsState=NORMAL;
                    break;
                case FIRST_TIME_IN_AFTER_PAUSED:
                    AmapLastLatlng=new LatLng( location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail2=new GPSTrackDetail();
                    detail2.setId(current_track.getId());
                    detail2.setLongitude(location.getLongitude());
                    detail2.setLatitude(location.getLatitude());
                    detail2.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail2);

                    gpsState=NORMAL;
                    break;
                case NORMAL:
                    LatLng thisLatLng=new LatLng( location.getLatitude(), location.getLongitude());
                    float distanceBetween=AMapUtils.calculateLineDistance(thisLatLng,AmapLastLatlng);
                    // Fixes within 5 m of the last stored point are ignored, and the last point is
                    // left where it was. Small drift therefore piles up until it exceeds 5 m.
                    if(distanceBetween>5) {
                        latLngs.clear();
                        latLngs.add(AmapLastLatlng);
                        latLngs.add(thisLatLng);
                        AmapLastLatlng = thisLatLng;


                        GPSTrackDetail detail = new GPSTrackDetail();
                        detail.setId(current_track.getId());
                        detail.setLongitude(location.getLongitude());
                        detail.setLatitude(location.getLatitude());
                        detail.setIsStart(0);
                        DBHelper.getDbHelper(this).addGPSTrackDetail(detail);

                        polyline = aMap.addPolyline(new PolylineOptions().
                                addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                    }
                    break;
            }
        }else{
            if(location.getLatitude()==0||location.getLongitude()==0){
                return;
            }
            if(leftButtonState==PAUSED||leftButtonState==FIRST_TIME_STARTED){
                return;

            }
            if(rightButtonState==ENDED||rightButtonState==NOT_STARTED){
                return;
            }
            switch (gpsState) {
                case FIRST_TIME_GET_DATA:
                    googleMapLastLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail1 = new GPSTrackDetail();
                    detail1.setId(current_track.getId());
                    detail1.setLongitude(location.getLongitude());
                    detail1.setLatitude(location.getLatitude());
                    detail1.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail1);

                    gpsState = NORMAL;
                    // Only the Google branch moves the camera to follow the track, at zoom 16, on
                    // the first fix and on each accepted fix.
                    CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder().target(googleMapLastLatlng).zoom(16f).build());
                    mGoogleMap.animateCamera(cameraUpdate);
                    break;
                case FIRST_TIME_IN_AFTER_PAUSED:
                    googleMapLastLatlng=new com.google.android.gms.maps.model.LatLng( location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail2=new GPSTrackDetail();
                    detail2.setId(current_track.getId());
                    detail2.setLongitude(location.getLongitude());
                    detail2.setLatitude(location.getLatitude());
                    detail2.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail2);

                    gpsState=NORMAL;
                    break;
                case NORMAL:
                    com.google.android.gms.maps.model.LatLng thisLatLng=new com.google.android.gms.maps.model.LatLng( location.getLatitude(), location.getLongitude());
                    // Uses the local law-of-cosines helper; the AMap branch uses
                    // AMapUtils.calculateLineDistance for the same 5 m threshold.
                    double distanceBetween=getDistance(thisLatLng, googleMapLastLatlng);
                    if(distanceBetween>5) {
                        mGoogleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions()
                                .add(googleMapLastLatlng, thisLatLng)
                                .width(2)
                                .color(Color.RED));
                        googleMapLastLatlng = thisLatLng;

                        GPSTrackDetail detail = new GPSTrackDetail();
                        detail.setId(current_track.getId());
                        detail.setLongitude(location.getLongitude());
                        detail.setLatitude(location.getLatitude());
                        detail.setIsStart(0);
                        DBHelper.getDbHelper(this).addGPSTrackDetail(detail);

                        CameraUpdate cameraUpdate2 = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                                new CameraPosition.Builder().target(thisLatLng).zoom(16f).build());
                        mGoogleMap.animateCamera(cameraUpdate2);
                    }

                    break;
            }
        }

    }

    /**
     * iv_start cycles through first start, pause and continue; iv_ending ends the session;
     * tv_close notifies the device and closes the screen.
     */
    @Override
    public void onClick(View v) {
        if(v==iv_start){
            switch (leftButtonState){
                case PAUSED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    // Resuming needs a new Timer because the pause branch cancelled the old one.
                    timer=new Timer();
                    timer.scheduleAtFixedRate(new MyTimerTask(),1000,1000);
                    leftButtonState=CONTINUED;
                    gpsState=FIRST_TIME_IN_AFTER_PAUSED;
                    break;
                case CONTINUED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
                    timer.cancel();
                    leftButtonState=PAUSED;
                    break;
                // The first tap inserts a track row and keeps the returned object, whose id later
                // tags each stored point. It then sends the device a command and starts the
                // one-second timer.
                case FIRST_TIME_STARTED:
                    current_track=new GPSTrack();
                    current_track.setTime(Calendar.getInstance());
                    current_track= DBHelper.getDbHelper(this).addGPSTrack(current_track);

                    isFirstTimeOpen09=true;
                    // A 16-byte packet with 9 in its first and last byte. Replies starting with 9
                    // are parsed in the receiver; isFirstTimeOpen09 makes the first reply set the
                    // baseline.
                    byte s[]=new byte[16];
                    s[0]=9;
                    s[15]=(byte)(9&0xff);
                    HomeFragment.mDevice.sendData(s);//全天数据

                    timer.schedule(new MyTimerTask(),1000,1000);
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    leftButtonState=CONTINUED;
                    rightButtonState=STARTED;
                    break;
            }
            
        }else if(v==iv_ending){
            // Tapping end before any start only reveals the close text; after a start it saves the
            // totals and stops the timer.
            switch (rightButtonState){
                case NOT_STARTED:
                    tv_close.setVisibility(View.VISIBLE);
                    break;
                case STARTED:
                    // Totals are saved first, then the row is deleted if it is too short.
                    // cur_distance is in hundredths of a km, so below 10 means under 0.10 km, and
                    // then the track and its points are removed.
                    current_track.setDuration(duration);
                    current_track.setStep(cur_step);
                    current_track.setCalories(cur_calories);
                    current_track.setDistance(cur_distance);
                    current_track.setSpeed(speed);
                    current_track.setHr(hr);
                    DBHelper.getDbHelper(this).updateGPSTrack(current_track);
                    if(current_track.getDistance()<10){
                        Toast.makeText(this,getString(R.string.GpsMap_str1),Toast.LENGTH_SHORT).show();
                        DBHelper.getDbHelper(this).deleteGpsTrack(current_track.getId());
                        DBHelper.getDbHelper(this).deleteGPSTrackDetail(current_track.getId());
                    }

                    isStart = false;
                    isPause = true;


                    timer.cancel();
                    rightButtonState=ENDED;
                    tv_close.setVisibility(View.VISIBLE);

                    break;
            }

        }else if(v==tv_close){
            // Sends a packet with 10 in its first and last byte before finishing.
            byte s[]=new byte[16];
            s[0]=10;
            s[15]=(byte)(10&0xff);
            HomeFragment.mDevice.sendData(s);
            finish();
        }
    }

    /**
     * Back presses are ignored, so leaving through the UI goes through tv_close and its device
     * command.
     */
    @Override
    public void onBackPressed() {

    }



    /**
     * Runs on the main thread and updates the baseline and session fields that displayData and the
     * timer task read.
     */
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")){
                byte[] data=intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                if(data==null||data.length==0){
                    return;
                }

                if(data[0]==9){
                    // Bytes up to index 12 are read below, so shorter packets are dropped.
                    if(data.length<13){
                        return;
                    }
                    // On the first reply after the start tap, heart-rate streaming is switched on
                    // and the current device totals become the baseline, so that session totals
                    // start at zero.
                    if(isFirstTimeOpen09) {
                        isFirstTimeOpen09=false;
                        enableHR(true);//Turn on real-time step heart rate
                        // Each value is a 24-bit big-endian unsigned number. Bytes 0x00, 0x01,
                        // 0x2C give 300.
                        step=((data[1]&0xff)<<16)+((data[2]&0xff)<<8)+(data[3]&0xff);
                        calories=((data[7]&0xff)<<16)+((data[8]&0xff)<<8)+(data[9]&0xff);
                        distance=((data[10]&0xff)<<16)+((data[11]&0xff)<<8)+(data[12]&0xff);
                    }

                    int mStep=((data[1]&0xff)<<16)+((data[2]&0xff)<<8)+(data[3]&0xff);
                    int mCalories=((data[7]&0xff)<<16)+((data[8]&0xff)<<8)+(data[9]&0xff);
                    int mDistance=((data[10]&0xff)<<16)+((data[11]&0xff)<<8)+(data[12]&0xff);

                    // While idle or paused, the baseline follows the device but nothing is added,
                    // so steps taken during a pause are never counted.
                    if(leftButtonState==PAUSED||rightButtonState==NOT_STARTED||rightButtonState==ENDED){
                        step=mStep;
                        calories=mCalories;
                        distance=mDistance;
                        return;
                    }

                    // Session totals grow by the change since the last reading. With a baseline of
                    // 1000 steps and a new reading of 1030, cur_step gains 30 and the baseline
                    // becomes 1030.
                    int distanceDertial=mDistance-distance;
                    cur_distance+=distanceDertial;
                    Log.e("Distance.",""+cur_distance);
                    int calDifferential=mCalories-calories;
                    cur_calories+=calDifferential;
                    int stepDifferential=mStep-step;
                    cur_step+=stepDifferential;


                    if(stepDifferential!=0){
                        last_receivedTime=System.currentTimeMillis();
                    }

                    // Opens a pace window at the first counted packet; the timer task closes it
                    // when steps stall.
                    if(cal_startTime==0){
                        cal_startTime=System.currentTimeMillis();
                        cal_startStep=cur_step;
                    }


                    step=mStep;
                    calories=mCalories;
                    distance=mDistance;
                    displayData();
                }else if(data[0]==10){
                   
                }else if(data[0]==25){
                    // Packets starting with 25 are answered with the real-time heart-rate request;
                    // packets starting with 44 carry heart rate in byte 1, read unsigned.
                    HomeFragment.mDevice.sendData(SendData.b018PlusRealHeart());
                }else if(data[0]==44){
                    if(data.length<2){
                        return;
                    }
                    int mHr=data[1]&0xff;
                    hr=mHr;
                    displayData();
                }
            }
        }
    };

    /**
     * Called from the receiver on the main thread. It formats heart rate, distance and calories;
     * duration and pace are set elsewhere.
     */
    private void displayData() {
        tv_hr.setText(hr+"");
        // cur_distance is stored ×100 in km. With distanceMode 1 (miles) the value is scaled by
        // 0.6213. For example, 250 gives 2.50 × 0.6213, shown as "1.55".
        float showDistace=(float)cur_distance/100f;
        if(distanceMode==1){
            tv_distance.setText(""+ String.format("%.2f",showDistace*0.6213f));
        }else{
            tv_distance.setText(""+ String.format("%.2f",showDistace));
        }
        // cur_calories is in hundredths, so 123450 shows as "1235". Once the text reaches 4
        // characters the font drops to 20 sp and stays there.
        String strCal=String.format("%.0f",cur_calories/100f);
        if(strCal.length()==4){
            tv_calories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        tv_calories.setText(strCal);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        initGoogleMap(googleMap);
    }

    /**
     * After the user grants fine location, enableMyLocation runs again and now turns on the Google
     * location layer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Called from the timer thread, so the text update is posted to the UI thread.
     */
    private void displaySpeed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(speed==0){
                    tv_speed.setText("0");
                }else{
                    // speed is stored ×100, scaled by 0.6213 in miles mode, and this shows its
                    // reciprocal times 60. For example, speed 600 gives 1 / 6 × 60 = 10.
                    float perHour=distanceMode==1?speed/100f*0.6213f:speed/100f;
                    int min=Math.round(1f/perHour*60f);
                    tv_speed.setText(min+"");
                }
            }
        });
    }

    /**
     * Runs once a second on the Timer's thread: it advances duration, posts the clock text and
     * recomputes speed from steps in the open pace window.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            duration++;
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    // Splits seconds into hours, minutes and seconds. 3725 gives 1, 62 % 60 = 2
                    // and 125 % 60 = 5.
                    tv_duration.setText(Util.concateZero(duration / 3600)+":"+Util.concateZero(duration/60%60)+":"+Util.concateZero(duration % 3600 %60));
                }
            });
            // No pace window is open until a counted packet arrives, so speed is left unchanged.
            if(cal_startTime==0){
                return;
            }
            int stepDifferential=cur_step-cal_startStep;
            // If the step count in the window has not changed since the last tick, and no packet
            // changed steps for over 3 s, the window is closed and speed shows 0.
            if(last_stepDiffertial==stepDifferential&&(System.currentTimeMillis()-last_receivedTime)>3000){
                cal_startStep=0;
                cal_startTime=0;
                speed=0;
                last_stepDiffertial=0;
                displaySpeed();
            }else if(stepDifferential<12){
                speed=stepDifferential*45;
                displaySpeed();
            }else{
                float length=stepDifferential*0.0725f;
                float time=(System.currentTimeMillis()-cal_startTime)/1000f;
                speed=(int) (length/time*3600);
                displaySpeed();
            }
            // Saved for the stall check on the next tick.
            last_stepDiffertial=stepDifferential;
        }

    }

    /**
     * Device type "1770" passes 0 as the second argument and every other type passes 6; which
     * packet results is decided in SendData.
     */
    private void enableHR(boolean flag) {
        if(Common.userInfo.getDeviceType().equals("1770")){
            HomeFragment.mDevice.sendData(SendData.enableHeart(flag,0));
        }else{
            HomeFragment.mDevice.sendData(SendData.enableHeart(flag,6));
        }
    }
}
