// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.mapping;

/**
 * Makes maps.
 */
public class RestrictedMapFactory {

    public static Map createMap() {
        return new com.nokia.maps.Map();
    }
}
