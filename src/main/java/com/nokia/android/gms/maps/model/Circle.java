/*
 * Circle mirrors a map circle: its getters read the CircleOptions it holds, and each setter first
 * updates those options, then posts a MapEvent to the shared MapEventQueue whose run calls a
 * private do-method that changes the MapCircle. m_options and m_mapView must be set, and the event
 * posted by addCircle must run before any setter's or remove's event, since the do-methods use
 * m_circle, which stays null until doAddCircle creates it. Equality and hashCode use center,
 * radius, colors and stroke width, not z-index, visibility or id.
 */
package com.nokia.android.gms.maps.model;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapCircle;
import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

public class Circle {
    private MapCircle m_circle;
    protected CircleOptions m_options;

    protected MapView m_mapView;

    /**
     * The view's map is cast to the restricted Map type, which provides addMapObject and
     * removeMapObject.
     */
    private Map map() {
        return (Map) this.m_mapView.getMap();
    }
    /**
     * Every change to the map object is routed through this queue instead of touching m_circle
     * from the setter itself.
     */
    private final MapEventQueue mQueue = MapEventQueue.getInstance();
    // Set once and kept, so it neither changes with the options nor repeats between circles.
    private final String m_id = "Circle-" + s_count++;
    /**
     * m_id reads this counter while it is declared above it; that works because static fields are
     * initialized when the class loads, before any instance exists.
     */
    private static int s_count = 0;

    protected void addCircle() {
        mQueue.post(new MapEvent(m_mapView) {
            @Override
            public void run(Object arg, Map map) {
                doAddCircle();
            }
        });
    }

    private void doAddCircle() {
            // The default options have a null center, so a circle added without one throws
            // NullPointerException inside this event.
            LatLng latlng =  m_options.getCenter();
            GeoCoordinate gcoord =  MapFactory.createGeoCoordinate(latlng.latitude,latlng.longitude);
            m_circle = MapFactory.createMapCircle(m_options.getRadius(), gcoord);
            m_circle.setOverlayType(MapOverlayType.ROAD_OVERLAY);
            m_circle.setFillColor(m_options.getFillColor());
            m_circle.setLineColor(m_options.getStrokeColor());
            // Stroke width is truncated to int for the map object. For example, a width of 2.7
            // draws as 2. The z-index is scaled by 1000 as for the other shapes and overlays.
            m_circle.setLineWidth((int)m_options.getStrokeWidth());
            doSetZIndex(m_options.getZIndex());
            map().addMapObject(m_circle);

            // visibility is applied to the circle object after it has been added
            m_circle.setVisible(m_options.isVisible());
    }

    public LatLng getCenter() {
        return m_options.getCenter();
    }

    public int getFillColor() {
        return m_options.getFillColor();
    }

    public String getId() {
        return m_id;
    }



    /**
     * Starts at 123 and folds each value in with a multiplier of 31; the radius double is reduced
     * to an int by XORing its high and low 32 bits. Width is cast to int, so widths 2.2 and 2.9
     * hash the same even though equals tells them apart. A null center throws
     * NullPointerException.
     */
    public int hashCode() {
        int result = 123;

        long temp;

        temp = Double.doubleToLongBits(getRadius());
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + getStrokeColor();
        result = 31 * result + (int)getStrokeWidth();
        result = 31 * result + getFillColor();
        result = 31 * result + getCenter().hashCode();

        return result;
    }

    /**
     * Compares the same five values hashCode uses, with radius and width compared exactly; a null
     * center on obj throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Circle)) {
            return false;
        }

        Circle c = (Circle)obj;
        if (c.getCenter().equals(getCenter()) &&
                c.getRadius() == getRadius() &&
                c.getFillColor() == getFillColor() &&
                c.getStrokeColor() == getStrokeColor() &&
                c.getStrokeWidth() == getStrokeWidth()) {

            return true;
        }

        return false;
    }

    public double getRadius() {
        return m_options.getRadius();
    }

    public int getStrokeColor() {
        return m_options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return m_options.getStrokeWidth();
    }

    public float getZIndex() {
        return m_options.getZIndex();
    }

    public boolean isVisible() {
        return m_options.isVisible();
    }

    /**
     * Only the map object is removed; m_options keeps its values, so the getters still answer
     * afterwards.
     */
    public void remove() {
        mQueue.post(new MapEvent(m_mapView) {
            @Override
            public void run(Object arg, Map map) {
                removeCircle();
            }
        });
    }

