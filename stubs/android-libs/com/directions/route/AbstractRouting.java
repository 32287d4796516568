package com.directions.route;

import android.os.AsyncTask;

import java.util.ArrayList;

// Stand-in for the directions library's AbstractRouting: works off the main thread, reports on it.
public abstract class AbstractRouting extends AsyncTask<Void, Void, ArrayList<Route>> {

    /**
     * Only DRIVING exists here, at a fixed speed; the library also has walking, biking and
     * transit.
     */
    public enum TravelMode {
        DRIVING(20);

        final double kmPerHour;

        TravelMode(double kmPerHour) {
            this.kmPerHour = kmPerHour;
        }
    }

    private final RoutingListener listener;

    AbstractRouting(RoutingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onRoutingStart();
    }

    @Override
    protected void onPostExecute(ArrayList<Route> result) {
        if (result.isEmpty()) {
            listener.onRoutingFailure(new RouteException("Waypoints must contain at least two points"));
        } else {
            listener.onRoutingSuccess(result, 0);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onRoutingCancelled();
    }
}
