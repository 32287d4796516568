package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

// Stand-in for play-services-maps' CameraUpdate: bounds to fit, with padding in px.
public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
