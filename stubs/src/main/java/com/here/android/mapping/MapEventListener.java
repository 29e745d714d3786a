// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.graphics.PointF;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.ViewObject;

import java.util.List;

/**
 * The map view's touch events. A method that returns true consumes the event: later listeners and
 * the map's own reaction are skipped.
 */
public interface MapEventListener {

    boolean onTap(PointF point);

    boolean onDoubleTap(PointF point);

    boolean onLongPressed(PointF point);

    void onLongPressReleased();

    boolean onMapObjectsSelected(List<ViewObject> objects);

    void onMapAnimatingStart();

    void onMapAnimatingEnd();

    void onMapSchemeSet();

    void onMapMoveStart();

    void onMapMoveEnd(GeoCoordinate center);

    boolean onPinchZoom(float factor, PointF point);

    boolean onRotate(float angle);

    boolean onTilt(float angle);

    boolean onTwoFingerTap(PointF point);
}
