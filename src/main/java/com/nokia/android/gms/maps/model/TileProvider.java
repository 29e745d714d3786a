package com.nokia.android.gms.maps.model;

/**
 * Interface for providing tile of images for a TileOverlay.
 *
 */
public interface TileProvider {
	
	/**
	 * Value standing for "no tile"
	 */
	Tile NO_TILE = null;
	
	/**
	 * Returns a Tile object.
	 * 
	 * @param x
	 *            The x coordinate of the tile requested.
	 * @param y
	 *            The y coordinate of the tile requested.
	 * @param zoom
	 *            The zoom level of the tile requested.
	 */
	public Tile getTile(int x, int y, int zoom) ;

}
