// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.GeoPolyline;

/**
 * A line through points.
 */
public class MapPolyline extends MapObject {

    private final GeoPolyline m_polyline;
    private int m_lineColor;
    private int m_lineWidth;
    private boolean m_geodesicEnabled;

    MapPolyline(GeoPolyline polyline) {
        m_polyline = polyline;
    }

    @Override
    public MapObjectType getType() {
        return MapObjectType.POLYLINE;
    }

    public GeoPolyline getPolyline() {
        return m_polyline;
    }

    public int getLineColor() {
        return m_lineColor;
    }

    /**
     * Only stored; this stub draws no line, unlike the SDK, which renders it.
     */
    public void setLineColor(int color) {
        m_lineColor = color;
        changed();
    }

    public int getLineWidth() {
        return m_lineWidth;
    }

    public void setLineWidth(int width) {
        m_lineWidth = width;
        changed();
    }

    public boolean isGeodesicEnabled() {
        return m_geodesicEnabled;
    }

    public void setGeodesicEnabled(boolean enabled) {
        m_geodesicEnabled = enabled;
        changed();
    }
}
