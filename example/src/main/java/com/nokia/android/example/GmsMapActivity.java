/*
 * Builds a map screen from a GoogleMapOptions-configured MapView, adds one marker, registers three
 * listeners that append strings to m_events, and starts a camera animation. The activity passes
 * each lifecycle call on to the view. Package-private getters let MapsExample read the view, the
 * marker and the recorded events after it has driven the activity.
 */
package com.nokia.android.example;

import android.app.Activity;
import android.os.Bundle;

import com.nokia.android.gms.maps.CameraUpdateFactory;
import com.nokia.android.gms.maps.GoogleMap;
import com.nokia.android.gms.maps.GoogleMapOptions;
import com.nokia.android.gms.maps.MapView;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.Marker;
import com.nokia.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's activity with the com.nokia.android.gms MapView: options, a marker, a camera move and
 * listeners that note what reached them.
 */
public class GmsMapActivity extends Activity {
    /**
     * Fixed coordinates in degrees: the camera starts at HELSINKI, the marker sits at CATHEDRAL
     * and the animation heads for SENATE_SQUARE.
     */
    static final LatLng HELSINKI = new LatLng(60.1699, 24.9384);
    static final LatLng SENATE_SQUARE = new LatLng(60.1694, 24.9522);
    static final LatLng CATHEDRAL = new LatLng(60.1705, 24.9522);

    private MapView m_mapView;
    private Marker m_marker;
    private final List<String> m_events = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleMapOptions options = new GoogleMapOptions()
                .camera(new CameraPosition(HELSINKI, 12, 0, 0))
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(true)
                .zoomControlsEnabled(true);
        m_mapView = new MapView(this, options);
        // The view gets the same saved state right after construction, before getMap is called on
        // it.
        m_mapView.onCreate(savedInstanceState);
        setContentView(m_mapView);

        GoogleMap map = m_mapView.getMap();
        m_marker = map.addMarker(new MarkerOptions().position(CATHEDRAL)
                .title("Helsinki Cathedral").snippet("Unioninkatu 29"));
        // Each listener only appends a line to m_events. getEvents hands out that same list, so a
        // caller sees entries as they arrive and may clear it between steps.
        map.setOnMarkerClickListener(marker -> {
            m_events.add("OnMarkerClickListener: " + marker.getTitle());
            return false; // the default then shows the info window and centres the map
        });
        map.setOnMapClickListener(latLng -> m_events.add("OnMapClickListener: " + latLng));
        map.setOnCameraChangeListener(camera -> m_events.add("OnCameraChangeListener: " + camera.target));
        // Moves from the starting zoom 12 to zoom 15 over SENATE_SQUARE, so the camera read later
        // is not the one set in the options.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(SENATE_SQUARE, 15));
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The view is paused before the activity, and it is destroyed before it too; onResume uses
        // the reverse order, with the activity resumed first.
        m_mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        m_mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        m_mapView.onDestroy();
        super.onDestroy();
    }

    MapView getMapView() {
        return m_mapView;
    }

    Marker getMarker() {
        return m_marker;
    }

    List<String> getEvents() {
        return m_events;
    }
}
