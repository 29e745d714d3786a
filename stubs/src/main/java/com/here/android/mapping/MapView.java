// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;
import com.here.android.common.ViewObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The view a Map is shown in. The map learns the view's size from it; info bubbles are its children.
 *
 * Frames: nothing is rendered, but a frame counts as done on the next turn of the main thread's queue
 * after setMap, a size change or a change of the map (one frame for all changes before it), and on
 * each draw. A frame tells the MapRenderListeners onSizeChanged, when the size differs from the one
 * last told (always the first frame after setMap), and then onDrawEnd.
 *
 * Touches are read with Android's GestureDetector and ScaleGestureDetector, each gesture only while
 * its MapGesture switch is on. The view takes every touch, also those on its children.
 * - Tap: the MapGestureListeners' onTapEvent; unless one consumes it, the MapEventListeners get
 *   onMapObjectsSelected with the visible markers and info bubbles under the finger (topmost first),
 *   or onTap when there are none. While double tap is on, a tap is told once the double-tap timeout
 *   has passed without a second tap, as on a device.
 * - Double tap: onDoubleTap; unless a listener consumes it, the map zooms one level in around the
 *   point.
 * - Long press: on a visible draggable marker it starts a drag: onMarkerDragStart, onMarkerDrag as
 *   the finger moves the marker, onMarkerDragEnd on release. Elsewhere onLongPressed, and
 *   onLongPressReleased on release.
 * - Pan: onPanStart and onMapMoveStart, the center follows the finger, onPanEnd and onMapMoveEnd on
 *   release.
 * - Pinch: onPinchZoomEvent, then onPinchZoom, then, unless consumed, the zoom changes by log2 of the
 *   scale around the focus.
 * A listener that returns true consumes the event: the listeners after it are not told.
 */
public class MapView extends ViewGroup {

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final MapGesture m_mapGesture = new MapGesture();
    private final List<MapRenderListener> m_renderListeners = new CopyOnWriteArrayList<MapRenderListener>();
    private final List<MapEventListener> m_eventListeners = new CopyOnWriteArrayList<MapEventListener>();
    // The shown info bubbles of markers, in the order they were shown.
    private final LinkedHashMap<MapMarker, View> m_infoBubbles = new LinkedHashMap<MapMarker, View>();
    private final Gestures m_gestures = new Gestures();
    private GestureDetector m_gestureDetector;
    private ScaleGestureDetector m_scaleGestureDetector;
    private com.nokia.maps.Map m_map;
    private MapMarkerDragListener m_markerDragListener;
    private MapCopyrightLogoPosition m_copyrightLogoPosition;

    private boolean m_framePending = false;
    private int m_reportedWidth = -1;
    private int m_reportedHeight = -1;

    // State of the touch under way.
    private boolean m_moving = false;
    private boolean m_longPressed = false;
    private MapMarker m_draggedMarker;
    private float m_dragOffsetX;
    private float m_dragOffsetY;

    private final Runnable m_frame = new Runnable() {
        @Override
        public void run() {
            m_framePending = false;
            frameDone();
        }
    };

