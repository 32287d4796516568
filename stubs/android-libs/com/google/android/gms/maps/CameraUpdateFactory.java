package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

// Stand-in for play-services-maps' CameraUpdateFactory.
public final class CameraUpdateFactory {
    /**
     * Works without the maps initialization the library's factory needs.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
