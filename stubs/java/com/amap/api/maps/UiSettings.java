// Stand-in for the AMap SDK (UiSettings): gesture switches; the stand-in map takes no gestures, so they are only kept.
package com.amap.api.maps;

public final class UiSettings {
    private boolean tilt = true;
    private boolean rotate = true;
    private boolean zoomControls = true;
    private boolean scroll = true;
    private boolean zoom = true;

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }
}
