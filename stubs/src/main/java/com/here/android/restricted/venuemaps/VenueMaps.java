// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.restricted.venuemaps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.here.android.common.GeoBoundingBox;
import com.here.android.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * The venues of the application, held in memory. There are none until addVenue adds one; all that
 * are added count as downloaded. Listener answers are posted to the main thread's queue.
 */
public class VenueMaps {

    private static VenueMaps s_instance;

    private final Context m_context;
    private final List<Venue> m_venues = new ArrayList<Venue>();
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private VenueMaps(Context context) {
        m_context = context;
    }

    /**
     * The one instance for the application of the context.
     */
    public static synchronized VenueMaps getVenueMaps(Context context) {
        Context appContext = context.getApplicationContext();
        if (s_instance == null || s_instance.m_context != appContext) {
            s_instance = new VenueMaps(appContext);
        }
        return s_instance;
    }

    /**
     * Adds a venue with the given levels, listed from the lowest up, of which the one at index
     * groundLevel is the ground level.
     */
    public synchronized VenueInfo addVenue(String name, GeoBoundingBox boundingBox, int groundLevel,
            List<String> levels) {
        VenueInfo info = new VenueInfo(name, boundingBox);
        m_venues.add(new Venue(info, groundLevel, levels));
        return info;
    }

    /**
     * Coverage is what is in memory, so it is always there.
     */
    public boolean coverageInformationDownloaded() {
        return true;
    }

    /**
     * Reports the coverage as downloaded.
     */
    public void refreshVenues(final VenueMapListener listener) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCoverageDownloaded(true);
            }
        });
    }

    /**
     * The venues whose bounding box lies wholly inside the box.
     */
    public synchronized List<VenueInfo> getVenuesIn(GeoBoundingBox box) {
        List<VenueInfo> result = new ArrayList<VenueInfo>();
        for (Venue venue : m_venues) {
            GeoBoundingBox venueBox = venue.getInfo().getBoundingBox();
            if (box.contains(venueBox.getTopLeft()) && box.contains(venueBox.getBottomRight())
                    && venueBox.getWidth() <= box.getWidth()) {
                result.add(venue.getInfo());
            }
        }
        return result;
    }

    /**
     * The venues whose bounding box contains the coordinate.
     */
    public synchronized List<VenueInfo> getVenuesAt(GeoCoordinate coordinate) {
        List<VenueInfo> result = new ArrayList<VenueInfo>();
        for (Venue venue : m_venues) {
            if (venue.getInfo().getBoundingBox().contains(coordinate)) {
                result.add(venue.getInfo());
            }
        }
        return result;
    }

    /**
     * A venue added here is on the device: it goes to onVenueGet and the answer is AVAILABLE. One
     * that is not known here answers REQUIRES_DOWNLOAD.
     */
    public VenueRetrievalResult getVenue(VenueInfo venueInfo, final VenueMapListener listener) {
        final Venue venue = find(venueInfo);
        if (venue == null) {
            return VenueRetrievalResult.REQUIRES_DOWNLOAD;
        }
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVenueGet(venue);
            }
        });
        return VenueRetrievalResult.AVAILABLE;
    }

    /**
     * Nothing is fetched: the download succeeds for a venue added here and fails for any other.
     */
    public void downloadVenue(final VenueInfo venueInfo, final VenueMapListener listener) {
        final boolean known = find(venueInfo) != null;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVenueDataDownloaded(venueInfo, known);
            }
        });
    }

    private synchronized Venue find(VenueInfo venueInfo) {
        for (Venue venue : m_venues) {
            if (venue.getInfo() == venueInfo) {
                return venue;
            }
        }
        return null;
    }
}
