// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

/**
 * The kind of a MapObject.
 */
public enum MapObjectType {
    MARKER,
    CIRCLE,
    POLYGON,
    POLYLINE,
    LOCAL_MODEL
}
