package com.nokia.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Point, title and snippet are copied at construction and never change. Only the marker can be
 * replaced.
 */
public class OverlayItem {

    protected final GeoPoint mPoint;

    protected final String mTitle;

    protected final String mSnippet;

    protected Drawable mMarker = null;

    /**
     * focused state for marker image
     */
    public static final int ITEM_STATE_FOCUSED_MASK = 1 << 2;

    /**
     * pressed state for marker image
     */
    public static final int ITEM_STATE_PRESSED_MASK = 1 << 0;

    /**
     * selected state for marker image
     */
    public static final int ITEM_STATE_SELECTED_MASK = 1 << 1;

    /** creates an overlay item with a geographic point, a title, and a snippet */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = (point != null ? new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()) : null);
        mSnippet = (snippet != null ? new String(snippet) : null);
        mTitle = (title != null ? new String(title) : null);
    }

    /** replaces the default marker. */
    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    /** retrieves the marker defined by setMarker(), or null if none was set. */
    public Drawable getMarker(int stateBitset) {
        // Changes the state of the marker object itself, so every item sharing that Drawable sees
        // it.
        if (mMarker != null)
            setState(mMarker, stateBitset);
        return mMarker;
    }

    /** states for the Drawable object can be ITEM_STATE_*_MASK defined above. */
    public static void setState(Drawable drawable, int stateBitset) {
        // Sized for the three flags. Unused slots stay 0, e.g. bitset 5 gives {state_focused,
        // state_pressed, 0}.
        int[] states = new int[3];
        int stateCount = 0;
        if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
            states[stateCount++] = android.R.attr.state_focused;
        if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0)
            states[stateCount++] = android.R.attr.state_pressed;
        if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0)
            states[stateCount++] = android.R.attr.state_selected;
        drawable.setState(states);
    }

    /** the title of this item */
    public String getTitle() {
        return mTitle;
    }

    /** the snippet of this item */
    public String getSnippet() {
        return mSnippet;
    }

    /** the geographic point where this item should be anchored */
    public GeoPoint getPoint() {
        return mPoint;
    }

    /** 
     * Returns the item's point as a string.
     */
    public String routableAddress() {
        // mPoint must be non-null here.
        return (mPoint.toString());
    }

    @Override
    public String toString() {
        return new String(mTitle + ", " + mSnippet + ", " + mPoint + ", "
                + (mMarker == null ? "default marker" : "custom marker" + mMarker));
    }

    @Override
    public int hashCode() {
        int hashcode = 1;
        // Null fields are skipped. Precedence makes each step (31 * h) ^ fieldHash.
        hashcode = (mMarker == null ? hashcode : 31 * hashcode ^ mMarker.hashCode());
        hashcode = (mPoint == null ? hashcode : 31 * hashcode ^ mPoint.hashCode());
        hashcode = (mSnippet == null ? hashcode : 31 * hashcode ^ mSnippet.hashCode());
        hashcode = (mTitle == null ? hashcode : 31 * hashcode ^ mTitle.hashCode());
        return hashcode;
    }

    @Override
    public boolean equals(Object object) {
        // An item equals itself, so ItemizedOverlay finds it by indexOf even with null fields.
        if (object == this)
            return true;
        if (object instanceof OverlayItem) {
            OverlayItem p = (OverlayItem) object;
            boolean ret = true;
            // The marker must be the same instance. Between two items, a null point, snippet or
            // title on either side makes the result false, so equal items always have equal hash
            // codes.
            ret &= (mMarker == p.mMarker);
            ret &= (mPoint == null || p.mPoint == null ? false : mPoint.equals(p.mPoint));
            ret &= (mSnippet == null || p.mSnippet == null ? false : mSnippet.equals(p.mSnippet));
            ret &= (mTitle == null || p.mTitle == null ? false : mTitle.equals(p.mTitle));
            return ret;
        }
        return false;
    }

}
