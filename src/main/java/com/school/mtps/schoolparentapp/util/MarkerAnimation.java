/*
 * Moves a map Marker from its current position to a target position over 600 ms. Three variants do
 * this: a Handler loop that reschedules itself, a ValueAnimator with an update listener, and an
 * ObjectAnimator on the marker's "position" property. All three leave the geographic blending to
 * the supplied LatLngInterpolator. Only the ObjectAnimator variant keeps state: one static
 * animator that a new call cancels if it is still running.
 */
package com.school.mtps.schoolparentapp.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.school.mtps.schoolparentapp.interpace.LatLngInterpolator;

public class MarkerAnimation {
    /**
     * Duration in milliseconds, shared by all three variants.
     */
    private static final int ANIMATION_DURATION = 600;
    /**
     * Static, so it is shared across calls and markers; starting an animation on one marker
     * cancels another marker's animation that is still running.
     */
    private static Animator animator;

    /**
     * Methods below are for Gingerbread
     */
    static void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        handler.post(new Runnable() {
            long elapsed;
            float fraction, interpolatedFraction;

            @Override
            public void run() {
                elapsed = SystemClock.uptimeMillis() - start;
                // Example: 300 ms after start, fraction is 300 / 600 = 0.5. Because frames are
                // scheduled, the last frame can land past 1, such as 612 / 600 = 1.02.
                fraction = elapsed / (float) ANIMATION_DURATION;
                interpolatedFraction = interpolator.getInterpolation(fraction);
                marker.setPosition(latLngInterpolator.interpolate(interpolatedFraction,
                        startPosition, finalPosition));

                if (fraction < 1.0f) {
                    // A new frame is scheduled every 16 ms until fraction reaches 1, which is
                    // about 38 frames for 600 ms.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Methods below are for Honeycomb
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void animateMarkerToHC(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {

        final LatLng startPosition = marker.getPosition();
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // getAnimatedFraction already has the animator's interpolator applied, so no
                // separate interpolator is needed here.
                float fraction = valueAnimator.getAnimatedFraction();
                LatLng newPosition = latLngInterpolator.interpolate(fraction, startPosition, finalPosition);
                marker.setPosition(newPosition);
            }
        });

        // The values 0 to 1 only give the animator something to run. The listener uses the
        // fraction, not the animated value.
        valueAnimator.setFloatValues(0, 1);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * Methods below are for Ice Cream Sandwich and above
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void animateMarkerToICS(Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {

        // Wraps the LatLngInterpolator so the animator framework can compute the in-between
        // positions.
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };

        // Gives the animator access to the marker's "position" property, which it reads for the
        // start and writes on each frame.
        final Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        // Stops the earlier run so two animators do not set positions at the same time.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        // Only the end value is given, so the start value is read from the marker's current
        // position when the animation starts.
        animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }
}
