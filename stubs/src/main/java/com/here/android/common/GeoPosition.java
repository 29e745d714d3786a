// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * A position fix: a coordinate with heading, speed and accuracies. A value that is not known is
 * UNKNOWN_VALUE.
 */
public class GeoPosition {

    /** Marks a heading, speed or accuracy that is not known. */
    public static final double UNKNOWN_VALUE = 1.073741824E9;

    private final GeoCoordinate m_coordinate;
    private final double m_heading;
    private final double m_speed;
    private final double m_latitudeAccuracy;
    private final double m_longitudeAccuracy;

    /**
     * A position with only a coordinate; everything else is unknown.
     */
    public GeoPosition(GeoCoordinate coordinate) {
        this(coordinate, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE, UNKNOWN_VALUE);
    }

    GeoPosition(GeoCoordinate coordinate, double heading, double speed, double latitudeAccuracy,
            double longitudeAccuracy) {
        m_coordinate = coordinate;
        m_heading = heading;
        m_speed = speed;
        m_latitudeAccuracy = latitudeAccuracy;
        m_longitudeAccuracy = longitudeAccuracy;
    }

    /**
     * Valid when it has a valid coordinate.
     */
    public boolean isValid() {
        return m_coordinate != null && m_coordinate.isValid();
    }

    public GeoCoordinate getCoordinate() {
        return m_coordinate;
    }

    /** Degrees clockwise from north, or UNKNOWN_VALUE. */
    public double getHeading() {
        return m_heading;
    }

    /** Metres per second, or UNKNOWN_VALUE. */
    public double getSpeed() {
        return m_speed;
    }

    /** Metres, or UNKNOWN_VALUE. */
    public double getLatitudeAccuracy() {
        return m_latitudeAccuracy;
    }

    /** Metres, or UNKNOWN_VALUE. */
    public double getLongitudeAccuracy() {
        return m_longitudeAccuracy;
    }
}
