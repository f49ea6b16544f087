// Stand-in for the AMap SDK (AMap): keeps the camera, lines and markers that MapView draws, and hands
// the device's GPS fixes (LocationManager) to the OnMyLocationChangeListener.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final LocationListener fixes = this::onFix;
    private LatLng target = new LatLng(39.9, 116.4); // the SDK's default camera (Beijing)
    private float zoom = 10;
    private MyLocationStyle style = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private OnMyLocationChangeListener listener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.style = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.listener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocating();
        } else {
            stopLocating();
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public Polyline addPolyline(PolylineOptions options) {
        lines.add(options);
        view.invalidate();
        return new Polyline(options);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        view.invalidate();
        return new Marker(options);
    }

    void startLocating() {
        if (!myLocationEnabled) {
            return;
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, style.getInterval(), 0, fixes, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without the location permission no fixes arrive, as with the real SDK.
        }
    }

    void stopLocating() {
        ((LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(fixes);
    }

    private void onFix(Location location) {
        myLocation = location;
        if (style.getMyLocationType() >= MyLocationStyle.LOCATION_TYPE_FOLLOW) {
            target = new LatLng(location.getLatitude(), location.getLongitude());
        }
        view.invalidate();
        if (listener != null) {
            listener.onMyLocationChange(location);
        }
    }

    void render(Canvas canvas, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : lines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                PointF a = project(points.get(i - 1), w, h);
                PointF b = project(points.get(i), w, h);
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (MarkerOptions marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            PointF p = project(marker.getPosition(), w, h);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
        if (myLocation != null && style.isMyLocationShowing()) {
            PointF p = project(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), w, h);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 10, paint);
        }
    }

    /** Web Mercator around the camera target: 256 px for the whole world at zoom 0. */
    private PointF project(LatLng p, int w, int h) {
        double k = 256 * Math.pow(2, zoom) / 360;
        return new PointF((float) (w / 2 + (p.longitude - target.longitude) * k),
                (float) (h / 2 + (mercator(target.latitude) - mercator(p.latitude)) * k));
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
