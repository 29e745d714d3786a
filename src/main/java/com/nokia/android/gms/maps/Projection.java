package com.nokia.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapFactory;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.VisibleRegion;

/**
 * Performs conversion between the geographical locations on our earth and the 2D pixel
 * coordinates on the screen.
 *
 * @see GoogleMap#getProjection()
 */
public final class Projection {

    /**
     * For converting between geographical latitude-longitude pair and x-y screen pixel.
     * Internally it calls the underlying map's pixelToGeo(PointF) and geoToPixel(GeoCoordinate)
     */
    private com.here.android.mapping.MapView m_mapView;

    /**
     * The constructor
     *
     * @param mapView the map pane
     */
    Projection(final com.here.android.mapping.MapView mapView) {
        m_mapView = mapView;
    }

    /**
     * Converts a point relative to the top left of the map into latitude/longitude coordinates.
     * @param screenLocation Point on the screen in screen pixels.
     * @return Geographical coordinates corresponding to pixel, or null if there is no map
     */
    public LatLng fromScreenLocation(Point screenLocation) {
        GeoCoordinate geoCoord = null;
        // Without a map the result is null. With a map, an unprojectable pixel yields the north
        // pole instead of null.
        if (map() != null) {
            geoCoord = map().pixelToGeo(new PointF(screenLocation.x, screenLocation.y));
            if (geoCoord == null) {
                // a pixel without a geo position maps to the north pole
                return new LatLng(90.0, 0.0d);
            }
        }
        return geoCoord == null ? null : new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
    }

    /**
     * Returns the visible region of the map.
     * @return a newly-allocated VisibleRegion representing the map's visible region.
     */
    public VisibleRegion getVisibleRegion() {
        if (map() == null) {
            return null;
        }

        // The corners are rebuilt from the box's top-left and bottom-right. For example, top-left
        // (10, 20) and bottom-right (5, 30) give farLeft (10, 20), farRight (10, 30), nearRight
        // (5, 30), nearLeft (5, 20).
        GeoBoundingBox box = map().getBoundingBox();
        GeoCoordinate tl = box.getTopLeft();
        GeoCoordinate br = box.getBottomRight();
        LatLng farLeft = new LatLng(tl.getLatitude(), tl.getLongitude());
        LatLng farRight = new LatLng(tl.getLatitude(), br.getLongitude());
        LatLng nearRight = new LatLng(br.getLatitude(), br.getLongitude());
        LatLng nearLeft = new LatLng(br.getLatitude(), tl.getLongitude());
        // Two opposite corners are enough for the bounds. Here they span latitudes 5 to 10 and
        // longitudes 20 to 30.
        LatLngBounds bounds = LatLngBounds.builder().include(farRight).include(nearLeft).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /**
     * Converts a latitude/longitude coordinates into a point relative to the top left of the map.
     * @param geoCoordinate Geographical coordinates corresponding to pixel
     * @return Point on the screen in screen pixels.
     */
    public Point toScreenLocation(LatLng geoCoordinate) {
        PointF p = null;
        if (map() != null) {
            p = map().geoToPixel(MapFactory.createGeoCoordinate(geoCoordinate.latitude, geoCoordinate.longitude));
        }
        // The result is never null. Both "no map" and "no pixel for this coordinate" return
        // (Integer.MAX_VALUE, Integer.MAX_VALUE), and fractional pixels are truncated toward zero.
        return p == null ? new Point(Integer.MAX_VALUE, Integer.MAX_VALUE) : new Point((int) p.x, (int) p.y);
    }

    /**
     * Get the underlying map instance
     * @return the internal map instance casted to Map
     */
    private Map map() {
        // Callers rely on the view's map being the restricted Map type. pixelToGeo, geoToPixel and
        // getBoundingBox are used through it.
        return ((com.here.android.restricted.mapping.Map) m_mapView.getMap());
    }
}
