// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.mapping;

import com.here.android.mapping.MapOverlayType;

import java.util.BitSet;

/**
 * A source of raster tiles drawn over the map. It keeps the prefix its tiles are cached under, the
 * zoom levels it shows at (all of them until told otherwise), its z-index and its overlay type; the
 * map asks it for tiles by x, y and zoom level.
 */
public abstract class MapRasterTileSource {

    private String m_cachePrefix;
    private final BitSet m_shownZoomLevels = new BitSet();
    private int m_zIndex;
    private MapOverlayType m_overlayType;

    public MapRasterTileSource() {
        m_shownZoomLevels.set(0, 21);
    }

    public abstract boolean hasTile(int x, int y, int zoomLevel);

    public abstract byte[] getTile(int x, int y, int zoomLevel);

    public void setCachePrefix(String prefix) {
        m_cachePrefix = prefix;
    }

    /**
     * Shows the tiles at the zoom levels from min to max, both included.
     */
    public void showAtZoomRange(int min, int max) {
        m_shownZoomLevels.set(min, max + 1);
    }

    /**
     * Hides the tiles at the zoom levels from min to max, both included.
     */
    public void hideAtZoomRange(int min, int max) {
        m_shownZoomLevels.clear(min, max + 1);
    }

    public boolean isShownAtZoomLevel(int zoomLevel) {
        return zoomLevel >= 0 && m_shownZoomLevels.get(zoomLevel);
    }

    public void setZIndex(int zIndex) {
        m_zIndex = zIndex;
    }

    public int getZIndex() {
        return m_zIndex;
    }

    public void setOverlayType(MapOverlayType overlayType) {
        m_overlayType = overlayType;
    }
}
