package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;

/**
 * Heart page of the home screen for PPG bracelets (1751, 1751-01, 1770): live heart rate and blood
 * pressure, start button, HR/BP history and the PPG health check.
 */
public class J1751Fragment extends J1632Fragment {

    private TextView tv_bp;
    private int hr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_j1751, container, false);
        tv_hr = (TextView) view.findViewById(R.id.home_ppg_tv_hr);
        tv_bp = (TextView) view.findViewById(R.id.home_ppg_tv_bp);
        forwardClicks(view, R.id.home_ppg_iv_history, R.id.home_ppg_btn_startRT, R.id.home_ppg_ll_ppg);
        return view;
    }

    /**
     * HomeFragment sends pressures (setBp, right after this) only for 1751 types, so their reading
     * is saved there; a 1770 reading is heart rate only and is saved here.
     */
    @Override
    public void setHr(int hr) {
        super.setHr(hr);
        this.hr = hr;
        if (Common.userInfo.getDeviceType().equals("1770")) {
            saveRecord(hr, 0, 0);
        }
    }

    public void setBp(int high, int low) {
        tv_bp.setText(high + "/" + low);
        saveRecord(hr, high, low);
    }
}
