package com.zallelin.nologin.entity;

/**
 * One row of youhoung_shouhuan_heart: twelve heart-rate readings of a time bucket.
 */
public class HeartData implements java.io.Serializable {
    private String address;
    private String date;
    private String time;
    private String rateIndex;
    private int[] heartRate;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getRateIndex() { return rateIndex; }
    public void setRateIndex(String rateIndex) { this.rateIndex = rateIndex; }
    public int[] getHeartRate() { return heartRate; }
    public void setHeartRate(int[] heartRate) { this.heartRate = heartRate; }
}
