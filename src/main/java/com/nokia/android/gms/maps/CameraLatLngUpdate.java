package com.nokia.android.gms.maps;

import com.here.android.common.GeoCoordinate;
import com.here.android.mapping.MapAnimation;
import com.here.android.mapping.MapFactory;
import com.here.android.restricted.mapping.Map;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;
import com.nokia.android.gms.maps.model.MapEvent;
import com.nokia.android.gms.maps.model.MapEventQueue;

/**
 * Implements CameraUpdates that need to know
 * about map dimensions and center coordinates.
 * As those values are only available via
 * the map view, and its underlying map object;
 * update() implementation has access to the map
 * view. The class caches relevant coordinate/zoom
 * changes;so before the actual display ready
 * event arrives, repeated calling the object
 * its update() continues to work.
 */
final class CameraLatLngUpdate extends CameraUpdate {
    /**
     * Sentinel for "not given" in every field below. m_padding only keeps it in the lat/lng forms,
     * because both bounds constructors set it.
     */
    private static final int NOT_DEFINED = -1;
    private MapAnimation m_animation = MapAnimation.NONE;
    private LatLng m_latLng;
    private LatLngBounds m_latLngBounds;
    private int m_padding = NOT_DEFINED;
    private int m_width   = NOT_DEFINED;
    private int m_height  = NOT_DEFINED;
    /**
     * Kept at NOT_DEFINED when no zoom was given; both cacheChanges() and doUpdate() then keep the
     * map's existing zoom.
     */
    private float m_zoom = NOT_DEFINED;

    public CameraLatLngUpdate(LatLng latLng) {
        m_latLng = latLng;
    }

    public CameraLatLngUpdate(LatLng latLng, float zoom) {
        this(latLng);
        // Clamped at construction, so the cached camera and the applied camera use the same zoom.
        m_zoom = (float)clampZoom(zoom);
    }

    public CameraLatLngUpdate(LatLngBounds latLngBounds, int padding) {
        m_latLngBounds = latLngBounds;
        m_padding = padding;
    }

    public CameraLatLngUpdate(LatLngBounds latLngBounds, int width, int height, int padding) {
        this(latLngBounds, padding);
        m_width    = width;
        m_height   = height;
    }

    /**
     * m_animation is set on each call, so an update animated once moves at once when used again by
     * moveCamera.
     */
    void update(final MapView mapView, boolean animate) {
        m_animation = animate ? MapAnimation.BOW : MapAnimation.NONE;
        // Cached before posting, so the stored options already hold the new target while the event
        // waits for the map.
        cacheChanges(mapView);
        // Runs only once the map has a non-zero width and height, because fitting bounds uses
        // map.getWidth() and map.getHeight().
        MapEventQueue.getInstance().post(new MapEvent(mapView.getMapViewInternalImpl()) {
            public void run(Object object, Map map) {
                doUpdate(object, map, mapView);
            }
        }, new MapHasSizeCondition(mapView));
    }

    private void doUpdate(Object object, Map map, MapView mapView) {
        // No bounds means one of the lat/lng constructors was used, so m_latLng is set.
        if (m_latLngBounds == null) {
            map.setCenter
                (MapFactory.createGeoCoordinate(m_latLng.latitude, m_latLng.longitude),
                 m_animation,
                 m_zoom == NOT_DEFINED ? -1.0 : m_zoom,
                 -1.0f, -1.0f);
        } else {
            LatLng northeast = m_latLngBounds.northeast;
            LatLng southwest = m_latLngBounds.southwest;
            // Top-left takes the north latitude and the west longitude. For example, NE(10, 20)
            // and SW(0, 5) give topLeft(10, 5) and bottomRight(0, 20).
            GeoCoordinate topLeft = MapFactory.createGeoCoordinate(northeast.latitude, southwest.longitude);
            GeoCoordinate bottomRight = MapFactory.createGeoCoordinate(southwest.latitude, northeast.longitude);
            // The box is fitted with tilt 0, so any current tilt is dropped using the same
            // animation.
            map.setTilt(0.0f, m_animation);
            // Both are set together by the four-argument constructor, so this checks whether that
            // constructor was used.
            if ((m_width == NOT_DEFINED) && (m_height == NOT_DEFINED)) {
                // Padding is taken off each side. For example, a width of 480 with padding 20
                // gives 440. Nothing stops the result from going to zero or below.
                int width = map.getWidth() - (m_padding * 2);
                int height = map.getHeight() - (m_padding * 2);
                map.zoomTo
                    (MapFactory.createGeoBoundingBox(topLeft, bottomRight),
                     width,
                     height,
                     m_animation,
                     0.0f);
            } else {
                map.zoomTo
                    (MapFactory.createGeoBoundingBox(topLeft, bottomRight),
                     m_width - (m_padding * 2),
                     m_height - (m_padding * 2),
                     m_animation,
                     0.0f);
            }
        }
    }

    /**
     * Only lat/lng updates are cached. The zoom for a bounds fit depends on the map size, so the
     * cached camera is left as it was.
     */
    private void cacheChanges(MapView mapView) {
        if (m_latLngBounds == null) {
            GoogleMapOptions mapOptions = mapView.getMapOptions();
            CameraPosition oldCamera = mapOptions.getCamera();
            // Keeps the old cached zoom when no zoom was given.
            float zoom = (m_zoom == NOT_DEFINED) ? oldCamera.zoom : m_zoom;
            CameraPosition camera = CameraPosition.builder(oldCamera).target(m_latLng).zoom(zoom).build();
            mapOptions.camera(camera);

            // setMapOptions() is used here to update the cached options.
            mapView.setMapOptions(mapOptions);
        }
    }

    /**
     * Condition that holds once the map has a non-zero size.
     */
    private class MapHasSizeCondition implements MapEvent.Condition {
        private final MapView m_mapView;

        public MapHasSizeCondition(MapView mapView) {
            m_mapView = mapView;
        }

        /**
         * Returns false while the view, its map, or either dimension is missing or zero.
         */
        public boolean test() {
            boolean ret = false;
            if (m_mapView != null) {
                Map map = m_mapView.getMapImpl();
                if (map != null) {
                    ret = ((map.getWidth() == 0) || (map.getHeight() == 0)) ? false : true;
                }
            }
            return ret;
        }
    } // class MapHasSizeCondition
}
