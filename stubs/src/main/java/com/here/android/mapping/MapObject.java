// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.ViewObject;

/**
 * Something a map holds and shows: it keeps its visibility, z-index and overlay type, and knows the
 * map it was added to.
 */
public abstract class MapObject extends ViewObject {

    // The map this object was added to, set by that map; null when on none.
    com.nokia.maps.Map m_map;
    private boolean m_visible = true;
    private int m_zIndex = 0;
    private MapOverlayType m_overlayType;

    public abstract MapObjectType getType();

    @Override
    public ViewObjectType getBaseType() {
        return ViewObjectType.USER_OBJECT;
    }

    /**
     * Called by com.nokia.maps.Map when the object is added to it (or removed: null).
     */
    public void setMap(com.nokia.maps.Map map) {
        m_map = map;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setVisible(boolean visible) {
        m_visible = visible;
        changed();
    }

    public int getZIndex() {
        return m_zIndex;
    }

    public void setZIndex(int zIndex) {
        m_zIndex = zIndex;
        changed();
    }

    public void setOverlayType(MapOverlayType overlayType) {
        m_overlayType = overlayType;
        changed();
    }

    /**
     * The view of the map this object is on, or null.
     */
    MapView mapView() {
        return m_map != null ? m_map.getMapView() : null;
    }

    /**
     * A change the map shows: its view makes a new frame.
     */
    void changed() {
        MapView view = mapView();
        if (view != null) {
            view.invalidate();
        }
    }
}
