package com.nokia.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A utility to handle an icon overlay intelligently.
 * 
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends
        Overlay implements Overlay.Snappable {
    private Drawable m_defaultMarker = null;
    private int m_size = 0;
    private List<Item> m_items = null;
    private boolean m_populateCalled = false;
    /**
     * Maps a drawing position to an index in m_items. populate builds it with one entry per
     * non-null item, so its length matches m_items.size().
     */
    private int[] m_drawingOrder;
    private int m_minLat = 0;
    private int m_maxLat = 0;
    private int m_minLong = 0;
    private int m_maxLong = 0;
    private Item m_focusedItem = null;
    private OnFocusChangeListener m_focusChangeListener = null;
    private boolean m_drawFocusedItem = true;
    /**
     * -1 means no item has been focused.
     */
    private int m_lastFocusedIndex = -1;
    private Rect m_tempRect = new Rect();
    private Rect m_screenRect = new Rect();
    private Point m_tempPoint = new Point();
    
    /**
     * Interface definition for a callback to be invoked when the item focus
     * changed
     * 
     */
    public interface OnFocusChangeListener {
        /**
         * Called when the focus state of an overlay has changed.
         */
        void onFocusChanged(ItemizedOverlay overlay,
                OverlayItem newFocus);
    }


    public ItemizedOverlay(Drawable defaultMarker) {
        m_defaultMarker = defaultMarker;
        m_screenRect.left = 0;
        m_screenRect.top = 0;
    }

    /**
     * Utility method to bind the drawable that has been passed in to the method
     * so that the bottom center of the bound is on coordinate position 0,0.
     * Must be used before the marker Drawable is used to draw.
     * 
     * @param balloon
     *            to bind
     * @return drawable that is bound
     */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        int width = balloon.getIntrinsicWidth();
        int height = balloon.getIntrinsicHeight();
        // An intrinsic size of -1 means the drawable has none, and its bounds then collapse to 0.
        // Integer division drops odd pixels: width 21 gives left -10 and right 10.
        int left = width == -1 ? 0 : -width / 2;
        int right = width == -1 ? 0 : width / 2;
        int top = height == -1 ? 0 : -height;
        // The bottom edge sits on the anchor, so the marker is drawn entirely above its point.
        int bottom = height == -1 ? 0 : 0;
        balloon.setBounds(left, top, right, bottom);
        return balloon;
    }


    /**
     * Utility method to bind the drawable that has been passed in to the method
     * so that the center of the bound is on coordinate position 0,0. Must be
     * used before the marker Drawable is used to draw.
     * 
     * @param balloon
     *            to bind
     * @return drawable that is bound
     */
    protected static Drawable boundCenter(Drawable balloon) {
        int width = balloon.getIntrinsicWidth();
        int height = balloon.getIntrinsicHeight();
        int left = width == -1 ? 0 : -width / 2;
        int right = width == -1 ? 0 : width / 2;
        int top = height == -1 ? 0 : -height / 2;
        int bottom = height == -1 ? 0 : height / 2;
        balloon.setBounds(left, top, right, bottom);
        return balloon;
    }

    /** 
     *  This method should be implemented to return an item for the specified i.
     */
    protected abstract Item createItem(int i);

    /** 
     * Return the number of the items in this ItemizedOverlay.
     * 
     * @return the number of the items
     */
    protected abstract int size();

    /**
     * Returns the location of the first item in drawing order.
     * 
     * @return location of that item, or null if there is none
     */
    public GeoPoint getCenter() {
        // Returns the item with the lowest latitude, because drawing order is sorted by latitude.
        // It is not a geometric center.
        if (!m_populateCalled || m_items.size() == 0 || m_drawingOrder == null)
            return null;

        int drawIndex = getIndexToDraw(0);
        if (drawIndex < 0 || drawIndex >= m_items.size())
            return null;

        return m_items.get(drawIndex).getPoint();
    }

    /**
     * Gets the actual location of the item that to draw
     * 
     * @param drawingOrder
     */
    protected int getIndexToDraw(int drawingOrder) {
        // There is no range check here. drawingOrder must be below m_drawingOrder.length.
        return m_drawingOrder[drawingOrder];
    }

    /**
     * Draws the current bound list of items to screen.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!m_populateCalled)
            return;

        // Right and bottom are the last pixel column and row. Left and top stay 0 from the
        // constructor.
        m_screenRect.right = mapView.getWidth() - 1;
        m_screenRect.bottom = mapView.getHeight() - 1;

        for (int i = 0; i < m_items.size(); i++) {
            int drawIndex = getIndexToDraw(i);

            // the overlay might been modified by user when drawing.
            if (drawIndex < 0 || drawIndex >= m_items.size())
                continue;

            Item item = m_items.get(drawIndex);

            // The focused item is skipped here so it is drawn once, last, on top of the others.
            if (item != m_focusedItem) {
                drawItem(item, canvas, mapView, shadow, 0);
            }
        }

        // draw the focused item with the focused state (4)
        if (m_drawFocusedItem && m_focusedItem != null) {
            drawItem(m_focusedItem, canvas, mapView, shadow,
                    OverlayItem.ITEM_STATE_FOCUSED_MASK);
        }
    }

    /**
     * stateBitSet selects the marker variant: draw passes 0 for normal items and 4 for the focused
     * one. A null marker from the item falls back to the default marker; with neither, the item is
     * not drawn, as onTap skips it.
     */
    private void drawItem(Item item, Canvas canvas, MapView mapView, boolean shadow, int stateBitSet) {
        GeoPoint point = item.getPoint();
        Projection projection = mapView.getProjection();
        projection.toPixels(point, m_tempPoint);

        Drawable marker = item.getMarker(stateBitSet);
        if (marker == null) {
            marker = m_defaultMarker;
        }
        if (marker == null)
            return;

        // Marker bounds are relative to the item's point, so offsetting them gives the on-screen
        // rectangle. Markers wholly off screen are not drawn. m_tempRect and m_tempPoint are
        // overwritten on every call.
        marker.copyBounds(m_tempRect);
        m_tempRect.offset(m_tempPoint.x, m_tempPoint.y);
        if (Rect.intersects(m_screenRect, m_tempRect)) {
            drawAt(canvas, marker, m_tempPoint.x, m_tempPoint.y, shadow);
        }

    }

    /**
     * delta of Lat based on microdegrees
     * 
     * @return int delta based on microdegrees
     */
    public int getLatSpanE6() {
        // This is zero before populate and when all items share a latitude.
        return m_maxLat - m_minLat;
    }

    /**
     * delta of Long based on microdegrees
     */
    public int getLonSpanE6() {
        return m_maxLong - m_minLong;
    }

    /**
     * To be called by the constructor of any derived class to trigger the
     * creation of the items. This method checks every item and wraps it in a
     * bound OverlayItem. It also computes the bounding box.
     */
    protected final void populate() {
        if (m_populateCalled)
            m_items = null; //only clear when call it second time or later

        // m_size counts every requested index, including those for which createItem returned null.
        // It can therefore exceed m_items.size().
        m_size = size();
        m_items = null;
        m_items = Collections.synchronizedList(new ArrayList<Item>(0));
        ArrayList<Item> sortedList = new ArrayList<Item>(0);

        // Bounds are seeded from the first item created and widened by each later item. All values
        // are in microdegrees.
        synchronized (m_items) {
            for (int i = 0; i < m_size; i++) {
                Item new_item = createItem(i);
                if (new_item != null) {
                    m_items.add(new_item);
                    sortedList.add(new_item);
                    final GeoPoint point = new_item.getPoint();
                    int lat = point.getLatitudeE6();
                    int lng = point.getLongitudeE6();
                    if (m_items.size() == 1) {
                        m_maxLat = lat;
                        m_minLat = lat;
                        m_maxLong = lng;
                        m_minLong = lng;
                    } else {
                        if (m_minLat > lat) {
                            m_minLat = lat;
                        }
                        if (m_maxLat < lat) {
                            m_maxLat = lat;
                        }
                        if (m_minLong > lng) {
                            m_minLong = lng;
                        }
                        if (m_maxLong < lng) {
                            m_maxLong = lng;
                        }
                    }
                }
            }

            // Sorts by ascending latitude, so southern items are drawn first and northern ones are
            // painted over them. The sort is stable, so items with equal latitude keep creation
            // order.
            Collections.sort(sortedList, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    GeoPoint p0 = lhs.getPoint();
                    GeoPoint p1 = rhs.getPoint();
                    if (p0.getLatitudeE6() < p1.getLatitudeE6()) {
                        return -1;
                    }
                    if (p0.getLatitudeE6() > p1.getLatitudeE6()) {
                        return 1;
                    }
                    return 0;
                }

                // Comparator.equals only compares comparators and does not affect the sort.
                @Override
                public boolean equals(Object other) {
                    return false;
                }
            });

            // only items actually created (non-null) take part in drawing
            m_drawingOrder = new int[sortedList.size()];
            for (int i = 0; i < sortedList.size(); i++) {
                // indexOf returns the first match, so an item object added twice maps both entries
                // to its first index.
                m_drawingOrder[i] = m_items.indexOf(sortedList.get(i));
            }           
        }

        // set last focused index
        if (m_focusedItem != null) {
            // Focus survives repopulation only if the item is still in the list. Otherwise it is
            // cleared without notifying the listener, and the index stays -1.
            m_lastFocusedIndex = m_items.indexOf(m_focusedItem);
            if (m_lastFocusedIndex == -1) {
                m_focusedItem = null;
            }
        }
        // Set last, so draw ignores the overlay until the first populate has finished.
        m_populateCalled = true;
    }

    /**
     * setter to set last focused index
     *
     * @param lastFocusedIndex
     */
    protected void setLastFocusedIndex(int lastFocusedIndex) {
        // -1 clears the index. Any other value outside [0, m_size) is ignored without error.
        if (lastFocusedIndex != -1) {
            if (lastFocusedIndex < 0 || lastFocusedIndex >= m_size)
                return;
        }
        m_lastFocusedIndex = lastFocusedIndex;
    }

    /**
     * Set the map marker that is shown for a given item. This is a low level
     * API for advanced users.
     * 
     * 
     * @param item
     *            to set focus to
     */
    public void setFocus(Item item) {
        if (item != null) {
            // An item not in the list is ignored, and the listener is not called.
            int index = m_items.indexOf(item);
            if (index < 0)
                return;

            m_lastFocusedIndex = index;
            m_focusedItem = item;
        } else {
            // Clearing focus leaves m_lastFocusedIndex unchanged.
            m_focusedItem = null;
        }

        // Fires on every call, even when the same item is focused again.
        if (m_focusChangeListener != null) {
            m_focusChangeListener.onFocusChanged(this, item);
        }

    }

    /**
     * Intended to get focused item
     * 
     * @return the current focus item. "null" if none.
     */
    public Item getFocus() {
        if (m_focusedItem != null) {
            return m_focusedItem;
        } else {
            return null;
        }
    }

    /**
     * Returns the last focused index (by touch, trackball, etc) for this
     * overlay
     */
    public final int getLastFocusedIndex() {
        return m_lastFocusedIndex;
    }

    /**
     * Return the indexed OverlayItem.
     * 
     * @return item specified by i
     */
    public final Item getItem(int position) {
        if (m_items != null) {
            return m_items.get(position);
        }
        return null;
    }

    /**
     * Returns the item after (or before) the focused item, or the first (or
     * last) item if none is focused.
     * 
     * @return the next item in the given direction, or null if there is none
     */
    public Item nextFocus(boolean forward) {
        if (m_items == null || m_items.isEmpty()) {
            return null;
        }
        // With nothing focused, forward starts at the first item and backward at the last. Neither
        // direction wraps around at the ends.
        if (m_focusedItem == null) {
            return m_items.get(forward ? 0 : m_items.size()-1);
        } else {
            int index = m_items.indexOf(m_focusedItem);
            if (forward) {
                if (index < m_items.size()-1) {
                    return m_items.get(index+1);
                } else {
                    return null;
                }
            } else {
                if (index == 0) {
                    return null;
                } else {
                    return m_items.get(index-1);
                }
            }
        }      
    }

    /**
     * Called when the user taps on the overlay. Sub classes of
     * ItemizedOverlay should override the onTap(int) method to deal with map
     * marker taps in a class specific way.
     * 
     * @return whether this event should be 'eaten'.
     */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        boolean ret = false;
        if (m_items != null) {
            Projection projection = mapView.getProjection();
            final Point screenCoord = projection.toPixels(point, null);
            int index = 0;
            for (Item item : m_items) {
                // The hit test always uses the state-0 marker, even for the focused item.
                Drawable marker = (item.getMarker(0) == null) ? m_defaultMarker
                        : item.getMarker(0);
                if (marker == null) {
                    // index must advance for every item so it stays equal to the item's position
                    // for onTap(int) and getItem.
                    index++;
                    continue;
                }

                projection.toPixels(item.mPoint, m_tempPoint);
                // The offset is relative to the item's point, the same origin the marker bounds
                // use.
                m_tempPoint.x = screenCoord.x - m_tempPoint.x;
                m_tempPoint.y = screenCoord.y - m_tempPoint.y;
                if (hitTest(item, marker, m_tempPoint.x, m_tempPoint.y)) {
                    // the tap is consumed only if onTap(index) handles it
                    if (onTap(index)) {
                        setFocus(item);
                        mapView.invalidate();
                        ret = true;
                        break;
                    }

                }
                index++;
            }
        }
        return ret;
    }

    /**
     * Snapping is not supported.
     * 
     * @return false
     */
    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
        return false;
    }

    /**
     * See if a hit, relative to the item's position, is within the bounds of
     * the marker. This depends on the proper bound set on the drawable.
     * 
     * @param item
     *            to use
     * @param marker
     *            that is associated with the item
     * @param hitX
     *            x hit coordinate
     * @param hitY
     *            y hit coordinate
     * @return true if we have a hit
     */
    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        if (marker != null) {
            // Rect.contains excludes the right and bottom edges.
            return marker.getBounds().contains(hitX, hitY);
        }
        return false;
    }

    /**
     * Register for item focused events
     * It is responsible for handlering focused event for user to inspect the data of focused item.
     * onFocusChanged will be triggered when the focus is set on an item or cleared.
     * 
     * @param listener the listener
     */
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        m_focusChangeListener = listener;
    }

    /**
     * Set if draw the focused item in the overlay
     * by default it will draw the focused item by special marker
     * set false if don't want to draw
     * 
     * @param drawFocusedItem
     */
    public void setDrawFocusedItem(boolean drawFocusedItem) {
        this.m_drawFocusedItem = drawFocusedItem;
    }

    /**
     * Called when the user taps on a marker in the overlay. This default
     * implementation always returns false (doesn't 'handle' event).
     * 
     * @param index
     *            index of item tapped
     * @return true if you handled the tap, false if you want further
     *         propagation of the event
     */
    protected boolean onTap(int index) {
        return false;
    }

}
