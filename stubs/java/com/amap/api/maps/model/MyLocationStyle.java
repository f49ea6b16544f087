// Stand-in for the AMap SDK (MyLocationStyle): how often to locate, whether to follow and show the fix.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** Types from LOCATION_TYPE_FOLLOW (2) up keep the camera on each new fix. */
    public static final int LOCATION_TYPE_FOLLOW = 2;

    private float strokeWidth = 1;
    private long interval = 2000;
    private int myLocationType = 4;
    private boolean showMyLocation = true;

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }
}
