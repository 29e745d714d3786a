package com.nokia.android.maps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MapActivity is the base class of activity which contains a Map
 * 
 */
public abstract class MapActivity extends Activity {
    private Bundle m_stateParams = null;
    private boolean m_mapFactoryInitialized = false;
    private boolean m_onDestroyCalled = false;
    private InitError m_error = InitError.NONE;
    private List<MapActivityListener> m_activityListeners = Collections
            .synchronizedList(new ArrayList<MapActivityListener>());
    /**
     * Net count of resumes minus pauses received before the factory is ready, which mapsInitialize
     * replays. For resume, pause, resume it is 1.
     */
    private int m_resumeCount = 0; //count how many times the resume has been called

    void addListener(MapActivityListener listener) {

        synchronized (m_activityListeners) {
            m_activityListeners.add(listener);
        }

        // A listener added after init gets onInit at once with the saved bundle, but it gets no
        // replay of earlier onResume calls.
        if (m_mapFactoryInitialized) {
            listener.onInit(m_error, m_stateParams);
            m_error = InitError.NONE;
        }
    }

    void removeListener(MapActivityListener listener) {
        // After onDestroy the list is being iterated or already cleared. Removals made from inside
        // a listener's onDestroy are skipped, so the list is not modified during iteration.
        if (!m_onDestroyCalled) {
            synchronized (m_activityListeners) {
                m_activityListeners.remove(listener);
            }
        }
    }

    boolean isMapInitialized() {
        return m_mapFactoryInitialized;
    }

    /**
     * Runs only on successful init. The engine's onResume is replayed m_resumeCount times, then
     * each listener gets onInit followed by the same number of onResume calls.
     */
    private void mapsInitialize(InitError error) {

        // replay to the map engine the resume calls that arrived
        // before the factory was initialized
        for (int i = 0; i < m_resumeCount; i++) {
            MapFactory.getMapEngine().onResume();
        }       
        synchronized (m_activityListeners) {
            for (MapActivityListener l : m_activityListeners) {
                l.onInit(error, m_stateParams);

                // if the activity is on resumed status
                // set onResume status
                for (int i = 0; i < m_resumeCount; i++) {
                    l.onResume();
                }
            }                     
        }

        // Reset so that later resumes go straight to the engine through onResume.
        m_resumeCount = 0;
        m_error = error;
    }

    /**
     * Called when the activity is starting.
     * 
     * @param icicle
     *            If the activity is being re-created from a previous saved
     *            state, this is the state.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (null != icicle) {
            // A copy of the saved state is kept and handed to listeners in onInit.
            m_stateParams = new Bundle(icicle);
        }

        // Initialize the Maps SDK
        MapFactory.initFactory(getApplicationContext(),
                new FactoryInitListener() {

                    @Override
                    public void onFactoryInitializationCompleted(InitError error) {
                        // Only success marks the factory initialized. Any other error throws from
                        // the callback, and listeners never receive onInit.
                        if (InitError.NONE == error) {

                            m_mapFactoryInitialized = true;
                            mapsInitialize(error);

                        } else {
                            StringBuilder builder = new StringBuilder(
                                    "Error initializing map: ");
                            switch (error) {
                            case USAGE_EXPIRED:
                                builder.append("SDK expired");
                                break;
                            case DEVICE_NOT_SUPPORTED:
                            case MODEL_NOT_SUPPORTED:
                                builder.append("device not supported");
                                break;
                            case BUSY:
                                builder.append("system busy");
                                break;
                            case DISK_CACHE_LOCKED:
                            case FILE_RW_ERROR:
                                builder.append("problem with disk cache");
                                break;
                            case MISSING_APP_CREDENTIAL:
                                builder.append("missing App ID and Token");
                                break;
                            default:
                                builder.append("unknown reason");
                                break;
                            }

                            throw new RuntimeException(builder.toString());
                        }
                    }
                });
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (m_mapFactoryInitialized) {
            // notify underlying map engine the activity status to
            // rendering engine
            MapFactory.getMapEngine().onResume();

            synchronized (m_activityListeners) {
                for (MapActivityListener l : m_activityListeners) {
                    l.onResume();
                }
            }

        } else {
            // Before init only the counter changes; the replay happens in mapsInitialize.
            m_resumeCount++;
        }
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (m_mapFactoryInitialized) {
            // notify underlying map engine the activity status to
            // rendering engine
            MapFactory.getMapEngine().onPause();

            synchronized (m_activityListeners) {
                for (MapActivityListener l : m_activityListeners) {
                    l.onPause();
                }
            }
        } else {
            // Cancels an earlier pending resume, so a resume/pause pair before init replays
            // nothing.
            m_resumeCount--;
        }
    }

    /**
     * Called to retrieve per-instance state from activity. This method has been
     * called between onPause() and onStop(), and also before onDestroy(). When
     * configuration change happens it will happen after onPause() and before
     * onStop().
     * 
     * @param outState
     *            Bundle containing the state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        synchronized (m_activityListeners) {
            // notify listeners to save their state
            for (MapActivityListener l : m_activityListeners) {
                l.onSave(outState);
            }
        }
    }

    /**
     * This method is called after onStart when the activity is being
     * re-initialized from a previously saved state that was given to
     * onSaveInstanceState(Bundle).
     * 
     * @param savedInstanceState
     *            Bundle containing saved state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * This method is called when the activity is finished and about to be
     * destroyed.
     */
    @Override
    protected void onDestroy() {

        synchronized (m_activityListeners) {
            // Set inside the lock before notifying, so removeListener calls made from onDestroy
            // callbacks do nothing.
            m_onDestroyCalled = true;
            for (MapActivityListener l : m_activityListeners) {
                l.onDestroy();
            }

            m_activityListeners.clear();
        }

        m_stateParams = null;

        super.onDestroy();
    }

    /**
     * Required method to check if there is a route being displayed.
     */
    protected abstract boolean isRouteDisplayed();

    /**
     * Optional method to check if the user's location is being displayed.
     * Implementers should override this if MyLocationOverlay is in use.
     * Default implementation returns false.
     */
    protected boolean isLocationDisplayed() {
        return false;
    }

    interface MapActivityListener {
        void onInit(InitError error, Bundle params);

        void onResume();

        void onPause();

        void onSave(Bundle outState);

        void onDestroy();
    }

}
