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
 * An overlay made of <code>OverlayItem</code>s. Items that return no marker
 * for a state are drawn with the ItemizedOverlay's default marker, which is
 * set when the overlay is created.<br/>
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay implements Overlay.Snappable {

         private Drawable m_defaultMarker = null;
         // Number of items in the overlay
         private int m_size = 0;
         // Internal store of items in the overlay
         private List<Item> m_items = null;
         // boolean to indicate if the user has called the populate() method
         // yet.
         private boolean m_populateCalled = false;
         private int m_minLat = 0;
         private int m_maxLat = 0;
         private int m_minLong = 0;
         private int m_maxLong = 0;
         private Item m_focusedItem = null;
         private OnFocusChangeListener m_focusChangeListener = null;
         private boolean m_drawFocusedItem = true;
         private int m_lastFocusedIndex = -1;
        
         /**
          * Scratch objects overwritten by every drawItem and onTap call, reused to avoid
          * allocating per item on each frame.
          */
         private Rect m_tempRect = new Rect();
         private Rect m_screenRect = new Rect();
         private Point m_tempPoint = new Point();
        
         public interface OnFocusChangeListener {
                  /**
                   * Notifies the object registered with setOnFocusChangeListener that the
                   * focus on an item has changed.
                   *
                   * @param overlay
                   *           The ItemizedOverlay whose item has been focused on or
                   *           unfocused (typically 'this')
                   * @param newFocus
                   *           Item which has just gained focus
                   */
                  void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
         }
        
         /**
          * Creates the overlay.
          *
          * @param defaultMarker
          *           will be the default marker for all the items within this
          *           overlay.
          */
         public ItemizedOverlay(Drawable defaultMarker) {
                  m_defaultMarker = defaultMarker;
        
                  // Only right and bottom change afterwards, updated from the view size on each
                  // draw.
                  m_screenRect.left = 0;
                  m_screenRect.top = 0;
         }
        
         /**
          * Sets the bottom-center anchor for the drawable. The balloon's pointed
          * end will be at the mapped point on the map.
          *
          * @param balloon
          * @return
          */
         protected static Drawable boundCenterBottom(Drawable balloon) {
                  int width = balloon.getIntrinsicWidth();
                  int height = balloon.getIntrinsicHeight();
                  // An intrinsic size of -1 means the drawable has none, so bounds collapse to
                  // zero. Example: 20x30 gives (-10,-30,10,0), putting the bottom-center on the
                  // map point. Odd widths lose a pixel, since 21 gives -10..10.
                  int left = width == -1 ? 0 : -width / 2;
                  int right = width == -1 ? 0 : width / 2;
                  int top = height == -1 ? 0 : -height;
                  int bottom = height == -1 ? 0 : 0;
        
                  balloon.setBounds(left, top, right, bottom);
                  return balloon;
         }
        
         /**
          * Sets the center anchor for the drawable. The balloon's image will be at
          * the mapped point on the map.
          *
          * @param balloon
          * @return
          */
         protected static Drawable boundCenter(Drawable balloon) {
        
                  // center based on intrinsic bounds
                  int width = balloon.getIntrinsicWidth();
                  int height = balloon.getIntrinsicHeight();
                  int left = width == -1 ? 0 : -width / 2;
                  int right = width == -1 ? 0 : width / 2;
                  // Example: 20x30 gives (-10,-15,10,15), centering the image on the map point.
                  int top = height == -1 ? 0 : -height / 2;
                  int bottom = height == -1 ? 0 : height / 2;
                  balloon.setBounds(left, top, right, bottom);
        
                  return balloon;
         }
        
         /**
          * Override this method so the Overlay class can retrieve each item by its
          * array index. Array index must be in bounds of [0, size)
          *
          * @param i
          *           array index
          * @return the item in the overlay which corresponds to that index
          */
         protected abstract Item createItem(int i);
        
         /**
          * Override this method so the Overlay class knows how many items there are in
          * the overlay. This should usually be arrayList.size() where arrayList is an
          * instance of ArrayList containing OverlayItems.
          *
          * @return the number of items in this overlay.
          */
         protected abstract int size();
        
         /**
          * Returns the point of the item drawn first, or null if there is none.
          */
         public GeoPoint getCenter() {
                  // protect before populate is called
                  if (!m_populateCalled || m_items.size() == 0) {
                            return null;
                  }
        
                  // This is the first item in drawing order, by default the southernmost one, not
                  // a geometric center of the items.
                  int indexToDraw = getIndexToDraw(0);
                  if (indexToDraw >= 0 && indexToDraw < m_items.size()) {
                            return m_items.get(indexToDraw).getPoint();
                  } else {
                            return null;
                  }
         }
        
         /**
          * Override to implement custom drawing order of items
          *
          * @param drawingOrder
          * @return
          */
         protected int getIndexToDraw(int drawingOrder) {
                  return drawingOrder;
         }
        
         /*
          * (non-Javadoc)
          *
          * @see com.nokia.android.maps.Overlay#draw(android.graphics.Canvas,
          * com.nokia.android.maps.MapView, boolean)
          */
         @Override
         public void draw(Canvas canvas, MapView mapView, boolean shadow) {
                  // Nothing is drawn until populate has built the item list.
                  if (!m_populateCalled)
                            return;
        
                  // should get screen rect from screen dimensions
                  m_screenRect.right = mapView.getWidth() - 1;
                  m_screenRect.bottom = mapView.getHeight() - 1;
                  for (int i = 0; i < m_items.size(); ++i) {
                            int indexToDraw = getIndexToDraw(i);
                            if (indexToDraw >= 0 && indexToDraw < m_items.size()) {
                                     Item item = m_items.get(indexToDraw);
                                     // The focused item is skipped here and only drawn in the step
                                     // below, so it always paints over the others. If
                                     // setDrawFocusedItem(false) was called, the focused item is
                                     // not drawn at all.
                                     if (item != m_focusedItem) {
                                               drawItem(item, canvas, mapView, shadow, 0);
                                     }
                            }
                  }
                  if (m_drawFocusedItem && m_focusedItem != null) {
                            // always draw focused item on top, with the focused state (4)
                            drawItem(m_focusedItem, canvas, mapView, shadow, 4);
                  }
        
         }
        
         /**
          * Convenience method for drawing a single item with the marker for the given
          * state, skipping it when it lies outside the screen.
          *
          * @param item
          * @param canvas
          * @param mapView
          * @param shadow
          *           true when drawing the shadow layer
          * @param stateBitSet
          */
         private void drawItem(Item item, Canvas canvas, MapView mapView, boolean shadow, int stateBitSet) {
                  GeoPoint point = item.getPoint();
                  Projection projection = mapView.getProjection();
                  projection.toPixels(point, m_tempPoint);
        
                  Drawable marker = item.getMarker(stateBitSet);
                  if (marker == null) {
                            marker = m_defaultMarker;
                  }
                  // Marker bounds are relative to the anchor. Offsetting them by the item's pixel
                  // position gives the marker's screen rectangle for the visibility test.
                  marker.copyBounds(m_tempRect);
                  m_tempRect.offset(m_tempPoint.x, m_tempPoint.y);
                  // Do not let the item get drawn if it is out of the bounds of the
                  // screen.
                  if (Rect.intersects(m_screenRect, m_tempRect))
                            drawAt(canvas, marker, m_tempPoint.x, m_tempPoint.y, shadow);
         }
        
         /**
          * Returns how big the span is in latitude terms. (whatever is between the
          * northernmost and southernmost items).
          */
         public int getLatSpanE6() {
                  // In E6 units, computed by populate. The value is 0 until then.
                  return m_maxLat - m_minLat;
         }
        
         /**
          * Returns how big the span is in longitude terms. (whatever is between the
          * easternmost and westernmost items).
          */
         public int getLonSpanE6() {
                  return m_maxLong - m_minLong;
         }
        
         /**
          * Builds the item list from size() and createItem(int), updates the span
          * and sorts the items by latitude.
          */
         protected final void populate() {
                  if (m_populateCalled)
                            m_items = null;
                  // Rebuilds the list from scratch on every call. The focused item and last
                  // focused index are not reset here, so after a repopulate the index refers to
                  // the new sorted order.
                  m_size = size();
                  m_items = null;
                  m_items = Collections.synchronizedList(new ArrayList<Item>(m_size));
        
                  synchronized (m_items) {
                            for (int i = 0; i < m_size; ++i) {
                                     Item new_item = createItem(i);
                                     if (new_item != null) {
                                               m_items.add(new_item);
                                               // ** Updates the span
                                               GeoPoint point = new_item.getPoint();
                                               int lat = point.getLatitudeE6();
                                               int lng = point.getLongitudeE6();
                                               // Item 0 seeds the bounds. Later items only widen
                                               // them, so before populate or with one item both
                                               // spans are 0.
                                               if (i == 0) {
                                                        m_maxLat = m_minLat = lat;
                                                        m_maxLong = m_minLong = lng;
                                               } else {
                                                        if (m_minLat > lat)
                                                                 m_minLat = lat;
                                                        if (m_maxLat < lat)
                                                                 m_maxLat = lat;
                                                        if (m_minLong > lng)
                                                                 m_minLong = lng;
                                                        if (m_maxLong < lng)
                                                                 m_maxLong = lng;
                                               }
                                     }
                            }
        
                            // Default sort is northern-based so items are drawn from
                            // south to north on iteration
                            Collections.sort(m_items, new Comparator<Item>() {
                                     // Order by ascending latitude
                                     @Override
                                     public int compare(Item t0, Item t1) {
                                               GeoPoint p0 = t0.getPoint(), p1 = t1.getPoint();
                                               if (p0.getLatitudeE6() < p1.getLatitudeE6())
                                                        return -1;
                                               else if (p0.getLatitudeE6() > p1.getLatitudeE6())
                                                        return 1;
                                               return 0;
                                     }
        
                                     @Override
                                     public boolean equals(Object o) {
                                               return false;
                                     }
                            });
                  }
                  m_populateCalled = true;
         }
        
         protected void setLastFocusedIndex(int i) {
                  // Only -1 or an index below the size() count seen by the last populate is
                  // stored. Other values are silently ignored.
                  if (i == -1 || (i >= 0 && i < m_size)) {
                            m_lastFocusedIndex = i;
                  }
         }
        
         /**
          * Sets the focus to item or null for no focus You can register event
          * listener for focus events by implementing:
          * <code>setOnFocusChangeListener</code>.
          * <p>
          * An item that doesn't belong to this overlay is ignored.
          * </p>
          *
          * @param item
          */
         public void setFocus(Item item) {
                  if (item != null) {
                            int itemPos = m_items.indexOf(item);
                            // An item not in the list leaves focus unchanged, and the listener is
                            // not called.
                            if (itemPos < 0) {
                                     return;
                            }
                            m_lastFocusedIndex = itemPos;
                            m_focusedItem = item;
                  } else {
                            // Clearing focus keeps the last focused index. The listener is still
                            // notified, with a null item.
                            m_focusedItem = null;
                  }
        
                  // Called on every accepted setFocus, even when the focus did not actually
                  // change.
                  if (m_focusChangeListener != null) {
                            m_focusChangeListener.onFocusChanged(this, item);
                  }
         }
        
         /**
          * Gets the current focus of the ItemizedOverlay
          *
          * @return The currently focused item.
          */
         public Item getFocus() {
                  if (m_focusedItem != null) {
                            return m_focusedItem;
                  } else {
                            return null;
                  }
         }
        
         /**
          * Returns the last focused item index within the overlay
          *
          * @return index of the last item that had focus, or -1 is returned for none
          *        previously in focus
          */
         public final int getLastFocusedIndex() {
                  return m_lastFocusedIndex;
         }
        
         /**
          * Returns the item located at position i in the overlay.
          *
          * @param i
          *           index of the item to be returned
          * @return item found at the index i
          */
         public final Item getItem(int i) {
                  if (m_items != null) {
                            return m_items.get(i);
                  } else {
                            return null;
                  }
         }
        
         /**
          * Returns the <code>Item</code> adjacent to the focused one, or null if
          * there is none or no Items are in the <code>Overlay</code>.
          *
          * @param forward
          *           true to look forward, false for backwards
          * @return the adjacent Item
          */
         public Item nextFocus(boolean forward) {
                  if (m_items == null || m_items.isEmpty()) {
                            return null;
                  }
                  // With nothing focused, forward starts at the first item and backward at the
                  // last. This only returns the item and does not move focus.
                  if (m_focusedItem == null) {
                            // set it to either first or last
                            return m_items.get((forward) ? 0 : m_size - 1);
                  }
        
                  int i = m_items.indexOf(m_focusedItem);
                  if (forward) {
                            // Returns null at either end instead of wrapping around.
                            if (i >= m_size - 1)
                                     return null;
                            return m_items.get(i + 1);
                  } else {
                            if (i == 0)
                                     return null;
                            return m_items.get(i - 1);
                  }
         }
        
         /**
          * Handle taps on the ItemizedOverlay
          */
         @Override
         public boolean onTap(GeoPoint point, MapView mapView) {
                  if (m_items != null) {
                            Projection projection = mapView.getProjection();
                            Point clickPoint = projection.toPixels(point, null);
                            int index = 0;
                            // Hits are tested in list order, not getIndexToDraw order, and the
                            // first hit whose onTap(index) returns true takes focus. With the
                            // default onTap(int) returning false, a tap never changes focus.
                            for (Item item : m_items) {
                                     // Hit testing always uses the unfocused (state 0) marker,
                                     // even for the focused item.
                                     Drawable marker = (item.getMarker(0) == null) ? m_defaultMarker : item.getMarker(0);
                                     if (marker != null) {
                                               projection.toPixels(item.mPoint, m_tempPoint);
                                               // Makes the click relative to the item's anchor,
                                               // which is the coordinate space of the marker
                                               // bounds. For bounds (-10,-30,10,0), a click 5 px
                                               // straight above the anchor gives (0,-5).
                                               m_tempPoint.x = clickPoint.x - m_tempPoint.x;
                                               m_tempPoint.y = clickPoint.y - m_tempPoint.y;
                                               if (hitTest(item, marker, m_tempPoint.x, m_tempPoint.y)) {
                                                        if (onTap(index)) {
                                                                 setFocus(item);
        
                                                                 mapView.invalidate();
                                                                 return true;
                                                        }
                                               }
                                     }
                                     ++index;
                            }
                  }
                  return false;
         }
        
         @Override
         public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView) {
                  return false;
         }
        
         /**
          * Tests whether a point, relative to the item's position, lies within the
          * marker's bounds.
          *
          * @param item
          * @param marker
          *           Drawable object.
          * @param hitX
          *           x pixel offset from the item's position.
          * @param hitY
          *           y pixel offset from the item's position.
          */
         protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
                  if (marker != null) {
                            final Rect r = marker.getBounds();
                            // Rect.contains treats right and bottom as exclusive and is false for
                            // empty bounds. With bounds (-10,-30,10,0), the offset (0,-5) hits,
                            // while the anchor point itself (0,0) misses.
                            return r.contains(hitX, hitY);
                  } else
                            return false;
         }
        
         /**
          * Set an object to listen to focus events. It will receive a callback when
          * any of the items in this overlay gain or lose focus.
          */
         public void setOnFocusChangeListener(OnFocusChangeListener listener) {
                  m_focusChangeListener = listener;
         }
        
         public void setDrawFocusedItem(boolean val) {
                  m_drawFocusedItem = val;
         }
        
         /**
          * Called when the user selects an {@link OverlayItem} when this overlay is in
          * focus mode.
          *
          * @param i
          *           The index of the item selected
          * @return true if the event was handled, false otherwise
          */
         protected boolean onTap(int i) {
                  return false;
         }
}
