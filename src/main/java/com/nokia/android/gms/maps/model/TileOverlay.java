package com.nokia.android.gms.maps.model;

import com.here.android.mapping.MapOverlayType;
import com.here.android.mapping.MapView;
import com.here.android.restricted.mapping.Map;
import com.here.android.restricted.mapping.MapRasterTileSource;
import com.here.android.restricted.mapping.UrlMapRasterTileSourceBase;

import java.net.URL;

/**
 * TileOverlay defines an image tile overlay on top of the base map tiles.
 */

public class TileOverlay {
	
	// id "TileOverlay-$number", numbered before the count is increased
	private String m_id = "TileOverlay-" + count;

	// parent map view object
	protected MapView m_mapView = null;
	// overlay rendering object
	protected MapRasterTileSource m_source = null;
	// overlay option object
	protected TileOverlayOptions m_option = null;
	// event queue
	private MapEventQueue mQueue = MapEventQueue.getInstance();
	
	/** Provides custom tiles for the overlay. */
	private class HereTileSource extends MapRasterTileSource {
		HereTileSource() {
			super();
		}

		/**
		 * Every tile position counts as present, so every tile is requested from the provider.
		 */
		@Override
		public boolean hasTile(int x, int y, int zoomLevel) {
			// just return true
		    return true;
		}

		@Override
		public byte[] getTile(int x, int y, int zoomLevel) {
			// fetch the Tile array from TileProvider object; NO_TILE (null) gives no bytes
		    Tile tile = m_option.getTileProvider().getTile(x, y, zoomLevel);
		    return tile != null ? tile.data : null;
		}
	}

	/** Provides tiles given addresses for the overlay. */
	private class HereUrlTileSource extends UrlMapRasterTileSourceBase {
		/**
		 * This cast holds because this source is only created when the provider is a
		 * UrlTileProvider.
		 */
		@Override
		public String getUrl(int x, int y, int zoomLevel) {
			// fetch the url object from UrlTileProvider object; a null URL means no tile
			URL url = ((UrlTileProvider) m_option.getTileProvider()).getTileUrl(x,
					y, zoomLevel);
			return url != null ? url.toExternalForm() : null;
		}
	}

	/**
	 * {@link Map} object the overlay will be added to.
	 * @return Map
	 */
	private Map map() {
		return (Map) m_mapView.getMap();
	}

	/**
	 * Shared by all overlays. The m_id initializer reads it before the constructor increments it,
	 * so ids run TileOverlay-0, TileOverlay-1, and so on in creation order.
	 */
	private static int count = 0;

	/**
	 * Default constructor
	 */
	protected TileOverlay() {
		// increase the count
		count++;
	}
	
	/**
	 * Clears the associated tile cache. After this method is called, the
	 * overlay will request new tiles from its TileProvider.
	 */
	public void clearTileCache() {
		//creates a anonymous event object set for execution
		//onto the queue
		mQueue.post(new MapEvent(m_mapView){
			// The work is posted to the shared MapEventQueue rather than done here. The map
			// changes only when the event runs.
			public void run(Object arg, Map map){
				doClearTileCache();
			}
		});
	}

	/**
	 * used to perform clear tile cache for the overlay
	 */
	private void doClearTileCache() {
		// m_source stays null until doAddTileOverlay has run and after remove, so a call then
		// does nothing.
		if (m_source != null) 
		{
			// Removing and re-adding the source is what makes the map request fresh tiles. The 100
			// ms pause in between blocks whichever thread runs the event.
			map().removeRasterTileSource(m_source);
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			map().addRasterTileSource(m_source);
		}
	}
	
	/**
	 * Returns true if this tile overlay is equal to the provided object; false
	 * otherwise. Tile overlays are equal if they share the same ID.
	 */
	@Override
	public boolean equals(Object other) {
		boolean result = false;

		if (other != null && other instanceof TileOverlay) {
			// Equality compares the hash codes of the ids, not the ids themselves.
			result = this.hashCode() == other.hashCode();
		}
		return result;
	}