    public MapView(Context context) {
        super(context);
        setupGestureDetectors(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupGestureDetectors(context);
    }

    private void setupGestureDetectors(Context context) {
        m_gestureDetector = new GestureDetector(context, m_gestures);
        m_scaleGestureDetector = new ScaleGestureDetector(context, m_gestures);
        m_scaleGestureDetector.setQuickScaleEnabled(false);
    }

    // ---- map and lifecycle ----

    /**
     * Shows the map in this view (null: none). Info bubbles shown here go.
     */
    public void setMap(Map map) {
        if (m_map != null) {
            for (MapMarker marker : new ArrayList<MapMarker>(m_infoBubbles.keySet())) {
                hideInfoBubble(marker);
            }
            if (m_map.getMapView() == this) {
                m_map.setMapView(null);
            }
        }
        m_map = (com.nokia.maps.Map) map;
        if (m_map != null) {
            m_map.setMapView(this);
            m_reportedWidth = -1;
            m_reportedHeight = -1;
            requestFrame();
        }
    }

    public Map getMap() {
        return m_map;
    }

    /**
     * Nothing renders, so there is nothing to resume.
     */
    public void onResume() {
    }

    /**
     * Nothing renders, so there is nothing to pause.
     */
    public void onPause() {
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public void setCopyrightLogoPosition(MapCopyrightLogoPosition position) {
        m_copyrightLogoPosition = position;
    }

    public MapGesture getMapGesture() {
        return m_mapGesture;
    }

    public void addRenderListener(MapRenderListener listener) {
        if (listener != null && !m_renderListeners.contains(listener)) {
            m_renderListeners.add(listener);
        }
    }

    public void removeRenderListener(MapRenderListener listener) {
        m_renderListeners.remove(listener);
    }

    public void addMapEventListener(MapEventListener listener) {
        if (listener != null && !m_eventListeners.contains(listener)) {
            m_eventListeners.add(listener);
        }
    }

    public void removeMapEventListener(MapEventListener listener) {
        m_eventListeners.remove(listener);
    }

    /**
     * The one drag listener; null removes it.
     */
    public void setMapMarkerDragListener(MapMarkerDragListener listener) {
        m_markerDragListener = listener;
    }

    // ---- frames ----

    /**
     * The map calls this when it changes; a new frame follows.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        requestFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestFrame();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        frameDone();
    }

    private void requestFrame() {
        // m_map is still null while the View constructor runs.
        if (m_map != null && !m_framePending) {
            m_framePending = true;
            m_handler.post(m_frame);
        }
    }

    private void frameDone() {
        if (m_map == null) {
            return;
        }
        layoutInfoBubbles();
        int width = getWidth();
        int height = getHeight();
        if (width != m_reportedWidth || height != m_reportedHeight) {
            m_reportedWidth = width;
            m_reportedHeight = height;
            for (MapRenderListener listener : m_renderListeners) {
                listener.onSizeChanged(width, height);
            }
        }
        for (MapRenderListener listener : m_renderListeners) {
            listener.onDrawEnd(true, 0);
        }
    }

    // ---- info bubbles ----

    void showInfoBubble(MapMarker marker, View bubble) {
        hideInfoBubble(marker);
        // An adapter may hand out the same view for another marker: it moves to this one.
        for (MapMarker other : new ArrayList<MapMarker>(m_infoBubbles.keySet())) {
            if (m_infoBubbles.get(other) == bubble) {
                hideInfoBubble(other);
            }
        }
        m_infoBubbles.put(marker, bubble);
        addView(bubble);
        layoutInfoBubble(marker, bubble);
    }

    void hideInfoBubble(MapMarker marker) {
        View bubble = m_infoBubbles.remove(marker);
        if (bubble != null) {
            removeView(bubble);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutInfoBubbles();
    }

    private void layoutInfoBubbles() {
        for (java.util.Map.Entry<MapMarker, View> entry : m_infoBubbles.entrySet()) {
            layoutInfoBubble(entry.getKey(), entry.getValue());
        }
    }

    /**
     * At its own measured size, centered over the marker's coordinate, its bottom on the icon's top.
     */
    private void layoutInfoBubble(MapMarker marker, View bubble) {
        if (m_map == null || marker.getCoordinate() == null) {
            return;
        }
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        bubble.measure(unspecified, unspecified);
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        PointF point = m_map.geoToPixel(marker.getCoordinate());
        int left = Math.round(point.x - width / 2.0f);
        int bottom = Math.round(point.y - marker.getAnchorPoint().y);
        bubble.layout(left, bottom - height, left + width, bottom);
    }

    // ---- touches ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            m_gestureDetector.setIsLongpressEnabled(m_mapGesture.isLongPressEnabled());
            // Without double tap a tap needs no wait for a second one.
            m_gestureDetector.setOnDoubleTapListener(m_mapGesture.isDoubleTapEnabled() ? m_gestures : null);
        }
        if (action == MotionEvent.ACTION_MOVE && m_draggedMarker != null) {
            dragMarker(event);
        }
        m_scaleGestureDetector.onTouchEvent(event);
        m_gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchEnded();
        }
        return true;
    }

    private void touchEnded() {
        if (m_draggedMarker != null) {
            MapMarker marker = m_draggedMarker;
            m_draggedMarker = null;
            if (m_markerDragListener != null) {
                m_markerDragListener.onMarkerDragEnd(marker);
            }
        }
        if (m_longPressed) {
            m_longPressed = false;
            for (MapEventListener listener : m_eventListeners) {
                listener.onLongPressReleased();
            }
        }
        if (m_moving) {
            m_moving = false;
            for (MapGestureListener listener : m_mapGesture.getListeners()) {
                listener.onPanEnd();
            }
            GeoCoordinate center = m_map != null ? m_map.getCenter() : null;
            for (MapEventListener listener : m_eventListeners) {
                listener.onMapMoveEnd(center);
            }
        }
    }

    private void tap(MotionEvent event) {
        if (m_map == null || !m_mapGesture.isSingleTapEnabled()) {
            return;
        }
        PointF point = new PointF(event.getX(), event.getY());
        for (MapGestureListener listener : m_mapGesture.getListeners()) {
            if (listener.onTapEvent(point)) {
                return;
            }
        }
        List<ViewObject> objects = objectsAt(point);
        for (MapEventListener listener : m_eventListeners) {
            if (objects.isEmpty() ? listener.onTap(point) : listener.onMapObjectsSelected(objects)) {
                return;
            }
        }
    }

    /**
     * The info bubbles, then the visible markers under the point, topmost first.
     */
    private List<ViewObject> objectsAt(PointF point) {
        List<ViewObject> objects = new ArrayList<ViewObject>();
        List<MapMarker> bubbleMarkers = new ArrayList<MapMarker>(m_infoBubbles.keySet());
        for (int i = bubbleMarkers.size() - 1; i >= 0; i--) {
            View bubble = m_infoBubbles.get(bubbleMarkers.get(i));
            if (point.x >= bubble.getLeft() && point.x < bubble.getRight() && point.y >= bubble.getTop()
                    && point.y < bubble.getBottom()) {
                objects.add(bubbleMarkers.get(i).getInfoBubbleObject());
            }
        }
        for (MapMarker marker : markersAt(point)) {
            objects.add(marker);
        }
        return objects;
    }

    /**
     * The visible markers whose icon covers the point, topmost (last added) first.
     */
    private List<MapMarker> markersAt(PointF point) {
        List<MapMarker> markers = new ArrayList<MapMarker>();
        List<MapObject> mapObjects = m_map.getMapObjects();
        for (int i = mapObjects.size() - 1; i >= 0; i--) {
            if (!(mapObjects.get(i) instanceof MapMarker)) {
                continue;
            }
            MapMarker marker = (MapMarker) mapObjects.get(i);
            Image icon = marker.getIcon();
            if (!marker.isVisible() || marker.getCoordinate() == null || icon == null) {
                continue;
            }
            PointF anchor = m_map.geoToPixel(marker.getCoordinate());
            float left = anchor.x - marker.getAnchorPoint().x;
            float top = anchor.y - marker.getAnchorPoint().y;
            if (point.x >= left && point.x < left + icon.getWidth() && point.y >= top
                    && point.y < top + icon.getHeight()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    private void dragMarker(MotionEvent event) {
        PointF anchor = new PointF(event.getX() + m_dragOffsetX, event.getY() + m_dragOffsetY);
        m_draggedMarker.setCoordinate(m_map.pixelToGeo(anchor));
        if (m_markerDragListener != null) {
            m_markerDragListener.onMarkerDrag(m_draggedMarker);
        }
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!m_mapGesture.isDoubleTapEnabled()) {
                tap(e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            tap(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (m_map == null) {
                return true;
            }
            PointF point = new PointF(e.getX(), e.getY());
            for (MapEventListener listener : m_eventListeners) {
                if (listener.onDoubleTap(point)) {
                    return true;
                }
            }
            m_map.setZoomLevel(m_map.getZoomLevel() + 1.0, point, MapAnimation.NONE);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (m_map == null) {
                return;
            }
            PointF point = new PointF(e.getX(), e.getY());
            for (MapMarker marker : markersAt(point)) {
                if (marker.isDraggable()) {
                    PointF anchor = m_map.geoToPixel(marker.getCoordinate());
                    m_dragOffsetX = anchor.x - point.x;
                    m_dragOffsetY = anchor.y - point.y;
                    m_draggedMarker = marker;
                    if (m_markerDragListener != null) {
                        m_markerDragListener.onMarkerDragStart(marker);
                    }
                    return;
                }
            }
            m_longPressed = true;
            for (MapEventListener listener : m_eventListeners) {
                if (listener.onLongPressed(point)) {
                    return;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (m_map == null || !m_mapGesture.isPanningEnabled() || m_draggedMarker != null
                    || m_scaleGestureDetector.isInProgress()) {
                return false;
            }
            if (!m_moving) {
                m_moving = true;
                for (MapGestureListener listener : m_mapGesture.getListeners()) {
                    listener.onPanStart();
                }
                for (MapEventListener listener : m_eventListeners) {
                    listener.onMapMoveStart();
                }
            }
            PointF newCenter = new PointF(getWidth() / 2.0f + distanceX, getHeight() / 2.0f + distanceY);
            m_map.setCenter(m_map.pixelToGeo(newCenter), MapAnimation.NONE);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return m_map != null && m_mapGesture.isPinchEnabled();
        }

        /**
         * Each call hands on the scale since the last one.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (m_map == null) {
                return true;
            }
            float factor = detector.getScaleFactor();
            PointF focus = new PointF(detector.getFocusX(), detector.getFocusY());
            for (MapGestureListener listener : m_mapGesture.getListeners()) {
                if (listener.onPinchZoomEvent(factor, focus)) {
                    return true;
                }
            }
            for (MapEventListener listener : m_eventListeners) {
                if (listener.onPinchZoom(factor, focus)) {
                    return true;
                }
            }
            m_map.setZoomLevel(m_map.getZoomLevel() + Math.log(factor) / Math.log(2.0), focus, MapAnimation.NONE);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
