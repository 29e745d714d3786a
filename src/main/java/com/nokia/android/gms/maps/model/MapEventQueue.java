/*
 * Gives callers one shared entry point for map events. Each post hands straight off to the event's
 * own post, so the event either runs at once or retries itself; nothing is stored here.
 */
package com.nokia.android.gms.maps.model;

public class MapEventQueue {
    private static MapEventQueue s_queue;
    
    private static Object s_mutex = new Object();
    
    public static MapEventQueue getInstance() {
        if (s_queue == null) {
            // Checking again inside the lock stops two first callers from both creating an
            // instance.
            synchronized(s_mutex) {
                if (s_queue == null) {
                    s_queue = new MapEventQueue();
                }
            }
        }
        return s_queue;
    }

    private MapEventQueue() {
    }
    
    public void post(MapEvent event) {
        event.post();
    }

    public void post(MapEvent event, MapEvent.Condition condition) {
        event.post(condition);
    }
}
