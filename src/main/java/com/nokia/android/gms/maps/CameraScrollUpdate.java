/*
 * Pans the map by a pixel offset. update() picks LINEAR or no animation and posts an event. When
 * that event runs, the current center is turned into a screen pixel, shifted by the offset, and
 * turned back into a new geographic center. The map options are not touched, so their cached
 * camera keeps the old target.
 */
package com.nokia.android.gms.maps;

import android.graphics.PointF;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapAnimation;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

/**
 * Implements CameraUpdate to for scrolling the map
 * view.
 */
final class CameraScrollUpdate extends CameraUpdate {
    private float m_xOffset;
    private float m_yOffset;
    private MapAnimation m_animation = MapAnimation.NONE;

    public CameraScrollUpdate(float x, float y) {
        m_xOffset = x;
        m_yOffset = y;
    }

    void update(final MapView mapView, boolean animate) {
        m_animation = animate ? MapAnimation.LINEAR : MapAnimation.NONE;
        cacheChanges(mapView);
        MapEventQueue.getInstance().post(new MapEvent(mapView.getMapViewInternalImpl()) {
                public void run(Object object, Map map) {
                    doUpdate(object, map);
                }
        });
    }

    private void cacheChanges(MapView mapView) {
        // @note: No map options changes required
    }

    private void doUpdate(Object object, Map map) {
        // Let the panning happen in a plane.
        float tilt = map.getTilt();
        // With the tilt at zero, a pixel shift moves straight across the ground. The old tilt is
        // restored on every branch below.
        map.setTilt(0.0f);

        PointF centerPixel = map.geoToPixel(map.getCenter());
        // @note: map.geoToPixel() can return null.
        if (centerPixel != null) {
            // Example: a center pixel of (200, 300) with an offset of (50, -20) gives (250, 280),
            // which becomes the new center.
            PointF newPixel = new PointF(centerPixel.x + m_xOffset, centerPixel.y + m_yOffset);
            GeoCoordinate newCenter = map.pixelToGeo(newPixel);

            // Restoring previous tilt.
            map.setTilt(tilt);
            // If pixelToGeo gives null, the tilt has already been restored but the center is left
            // unchanged.
            if (newCenter != null) {
                map.setCenter(newCenter, m_animation);
            }
        } else {
            map.setTilt(tilt);
        }
    }
}
