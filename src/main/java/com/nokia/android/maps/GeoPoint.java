/*
 * Holds a map position in degrees, clamping latitude to [-80, 80] and wrapping longitude into
 * (-180, 180] whether it is built from microdegree ints or from degrees. The microdegree getters
 * round the stored doubles, and equals and hashCode both compare those rounded values, so the two
 * stay consistent.
 */
package com.nokia.android.maps;

public class GeoPoint {
    /**
     * Rounds to the nearest microdegree, so an E6 value given to the constructor comes back
     * unchanged even when its degrees are inexact in binary; 12.3456789 degrees becomes 12345679.
     */
    private int microDegrees(double val) {
        return (int) Math.round(val * 1E6);
    }

    private double degrees(int val) {
        return val / 1E6;
    }

    private double clamp(double val, double min, double max) {
        return Math.max(min, Math.min(val, max));
    }

    private double normalizeDegrees(double val) {
        // Values already in (-180, 180] pass through; otherwise whole turns are removed, e.g. 540
        // gives 540 - 2*360 = -180, which the check below lifts to 180, and -190 gives -190 + 360
        // = 170.
        if (val > -180.0 && val <= 180.0)
            return val;

        double ret = 0.0;
        if (val > 0.0) {
            double count = (val + 180.0) / 360.0;
            ret = val - Math.floor(count) * 360.0;
        } else {
            double count = -(val - 180.0) / 360.0;
            ret = val + Math.floor(count) * 360.0;
        }

        if (ret <= -180.0) {
            ret += 360.0;
        }

        if (ret > 180.0) {
            ret -= 360.0;
        }

        return ret;
    }


    public GeoPoint(int latitudeE6, int longitudeE6) {
        // An input of 85000000 becomes 80.0, so getLatitudeE6 then returns 80000000 rather than
        // the value given.
        m_latitude = clamp(degrees(latitudeE6), -80.0, 80.0);
        m_longitude = normalizeDegrees(degrees(longitudeE6));
    }
    
    GeoPoint(double latitude, double longitude) {
        m_latitude = clamp(latitude, -80.0, 80.0);
        m_longitude = normalizeDegrees(longitude);
    }

    @Override
    public boolean equals(Object object) {
        if( object instanceof GeoPoint ) {
            GeoPoint p = (GeoPoint) object;
            if (p.getLatitudeE6() == getLatitudeE6() && p.getLongitudeE6() == getLongitudeE6()) {
                return true;
            }
        }

        return false;
    }

    public int getLatitudeE6() {
        return microDegrees(m_latitude);
    }

    public int getLongitudeE6() {
        return microDegrees(m_longitude);
    }

    @Override
    public int hashCode() {
        // Multiplication binds tighter than XOR, so this is (31 * lat) ^ lng.
        return 31 * getLatitudeE6() ^ getLongitudeE6();
    }

    @Override
    public String toString() {
        return new String(new StringBuilder().append(m_latitude).append(",").append(m_longitude));
    }

    double getLatitude() {
        return m_latitude;
    }

    double getLongitude() {
        return m_longitude;
    }

    private double m_latitude;
    private double m_longitude;

}
