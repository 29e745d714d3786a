/*
 * Checks that MapActivity relays its life cycle to MapActivityListener objects the way a MapView
 * hears it. The engine's map appears only once the activity is visible and the looper has run. A
 * MapView's center, zoom and zoom controls come back from saved instance state. listen logs each
 * call in m_calls, and inner reaches the engine's map view as child 0 of MapView. A further test
 * checks that MapView refuses a plain Activity.
 */
package com.nokia.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ZoomControls;

import com.here.android.mapping.InitError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private final List<String> m_calls = new ArrayList<String>();

    /** Hears the activity's life cycle the way its MapView does. */
    private void listen(MapActivity activity) {
        // Each event is logged by name, and onInit also logs its error, so the log order is the
        // order in which the activity called the listener.
        activity.addListener(new MapActivity.MapActivityListener() {
            public void onInit(InitError error, Bundle params) {
                m_calls.add("init " + error);
            }

            public void onResume() {
                m_calls.add("resume");
            }

            public void onPause() {
                m_calls.add("pause");
            }

            public void onSave(Bundle outState) {
                m_calls.add("save");
            }

            public void onDestroy() {
                m_calls.add("destroy");
            }
        });
    }

    private static com.here.android.mapping.MapView inner(MapView view) {
        // Child 0 is the engine's map view; after destroy the MapView has no children at all.
        return (com.here.android.mapping.MapView) view.getChildAt(0);
    }

    @Test
    public void mapComesWithTheEngineAndItsStateComesBack() {
        ActivityController<TestMapActivity> controller = Robolectric.buildActivity(TestMapActivity.class).create();
        MapView view = controller.get().mapView;
        listen(controller.get());
        // After create alone, the engine has no map yet.
        assertNull(inner(view).getMap());

        // The map comes after visible and an idle looper, which runs the engine's init.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertNotNull(inner(view).getMap());
        GeoPoint berlin = new GeoPoint(52520000, 13405000);
        view.getController().setCenter(berlin);
        view.getController().setZoom(12);
        view.setBuiltInZoomControls(true);

        Bundle saved = new Bundle();
        // Pause, save and destroy each reach the listener once, in the activity's order, after
        // init and the single resume.
        controller.pause().saveInstanceState(saved).stop().destroy();
        assertEquals("[init NONE, resume, pause, save, destroy]", m_calls.toString());
        // destroy took the map away
        assertEquals(0, view.getChildCount());
        // With the map gone, the zoom reads as level 1, as it does before the map exists.
        assertEquals(1, view.getZoomLevel());

        // A new activity built from the saved bundle must bring back the Berlin center, zoom 12
        // and the built-in zoom controls, which are added as the last child.
        MapView again = Robolectric.buildActivity(TestMapActivity.class).setup(saved).get().mapView;
        ShadowLooper.idleMainLooper();
        assertEquals(berlin, again.getMapCenter());
        assertEquals(12, again.getZoomLevel());
        assertTrue(again.getChildAt(again.getChildCount() - 1) instanceof ZoomControls);
    }

    @Test
    public void resumesAndPausesBeforeTheEngineIsReadyArePlayedAsTheirNetCount() {
        ActivityController<TestMapActivity> controller = Robolectric.buildActivity(TestMapActivity.class).create();
        listen(controller.get());
        // Resume, pause, resume before the engine is ready nets one resume, and that one resume is
        // all that is replayed after init.
        controller.start().resume().pause().resume();
        assertEquals("[]", m_calls.toString());
        controller.visible();
        ShadowLooper.idleMainLooper();
        assertEquals("[init NONE, resume]", m_calls.toString());
        // a listener that comes after the engine is ready is told at once
        listen(controller.get());
        assertEquals("[init NONE, resume, init NONE]", m_calls.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void mapViewOutsideAMapActivityIsRefused() {
        // MapView needs a MapActivity context; with a plain Activity the constructor throws
        // IllegalArgumentException.
        new MapView(Robolectric.buildActivity(Activity.class).setup().get(), "key");
    }
}
