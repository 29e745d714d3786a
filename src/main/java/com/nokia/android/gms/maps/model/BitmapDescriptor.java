/*
 * Holds a marker image, or flags for a default marker with an optional hue.
 */
package com.nokia.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    Bitmap m_bitmap;
    float m_hue;
    boolean m_isDefault;
    boolean m_isHueEnabled;

    BitmapDescriptor(Bitmap bitmap) {
        m_bitmap = bitmap;
    }
}
