// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import com.here.android.common.GeoCoordinate;
import com.here.android.common.Image;

/**
 * A textured mesh placed at an anchor coordinate and turned by a yaw.
 */
public class MapLocalModel extends MapObject {

    private LocalMesh m_mesh;
    private Image m_texture;
    private GeoCoordinate m_anchor;
    private float m_yaw;
    private boolean m_dynamicScalingEnabled;

    MapLocalModel() {
    }

    @Override
    public MapObjectType getType() {
        return MapObjectType.LOCAL_MODEL;
    }

    public LocalMesh getMesh() {
        return m_mesh;
    }

    public void setMesh(LocalMesh mesh) {
        m_mesh = mesh;
        changed();
    }

    public Image getTexture() {
        return m_texture;
    }

    public void setTexture(Image texture) {
        m_texture = texture;
        changed();
    }

    public GeoCoordinate getAnchor() {
        return m_anchor;
    }

    public void setAnchor(GeoCoordinate anchor) {
        m_anchor = anchor;
        changed();
    }

    /** Degrees clockwise from north. */
    public float getYaw() {
        return m_yaw;
    }

    public void setYaw(float yaw) {
        m_yaw = yaw;
        changed();
    }

    public void setDynamicScalingEnabled(boolean enabled) {
        m_dynamicScalingEnabled = enabled;
        changed();
    }
}
