package com.nokia.android.maps;

import android.graphics.Point;

/**
 * Converts between geographic points and pixel positions relative to the map view's top-left
 * corner. toPixels callers here pass null for a fresh Point, or a reused Point while drawing.
 */
public interface Projection {

    /**
     * Converts a GeoPoint expressed as latitude/longitude into an (x,y) screen position. The returned Point contains
     * pixel position relative to the MapView's top/left
     * 
     * @param in  the location in the map coordinates to convert
     * @param out  pass in a Point to receive the result. If you use this call often, reuse the Point.
     * @return  the Point where the geopoint should be drawn on your canvas 
     */
    public Point toPixels(GeoPoint in, Point out);

    /**
     * Converts from an (x,y) screen pixel position to an (latitude, longitude) location
     * 
     * @param x  the screen pixel x coordinate (relatively to the top left of the map)
     * @param y  the screen pixel y coordinate (relatively to the top left of the map)
     * @return  the GeoPoint corresponding to the input coordinates
     */
    public GeoPoint fromPixels(int x, int y);

    /**
     * Converts a distance in meters into an approximate length in pixels at the equator of the map.
     * 
     * @param meters  some meters
     * @return  a result in pixels
     */
    public float metersToEquatorPixels(float meters);

}
