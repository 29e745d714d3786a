// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.GeoPolygon;

import java.util.List;

/**
 * A filled polygon with holes.
 */
public class MapPolygon extends MapObject {

    private final GeoPolygon m_polygon;
    private final List<GeoPolygon> m_holes;
    private int m_fillColor;
    private int m_lineColor;
    private int m_lineWidth;
    private boolean m_geodesicEnabled;

    MapPolygon(GeoPolygon polygon, List<GeoPolygon> holes) {
        m_polygon = polygon;
        m_holes = holes;
    }

    @Override
    public MapObjectType getType() {
        return MapObjectType.POLYGON;
    }

    public GeoPolygon getPolygon() {
        return m_polygon;
    }

    public List<GeoPolygon> getHoles() {
        return m_holes;
    }

    public int getFillColor() {
        return m_fillColor;
    }

    /**
     * Only stores the color and asks the map's view for a new frame; this stub draws nothing,
     * unlike the SDK, which renders the polygon.
     */
    public void setFillColor(int color) {
        m_fillColor = color;
        changed();
    }

    public int getLineColor() {
        return m_lineColor;
    }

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
