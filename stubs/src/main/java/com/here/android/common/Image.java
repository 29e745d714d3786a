// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.common;

import android.graphics.Bitmap;

/**
 * An image for map objects (marker icons, textures), held as a Bitmap.
 */
public class Image {

    private Bitmap m_bitmap;

    public Image() {
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        m_bitmap = bitmap;
    }

    /** Width in pixels, 0 without a bitmap. */
    public int getWidth() {
        return m_bitmap != null ? m_bitmap.getWidth() : 0;
    }

    /** Height in pixels, 0 without a bitmap. */
    public int getHeight() {
        return m_bitmap != null ? m_bitmap.getHeight() : 0;
    }
}
