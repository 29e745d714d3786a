/*
 * Checks how MapView places child views from MapView.LayoutParams. One child is pinned to a
 * GeoPoint with BOTTOM_CENTER alignment, and the other sits at the fixed pixel 100, 200 with
 * BOTTOM | RIGHT alignment. HeaderActivity puts the map below a 100 px header, so positions must
 * be relative to the map view rather than to the screen. frame() runs the looper and draws a
 * frame, and only then are positions read and compared with the projection.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LayoutParamsTest {

    /** The map under a 100 px header, as in most apps' layouts. */
    public static class HeaderActivity extends MapActivity {
        MapView mapView;

        @Override
        protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The 100 px header moves the map view down, so any position worked out in screen
            // coordinates would be off by 100.
            layout.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
            mapView = new MapView(this, "key");
            layout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(layout);
        }

        @Override
        protected boolean isRouteDisplayed() {
            return false;
        }
    }

    /** A frame of the view: Robolectric lays views out but does not draw them. */
    private static void frame(View view) {
        // Idles first, so pending layout and map work is done before the frame is drawn.
        ShadowLooper.idleMainLooper();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void childrenStandAtTheirPointOrPixel() {
        HeaderActivity activity = Robolectric.buildActivity(HeaderActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        MapView view = activity.mapView;
        view.getController().setZoom(8);
        GeoPoint point = new GeoPoint(1000000, 1000000);
        View pin = new View(activity);
        // A 40x30 pin aligned BOTTOM_CENTER has its bottom middle on the point's pixel, so its
        // left is p.x - 20 and its top is p.y - 30.
        view.addView(pin, new MapView.LayoutParams(40, 30, point, MapView.LayoutParams.BOTTOM_CENTER));
        View label = new View(activity);
        // BOTTOM | RIGHT puts the child's bottom-right corner at (100, 200): left 100 - 40 = 60,
        // top 200 - 30 = 170.
        view.addView(label, new MapView.LayoutParams(40, 30, 100, 200,
                MapView.LayoutParams.BOTTOM | MapView.LayoutParams.RIGHT));
        frame(view);

        // the map fills the view
        View map = view.getChildAt(0);
        assertEquals(0, map.getTop());
        assertEquals(view.getHeight(), map.getHeight());
        Point p = view.getProjection().toPixels(point, null);
        assertEquals(p.x - 20, pin.getX(), 0);
        assertEquals(p.y - 30, pin.getY(), 0);
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals(60, label.getLeft());
        assertEquals(170, label.getTop());

        // the pin follows its point, and hides when the point leaves the view
        view.getController().setCenter(new GeoPoint(0, 1200000));
        frame(view);
        p = view.getProjection().toPixels(point, null);
        assertEquals(p.x - 20, pin.getX(), 0);
        // With the center at 90 degrees east, the point at 1 degree is off screen, so the pin
        // turns INVISIBLE while the label, placed by pixel, stays at 60.
        view.getController().setCenter(new GeoPoint(0, 90000000));
        frame(view);
        assertEquals(View.INVISIBLE, pin.getVisibility());
        assertEquals(60, label.getLeft());
    }
}
