// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.graphics.PointF;

/**
 * Gesture events, told before the MapEventListeners. A method that returns true consumes the event.
 */
public interface MapGestureListener {

    boolean onTapEvent(PointF point);

    boolean onPinchZoomEvent(float scaleFactor, PointF point);

    void onPanStart();

    void onPanEnd();

    /**
     * Consumes nothing; subclasses override what they need.
     */
    abstract class AbstractMapGestureListener implements MapGestureListener {

        @Override
        public boolean onTapEvent(PointF point) {
            return false;
        }

        @Override
        public boolean onPinchZoomEvent(float scaleFactor, PointF point) {
            return false;
        }

        @Override
        public void onPanStart() {
        }

        @Override
        public void onPanEnd() {
        }
    }
}