    private void removeCircle() {
        map().removeMapObject(m_circle);
    }

    public void setCenter(final LatLng center) {

        if (center == null)
            throw new NullPointerException();

        // The options change before the event is posted, so getCenter returns the new center at
        // once, even before the map object moves.
        m_options.center(center);

         // The value travels as the event arg and is cast back in run; primitives are boxed, for
         // example setFillColor's int arrives as an Integer.
         mQueue.post(new MapEvent(m_mapView, center) {
            @Override
            public void run(Object arg, Map map) {
                doSetCenter((LatLng) arg);
            }
        });
    }

    private void doSetCenter(LatLng center) {
            m_circle.setCenter(MapFactory.createGeoCoordinate(center.latitude,center.longitude));
    }

    public void setFillColor(final int color) {
        m_options.fillColor(color);

         mQueue.post(new MapEvent(m_mapView, color) {
            @Override
            public void run(Object arg, Map map) {
                doSetFillColor((Integer) arg);
            }
        });
    }

    private void doSetFillColor(int color) {
        m_circle.setFillColor(color);
    }

    /**
     * A negative radius throws before the options change, while zero is accepted.
     */
    public void setRadius(final double radius) {
        if (radius < 0)
            throw new IllegalArgumentException();

        m_options.radius(radius);

         mQueue.post(new MapEvent(m_mapView, radius) {
            @Override
            public void run(Object arg, Map map) {
                doSetRadius((Double) arg);
            }
        });
    }


    private void doSetRadius(double radius) {
        m_circle.setRadius(radius);
    }

    public void setStrokeColor(final int strokecolor) {
        m_options.strokeColor(strokecolor);
         mQueue.post(new MapEvent(m_mapView, strokecolor) {
            @Override
            public void run(Object arg, Map map) {
                doSetStrokeColor((Integer) arg);
            }
        });
    }

    private void doSetStrokeColor(int color) {
        m_circle.setLineColor(color);
    }

    /**
     * Negative widths throw as in setRadius; the map object then receives the width truncated to
     * int.
     */
    public void setStrokeWidth(final float strokewidth) {
         if (strokewidth < 0)
             throw new IllegalArgumentException();

         m_options.strokeWidth(strokewidth);
         mQueue.post(new MapEvent(m_mapView, strokewidth) {
            @Override
            public void run(Object arg, Map map) {
                doSetStrokeWidth((Float) arg);
            }
        });
    }

    private void doSetStrokeWidth(float width) {
        m_circle.setLineWidth((int)width);
    }

    public void setVisible(final boolean visible) {
        m_options.visible(visible);
         mQueue.post(new MapEvent(m_mapView, visible) {
            @Override
            public void run(Object arg, Map map) {
                doSetVisible((Boolean) arg);
            }
        });
    }

    private void doSetVisible(boolean visible) {
        m_circle.setVisible(visible);
    }

    /**
     * No range check is made here; the float is kept in the options and scaled only on the map
     * object.
     */
    public void setZIndex(final float zIndex) {
        m_options.zIndex(zIndex);
        mQueue.post(new MapEvent(m_mapView, zIndex) {
            @Override
            public void run(Object arg, Map map) {
                doSetZIndex((Float) arg);
            }
        });
    }

    private void doSetZIndex(float zIndex) {
        // For example, zIndex 1.5 becomes 1500 and 0.0004 becomes 0; products beyond the int range
        // are clamped to Integer.MAX_VALUE or MIN_VALUE by the cast.
        m_circle.setZIndex((int) (zIndex * 1000));
    }
}
