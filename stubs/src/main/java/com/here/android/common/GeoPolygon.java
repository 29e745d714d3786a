// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The corners of a polygon, in the order given.
 */
public class GeoPolygon {

    private final List<GeoCoordinate> m_points;

    public GeoPolygon(List<GeoCoordinate> points) {
        m_points = new ArrayList<GeoCoordinate>(points);
    }

    public List<GeoCoordinate> getAllPoints() {
        return m_points;
    }
}
