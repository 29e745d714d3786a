// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The gesture switches of a MapView and its MapGestureListeners. A gesture whose switch is off is not
 * recognised. Every switch starts on. Kinetic flick, rotate, tilt and two-finger tap are kept as
 * switches only: no such gesture is recognised.
 */
public class MapGesture {

    private boolean m_singleTapEnabled = true;
    private boolean m_doubleTapEnabled = true;
    private boolean m_longPressEnabled = true;
    private boolean m_panningEnabled = true;
    private boolean m_kineticFlickEnabled = true;
    private boolean m_pinchEnabled = true;
    private boolean m_rotateEnabled = true;
    private boolean m_tiltEnabled = true;
    private boolean m_twoFingerTapEnabled = true;
    private final List<MapGestureListener> m_listeners = new CopyOnWriteArrayList<MapGestureListener>();

    MapGesture() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        m_singleTapEnabled = enabled;
        m_doubleTapEnabled = enabled;
        m_longPressEnabled = enabled;
        m_panningEnabled = enabled;
        m_kineticFlickEnabled = enabled;
        m_pinchEnabled = enabled;
        m_rotateEnabled = enabled;
        m_tiltEnabled = enabled;
        m_twoFingerTapEnabled = enabled;
    }

    public boolean isSingleTapEnabled() {
        return m_singleTapEnabled;
    }

    public void setSingleTapEnabled(boolean enabled) {
        m_singleTapEnabled = enabled;
    }

    public boolean isDoubleTapEnabled() {
        return m_doubleTapEnabled;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        m_doubleTapEnabled = enabled;
    }

    /** Only setAllGesturesEnabled switches long press. */
    public boolean isLongPressEnabled() {
        return m_longPressEnabled;
    }

    public boolean isPanningEnabled() {
        return m_panningEnabled;
    }

    public void setPanningEnabled(boolean enabled) {
        m_panningEnabled = enabled;
    }

    public boolean isKineticFlickEnabled() {
        return m_kineticFlickEnabled;
    }

    public void setKineticFlickEnabled(boolean enabled) {
        m_kineticFlickEnabled = enabled;
    }

    public boolean isPinchEnabled() {
        return m_pinchEnabled;
    }

    public void setPinchEnabled(boolean enabled) {
        m_pinchEnabled = enabled;
    }

    public boolean isRotateEnabled() {
        return m_rotateEnabled;
    }

    public void setRotateEnabled(boolean enabled) {
        m_rotateEnabled = enabled;
    }

    public boolean isTiltEnabled() {
        return m_tiltEnabled;
    }

    public void setTiltEnabled(boolean enabled) {
        m_tiltEnabled = enabled;
    }

    public void setTwoFingerTapEnabled(boolean enabled) {
        m_twoFingerTapEnabled = enabled;
    }

    public void addMapGestureListener(MapGestureListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeMapGestureListener(MapGestureListener listener) {
        m_listeners.remove(listener);
    }

    List<MapGestureListener> getListeners() {
        return m_listeners;
    }
}
