/*
 * Stand-in for Rajawali 0.x's rajawali.Geometry3D: holds the vertex, normal, texture coordinate,
 * colour and index arrays an object is given. There is no GPU here, so destroy and reload upload
 * or free nothing.
 */
package rajawali;

import java.nio.FloatBuffer;

public class Geometry3D {

	protected float[] mVertices;
	protected float[] mNormals;
	protected FloatBuffer mTextureCoords;
	protected float[] mColors;
	protected int[] mIndices;

	public Geometry3D() {
	}

	void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mVertices = vertices;
		mNormals = normals;
		setTextureCoords(textureCoords);
		mColors = colors;
		mIndices = indices;
	}

	public float[] getVertices() {
		return mVertices;
	}

	public float[] getNormals() {
		return mNormals;
	}

	public FloatBuffer getTextureCoords() {
		return mTextureCoords;
	}

	public void setTextureCoords(float[] textureCoords) {
		mTextureCoords = textureCoords == null ? null : FloatBuffer.wrap(textureCoords);
	}

	public float[] getColors() {
		return mColors;
	}

	public int[] getIndices() {
		return mIndices;
	}

	public void reload() {
	}

	public void destroy() {
	}
}
