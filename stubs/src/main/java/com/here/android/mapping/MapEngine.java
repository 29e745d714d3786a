// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * The one map engine, made by MapFactory.initFactory. Nothing runs in the background, so there is
 * nothing to resume or pause.
 */
public class MapEngine {

    MapEngine() {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
