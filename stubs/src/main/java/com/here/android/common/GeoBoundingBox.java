// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

/**
 * A box given by its top-left (north-west) and bottom-right (south-east) corners. When the top-left
 * longitude is east of the bottom-right one, the box runs east across the 180° meridian.
 */
public class GeoBoundingBox {

    private final GeoCoordinate m_topLeft;
    private final GeoCoordinate m_bottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        m_topLeft = topLeft;
        m_bottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return m_topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return m_bottomRight;
    }

    /**
     * Both corners valid and the top not south of the bottom.
     */
    public boolean isValid() {
        return m_topLeft != null && m_bottomRight != null && m_topLeft.isValid() && m_bottomRight.isValid()
                && m_topLeft.getLatitude() >= m_bottomRight.getLatitude();
    }

    /**
     * Span in degrees of longitude, going east from the left edge to the right edge.
     */
    public double getWidth() {
        double width = m_bottomRight.getLongitude() - m_topLeft.getLongitude();
        if (width < 0) {
            width += 360.0;
        }
        return width;
    }

    /**
     * Span in degrees of latitude.
     */
    public double getHeight() {
        return m_topLeft.getLatitude() - m_bottomRight.getLatitude();
    }

    /**
     * Edges count as inside.
     */
    public boolean contains(GeoCoordinate coordinate) {
        double lat = coordinate.getLatitude();
        if (lat > m_topLeft.getLatitude() || lat < m_bottomRight.getLatitude()) {
            return false;
        }
        double lng = coordinate.getLongitude();
        double left = m_topLeft.getLongitude();
        double right = m_bottomRight.getLongitude();
        if (left <= right) {
            return lng >= left && lng <= right;
        }
        // across the 180° meridian
        return lng >= left || lng <= right;
    }
}
