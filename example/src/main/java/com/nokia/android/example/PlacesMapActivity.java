/*
 * Builds a map screen on the com.nokia.android.maps MapView, centres it with the MapController and
 * adds a Places overlay of three OverlayItems. Places is an inner class, so its onTap can append
 * to the activity's m_events. MapsExample reads the view, the overlay and the events through the
 * package-private getters.
 */
package com.nokia.android.example;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.nokia.android.maps.GeoPoint;
import com.nokia.android.maps.ItemizedOverlay;
import com.nokia.android.maps.MapActivity;
import com.nokia.android.maps.MapController;
import com.nokia.android.maps.MapView;
import com.nokia.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's MapActivity with the com.nokia.android.maps MapView: the controller sets the camera and
 * an ItemizedOverlay shows places and notes which one a tap reached.
 */
public class PlacesMapActivity extends MapActivity {
    private MapView m_mapView;
    private Places m_places;
    private final List<String> m_events = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_mapView = new MapView(this, "example-api-key");
        m_mapView.setClickable(true);
        m_mapView.setBuiltInZoomControls(true);
        setContentView(m_mapView);

        MapController controller = m_mapView.getController();
        // GeoPoint takes microdegrees: 60169900 and 24938400 are 60.1699 and 24.9384 degrees, the
        // same place as HELSINKI in GmsMapActivity.
        controller.setZoom(14);
        controller.animateTo(new GeoPoint(60169900, 24938400));

        // A plain red 20 x 30 px rectangle serves as the pin. boundCenterBottom in the Places
        // constructor sets its bounds so its bottom centre stands on each item's point.
        GradientDrawable pin = new GradientDrawable();
        pin.setColor(Color.RED);
        pin.setSize(20, 30);
        m_places = new Places(pin);
        m_places.add(new OverlayItem(new GeoPoint(60171200, 24941400), "Central Station", "Rautatientori"));
        m_places.add(new OverlayItem(new GeoPoint(60172100, 24937500), "Kiasma", "Museum of Contemporary Art"));
        m_places.add(new OverlayItem(new GeoPoint(60167500, 24952600), "Market Square", "Kauppatori"));
        m_mapView.getOverlays().add(m_places);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    MapView getMapView() {
        return m_mapView;
    }

    Places getPlaces() {
        return m_places;
    }

    List<String> getEvents() {
        return m_events;
    }

    class Places extends ItemizedOverlay<OverlayItem> {
        private final List<OverlayItem> m_items = new ArrayList<OverlayItem>();

        Places(Drawable marker) {
            super(boundCenterBottom(marker));
        }

        void add(OverlayItem item) {
            m_items.add(item);
            // populate follows every add, so the overlay rebuilds its items from size() and
            // createItem with the new item included.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            // Indices follow insertion order: 0 is Central Station, 1 Kiasma and 2 Market Square.
            return m_items.get(i);
        }

        @Override
        public int size() {
            return m_items.size();
        }

        @Override
        protected boolean onTap(int index) {
            m_events.add("ItemizedOverlay.onTap(" + index + "): " + getItem(index).getTitle());
            // Returning true marks the tap handled; the index logged is that of the item hit.
            return true;
        }
    }
}
