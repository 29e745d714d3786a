// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * A point on the earth in degrees, with an altitude in metres.
 */
public class GeoCoordinate {

    /** Mean earth radius in metres, used by distanceTo. */
    private static final double EARTH_RADIUS = 6371000.0;

    private double m_latitude;
    private double m_longitude;
    private double m_altitude;

    public GeoCoordinate(double latitude, double longitude) {
        this(latitude, longitude, 0.0);
    }

    public GeoCoordinate(double latitude, double longitude, double altitude) {
        m_latitude = latitude;
        m_longitude = longitude;
        m_altitude = altitude;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public double getAltitude() {
        return m_altitude;
    }

    /**
     * Latitude within -90..90 and longitude within -180..180.
     */
    public boolean isValid() {
        return m_latitude >= -90.0 && m_latitude <= 90.0 && m_longitude >= -180.0 && m_longitude <= 180.0;
    }

    /**
     * Great-circle distance in metres on a sphere of the earth's mean radius (haversine).
     */
    public double distanceTo(GeoCoordinate other) {
        double lat1 = Math.toRadians(m_latitude);
        double lat2 = Math.toRadians(other.m_latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.m_longitude - m_longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
