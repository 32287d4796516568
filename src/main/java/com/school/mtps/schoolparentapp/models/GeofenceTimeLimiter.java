/*
 * Holds four long values, a start and an end for each of the pickup and drop windows, through
 * plain getters and setters. Each value is 0 until set.
 */
package com.school.mtps.schoolparentapp.models;

/**
 * Pickup and drop windows in minutes since midnight, stored as JSON with Gson
 */
public class GeofenceTimeLimiter {
    /**
     * The setters accept any value; no rule ties a start to its end.
     */
    private long pickupStartTime, pickupEndTime, dropStartTime, dropEndTime;

    public long getPickupStartTime() {
        return pickupStartTime;
    }

    public void setPickupStartTime(long pickupStartTime) {
        this.pickupStartTime = pickupStartTime;
    }

    public long getPickupEndTime() {
        return pickupEndTime;
    }

    public void setPickupEndTime(long pickupEndTime) {
        this.pickupEndTime = pickupEndTime;
    }

    public long getDropStartTime() {
        return dropStartTime;
    }

    public void setDropStartTime(long dropStartTime) {
        this.dropStartTime = dropStartTime;
    }

    public long getDropEndTime() {
        return dropEndTime;
    }

    public void setDropEndTime(long dropEndTime) {
        this.dropEndTime = dropEndTime;
    }
}
