package com.nokia.android.gms.maps.model;

import java.net.URL;

/**
 * An abstract class extends TileProvider that serves tile images for TileOverlay and
 * reads tiles from addresses.
 *
 */
public abstract class UrlTileProvider implements TileProvider {
	
	/**
	 * Constructor; the width and height are not used.
	 */
    public UrlTileProvider(int width, int height) {
    	
    }
    /**
     * Returns the URL for the tile data.
     * 
     * @param x
     *            The x coordinate of the tile requested.
     * @param y
     *            The y coordinate of the tile requested.
     * @param zoom
     *            The zoom level of the tile requested.
     */
    abstract public URL getTileUrl(int x, int y, int zoom) ;
    
    /**
     *  Note:This method is not supported for UrlTileProvider. Data should be downloaded from a
     *  valid url.
     *  
     * @return null
     */
    @Override
    final public Tile getTile(int x, int y, int zoom) {
        // Always null. This provider's tiles come only through getTileUrl, and final keeps
        // subclasses from supplying bytes here.
        return null;
    }
}
