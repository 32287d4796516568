/*
 * Interpolates a position between two map coordinates for a given fraction. Spherical converts
 * both points to unit vectors, finds the angle between them, and blends the vectors with slerp
 * weights before converting back to latitude and longitude. Points less than 1E-9 radians apart
 * are blended linearly in degrees instead.
 */
package com.school.mtps.schoolparentapp.interpace;

import com.google.android.gms.maps.model.LatLng;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

public interface LatLngInterpolator {
    /**
     * A fraction of 0 gives a and 1 gives b.
     */
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /**
     * Moves along the great circle from a to b (spherical linear interpolation on the unit sphere).
     */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = toRadians(from.latitude), fromLng = toRadians(from.longitude);
            double toLat = toRadians(to.latitude), toLng = toRadians(to.longitude);
            // Unit vectors on a sphere: latitude is measured from the equator, longitude around
            // the z-axis.
            double x1 = cos(fromLat) * cos(fromLng), y1 = cos(fromLat) * sin(fromLng), z1 = sin(fromLat);
            double x2 = cos(toLat) * cos(toLng), y2 = cos(toLat) * sin(toLng), z2 = sin(toLat);
            // The angle is atan2 of the cross-product length over the dot product, which stays
            // accurate for nearly equal and nearly opposite points.
            double angle = atan2(sqrt(sq(y1 * z2 - z1 * y2) + sq(z1 * x2 - x1 * z2) + sq(x1 * y2 - y1 * x2)),
                    x1 * x2 + y1 * y2 + z1 * z2);
            // sin(angle) is the divisor below, so near-identical points use linear blending.
            if (angle < 1E-9) {
                return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                        from.longitude + (to.longitude - from.longitude) * fraction);
            }
            // Slerp weights: for (0,0) to (0,90), angle is π/2 and fraction 0.5 gives a = b ≈
            // 0.7071. So x = y ≈ 0.7071 and z = 0, which yields latitude 0 and longitude 45.
            double a = sin((1 - fraction) * angle) / sin(angle);
            double b = sin(fraction * angle) / sin(angle);
            double x = a * x1 + b * x2, y = a * y1 + b * y2, z = a * z1 + b * z2;
            return new LatLng(toDegrees(atan2(z, sqrt(x * x + y * y))), toDegrees(atan2(y, x)));
        }

        private static double sq(double v) {
            return v * v;
        }
    }
}
