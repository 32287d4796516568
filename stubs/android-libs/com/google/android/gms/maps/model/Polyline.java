package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

// Stand-in for play-services-maps' Polyline: a line kept in its map's list until removed.
public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public void remove() {
        map.remove(this);
    }
}
