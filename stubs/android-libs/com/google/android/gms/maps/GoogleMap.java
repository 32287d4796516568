package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

// Stand-in for play-services-maps' GoogleMap: keeps what is added and the camera's bounds; draws nothing.
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLngBounds camera = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));
    private int padding;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled;
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void animateCamera(CameraUpdate update) {
        // The camera takes these bounds at once and stretches them to fill the view, where the
        // library animates and keeps the map's proportions, often showing more than the bounds.
        camera = update.bounds;
        padding = update.padding;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored here, where the library throws SecurityException without a
        // location permission.
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    // A tap at (x, y) on a w x h view, where the camera's bounds fill the view less its padding.
    void click(float x, float y, int w, int h) {
        if (clickListener == null) {
            return;
        }
        LatLng sw = camera.southwest, ne = camera.northeast;
        double fx = (x - padding) / Math.max(1, w - 2 * padding);
        double fy = (y - padding) / Math.max(1, h - 2 * padding);
        clickListener.onMapClick(new LatLng(ne.latitude - fy * (ne.latitude - sw.latitude),
                sw.longitude + fx * (ne.longitude - sw.longitude)));
    }
}
