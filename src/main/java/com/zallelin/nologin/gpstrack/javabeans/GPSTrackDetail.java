package com.zallelin.nologin.gpstrack.javabeans;

/**
 * One point of a track: id is the track's id, index its order, isStart 1 begins a new segment.
 */
public class GPSTrackDetail {
    private int id;
    private long index;
    private double longitude;
    private double latitude;
    private int isStart;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setIndex(long index) { this.index = index; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public int getIsStart() { return isStart; }
    public void setIsStart(int isStart) { this.isStart = isStart; }
}
