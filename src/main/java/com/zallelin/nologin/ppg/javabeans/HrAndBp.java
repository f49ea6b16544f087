package com.zallelin.nologin.ppg.javabeans;

import java.util.Calendar;

/**
 * A heart-rate and blood-pressure record of the HrAndBp table.
 */
public class HrAndBp {
    private int id;
    private Calendar time;
    private int hr;
    private int bp_high;
    private int bp_low;
    private String deviceType;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Calendar getTime() { return time; }
    public void setTime(Calendar time) { this.time = time; }
    public int getHr() { return hr; }
    public void setHr(int hr) { this.hr = hr; }
    public int getBp_high() { return bp_high; }
    public void setBp_high(int bp_high) { this.bp_high = bp_high; }
    public int getBp_low() { return bp_low; }
    public void setBp_low(int bp_low) { this.bp_low = bp_low; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
}
