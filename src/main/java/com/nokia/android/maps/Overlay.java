/*
 * Supplies defaults that draw nothing and consume no input, so a subclass overrides only what it
 * needs. It also offers the static drawAt helper, which draws a marker at a pixel and, in the
 * shadow pass, turns it into a slanted dark copy. The four-argument draw is the entry point; it
 * falls back to the three-argument one and asks for no further frame.
 */
package com.nokia.android.maps;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base class of what a MapView draws over its map and hands its input events to. MapView keeps
 * its overlays in getOverlays(): it draws them in list order, first every shadow pass and then
 * every normal pass, and offers taps, keys, touches and trackball events topmost (last) first
 * until one returns true. Each default here draws nothing and consumes nothing.
 */
public abstract class Overlay {

    /**
     * The shadow of a marker drawn by drawAt: translucent black, leaning right and half as tall,
     * with its foot on the marker's point.
     */
    private static final int SHADOW_COLOR = 0x80000000;
    /**
     * With the skew and then the half-height scale, a point 30 px above the marker's foot is drawn
     * 15 px above it and 13.5 px to the right. The scaled y of -15 times -0.9 gives that shift in
     * x.
     */
    private static final float SHADOW_SKEW_X = -0.9f;
    private static final float SHADOW_SCALE_Y = 0.5f;

    /**
     * An overlay whose items a MapView may snap to, for example after a pinch zoom.
     */
    public interface Snappable {
        /**
         * Checks whether an item of this overlay lies near the pixel (x, y).
         *
         * @param snapPoint set to the item's pixel position when there is one
         * @return true if the view should snap to snapPoint
         */
        boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
    }

    public Overlay() {
    }

    /**
     * Draws the overlay, called twice per frame: first with shadow true, then with shadow false.
     * This default draws nothing.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * The form MapView calls, with the same time for every overlay of one frame. This default
     * calls draw(canvas, mapView, shadow).
     *
     * @param when the time of the frame, as System.currentTimeMillis
     * @return true if the overlay wants another frame drawn soon, for an animation
     */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // The frame time is dropped, so a subclass that only overrides the three-argument form
        // never sees it.
        draw(canvas, mapView, shadow);
        // false asks for no extra frame; an animating subclass overrides this form to return true.
        return false;
    }

    /**
     * Draws a marker Drawable with the pixel (x, y) as the origin of its bounds, so a drawable
     * bound by ItemizedOverlay.boundCenterBottom stands on that point. In the shadow pass the
     * drawable is drawn instead as its shadow; its own colour filter is put back afterwards.
     */
    protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
        // save and restore keep the translate, skew and scale from reaching later drawing on the
        // same canvas.
        canvas.save();
        canvas.translate(x, y);
        if (shadow) {
            // Without restoring the filter, the next normal pass would draw the marker in the
            // shadow colour.
            ColorFilter filter = drawable.getColorFilter();
            // SRC_IN keeps only the drawable's alpha and fills it with translucent black, so the
            // shadow has the marker's outline.
            drawable.setColorFilter(new PorterDuffColorFilter(SHADOW_COLOR, PorterDuff.Mode.SRC_IN));
            canvas.skew(SHADOW_SKEW_X, 0f);
            canvas.scale(1f, SHADOW_SCALE_Y);
            drawable.draw(canvas);
            drawable.setColorFilter(filter);
        }
        else {
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * A tap at point. Returns true if the tap was handled, so overlays below do not see it.
     */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }

    /**
     * Returns true if the key press was handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    /**
     * Returns true if the key release was handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    /**
     * Returns true if the touch event was handled; MapView then does not pass it to overlays
     * below.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /**
     * Returns true if the trackball event was handled. The name is the one MapView's
     * onTrackballEvent calls.
     */
    public boolean onTracballEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
