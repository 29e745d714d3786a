/*
 * Checks GoogleMap camera behaviour on a MapView that starts at (0, 0), zoom 5. It covers each
 * CameraUpdate kind applied by moveCamera, fitting LatLngBounds with padding, updates sent before
 * the view has a size, animation callbacks and the zoom limits. show attaches and resumes the
 * view, and idle runs queued and delayed main-looper work. assertCamera and assertFits read the
 * result through getCameraPosition and the Projection.
 */
package com.nokia.android.gms.maps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.nokia.android.gms.maps.model.CameraPosition;
import com.nokia.android.gms.maps.model.LatLng;
import com.nokia.android.gms.maps.model.LatLngBounds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * A box 10 degrees of latitude by 20 of longitude, from (10, 20) to (20, 40).
     */
    private static final LatLngBounds BOX = new LatLngBounds(new LatLng(10, 20), new LatLng(20, 40));

    private Activity m_activity;
    private MapView m_mapView;
    private GoogleMap m_map;
    private final List<String> m_calls = new ArrayList<String>();

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_mapView = new MapView(m_activity, new GoogleMapOptions().camera(new CameraPosition(new LatLng(0, 0), 5, 0, 0)));
        m_map = m_mapView.getMap();
    }

    private void show() {
        // The view gets its content parent before onCreate and onResume, so it is laid out with a
        // size before the tests move the camera.
        m_activity.setContentView(m_mapView);
        m_mapView.onCreate(null);
        m_mapView.onResume();
        idle(0);
    }

    private static void idle(long ms) {
        // The first call runs what is due now; the second advances the clock by ms and runs
        // whatever falls due in that time.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void assertCamera(double lat, double lng, float zoom, float tilt, float bearing) {
        CameraPosition camera = m_map.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-4);
        assertEquals(lng, camera.target.longitude, 1e-4);
        assertEquals(zoom, camera.zoom, 1e-4);
        assertEquals(tilt, camera.tilt, 1e-4);
        assertEquals(bearing, camera.bearing, 1e-4);
    }

    private GoogleMap.CancelableCallback callback(final String name) {
        return new GoogleMap.CancelableCallback() {
            public void onCancel() {
                m_calls.add(name + " cancel");
            }

            public void onFinish() {
                m_calls.add(name + " finish");
            }
        };
    }

    /** The box fills the given size in one direction, centred in the view. */
    private void assertFits(LatLngBounds box, int width, int height) {
        Projection projection = m_map.getProjection();
        Point sw = projection.toScreenLocation(box.southwest);
        Point ne = projection.toScreenLocation(box.northeast);
        // Screen y grows downwards, so the height in pixels is sw.y minus ne.y. The larger of the
        // two ratios must be 1 within 0.02, and the corners' midpoint must lie within 2 px of the
        // view centre.
        assertEquals(1.0, Math.max((ne.x - sw.x) / (double) width, (sw.y - ne.y) / (double) height), 0.02);
        assertEquals(m_mapView.getWidth() / 2.0, (sw.x + ne.x) / 2.0, 2);
        assertEquals(m_mapView.getHeight() / 2.0, (sw.y + ne.y) / 2.0, 2);
    }

    @Test
    public void moveCameraAppliesEachUpdate() {
        show();
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(10, 20), 8, 30, 90)));
        assertCamera(10, 20, 8, 30, 90);
        m_map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(-5, 7)));
        assertCamera(-5, 7, 8, 30, 90);
        m_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(1, 2), 12));
        assertCamera(1, 2, 12, 30, 90);
        // zoomIn and zoomOut each move one level: 12 to 13, then twice down to 11.
        m_map.moveCamera(CameraUpdateFactory.zoomIn());
        assertCamera(1, 2, 13, 30, 90);
        m_map.moveCamera(CameraUpdateFactory.zoomOut());
        m_map.moveCamera(CameraUpdateFactory.zoomOut());
        assertCamera(1, 2, 11, 30, 90);
        // zoomTo sets 9 absolutely and zoomBy(-2) is relative, giving 7; target, tilt and bearing
        // are kept throughout.
        m_map.moveCamera(CameraUpdateFactory.zoomTo(9));
        m_map.moveCamera(CameraUpdateFactory.zoomBy(-2));
        assertCamera(1, 2, 7, 30, 90);

        Projection projection = m_map.getProjection();
        int x = m_mapView.getWidth() / 2;
        int y = m_mapView.getHeight() / 2;
        // The projection is read before scrolling, so right is the place 100 px right of centre,
        // which scrollBy(100, 0) then brings to the centre.
        LatLng right = projection.fromScreenLocation(new Point(x + 100, y));
        m_map.moveCamera(CameraUpdateFactory.scrollBy(100, 0));
        assertCamera(right.latitude, right.longitude, 7, 30, 90);

        // zoomBy with a focus keeps the place under the focus where it is
        Point focus = new Point(x / 2, y / 2);
        LatLng underFocus = projection.fromScreenLocation(focus);
        m_map.moveCamera(CameraUpdateFactory.zoomBy(2, focus));
        assertEquals(9, m_map.getCameraPosition().zoom, 1e-4);
        // Zooming by 2 about focus must leave underFocus at the same screen pixel, within a
        // thousandth of a degree.
        assertEquals(underFocus.latitude, m_map.getProjection().fromScreenLocation(focus).latitude, 1e-3);
        assertEquals(underFocus.longitude, m_map.getProjection().fromScreenLocation(focus).longitude, 1e-3);
    }

    @Test
    public void newLatLngBoundsFitsTheBoxInsideThePaddingAndFacesNorth() {
        show();
        // A tilt of 30 and a bearing of 90 are set first, so the bounds update can be seen to
        // reset both to 0.
        m_map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(0, 0), 3, 30, 90)));
        m_map.moveCamera(CameraUpdateFactory.newLatLngBounds(BOX, 20));
        // Padding 20 on each side leaves the view's width and height, each less 40, for the box.
        assertFits(BOX, m_mapView.getWidth() - 40, m_mapView.getHeight() - 40);
        assertEquals(0, m_map.getCameraPosition().tilt, 1e-4);
        assertEquals(0, m_map.getCameraPosition().bearing, 1e-4);

        // The width, height and padding form takes a 200 x 100 area and pads it by 10 on each
        // side, leaving 180 x 80.
        m_map.moveCamera(CameraUpdateFactory.newLatLngBounds(BOX, 200, 100, 10));
        assertFits(BOX, 180, 80);
    }

    @Test
    public void newLatLngBoundsWaitsUntilTheMapHasASize() {
        m_mapView.onCreate(null);
        idle(0);
        m_map.moveCamera(CameraUpdateFactory.newLatLngBounds(BOX, 0));
        idle(300);
        // Without a content parent the view has no size, so the bounds update is held; after 300
        // ms the zoom is still the initial 5.
        assertEquals(5, m_map.getInternalMap().getZoomLevel(), 1e-4);

        m_activity.setContentView(m_mapView);
        idle(300);
        // Once the view is laid out, the held update is applied and the box fills the whole view,
        // as the padding was 0.
        assertFits(BOX, m_mapView.getWidth(), m_mapView.getHeight());
    }

    @Test
    public void updatesBeforeTheMapExistsAreAppliedOnce() {
        m_mapView.onCreate(null);
        m_map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10, 20)));
        m_map.moveCamera(CameraUpdateFactory.zoomIn());
        // getCameraPosition already reports both updates: the new target and zoom 5 plus one.
        assertCamera(10, 20, 6, 0, 0);
        m_activity.setContentView(m_mapView);
        idle(300);
        // After layout the zoom is still 6, so the held zoomIn was not applied a second time.
        assertCamera(10, 20, 6, 0, 0);
    }

    @Test
    public void animateCameraFinishesOrCancelsItsCallback() {
        show();
        final List<CameraPosition> changes = new ArrayList<CameraPosition>();
        m_map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            public void onCameraChange(CameraPosition position) {
                changes.add(position);
            }
        });
        m_map.animateCamera(CameraUpdateFactory.zoomTo(7), callback("first"));
        m_map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(30, 40)), 1000, callback("second"));
        // Starting a second animation cancels the first at once, before the looper runs.
        assertEquals("[first cancel]", m_calls.toString());
        idle(0);
        assertEquals("[first cancel, second finish]", m_calls.toString());
        assertCamera(30, 40, 7, 0, 0);
        // The listener's last report equals the final camera.
        assertEquals(m_map.getCameraPosition(), changes.get(changes.size() - 1));

        m_map.animateCamera(CameraUpdateFactory.zoomIn(), callback("third"));
        m_map.stopAnimation();
        idle(0);
        // By the time the looper has run, stopAnimation has cancelled the third animation.
        assertEquals("[first cancel, second finish, third cancel]", m_calls.toString());

        // an animated update used again by moveCamera moves at once
        CameraUpdate update = CameraUpdateFactory.zoomIn();
        m_map.animateCamera(update);
        idle(0);
        changes.clear();
        m_map.moveCamera(update);
        // Exactly one camera change is reported, at zoom 10, with no looper run in between.
        assertEquals(1, changes.size());
        assertEquals(10, changes.get(0).zoom, 1e-4);
    }

    @Test
    public void minZoomFollowsTheViewSizeAndMaxZoomTheMap() {
        FrameLayout frame = new FrameLayout(m_activity);
        // A 200 x 200 view sums to 400, below 769, so the minimum zoom is 2.
        frame.addView(m_mapView, new FrameLayout.LayoutParams(200, 200));
        m_activity.setContentView(frame);
        m_mapView.onCreate(null);
        idle(0);
        // the map's own zoom: a CameraPosition never reports less than the min zoom
        m_map.moveCamera(CameraUpdateFactory.zoomTo(0));
        assertEquals(2, m_map.getMinZoomLevel(), 0);
        assertEquals(2, m_map.getInternalMap().getZoomLevel(), 1e-4);

        // width + height of 769 dp or more: 3; of 1793 dp or more: 4; the camera comes up with it
        m_mapView.setLayoutParams(new FrameLayout.LayoutParams(400, 369));
        idle(100);
        assertEquals(3, m_map.getMinZoomLevel(), 0);
        m_mapView.setLayoutParams(new FrameLayout.LayoutParams(900, 893));
        idle(100);
        assertEquals(4, m_map.getMinZoomLevel(), 0);
        // The internal zoom follows the minimum up to 4 without any camera update.
        assertEquals(4, m_map.getInternalMap().getZoomLevel(), 1e-4);

        m_map.moveCamera(CameraUpdateFactory.zoomTo(30));
        // zoomTo(30) is clamped to the maximum 20, which getCameraPosition also reports.
        assertEquals(20, m_map.getMaxZoomLevel(), 0);
        assertEquals(20, m_map.getCameraPosition().zoom, 1e-4);
    }
}
