package com.google.android.gms.maps.model;

import java.util.List;

// Stand-in for play-services-maps' Marker: a marker kept in its map's list until removed.
public final class Marker {
    private final List<Marker> map;
    private LatLng position;
    private final String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private float rotation;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        // Other markers stay flagged here, where the library shows one info window at a time.
        infoWindowShown = true;
    }

    public void remove() {
        map.remove(this);
    }
}
