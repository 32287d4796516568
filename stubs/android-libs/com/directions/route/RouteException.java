package com.directions.route;

// Stand-in for the directions library's RouteException.
public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
