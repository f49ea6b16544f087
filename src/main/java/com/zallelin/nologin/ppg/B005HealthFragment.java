package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.R;

/**
 * Heart page of the home screen for the B005 bracelet: live heart rate, heart-rate history, the
 * PPG health check and the ECG measurement.
 */
public class B005HealthFragment extends J1632Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b005_health, container, false);
        tv_hr = (TextView) view.findViewById(R.id.home_PPG_b005_tv_hr);
        forwardClicks(view, R.id.home_PPG_b005_iv_history, R.id.home_ppg_b005_ll_ecg, R.id.bt_b005_toheart);
        return view;
    }

    /** The reading is also kept for the history page. */
    @Override
    public void setHr(int hr) {
        super.setHr(hr);
        saveRecord(hr, 0, 0);
    }
}
