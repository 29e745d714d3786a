// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * Told on the main thread's queue when MapFactory.initFactory is done.
 */
public interface FactoryInitListener {

    void onFactoryInitializationCompleted(InitError error);
}