	/**
	 * Return the ID which uniquely identifies this tile overlay.
	 */
	public String getId() {
		return m_id;
	}

	/**
	 * Returns the zIndex value of this tile overlay.
	 */
	public float getZIndex() {
		return m_option.getZIndex();
	}

	/**
	 * Return the hashCode for this tile overlay (based on its ID).
	 */
	@Override
	public int hashCode() {
		return m_id.hashCode();
	}

	/**
	 * Returns whether this tile overlay is visible.
	 */
	public boolean isVisible() {
		return m_option.isVisible();
	}

	/**
	 * Removes this tile overlay from the map.
	 */
	public void remove() {
		mQueue.post(new MapEvent(m_mapView){
			public void run(Object arg, Map map){
				doRemove();
			}
		});
	}
    
	/**
	 * Doing the deletion
	 */
    private void doRemove(){ 
    	if (m_source != null) {
    		map().removeRasterTileSource(m_source);
    		// Later events skip a removed overlay, so clearTileCache does not add it again.
    		m_source = null;
    	}
    }
    
	/**
	 * Changes the visibility
	 *
	 * @param visible
	 *            if false, this tile overlay will not be drawn.
	 */
	public void setVisible(boolean visible) {
		// The option is updated right away, so isVisible reports the new value before the posted
		// event applies it. doVisible reads the option when it runs.
		m_option.visible(visible);
		mQueue.post(new MapEvent(m_mapView){
			public void run(Object arg, Map map){
				doVisible();
			}
		});
	}
	
	/**
	 * setVisible forwarded to native overlay object
	 */
    private void doVisible(){    	
		if (m_source != null) {
			if (m_option.isVisible()) {
				// Show and hide both use the zoom range 1 to 20.
				m_source.showAtZoomRange(1, 20);
			} 
			else {
				m_source.hideAtZoomRange(1, 20);
			}
		}
    }
	
	/**
	 * Sets the zIndex for this tile overlay. Overlays are rendered in order of
	 * increasing zIndex value - overlays with higher zIndex values will be drawn
	 * on top of overlays with lower zIndex values.
	 */
	public void setZIndex(float zIndex) {
		m_option.zIndex(zIndex);
		mQueue.post(new MapEvent(m_mapView){
			public void run(Object arg, Map map){
				doSetZIndex();
			}
		});
	}
	
	/**
	 * set z order for native overlay object
	 */
	private void doSetZIndex(){
		if (m_source != null) {
			// The float zIndex is scaled by 1000 and truncated toward zero to get the integer
			// order. For example, 1.5 becomes 1500, -1.25 becomes -1250, and 0.0004 becomes 0, so
			// values closer than 0.001 may tie.
			m_source.setZIndex((int) (m_option.getZIndex() * 1000));
		}
	}

	/**
	 * add tile overlay to map.
	 */
	protected void addTileOverlay(){
    	mQueue.post(new MapEvent(m_mapView){
			public void run(Object arg, Map map){
				doAddTileOverlay();
			}
		});		
	}
	
	/**
	 * generate a native overlay object from {@link TileOverlayOptions}
	 * Try to add it to {@link Map}
	 */
	protected void doAddTileOverlay() {
		//try to fetch the TileProvider in option object
		TileProvider provider = m_option.getTileProvider();
	    // decide weather it's url based tile or tile based
		if (UrlTileProvider.class.isInstance(provider)) {
			// The provider's type decides the source. URL providers give addresses, and all others
			// must return tile bytes.
			m_source = new HereUrlTileSource();
		}else{
			m_source = new HereTileSource();
		}
		
		// create a cache prefix for the overlay	
		String cachePrefix = m_option.getTileProvider().toString();
		// Tiles are cached under the provider's toString(). Overlays whose providers print the
		// same string share a cache prefix.
		m_source.setCachePrefix(cachePrefix);
		
		// z order and visibility are set on the source before it is added to the map. Adding
		// happens last.
		doSetZIndex();
		doVisible();
		m_source.setOverlayType(MapOverlayType.FOREGROUND_OVERLAY);
		map().addRasterTileSource(m_source);
	}
}
