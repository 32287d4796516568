package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Stand-in for the directions library's Routing: no directions server, the route runs straight through
// the waypoints, its length by great circle and its time at the travel mode's steady speed.
public class Routing extends AbstractRouting {
    private final TravelMode travelMode;
    private final List<LatLng> waypoints;

    private Routing(Builder builder) {
        super(builder.listener);
        travelMode = builder.travelMode;
        waypoints = builder.waypoints;
    }

    @Override
    protected ArrayList<Route> doInBackground(Void... voids) {
        ArrayList<Route> routes = new ArrayList<>();
        // With no server, the only failure is fewer than two waypoints, reported through
        // onRoutingFailure once the task ends.
        if (waypoints.size() < 2) {
            return routes;
        }
        double metres = 0;
        for (int i = 1; i < waypoints.size(); i++) {
            LatLng a = waypoints.get(i - 1), b = waypoints.get(i);
            double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
            metres += 2 * 6371009 * Math.asin(Math.sqrt(h));
        }
        // The library reads the duration from the server; here 5 km at 20 km/h gives 15 mins.
        long mins = Math.round(metres / 1000 / travelMode.kmPerHour * 60);
        String distance = metres < 1000 ? Math.round(metres) + " m" : String.format("%.1f km", metres / 1000);
        String duration = (mins % 60) + (mins % 60 == 1 ? " min" : " mins");
        if (mins >= 60) {
            duration = mins / 60 + (mins < 120 ? " hour " : " hours ") + duration;
        }
        routes.add(new Route(waypoints, distance, duration));
        return routes;
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private RoutingListener listener;
        private List<LatLng> waypoints = new ArrayList<>();

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... points) {
            waypoints = Arrays.asList(points);
            return this;
        }

        public Routing build() {
            return new Routing(this);
        }
    }
}
