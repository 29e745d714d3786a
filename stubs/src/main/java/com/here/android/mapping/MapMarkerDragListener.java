// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * Told when a long press on a draggable marker starts a drag, as the finger moves it, and on release.
 */
public interface MapMarkerDragListener {

    void onMarkerDrag(MapMarker marker);

    void onMarkerDragEnd(MapMarker marker);

    void onMarkerDragStart(MapMarker marker);
}
