package com.zallelin.nologin.gpstrack.stepcount;

/**
 * Told each time the step count changes.
 */
public interface UpdateUiCallBack {
    void updateUi();
}
