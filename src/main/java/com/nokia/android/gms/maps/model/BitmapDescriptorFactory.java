/*
 * Builds BitmapDescriptor values from a hue, an app asset, an app-private file, a filesystem path,
 * a resource id or a ready Bitmap. The asset, file and resource loaders fetch the application
 * context from GoogleMap, so that context has to be available before they are called. The loaders
 * return null instead of a descriptor when the source can't be opened or read, while fromBitmap
 * always wraps whatever Bitmap it is given.
 */
package com.nokia.android.gms.maps.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nokia.android.gms.maps.GoogleMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;
    public static final float HUE_BLUE = 240.0f;
    public static final float HUE_CYAN = 180.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_MAGENTA = 300.0f;
    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_RED = 0.0f;
    public static final float HUE_ROSE = 330.0f;
    public static final float HUE_VIOLET = 270.0f;
    public static final float HUE_YELLOW = 60.0f;

    /**
     * No bitmap is attached, and m_isHueEnabled false marks m_hue as unset, leaving it at 0.
     */
    public static BitmapDescriptor defaultMarker() {
        BitmapDescriptor bitdes = new BitmapDescriptor(null);
        bitdes.m_isDefault = true;
        bitdes.m_isHueEnabled = false;
        return bitdes;
    }

    /**
     * The hue is stored as given with no range check, so 400 or -10 are kept unchanged; the HUE_
     * constants are degrees from 0 to 330.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        BitmapDescriptor bitdes = new BitmapDescriptor(null);
        bitdes.m_isDefault = true;
        bitdes.m_isHueEnabled = true;
        bitdes.m_hue = hue;
        return bitdes;
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        BitmapDescriptor bitdes = null;

        try {
            // A null context makes getAssets throw NullPointerException, which the catch below
            // turns into a null result.
            Context context = GoogleMap.getApplicationContext();

            AssetManager am = context.getAssets();
            InputStream assetsFileInputStream = am.open(assetName);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The asset is copied in 10000-byte chunks into memory because its length isn't known
            // ahead; read returns -1 at the end of the stream.
            byte[] b = new byte[10000];
            int n = assetsFileInputStream.read(b);
            while (n != -1) {
                bos.write(b, 0, n);
                n = assetsFileInputStream.read(b);
            }
            assetsFileInputStream.close();

            // If decoding fails, decodeByteArray returns null, so the result is a descriptor
            // holding a null bitmap rather than a null descriptor.
            Bitmap bm = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);
            bitdes = new BitmapDescriptor(bm);
        } catch (Exception e) {
            // any failure yields a null descriptor
        }

        return bitdes;
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor fromFile(String fileName) {
        BitmapDescriptor bitdes = null;

        try {
            Context context = GoogleMap.getApplicationContext();

            // openFileInput resolves the name inside the app's private files directory, not as a
            // path; absolute paths go through fromPath.
            FileInputStream fis = context.openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[10000];
            int n = fis.read(b);
            while (n != -1) {
                bos.write(b, 0, n);
                n = fis.read(b);
            }
            fis.close();

            Bitmap bm = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.toByteArray().length);

            bitdes = new BitmapDescriptor(bm);
        } catch (Exception e) {
            // any failure yields a null descriptor
        }
        return bitdes;
    }
    public static BitmapDescriptor fromPath(String absolutePath) {
        BitmapDescriptor bitdes = null;

        // decodeFile returns null for a missing or undecodable file, and the check below then
        // leaves the result null.
        Bitmap bm = BitmapFactory.decodeFile(absolutePath);
        if (bm != null) {
            bitdes = new BitmapDescriptor(bm);
        }
        return bitdes;
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        BitmapDescriptor bitdes = null;

        // There is no catch here, so a null context simply yields a null descriptor.
        Context context = GoogleMap.getApplicationContext();
        if (context != null) {
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resourceId);
            if (bm != null) {
                bitdes = new BitmapDescriptor(bm);
            }
        }

        return bitdes;
    }
}
