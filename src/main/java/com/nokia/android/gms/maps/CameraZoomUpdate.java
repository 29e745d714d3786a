/*
 * Changes the map zoom level in one of four ways chosen by ZoomUpdateType: one step in, one step
 * out, to an absolute level, or by a relative amount, optionally around a screen focus point.
 * update() first applies the same change to the cached camera in the map options. It then posts an
 * event that applies the change to the live map, with each result limited by clampZoom.
 */
package com.nokia.android.gms.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.here.android.mapping.MapAnimation;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

/**
 * Implements CameraUpdate to update map zoom level.
 */
final class CameraZoomUpdate extends CameraUpdate {
    /**
     * Whole zoom levels are added or subtracted: level 5.0 becomes 6.0 for IN and 4.0 for OUT,
     * before clamping.
     */
    private static final double IN_STEP = 1.0;
    private static final double OUT_STEP = 1.0;

    enum ZoomUpdateType {
        IN,
        OUT,
        TO,
        BY
    };

    /**
     * OUT is only the field default, because every constructor sets the type. m_value is ignored
     * for IN and OUT.
     */
    private ZoomUpdateType m_updateType = ZoomUpdateType.OUT;
    private MapAnimation m_animation = MapAnimation.NONE;
    private float m_value = 0.0f;
    private Point m_focus = null;

    public CameraZoomUpdate(ZoomUpdateType type) {
        m_updateType = type;
    }

    public CameraZoomUpdate(ZoomUpdateType type, float value) {
        this(type);
        m_value = value;
    }

    public CameraZoomUpdate(float value, Point focus) {
        this(ZoomUpdateType.BY, value);
        m_focus = focus;
    }

    void update(final MapView mapView, boolean animate) {
        m_animation = animate ? MapAnimation.LINEAR : MapAnimation.NONE;
        cacheChanges(mapView);
        // A map made later starts from the cached camera, which already holds this change; a
        // deferred relative change would be applied twice.
        if (mapView.getMapImpl() == null) {
            return;
        }
        MapEventQueue.getInstance().post(new MapEvent(mapView.getMapViewInternalImpl()) {
            public void run(Object object, Map map) {
                doUpdate(object, map);
            }
        });
    }

    private void doUpdate(Object object, Map map) {
        double zoom = 0.0;
        switch (m_updateType) {
            case IN:
                // IN, OUT and BY read the map's level when the event runs, not the cached zoom
                // computed in cacheChanges.
                zoom = clampZoom(map.getZoomLevel() + IN_STEP);
                map.setZoomLevel(zoom, m_animation);
                break;
            case OUT:
                zoom = clampZoom(map.getZoomLevel() - OUT_STEP);
                map.setZoomLevel(zoom, m_animation);
                break;
            case TO:
                zoom = clampZoom(m_value);
                map.setZoomLevel(zoom, m_animation);
                break;
            case BY:
                zoom = clampZoom(map.getZoomLevel() + m_value);
                if (m_focus == null) {
                    map.setZoomLevel(zoom, m_animation);
                } else {
                    // The Point's int coordinates are copied into a PointF for the setZoomLevel
                    // overload that takes a focus point.
                    PointF viewPoint = new PointF(m_focus.x, m_focus.y);
                    map.setZoomLevel(zoom, viewPoint, m_animation);
                }
                break;
        }
    }

    private void cacheChanges(MapView mapView) {
        GoogleMapOptions mapOptions = mapView.getMapOptions();
        // Mirrors the switch in doUpdate but starts from the cached zoom. For example, a cached
        // 4.0 with BY -1.5 gives clampZoom(2.5).
        double zoom = mapOptions.getCamera().zoom;
        switch (m_updateType) {
            case IN:
                zoom = clampZoom(zoom + IN_STEP);
                break;
            case OUT:
                zoom = clampZoom(zoom - OUT_STEP);
                break;
            case TO:
                zoom = clampZoom(m_value);
                break;
            case BY:
                zoom = clampZoom(zoom + m_value);
                break;
        }
        // Only the zoom is replaced, and the double is narrowed to float. Target, tilt and bearing
        // are copied from the cached camera.
        CameraPosition camera = CameraPosition.builder(mapOptions.getCamera()).zoom((float)zoom).build();
        mapOptions.camera(camera);

        // setMapOptions() is used here to update the cached options.
        mapView.setMapOptions(mapOptions);
    }
}
