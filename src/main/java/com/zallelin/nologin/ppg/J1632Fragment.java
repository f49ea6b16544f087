package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.javabeans.HrAndBp;
import com.zallelin.nologin.ppg.utils.DBHelper;

import java.util.Calendar;

/**
 * Heart page of the home screen for bracelets without PPG (1632 and alike, and unknown types):
 * live heart rate, start button and heart-rate history. Its buttons are handled by the parent
 * HomeFragment. The other heart pages extend this one, so HomeFragment can treat whichever page
 * is shown as a J1632Fragment when it passes on the heart rate.
 */
public class J1632Fragment extends Fragment {

    protected TextView tv_hr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_j1632, container, false);
        tv_hr = (TextView) view.findViewById(R.id.home_withoutPPG_tv_hr);
        forwardClicks(view, R.id.home_withoutPPG_iv_history, R.id.home_withoutPPG_btn_startRT,
                R.id.home_btn_b005, R.id.button_to_jdb018);
        return view;
    }

    public void setHr(int hr) {
        tv_hr.setText(hr + "");
    }

    /** The views' clicks go to HomeFragment, whose onClick handles these ids. */
    protected void forwardClicks(View view, int... ids) {
        View.OnClickListener listener = (View.OnClickListener) getParentFragment();
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Keeps a reading in the HrAndBp table that BPHistoryActivity lists. Readings in the same
     * minute share one row, which holds the latest of them.
     */
    protected void saveRecord(int hr, int bpHigh, int bpLow) {
        HrAndBp record = new HrAndBp();
        record.setTime(Calendar.getInstance());
        record.setHr(hr);
        record.setBp_high(bpHigh);
        record.setBp_low(bpLow);
        record.setDeviceType(Common.userInfo.getDeviceType());
        DBHelper helper = DBHelper.getDbHelper(getContext());
        // addHrAndBp replaces only the heart rate of the minute's row; its pressure is this reading's too.
        if (helper.addHrAndBp(record)) {
            helper.getWritableDatabase().execSQL("update HrAndBp set _bp_high = ?, _bp_low = ? where _id = ?",
                    new Object[] {bpHigh, bpLow, helper.getHrAndBpOnSpecificMinute(record.getTime()).getId()});
        }
    }
}
