// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.GeoCoordinate;

/**
 * A circle of a radius in metres around a center.
 */
public class MapCircle extends MapObject {

    private double m_radius;
    private GeoCoordinate m_center;
    private int m_fillColor;
    private int m_lineColor;
    private int m_lineWidth;

    MapCircle(double radius, GeoCoordinate center) {
        m_radius = radius;
        m_center = center;
    }

    @Override
    public MapObjectType getType() {
        return MapObjectType.CIRCLE;
    }

    public double getRadius() {
        return m_radius;
    }

    public void setRadius(double radius) {
        m_radius = radius;
        changed();
    }

    public GeoCoordinate getCenter() {
        return m_center;
    }

    public void setCenter(GeoCoordinate center) {
        m_center = center;
        changed();
    }

    public int getFillColor() {
        return m_fillColor;
    }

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
}
