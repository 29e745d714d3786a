// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * How a camera change is shown. NONE tells the transform listeners at once; BOW and LINEAR on the
 * next turn of the main thread's queue.
 */
public enum MapAnimation {
    NONE,
    BOW,
    LINEAR
}
