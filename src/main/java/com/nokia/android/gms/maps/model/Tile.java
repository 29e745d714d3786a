/*
 * Holds a tile's pixel size and encoded bytes as public final fields; the byte array is kept as
 * given, not copied.
 */
package com.nokia.android.gms.maps.model;

/**
 * A tile image that a TileProvider returns: its size in pixels and its encoded image bytes
 * (for example PNG), which TileOverlay hands to the map.
 */
public final class Tile {

    public final int width;

    public final int height;

    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
