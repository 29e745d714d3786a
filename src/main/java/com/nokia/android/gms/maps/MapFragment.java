package com.nokia.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.here.android.mapping.FactoryInitListener;
import com.here.android.mapping.InitError;
import com.here.android.mapping.MapFactory;

/**
 * A {@link android.app.Fragment} subclass that injects a {@link MapView} when
 * created.
 * <p>
 * A MapFragment can be added to an activity either from a layout or programmatically.
 * <p>
 * This class can be used in two ways:
 * <ul>
 * <li>You can directly instantiate a MapFragment via
 * {@link #newInstance(GoogleMapOptions)}.</li>
 * <li>You can extend the class and override {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
 * if you want more control over how the underlying content view is constructed.</li>
 * </ul>
 *
 * @see MapView
 */
public class MapFragment extends Fragment {

    /**
     * The key is prefixed with the class name so it cannot clash with other fragment arguments.
     * newInstance writes the options under it and onCreate reads them back.
     */
    private static final String HERE_MAP_OPTION_ARGUMENT_KEY = MapFragment.class.getName() + ".argument.key";
    private MapView m_mapView = null;
    private GoogleMapOptions m_options = null;
    private GoogleMap m_map = null;
    private boolean m_mapFactoryInitialized = false;
    /**
     * Counts onResume calls minus onPause calls seen before factory init succeeded. For example,
     * resume, pause, resume before init leaves 1, so the engine is resumed once when init
     * completes.
     */
    private int  m_onResumeReachedBeforeFactoryInitCompletes = 0;

    /**
     * Retrieve the associated map. If useViewLifecycleInFragment is false, the
     * map retained from a destroyed view is returned; otherwise the map of the
     * current view is returned.
     *
     * @return GoogleMap instance, or null if there is neither a retained map nor a view.
     * @see GoogleMapOptions#useViewLifecycleInFragment(boolean)
     */
    public final GoogleMap getMap() {
        // A retained map is returned only when the options decouple the map from the view
        // lifecycle. Otherwise any retained reference is dropped and the current view's map is
        // used.
        if (m_map != null && !m_options.getUseViewLifecycleInFragment()) {
            return m_map;
        }
        m_map = null;
        return (m_mapView != null) ? m_mapView.getMap() : null;
    }

    /**
     * Creates a map fragment with default options.
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * Creates a map fragment with the given options.
     */
    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment mapFragment = new MapFragment();
        Bundle args = new Bundle();
        args.putParcelable(HERE_MAP_OPTION_ARGUMENT_KEY, options);
        mapFragment.setArguments(args);
        return(mapFragment);
    }

    /**
     * The default constructor
     */
    public MapFragment() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        GoogleMap.setApplicationContext(activity);

        /**
         * On attach, kick start HERE map factory.
         */
        MapFactory.initFactory(activity.getApplicationContext(), new FactoryInitListener() {
        @Override
        public void onFactoryInitializationCompleted(InitError error) {
            if (error == InitError.NONE) {
                // From here on, onResume and onPause talk to the engine directly and the counter
                // is no longer touched.
                m_mapFactoryInitialized = true;

                // replay the onResume() calls reached before the factory was initialized.
                for (int i = 0; i < m_onResumeReachedBeforeFactoryInitCompletes; ++i) {
                    MapFactory.getMapEngine().onResume();
                }
                m_onResumeReachedBeforeFactoryInitCompletes = 0;
            } else {
                // On any error the flag stays false, so later resumes are only counted and never
                // reach the engine.
                return;
            }
        }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // Arguments take precedence over options read in onInflate. Without arguments,
            // inflated options are kept; without options, defaults are used.
            m_options = getArguments().getParcelable(HERE_MAP_OPTION_ARGUMENT_KEY);
        }
        if (m_options == null) {
            m_options = new GoogleMapOptions();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained map is reused in the new view only when it is meant to outlive views.
        if (m_map == null || m_options.getUseViewLifecycleInFragment()) {
            m_mapView = new MapView(getActivity().getApplicationContext(), m_options);
            m_map = null;
        } else {
            m_mapView = new MapView(getActivity().getApplicationContext(), m_map, m_options);
        }
        m_mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.MATCH_PARENT));
        m_mapView.onCreate(savedInstanceState);

        return m_mapView;
    }

    // Reads the map options from the layout attributes.
    /**
     * {@inheritDoc}
     */
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        GoogleMap.setApplicationContext(activity);
        m_options = GoogleMapOptions.createFromAttributes(activity, attrs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        if (m_mapFactoryInitialized) {
            MapFactory.getMapEngine().onResume();
        } else {
            // This resume is queued and replayed once factory initialization succeeds.
            m_onResumeReachedBeforeFactoryInitCompletes++;
        }
        super.onResume();
        if (m_mapView != null) {
            m_mapView.onResume();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        if (m_mapView != null) {
            m_mapView.onPause();
        }
        super.onPause();
        if (m_mapFactoryInitialized) {
            MapFactory.getMapEngine().onPause();
        } else {
            // Cancels one queued resume so the replay covers only resumes still unmatched by a
            // pause.
            m_onResumeReachedBeforeFactoryInitCompletes--;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        if (!m_options.getUseViewLifecycleInFragment()) {
            // Keeps the map so the next onCreateView can pass it into the new MapView.
            m_map = m_mapView.getMap();
        } else {
            m_map = null;
        }

        m_mapView.onDestroy();
        m_mapView = null;
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // The fragment itself is going away, so no map is kept for a later view.
        m_map = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLowMemory() {
        if (m_mapView != null) {
            m_mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The view is asked to save state only while it exists and a bundle was supplied.
        if ((m_mapView != null) && (outState != null)) {
            m_mapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
