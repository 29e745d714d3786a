// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;

/**
 * A map: its camera, the conversion between its view's pixels and coordinates, and its scheme. The
 * restricted Map adds the rest; com.nokia.maps.Map is the one implementation.
 */
public interface Map {

    /**
     * Told of each change of the camera: onMapTransformStart, then onMapTransformEnd with the camera
     * as it then is.
     */
    interface MapTransformListener {

        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    /**
     * Gives the views of markers' info bubbles: getInfoBubble for the whole bubble, else
     * getInfoBubbleContents; null from both means the map's own bubble.
     */
    interface InfoBubbleAdapter {

        View getInfoBubbleContents(MapMarker marker);

        View getInfoBubble(MapMarker marker);
    }

    GeoCoordinate getCenter();

    void setCenter(GeoCoordinate center, MapAnimation animation);

    double getZoomLevel();

    double getMaxZoomLevel();

    void setZoomLevel(double level);

    void setZoomLevel(double level, MapAnimation animation);

    /**
     * Zooms so that the coordinate under the given pixel stays under it.
     */
    void setZoomLevel(double level, PointF point, MapAnimation animation);

    PointF geoToPixel(GeoCoordinate coordinate);

    GeoCoordinate pixelToGeo(PointF point);

    GeoBoundingBox getBoundingBox();

    void setMapScheme(String scheme);

    void addMapTransformListener(MapTransformListener listener);

    void removeMapTransformListener(MapTransformListener listener);
}
