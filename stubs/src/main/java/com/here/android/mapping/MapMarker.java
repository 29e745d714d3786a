// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.TextView;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;

/**
 * A marker: an icon whose anchor point (pixels from the icon's top-left) sits on a coordinate, with
 * a title and description for its info bubble. The default icon is a plain solid bitmap, in the
 * colour of the hue when one is given.
 */
public class MapMarker extends MapObject {

    private static final int DEFAULT_ICON_WIDTH = 32;
    private static final int DEFAULT_ICON_HEIGHT = 48;
    private static final int DEFAULT_ICON_COLOR = Color.RED;

    private GeoCoordinate m_coordinate;
    private Image m_icon;
    private PointF m_anchorPoint = new PointF(0, 0);
    private String m_title;
    private String m_description;
    private boolean m_draggable = false;
    // What a tap on this marker's info bubble reports: a marker object of its own, made on first use.
    private MapMarker m_infoBubble;

    MapMarker() {
        this(null, createDefaultIcon(DEFAULT_ICON_COLOR));
    }

    MapMarker(float hue) {
        this(null, createDefaultIcon(Color.HSVToColor(new float[] { ((hue % 360f) + 360f) % 360f, 1f, 1f })));
    }

    MapMarker(GeoCoordinate coordinate, Image icon) {
        m_coordinate = coordinate;
        m_icon = icon;
    }

    private static Image createDefaultIcon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_ICON_WIDTH, DEFAULT_ICON_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Image image = new Image();
        image.setBitmap(bitmap);
        return image;
    }

    @Override
    public MapObjectType getType() {
        return MapObjectType.MARKER;
    }

    public GeoCoordinate getCoordinate() {
        return m_coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        m_coordinate = coordinate;
        changed();
    }

    public Image getIcon() {
        return m_icon;
    }

    public void setIcon(Image icon) {
        m_icon = icon;
        changed();
    }

    public PointF getAnchorPoint() {
        return m_anchorPoint;
    }

    public void setAnchorPoint(PointF anchorPoint) {
        m_anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        changed();
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public boolean isDraggable() {
        return m_draggable;
    }

    public void setDraggable(boolean draggable) {
        m_draggable = draggable;
    }

    /**
     * Shows the info bubble as a child of the map's view, above the marker: the view from the map's
     * InfoBubbleAdapter, else a text of the title and description. Nothing happens while the marker
     * is on no map or the map on no view.
     */
    public void showInfoBubble() {
        MapView view = mapView();
        if (view == null) {
            return;
        }
        View bubble = null;
        Map.InfoBubbleAdapter adapter = m_map.getInfoBubbleAdapter();
        if (adapter != null) {
            bubble = adapter.getInfoBubble(this);
            if (bubble == null) {
                bubble = adapter.getInfoBubbleContents(this);
            }
        }
        if (bubble == null) {
            StringBuilder text = new StringBuilder();
            if (m_title != null) {
                text.append(m_title);
            }
            if (m_description != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(m_description);
            }
            TextView textView = new TextView(view.getContext());
            textView.setText(text);
            bubble = textView;
        }
        view.showInfoBubble(this, bubble);
    }

    public void hideInfoBubble() {
        MapView view = mapView();
        if (view != null) {
            view.hideInfoBubble(this);
        }
    }

    /**
     * The hashCode() of the object that a tap on the info bubble reports.
     */
    public int getInfoBubbleHashCode() {
        return getInfoBubbleObject().hashCode();
    }

    MapMarker getInfoBubbleObject() {
        if (m_infoBubble == null) {
            m_infoBubble = new MapMarker(null, null);
        }
        return m_infoBubble;
    }
}
