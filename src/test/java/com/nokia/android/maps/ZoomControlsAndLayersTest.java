/*
 * Checks the built-in zoom controls and the satellite, traffic and street-view switches of
 * MapView. Each switch is verified by reading the inner map object, which map() takes from the
 * view's first child. The first test runs on a started activity. The second sets switches right
 * after create and checks that they take effect once the activity is resumed and shown and the
 * looper has run.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ZoomControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZoomControlsAndLayersTest {

    /**
     * Relies on the inner map view being child 0; any other child makes the cast throw.
     */
    private static com.nokia.maps.Map map(MapView view) {
        return (com.nokia.maps.Map) ((com.here.android.mapping.MapView) view.getChildAt(0)).getMap();
    }

    @Test
    public void zoomButtonsAndLayerSwitches() {
        MapView view = TestMapActivity.start().mapView;
        // Starts at 20, so one zoom-in reaches 21, where the zoom-in button turns off.
        view.getController().setZoom(20);
        view.setBuiltInZoomControls(true);
        ShadowLooper.idleMainLooper();
        // The controls are added as the view's last child.
        ZoomControls controls = (ZoomControls) view.getChildAt(view.getChildCount() - 1);
        // at the bottom, in the middle
        assertEquals(view.getHeight(), controls.getBottom());
        // Equal margins on the left and right mean the controls are centred horizontally.
        assertEquals(view.getWidth() - controls.getRight(), controls.getLeft());
        View zoomOut = controls.getChildAt(0);
        View zoomIn = controls.getChildAt(1);

        assertTrue(zoomIn.performClick());
        assertEquals(21, view.getZoomLevel());
        assertFalse(zoomIn.isEnabled());
        zoomOut.performClick();
        zoomOut.performClick();
        // 21 minus two zoom-outs gives 19, which turns zoom-in back on.
        assertEquals(19, view.getZoomLevel());
        assertTrue(zoomIn.isEnabled());
        // the buttons follow the app's own zoom changes too
        view.getController().setZoom(21);
        assertFalse(zoomIn.isEnabled());
        view.getController().setZoom(14);
        assertTrue(zoomIn.isEnabled());
        view.getController().setZoom(1);
        // At level 1 the zoom-out button is off, the bottom counterpart of 21.
        assertFalse(zoomOut.isEnabled());
        view.setBuiltInZoomControls(false);
        // Turning the controls off removes them from the view's children.
        assertFalse(view.getChildAt(view.getChildCount() - 1) instanceof ZoomControls);

        view.setSatellite(true);
        assertEquals("satellite.day", map(view).getMapScheme());
        view.setTraffic(true);
        assertTrue(map(view).isTrafficInfoVisible());
        // street view and traffic exclude each other
        view.setStreetView(true);
        assertTrue(map(view).isStreetLevelCoverageVisible());
        // Street view turns traffic off both in the view's own flag and on the map.
        assertFalse(view.isTraffic());
        assertFalse(map(view).isTrafficInfoVisible());
        view.setSatellite(false);
        view.setStreetView(false);
        // With satellite off, the scheme is back to "normal.day".
        assertEquals("normal.day", map(view).getMapScheme());
        assertFalse(map(view).isStreetLevelCoverageVisible());
    }

    @Test
    public void switchesSetBeforeTheMapExistsAreAppliedWhenItComes() {
        // Only create has run, so the MapView exists and these switches are set on it before the
        // later lifecycle steps.
        ActivityController<TestMapActivity> activity = Robolectric.buildActivity(TestMapActivity.class).create();
        MapView view = activity.get().mapView;
        view.setSatellite(true);
        view.setStreetView(true);
        activity.start().resume().visible();
        // Running the queue after the activity is shown is what lets the map come up and receive
        // the switches set earlier.
        ShadowLooper.idleMainLooper();
        assertEquals("satellite.day", map(view).getMapScheme());
        assertTrue(view.isStreetView());
        assertTrue(map(view).isStreetLevelCoverageVisible());
    }
}
