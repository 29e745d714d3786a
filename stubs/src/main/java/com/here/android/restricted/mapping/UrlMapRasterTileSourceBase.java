// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.mapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A raster tile source whose tiles are the bytes at the address getUrl gives.
 */
public abstract class UrlMapRasterTileSourceBase extends MapRasterTileSource {

    public abstract String getUrl(int x, int y, int zoomLevel);

    /**
     * Any tile may be at its address; getTile finds out.
     */
    @Override
    public boolean hasTile(int x, int y, int zoomLevel) {
        return true;
    }

    /**
     * The bytes read from getUrl(x, y, zoomLevel), or null when there is no address or it cannot be
     * read.
     */
    @Override
    public byte[] getTile(int x, int y, int zoomLevel) {
        String url = getUrl(x, y, zoomLevel);
        if (url == null) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
