/*
 * Moves the map camera to a full CameraPosition. update() first stores the position as the camera
 * in the view's map options, then posts an event whose run applies the target, the clamped zoom,
 * the bearing and the tilt to the map in one setCenter call.
 */
package com.nokia.android.gms.maps;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapFactory;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

/**
 * Implements interface to update map camera parameters.
 */
final class CameraPositionUpdate extends CameraUpdate {
    /**
     * Read only when the posted event runs, so it holds whatever the most recent update() call
     * set.
     */
    private MapAnimation m_animation = MapAnimation.NONE;
    private CameraPosition m_camera;

    CameraPositionUpdate(CameraPosition camera) {
        m_camera = camera;
    }

    /**
     * m_animation is set on each call, so the object can be used again with or without animation.
     */
    void update(final MapView mapView, boolean animate) {
        m_animation = animate ? MapAnimation.BOW : MapAnimation.NONE;
        cacheChanges(mapView);
        MapEventQueue.getInstance().post(new MapEvent(mapView.getMapViewInternalImpl()) {
            public void run(Object object, Map map) {
                doUpdate(map);
            }
        });
    }

    private void doUpdate(Map map) {
        // This check runs only inside the posted event, after cacheChanges has already stored this
        // camera in the options.
        if (m_camera.target == null) {
            throw new NullPointerException("null camera target");
        }
        LatLng center = m_camera.target;
        GeoCoordinate gcoord = MapFactory.createGeoCoordinate(center.latitude, center.longitude);
        map.setCenter(gcoord,
                      m_animation,
                      clampZoom(m_camera.zoom),
                      m_camera.bearing,
                      m_camera.tilt);
    }

    /**
     * The whole position is stored as given, target included, and written back with
     * setMapOptions().
     */
    private void cacheChanges(MapView mapView) {
        GoogleMapOptions mapOptions = mapView.getMapOptions();
        mapOptions.camera(m_camera);

        // setMapOptions() is used here to update the cached options.
        mapView.setMapOptions(mapOptions);
    }
}
