package com.nokia.android.gms.maps;

/**
 * Encapsulates preferences for UI controls in the map.
 */
public final class UiSettings {

    // The my location button is enabled by default.

    private static final boolean MY_LOCATION_BUTTON_ENABLED_DEFAULT = true;

    private MapView m_mapView = null;
    /**
     * Only this setting is cached here. The others are read from and written to the view directly.
     * The flag starts true regardless of the view's own state.
     */
    private boolean m_myLocationButtonEnabled = MY_LOCATION_BUTTON_ENABLED_DEFAULT;

    UiSettings(MapView mapView) {
        m_mapView = mapView;
    }

    /**
     * Returns true if the compass is enabled, otherwise returns false.
     */
    public boolean isCompassEnabled() {
        return m_mapView.getCompassEnabled();
    }

    /**
     * Returns true if the my location button is enabled, otherwise returns false.
     */
    public boolean isMyLocationButtonEnabled() {
        // Reports the cached flag, not the view's state.
        return m_myLocationButtonEnabled;
    }

    /**
     * Returns true if the rotate gestures are enabled, otherwise returns false.
     */
    public boolean isRotateGesturesEnabled() {
        return m_mapView.getRotateGesturesEnabled();
    }

    /**
     * Returns true if the scroll gestures are enabled, otherwise returns false.
     */
    public boolean isScrollGesturesEnabled() {
        return m_mapView.getScrollGesturesEnabled();
    }

    /**
     * Returns true if the tilt gestures are enabled, otherwise returns false.
     */
    public boolean isTiltGesturesEnabled() {
        return m_mapView.getTiltGesturesEnabled();
    }

    /**
     * Returns true if the zoom controls are enabled, otherwise returns false.
     */
    public boolean isZoomControlsEnabled() {
        return m_mapView.getZoomControlsEnabled();
    }

    /**
     * Returns true if the zoom gestures are enabled, otherwise returns false.
     */
    public boolean isZoomGesturesEnabled() {
        return m_mapView.getZoomGesturesEnabled();
    }

    /**
     * Sets a preference for all gesture types.
     * This is a convenience method equivalent to calling each specific setter individually.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        // Covers rotate, scroll, tilt and zoom gestures only. Zoom controls and the compass are
        // left unchanged.
        m_mapView.rotateGesturesEnabled(enabled);
        m_mapView.scrollGesturesEnabled(enabled);
        m_mapView.tiltGesturesEnabled(enabled);
        m_mapView.zoomGesturesEnabled(enabled);
    }

    /**
     * Enables/Disables compass.
     *
     * @param enabled true to enable compass, false to disable compass.
     */
    public void setCompassEnabled(boolean enabled) {
        m_mapView.compassEnabled(enabled);
    }

    /**
     * Enables/Disables the my location button.
     *
     * @param enabled true to enable the my location button, false to disable it.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        synchronized (this) { // keep the flag and the view update consistent
            // The view is updated only on a change. Passing true before any other call leaves the
            // view untouched, because the cached default is already true.
            if (enabled != m_myLocationButtonEnabled) {
                m_myLocationButtonEnabled = enabled;
                m_mapView.myLocationButtonEnabled(enabled);
            }
        }
    }

    /**
     * Enables/Disables rotate gestures.
     *
     * @param enabled true to enable rotate gestures, false to disable rotate gestures.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        m_mapView.rotateGesturesEnabled(enabled);
    }

    /**
     * Enables/Disables scroll gestures.
     *
     * @param enabled true to enable scroll gestures, false to disable scroll gestures.
     */
    public void setScrollGesturesEnabled(boolean enabled) {
        m_mapView.scrollGesturesEnabled(enabled);
    }

    /**
     * Enables/Disables tilt gestures.
     *
     * @param enabled true to enable tilt gestures, false to disable tilt gestures.
     */
    public void setTiltGesturesEnabled(boolean enabled) {
        m_mapView.tiltGesturesEnabled(enabled);
    }

    /**
     * Sets the zoom controls for the map.
     *
     * @param enabled true to enable zoom control, false to disable zoom control.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        m_mapView.zoomControlsEnabled(enabled);
    }

    /**
     * Enables/Disables zoom gestures.
     *
     * @param enabled true to enable zoom gestures, false to disable zoom gestures.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        m_mapView.zoomGesturesEnabled(enabled);
    }
}
