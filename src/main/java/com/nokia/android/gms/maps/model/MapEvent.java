/*
 * Puts off a piece of map work until the map side is ready. The post methods check readiness: with
 * no view, the MapFactory map engine must exist; with a view, its map must be non-null and any
 * condition must pass. If not ready, the event schedules itself again on its Handler every 100 ms.
 * Once ready, it calls the subclass's run with the stored argument and the map, which is null when
 * there is no view.
 */
package com.nokia.android.gms.maps.model;

import android.os.Handler;

import com.here.android.mapping.MapFactory;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;

public abstract class MapEvent {
    public static interface Condition {
        public boolean test();
    }
    private Object m_arg;
    private MapView m_mapView;
    private static final int DELAY_IN_MILLISECONDS = 100;
    private Handler m_handler;
    
    public MapEvent() {
        this(null);
    }
    
    public MapEvent(MapView mapView) {
        // The no-argument Handler binds to the Looper of the constructing thread, so events must
        // be built on a thread that has one, and all retries run on that thread.
        m_handler = new Handler();
        m_mapView = mapView;
    }
    
    public MapEvent(MapView mapView, Object arg) {
        this(mapView);
        m_arg = arg;
    }
    
    public Map map() {
        return (Map) m_mapView.getMap();
    }
    
    public void post() {
        post(null);
    }
    
    public void post(Condition condition) {
        if (m_mapView == null) {
            if( MapFactory.getMapEngine()!=null ) {
                run(m_arg, null);
            } else {
                tryAgainLater(condition);
            }            
        } else {
            Map map = map();
            // The condition is only tested when a view exists; the view-less branch passes it
            // along to retries but never evaluates it.
            if (map != null && (condition == null || condition.test())) {
                run(m_arg, map);
            } else {
                tryAgainLater(condition);
            }
        }
    }
    
    public abstract void run(Object arg, Map map);
    
    private void tryAgainLater(final Condition condition) {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(condition);
            }
        }, DELAY_IN_MILLISECONDS);
    }
}
