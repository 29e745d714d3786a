/*
 * Checks the on-map controls of a MapView: the compass, the zoom buttons and the my-location
 * button, and the gesture switches in UiSettings. The controls are reached as children of the map
 * view at fixed indexes. Each test changes the camera or a setting, runs the looper so the
 * controls can update, and then reads their visibility, enabled state or the resulting camera.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.here.android.mapping.MapGesture;
import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UiControlsTest {

    private MapView m_mapView;
    private GoogleMap m_map;

    @Before
    public void setUp() {
        m_mapView = HostedMap.start(new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 5, 0, 0)));
        m_map = m_mapView.getMap();
    }

    private static void idle(long ms) {
        // Runs what is already queued first, then moves the clock by ms so delayed work and
        // animations can run; idle(0) only does the first.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // The controls follow the map view: compass, zoom in, zoom out, my location.
    private View compass() {
        return m_mapView.getChildAt(1);
    }

    private View zoomIn() {
        return m_mapView.getChildAt(2);
    }

    private View zoomOut() {
        return m_mapView.getChildAt(3);
    }

    private View myLocation() {
        return m_mapView.getChildAt(4);
    }

    private void zoomTo(float zoom) {
        m_map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        idle(0);
    }

    @Test
    public void compassShowsWhenTurnedAndAClickTurnsTheMapNorth() {
        idle(0);
        // The compass stays hidden while the bearing is 0.
        assertEquals(View.INVISIBLE, compass().getVisibility());
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 20), 6, 0, 90)));
        idle(100);
        assertEquals(View.VISIBLE, compass().getVisibility());

        compass().performClick();
        // 1200 ms lets the animated turn north finish; it changes only the bearing, so zoom 6 and
        // the target stay as they were.
        idle(1200);
        CameraPosition camera = m_map.getCameraPosition();
        assertEquals(0, camera.bearing, 1e-4);
        assertEquals(6, camera.zoom, 1e-4);
        assertEquals(10, camera.target.latitude, 1e-4);
        assertEquals(View.INVISIBLE, compass().getVisibility());

        m_map.getUiSettings().setCompassEnabled(false);
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 20), 6, 0, 45)));
        idle(100);
        // With the compass disabled it stays hidden even though the bearing is now 45.
        assertEquals(View.INVISIBLE, compass().getVisibility());

        // a fade-out that ends after onDestroy
        m_map.getUiSettings().setCompassEnabled(true);
        idle(100);
        // Re-enabling shows the compass again without a camera move, since the bearing is still
        // 45.
        assertEquals(View.VISIBLE, compass().getVisibility());
        compass().performClick();
        // onDestroy is scheduled on the looper, so idle(1200) runs it 300 ms into the fade-out;
        // the test passes if the fade that is still running after that throws nothing.
        m_mapView.postDelayed(m_mapView::onDestroy, 300);
        idle(1200);
    }

    @Test
    public void zoomButtonsZoomOneLevelAndAreDisabledAtTheLimits() {
        idle(0);
        // The buttons show from the first frame on, before any camera change.
        assertEquals(View.VISIBLE, zoomIn().getVisibility());
        // The test expects zoom 20 to be the upper limit, so from 19 one click reaches the top.
        zoomTo(19);
        zoomIn().performClick();
        idle(0);
        assertEquals(20, m_map.getCameraPosition().zoom, 1e-4);
        // At the upper limit zoom-in is disabled, and one zoom-out both steps back to 19 and
        // re-enables it.
        assertFalse(zoomIn().isEnabled());
        zoomOut().performClick();
        idle(0);
        assertEquals(19, m_map.getCameraPosition().zoom, 1e-4);
        assertTrue(zoomIn().isEnabled());

        zoomTo(m_map.getMinZoomLevel() + 1);
        zoomOut().performClick();
        idle(0);
        assertEquals(m_map.getMinZoomLevel(), m_map.getCameraPosition().zoom, 1e-4);
        // At the minimum zoom only the zoom-out button is disabled.
        assertFalse(zoomOut().isEnabled());
        assertTrue(zoomIn().isEnabled());

        m_map.getUiSettings().setZoomControlsEnabled(false);
        idle(0);
        // Turning the zoom controls off hides both buttons instead of just disabling them.
        assertEquals(View.INVISIBLE, zoomIn().getVisibility());
        assertEquals(View.INVISIBLE, zoomOut().getVisibility());
    }

    @Test
    public void myLocationButtonShowsWithTheLayerAndMovesTheCameraToTheFix() {
        idle(0);
        // A tilt of 20 and a bearing of 30 are set so the my-location click can be shown to keep
        // them.
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(0, 0), 5, 20, 30)));
        // The location source comes from HostedMap.fixAt with the fix at 48.1, 11.6.
        m_map.setLocationSource(HostedMap.fixAt(48.1, 11.6));
        idle(0);
        // A location source alone does not show the button; it appears only when the my-location
        // layer is enabled.
        assertEquals(View.INVISIBLE, myLocation().getVisibility());
        m_map.setMyLocationEnabled(true);
        idle(0);
        assertEquals(View.VISIBLE, myLocation().getVisibility());

        myLocation().performClick();
        idle(0);
        CameraPosition camera = m_map.getCameraPosition();
        assertEquals(48.1, camera.target.latitude, 1e-4);
        assertEquals(11.6, camera.target.longitude, 1e-4);
        // The click moves the target to the fix and sets zoom 15, while keeping the tilt and
        // bearing set earlier.
        assertEquals(15, camera.zoom, 1e-4);
        assertEquals(20, camera.tilt, 1e-4);
        assertEquals(30, camera.bearing, 1e-4);

        m_map.getUiSettings().setMyLocationButtonEnabled(false);
        idle(0);
        assertEquals(View.INVISIBLE, myLocation().getVisibility());
    }

    @Test
    public void gestureSwitchesReachTheMapGesture() {
        // The gesture object is fetched before any looper pass, so the test can show that a
        // setting made this early still reaches it once the map is set up.
        MapGesture gesture = m_mapView.getMapViewInternalImpl().getMapGesture();
        UiSettings settings = m_map.getUiSettings();
        // set before the map is made, kept when the map's gestures are set up
        settings.setZoomGesturesEnabled(false);
        idle(0);
        assertFalse(gesture.isPinchEnabled());
        assertFalse(gesture.isDoubleTapEnabled());
        // Turning zoom gestures off disables pinch and double tap and leaves panning alone.
        assertTrue(gesture.isPanningEnabled());

        settings.setScrollGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        // These switches take effect at once, with no looper pass between the call and the check.
        assertFalse(gesture.isPanningEnabled());
        // Kinetic flicks are expected to go off with scrolling, although no switch for them is set
        // here.
        assertFalse(gesture.isKineticFlickEnabled());
        assertFalse(gesture.isRotateEnabled());
        assertFalse(gesture.isTiltEnabled());

        // One call turns every gesture back on, overriding all the switches above.
        settings.setAllGesturesEnabled(true);
        assertTrue(gesture.isPinchEnabled() && gesture.isDoubleTapEnabled() && gesture.isPanningEnabled()
                && gesture.isRotateEnabled() && gesture.isTiltEnabled());
    }
}
