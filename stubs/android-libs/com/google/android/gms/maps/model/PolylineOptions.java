package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for play-services-maps' PolylineOptions.
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    /**
     * Both default to 0 here, where the library's defaults are opaque black and width 10.
     */
    int color;
    float width;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}
