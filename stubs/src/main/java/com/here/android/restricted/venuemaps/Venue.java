// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.venuemaps;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetched venue: its levels from the lowest up, and which of them is the ground level.
 */
public class Venue {

    private final VenueInfo m_info;
    private final int m_groundLevel;
    private final List<String> m_levels;

    Venue(VenueInfo info, int groundLevel, List<String> levels) {
        m_info = info;
        m_groundLevel = groundLevel;
        m_levels = new ArrayList<String>(levels);
    }

    VenueInfo getInfo() {
        return m_info;
    }

    /**
     * The index in getLevels() of the ground level.
     */
    public int getGroundLevel() {
        return m_groundLevel;
    }

    /**
     * The names of the levels, from the lowest up.
     */
    public List<String> getLevels() {
        return m_levels;
    }
}
