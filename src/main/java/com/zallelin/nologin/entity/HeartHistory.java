package com.zallelin.nologin.entity;

/**
 * Header of a heart-rate history transfer (F0 frame): device, date and time bucket.
 */
public class HeartHistory {
    private String address;
    private String date;
    private String timebucket;

    public void setAddress(String address) { this.address = address; }
    public void setDate(String date) { this.date = date; }
    public void setTimebucket(String timebucket) { this.timebucket = timebucket; }
}
