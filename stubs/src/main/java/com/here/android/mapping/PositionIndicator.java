// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.GeoPosition;
import com.here.android.common.LocationMethod;
import com.here.android.common.LocationStatus;
import com.here.android.common.PositionListener;

/**
 * The map's marker of the current position. It is a PositionListener, so it can be fed positions.
 * It keeps its visibility flags; nothing is drawn.
 */
public class PositionIndicator implements PositionListener {

    private boolean m_visible = false;
    private boolean m_accuracyIndicatorVisible = false;

    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    public boolean isVisible() {
        return m_visible;
    }

    public void setAccuracyIndicatorVisible(boolean visible) {
        m_accuracyIndicatorVisible = visible;
    }

    @Override
    public void onPositionUpdated(LocationMethod method, GeoPosition position) {
    }

    @Override
    public void onPositionFixChanged(LocationMethod method, LocationStatus status) {
    }
}
