/*
 * Holds only points and two texts, fewer than the library's Route.
 */
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

// Stand-in for the directions library's Route: straight legs through the waypoints.
public class Route {
    private final List<LatLng> points;
    private final String distanceText, durationText;

    Route(List<LatLng> points, String distanceText, String durationText) {
        this.points = points;
        this.distanceText = distanceText;
        this.durationText = durationText;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public String getDurationText() {
        return durationText;
    }
}
