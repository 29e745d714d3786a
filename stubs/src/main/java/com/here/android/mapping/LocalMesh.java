// Stand-in of the com.here.android SDK for this library: written from the library's calls, not the real SDK.
package com.here.android.mapping;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A mesh of triangles in metres around a MapLocalModel's anchor: vertices (x east, y north, z up),
 * the vertex indices of its triangles and a texture coordinate for each vertex.
 */
public class LocalMesh {

    private FloatBuffer m_vertices;
    private IntBuffer m_vertexIndices;
    private FloatBuffer m_textureCoordinates;

    LocalMesh() {
    }

    public FloatBuffer getVertices() {
        return m_vertices;
    }

    public void setVertices(FloatBuffer vertices) {
        m_vertices = vertices;
    }

    public void setVertexIndices(IntBuffer vertexIndices) {
        m_vertexIndices = vertexIndices;
    }

    public void setTextureCoordinates(FloatBuffer textureCoordinates) {
        m_textureCoordinates = textureCoordinates;
    }
}
