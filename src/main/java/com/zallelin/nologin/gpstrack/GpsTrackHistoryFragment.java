/*
 * Lists the GPS tracks recorded in one calendar month, with left and right arrows that step the
 * shown month back or forward. Each time the view is created or the fragment becomes visible
 * again, it first deletes every track with a distance below 10, along with its detail rows, and
 * then reloads the month. The calendar field holds the shown month and keeps it while the fragment
 * is hidden. Tapping a row of view type 0 opens GpsMapHistoryActivity for that track.
 */
package com.zallelin.nologin.gpstrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.gpstrack.adapter.GPSHistoryAdapter;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;

import java.util.Calendar;
import java.util.List;

public class GpsTrackHistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView lv;
    GPSHistoryAdapter adapter = null;
    /**
     * Starts at the current date. Only its year and month are used, and the arrows change it.
     */
    Calendar calendar = Calendar.getInstance();
    ImageView iv_left, iv_right;
    TextView tv_date;
    LinearLayout ll_noInfo;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when the parent fragment shows or hides this one. Only the change to visible
        // prunes and reloads.
        if (!hidden) {
            initializeVariables();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_gps_trackhistory, container, false);
        getViews(rootView);
        initializeVariables();
        return rootView;
    }

    private void getViews(View rootView) {
        lv = (ListView) rootView.findViewById(R.id.gpsTrackHistory_lv);
        lv.setOnItemClickListener(this);
        iv_left = (ImageView) rootView.findViewById(R.id.gpsTrackHistory_iv_leftArrow);
        iv_left.setOnClickListener(this);
        iv_right = (ImageView) rootView.findViewById(R.id.gpsTrackHistory_iv_rightArrow);
        iv_right.setOnClickListener(this);
        tv_date = (TextView) rootView.findViewById(R.id.gpsTrackHistory_tv_date);

        // Language code 1 uses the year-年-month-月 form. Other languages use the month name from
        // PPG2Activity.returnMonth followed by the year. Calendar.MONTH is 0-based, so January (0)
        // is shown as 1.
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            tv_date.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
        } else {
            tv_date.setText(PPG2Activity.returnMonth(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        }

        ll_noInfo = (LinearLayout) rootView.findViewById(R.id.gpsTrackHistory_ll_noInfo);
    }

    public void initializeVariables() {

        // Loads every stored track, whatever its month, to check each one against the distance
        // threshold.
        List<GPSTrack> list = DBHelper.getDbHelper(getContext()).getGPSTracks();

        // drop tracks shorter than 10 together with their details
        for (GPSTrack track : list) {
            // The threshold is strict: a distance of 9 is deleted and 10 is kept. The track row
            // and its detail rows are removed by the same id.
            if (track.getDistance() < 10) {
                DBHelper.getDbHelper(getContext()).deleteGpsTrack(track.getId());
                DBHelper.getDbHelper(getContext()).deleteGPSTrackDetail(track.getId());
            }
        }
        // Reloads the shown month after pruning, so deleted tracks don't appear.
        updateDate();
    }

    private void updateDate() {
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            tv_date.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
        } else {
            tv_date.setText(PPG2Activity.returnMonth(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));
        }

        // The query receives the shown year and the 1-based month number.
        List<GPSTrack> list = DBHelper.getDbHelper(getContext()).getGPSTrackOnSpecificMonth(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)) + 1);
        // An empty month shows the no-info panel in place of the list.
        if (list.size() == 0) {
            ll_noInfo.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {

            ll_noInfo.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            // A new adapter is built on every reload and replaces the old one.
            adapter = new GPSHistoryAdapter(getContext(), 0, list);
            lv.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == iv_left) {
            // Calendar.add carries across the year, so stepping back from January shows December
            // of the year before.
            calendar.add(Calendar.MONTH, -1);
            updateDate();
        } else if (v == iv_right) {
            calendar.add(Calendar.MONTH, 1);
            updateDate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after an adapter was set, so adapter is non-null here. Rows of any other
        // view type do nothing.
        if (adapter.getItemViewType(position) == 0) {
            Intent intent = new Intent(getContext(), GpsMapHistoryActivity.class);
            intent.putExtra("track", adapter.getItem(position));
            startActivity(intent);
        }
    }
}
