// Stand-in for Google Maps (Marker): a marker on the map; a new icon redraws the map view.
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final MarkerOptions options;
    private final View mapView;

    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
