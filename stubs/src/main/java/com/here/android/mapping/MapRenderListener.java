// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * Told by the MapView when a frame is done: onSizeChanged first when the size differs from the last
 * one told, then onDrawEnd.
 */
public interface MapRenderListener {

    void onDrawEnd(boolean invalidated, long renderTime);

    void onSizeChanged(int width, int height);
}
