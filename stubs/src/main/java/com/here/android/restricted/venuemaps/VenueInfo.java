// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.venuemaps;

import com.here.android.common.GeoBoundingBox;

/**
 * What VenueMaps knows of a venue before it is fetched: its name and where it is.
 */
public class VenueInfo {

    private final String m_name;
    private final GeoBoundingBox m_boundingBox;

    VenueInfo(String name, GeoBoundingBox boundingBox) {
        m_name = name;
        m_boundingBox = boundingBox;
    }

    public String getName() {
        return m_name;
    }

    GeoBoundingBox getBoundingBox() {
        return m_boundingBox;
    }
}
