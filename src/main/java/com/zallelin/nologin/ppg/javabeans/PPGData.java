package com.zallelin.nologin.ppg.javabeans;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A PPG/HRV measurement (row of the PPGData table). file is the waveform file, upload_file the
 * file sent to the server; hr_width lists the beat-interval widths.
 */
public class PPGData implements Serializable {
    private int id;
    private Calendar time;
    private int hrv;
    private int fatigue;
    private int va;
    private int bounce;
    private int waveHeight;
    private int hr;
    private String hr_width;
    private int bp_high;
    private int bp_low;
    private String deviceType;
    private String file;
    private String upload_file;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Calendar getTime() { return time; }
    public void setTime(Calendar time) { this.time = time; }
    public int getHrv() { return hrv; }
    public void setHrv(int hrv) { this.hrv = hrv; }
    public int getFatigue() { return fatigue; }
    public void setFatigue(int fatigue) { this.fatigue = fatigue; }
    public int getVa() { return va; }
    public void setVa(int va) { this.va = va; }
    public int getBounce() { return bounce; }
    public void setBounce(int bounce) { this.bounce = bounce; }
    public int getWaveHeight() { return waveHeight; }
    public void setWaveHeight(int waveHeight) { this.waveHeight = waveHeight; }
    public int getHr() { return hr; }
    public void setHr(int hr) { this.hr = hr; }
    public String getHr_width() { return hr_width; }
    public void setHr_width(String hr_width) { this.hr_width = hr_width; }
    public int getBp_high() { return bp_high; }
    public void setBp_high(int bp_high) { this.bp_high = bp_high; }
    public int getBp_low() { return bp_low; }
    public void setBp_low(int bp_low) { this.bp_low = bp_low; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
    public String getUpload_file() { return upload_file; }
    public void setUpload_file(String upload_file) { this.upload_file = upload_file; }
}
