/*
 * Start page for GPS workouts: it shows totals for the tracks stored for today and has a button
 * that opens GpsMapActivity. displayData fills the figures on onStart and again each time the
 * fragment is unhidden. spUtils is made in onCreateView, before onStart first calls displayData.
 * The start button first needs a location provider turned on, sending the user to system location
 * settings if none is, and then a connected HomeFragment.mDevice.
 */
package com.zallelin.nologin.gpstrack;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.HomeFragment;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.customview.GpsCircleImageView;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Calendar;
import java.util.List;

public class GpsStartPageFragment extends Fragment implements View.OnClickListener{

    TextView tv_steps,tv_calories,tv_speed,tv_hr;
    LinearLayout ll_hr;
    Button btn_start;
    SharePrefenceUtils spUtils = null;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            displayData();
        }
    }

    /**
     * Calories, steps and distance are summed over today's tracks; heart rate and speed are
     * averaged with integer division, so heart rates 70 and 75 give 145/2 = 72.
     */
    private void displayData(){
        List<GPSTrack> gpsTrackOnSpecificByDay = DBHelper.getDbHelper(getContext()).getGPSTrackOnSpecificByDay(Calendar.getInstance());
        // With no tracks today the loop is skipped and every value stays 0, and the averages are
        // only divided when there is at least one track.
        int calories=0,step=0,dis=0,avgHr=0,avgspeed=0;
        for (int i = 0; i < gpsTrackOnSpecificByDay.size(); i++) {
            calories+=gpsTrackOnSpecificByDay.get(i).getCalories();
            step+=gpsTrackOnSpecificByDay.get(i).getStep();
            dis+=gpsTrackOnSpecificByDay.get(i).getDistance();
            // Values are summed first and divided by the count once after the loop.
            avgHr+=gpsTrackOnSpecificByDay.get(i).getHr();
            avgspeed +=gpsTrackOnSpecificByDay.get(i).getSpeed();
        }
        if(gpsTrackOnSpecificByDay.size()>0){
            avgHr/=gpsTrackOnSpecificByDay.size();
            avgspeed/=gpsTrackOnSpecificByDay.size();
        }
        tv_hr.setText(""+avgHr);
        // Calories are stored in hundredths: a total of 12345 shows as "123.45".
        tv_calories.setText(String.format("%.2f" , (float)calories/100f));
        tv_steps.setText(""+step);
        if(avgspeed==0){
            tv_speed.setText("0");
        }else{
            // Same conversion as the history screen: an average of 400 gives 4.0, then 0.25, then
            // 15; the zero branch keeps this from dividing by zero.
            float speed =(float)1/((float)avgspeed/(float)100);
            int min = Math.round(speed*60);
            tv_speed.setText("" +min);
        }
        // The circle view gets the unit mode and the raw summed distance, then invalidate makes it
        // redraw with both.
        int distanceUnitMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
        if (distanceUnitMode==0){
            v_circle.setDistanceModeKM(true);
        }else{
            v_circle.setDistanceModeKM(false);
        }
        v_circle.setDistance(dis);
        v_circle.invalidate();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_gps_startpage,container,false);
        getViews(view);
        spUtils = new SharePrefenceUtils(getContext(),SharePrefenceUtils.SP_NAME);
        return view;
    }
    /**
     * Progress circle showing today's distance; assigned in getViews and written in displayData.
     */
    GpsCircleImageView  v_circle=null;
    private void getViews(View view) {
        ll_hr = (LinearLayout) view.findViewById(R.id.gpsStartPage_ll_hr);
        // Hides the heart-rate block for device type "b005" in any letter case or exactly "1751",
        // as the history screen does.
        if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")||Common.userInfo.getDeviceType().equals("1751")){
            ll_hr.setVisibility(View.GONE);
        }
        v_circle = (GpsCircleImageView) view.findViewById(R.id.GpsStartPage_v_circle);
        btn_start = (Button) view.findViewById(R.id.gps_btn_start);
        btn_start.setOnClickListener(this);
        tv_steps = (TextView) view.findViewById(R.id.gps_tv_steps);
        tv_steps.setTypeface(Common.typeface_number);
        tv_calories = (TextView) view.findViewById(R.id.gps_tv_calories);
        tv_calories.setTypeface(Common.typeface_number);
        tv_speed = (TextView) view.findViewById(R.id.gps_tv_speed);
        tv_speed.setTypeface(Common.typeface_number);
        tv_hr = (TextView) view.findViewById(R.id.gps_tv_hr);
        tv_hr.setTypeface(Common.typeface_number);
    }

    @Override
    public void onStart() {
        super.onStart();
        displayData();
    }

    @Override
    public void onClick(View view) {
        if (view==btn_start){
            // With no location provider on, a toast is shown and system location settings are
            // opened with request code 0, and the workout does not start.
            if(!(isOPen(getContext()))){
                Toast.makeText(getContext(), R.string.gps_str24, Toast.LENGTH_LONG).show();
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i,0);
                return ;
            }
            // A missing or disconnected device also blocks the start, with a short toast.
            if (HomeFragment.mDevice==null||!HomeFragment.mDevice.isConnected()){
                Toast.makeText(getContext(),getContext().getString(R.string.gps_str23),Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(),GpsMapActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled, and false only
     * when both are off.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

}
