/*
 * Shows one recorded GPS track from history. The track arrives in the intent extra "track" and
 * supplies the date and summary figures, and its detail rows, loaded from DBHelper by track id,
 * become a red route with start and end markers. Common.isGoogle picks the map: otherwise an AMap
 * MapView is created inline and drawn at once in onCreate, while with Google a SupportMapFragment
 * is added and drawing waits for onMapReady. MapView lifecycle calls are forwarded only on the
 * AMap path, because mMapView is assigned only there. The two display methods read the same track
 * and preference but format calories and speed differently.
 */
package com.zallelin.nologin.gpstrack;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GpsMapHistoryActivity extends BaseActivity implements View.OnClickListener,OnMapReadyCallback,GoogleMap.OnMyLocationChangeListener{
    ImageView iv_back;
    TextView tv_date,tv_distance,tv_calories,tv_step,tv_speed,tv_hr,tv_distanceUnit;
    MapView mMapView = null;
    AMap aMap = null;
    /**
     * AMap start and end of the route, used for the two markers; filled by displayAmap.
     */
    LatLng start_point,ending_point;
    GPSTrack track = null;
    FrameLayout fl_googleMap;
    /**
     * Google Maps counterparts of start_point and ending_point, filled by displayGoogleMap.
     */
    com.google.android.gms.maps.model.LatLng google_start_point,google_ending_point;
    GoogleMap mGoogleMap;
    UiSettings uiSettings;
    RelativeLayout rl_hr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_map_history);
        // getViews reads track.getTime() right away, so this extra must be present and must be
        // read before getViews runs.
        track = (GPSTrack) getIntent().getSerializableExtra("track");
        // Views are looked up before either display method runs, since both write into these text
        // views.
        getViews();
        if (!Common.isGoogle){
            mMapView = (MapView)findViewById(R.id.gpsMapHistory_mapView);
            mMapView.setVisibility(View.VISIBLE);
            // The MapView must get onCreate with the saved state before initAmap calls getMap on
            // it.
            mMapView.onCreate(savedInstanceState);
            initAmap();
            displayAmap();
        }else{
            SupportMapFragment mapFragment= SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.gpsMapHistory_fl_googleMap,mapFragment);
            fragmentTransaction.commit();
            // Drawing is deferred: the fragment calls onMapReady once the map exists, and that
            // sets mGoogleMap before displayGoogleMap uses it.
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Turns off tilt, rotate, scroll and zoom gestures and the zoom buttons, so the AMap stays
     * fixed where displayAmap places the camera.
     */
    private void initAmap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        uiSettings= aMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);//设置倾斜
        uiSettings.setRotateGesturesEnabled(false);//设置旋转
        uiSettings.setZoomControlsEnabled(false);//设置缩放按钮
        uiSettings.setScrollGesturesEnabled(false);//设置滑动
        uiSettings.setZoomGesturesEnabled(false);//设置缩放
    }

    private void getViews() {
        tv_distanceUnit = (TextView) findViewById(R.id.gpsMapHistory_tv_distanceUnit);
        rl_hr = (RelativeLayout) findViewById(R.id.gpsMapHistory_rl_hr);
        // Hides the heart-rate row when the device type is "b005" in any letter case or exactly
        // "1751"; Common.userInfo must already be set.
        if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")||Common.userInfo.getDeviceType().equals("1751")){
            rl_hr.setVisibility(View.GONE);
        }
        iv_back = (ImageView) findViewById(R.id.gpsMapHistory_iv_back);
        iv_back.setOnClickListener(this);
        tv_date = (TextView) findViewById(R.id.gpsMapHistory_tv_date);
        // Calendar.MONTH counts from zero, so 1 is added: a MONTH value of 0 is shown as 1, giving
        // year.1.day.
        tv_date.setText(""+track.getTime().get(Calendar.YEAR) + "." +(track.getTime().get(Calendar.MONTH)+1) + "." + track.getTime().get(Calendar.DAY_OF_MONTH));
        tv_distance = (TextView) findViewById(R.id.gpsMapHistory_tv_distance);
        tv_step = (TextView) findViewById(R.id.gpsMapHistory_tv_step);
        tv_calories = (TextView) findViewById(R.id.gpsMapHistory_tv_calories);
        tv_speed = (TextView) findViewById(R.id.gpsMapHistory_tv_speed);
        tv_hr = (TextView) findViewById(R.id.gpsMapHistory_tv_hr);
        fl_googleMap = (FrameLayout) findViewById(R.id.gpsMapHistory_fl_googleMap);

    }

    private void displayAmap() {
        List<GPSTrackDetail> gpsTrackDetailById = DBHelper.getDbHelper(this).getGPSTrackDetailById(track.getId());
        // With no detail rows the method returns before drawing or filling any summary text,
        // leaving the layout's defaults.
        if (gpsTrackDetailById.size()==0){
            return;
        }
        List<LatLng> latLngs = new ArrayList<>(500);
        for (int i = 0; i < gpsTrackDetailById.size(); i++) {
            if (i==0){
                start_point = new LatLng(gpsTrackDetailById.get(i).getLatitude(),gpsTrackDetailById.get(i).getLongitude());
            }
            GPSTrackDetail gpsTrackDetail=gpsTrackDetailById.get(i);
            // A row with isStart 1 begins a new segment: the points gathered so far are drawn as
            // one polyline and the list restarts with this row, so separate segments are not
            // joined. Flags 1,0,0,1,0 give a line through rows 0–2 and a second through rows 3–4.
            if (gpsTrackDetail.getIsStart()==1){
                if (latLngs.size()!=0){
                    aMap.addPolyline(new PolylineOptions().
                            addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                    latLngs.clear();
                }
                latLngs.add(new LatLng(gpsTrackDetail.getLatitude(),gpsTrackDetail.getLongitude()));
            }else{
                latLngs.add(new LatLng(gpsTrackDetail.getLatitude(),gpsTrackDetail.getLongitude()));
                // When the final row is not a start row, the open segment is drawn here and its
                // last point becomes the end.
                if (i==gpsTrackDetailById.size()-1){
                    aMap.addPolyline(new PolylineOptions().
                            addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                    ending_point = new LatLng(gpsTrackDetailById.get(i).getLatitude(),gpsTrackDetailById.get(i).getLongitude());
                }
            }
        }
        // Both branches append the current row, so the last element of latLngs is always the last
        // row's position.
        ending_point = latLngs.get(latLngs.size()-1);
        // The camera centres on the first point of the last segment, then zooms to level 17.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLngs.get(0)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.addPolyline(new PolylineOptions().
                addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
        // Calories are stored in hundredths: 12345 becomes 123.45 and "%.0f" shows "123"; four or
        // more digits switch to 22sp text.
        String cal_str = String.format("%.0f", (Float.valueOf(track.getCalories())/100f));
        if (cal_str.length()>=4){
            tv_calories.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }
        tv_calories.setText(cal_str);
        String step_str = ""+track.getStep();
        // Step counts longer than four digits (10000 and up) use the smaller 22sp text.
        if (step_str.length()>4){
            tv_step.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }
        tv_step.setText(step_str);
        // DISTANCE_UNITMODE 0 shows the stored hundredths as kilometres with two decimals; any
        // other value relabels the unit as miles and multiplies by 0.6213, so 523 shows "5.23" or
        // "3.25".
        int distanceUnitMode = new SharePrefenceUtils(GpsMapHistoryActivity.this, SharePrefenceUtils.SP_NAME).getSpInteger("DISTANCE_UNITMODE");
        float distance = (Float.valueOf(track.getDistance())/100f);
        if(distanceUnitMode==0){
            tv_distance.setText("" + String.format("%.2f", distance));
        }else{
            tv_distanceUnit.setText(R.string.history_mile);
            tv_distance.setText("" + String.format("%.2f", distance*0.6213f));
        }
        tv_hr.setText("" +track.getHr());
        if(track.getSpeed()==0){
            tv_speed.setText("0");
        }else{
            // The stored speed in hundredths is inverted and multiplied by 60: 500 gives 5.0, then
            // 0.2, then 12. The zero branch above keeps this from dividing by zero.
            float speed =(float)1/((float)track.getSpeed()/(float)100);
            int min = Math.round(speed*60);
            tv_speed.setText("" +min);
        }
        MarkerOptions markerOption = new MarkerOptions();
        // start_point is set from row 0 and ending_point from the last point, and both exist
        // because the list was checked to be non-empty.
        markerOption.position(start_point);
        markerOption.title("起点").snippet(start_point.latitude + ", " + start_point.longitude);
        markerOption.draggable(true);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_start)));
        markerOption.setFlat(true);
        aMap.addMarker(markerOption);

        MarkerOptions markerOption1 = new MarkerOptions();
        markerOption1.position(ending_point);
        markerOption1.title("终点").snippet(ending_point.latitude + ", " + ending_point.longitude);
        markerOption1.draggable(true);
        markerOption1.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_end)));
        markerOption1.setFlat(true);
        aMap.addMarker(markerOption1);



    }
    /**
     * Unlike displayAmap, all rows are drawn as one continuous 3px line with no regard to isStart,
     * and the camera is animated to the first row at zoom 16. It runs only from onMapReady, after
     * mGoogleMap is set.
     */
    private void displayGoogleMap() {
        List<GPSTrackDetail> gpsTrackDetailById = DBHelper.getDbHelper(this).getGPSTrackDetailById(track.getId());
        if (gpsTrackDetailById.size()==0){
            return;
        }
        List<com.google.android.gms.maps.model.LatLng> latLngs = new ArrayList<>(500);
        for (int i = 0; i < gpsTrackDetailById.size(); i++) {
            GPSTrackDetail gpsTrackDetail=gpsTrackDetailById.get(i);
            if (i==0){
                // The first recorded row is the start marker's position.
                google_start_point = new com.google.android.gms.maps.model.LatLng(gpsTrackDetailById.get(i).getLatitude(),gpsTrackDetailById.get(i).getLongitude());
            }
            if (i==gpsTrackDetailById.size()-1){
                google_ending_point = new com.google.android.gms.maps.model.LatLng(gpsTrackDetailById.get(i).getLatitude(),gpsTrackDetailById.get(i).getLongitude());
            }
            latLngs.add(new com.google.android.gms.maps.model.LatLng(gpsTrackDetail.getLatitude(),gpsTrackDetail.getLongitude()));
        }
        mGoogleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().
                addAll(latLngs).width(3).color(Color.RED));

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLngs.get(0))
                .zoom(16).build();
        CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition);
        mGoogleMap.animateCamera(cameraUpdate);

        mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().
                //marker的位置
                position(google_start_point)
                //启用marker拖拽功能
                .draggable(true)).
                //设置marker图标
                setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_start)));
        mGoogleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().
                //marker的位置
                position(google_ending_point)
                //启用marker拖拽功能
                .draggable(true)).
                //设置marker图标
                setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_nav_end)));

        // Here calories keep two decimals, and speed is shown as the stored value divided by 100,
        // not inverted: 500 shows "5.00".
        tv_calories.setText("" + String.format("%.2f", (Float.valueOf(track.getCalories())/100f)));
        tv_step.setText(""+track.getStep());
        int distanceUnitMode = new SharePrefenceUtils(GpsMapHistoryActivity.this, SharePrefenceUtils.SP_NAME).getSpInteger("DISTANCE_UNITMODE");
        float distance = (Float.valueOf(track.getDistance())/100f);
        if(distanceUnitMode==0){
            tv_distance.setText("" + String.format("%.2f", distance));
        }else{
            tv_distanceUnit.setText(R.string.history_mile);
            tv_distance.setText("" + String.format("%.2f", distance*0.6213f));
        }
        tv_hr.setText("" +track.getHr());
        tv_speed.setText("" + String.format("%.2f", (Float.valueOf(track.getSpeed())/100f)));


    }
    @Override
    public void onClick(View view) {
        if (view==iv_back){
            finish();
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only the AMap path creates mMapView, so the Google path skips these forwarded calls.
        if (!Common.isGoogle){
            mMapView.onDestroy();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Common.isGoogle){
            mMapView.onResume();
        }
    }
    @Override
    public void onPause() {

        super.onPause();
        if (!Common.isGoogle){
            mMapView.onPause();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        initGoogleMap();
        displayGoogleMap();
    }

    /**
     * Has no body, so the Google map keeps its default gestures and controls, unlike the locked
     * AMap view.
     */
    private void initGoogleMap() {

    }

    @Override
    public void onMyLocationChange(Location location) {

    }
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
