/*
 * Stand-in for Rajawali 0.x's rajawali.SerializedObject3D: an object's mesh arrays in a form
 * that ObjectOutputStream/ObjectInputStream write and read (MeshExporter writes it,
 * BaseObject3D.setData reads it back).
 */
package rajawali;

import java.io.Serializable;

public class SerializedObject3D implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float[] mVertices;
	private final float[] mNormals;
	private final float[] mTextureCoords;
	private final float[] mColors;
	private final int[] mIndices;

	public SerializedObject3D(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mVertices = vertices;
		mNormals = normals;
		mTextureCoords = textureCoords;
		mColors = colors;
		mIndices = indices;
	}

	public float[] getVertices() {
		return mVertices;
	}

	public float[] getNormals() {
		return mNormals;
	}

	public float[] getTextureCoords() {
		return mTextureCoords;
	}

	public float[] getColors() {
		return mColors;
	}

	public int[] getIndices() {
		return mIndices;
	}
}
