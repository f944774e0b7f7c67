/*
 * Stand-in for Rajawali 0.x's rajawali.primitives.Plane: a width by height grid in the XY plane,
 * centred on the origin, with segmentsW by segmentsH cells; its texture coordinates run from 0 to
 * numTextureTiles across each side.
 */
package rajawali.primitives;

import rajawali.BaseObject3D;

public class Plane extends BaseObject3D {

	public Plane(float width, float height, int segmentsW, int segmentsH, int numTextureTiles) {
		super();
		int numVertices = (segmentsW + 1) * (segmentsH + 1);
		float[] vertices = new float[numVertices * 3];
		float[] normals = new float[numVertices * 3];
		float[] textureCoords = new float[numVertices * 2];
		float[] colors = new float[numVertices * 4];
		int[] indices = new int[segmentsW * segmentsH * 6];

		int v = 0, t = 0;
		for (int j = 0; j <= segmentsH; j++) {
			for (int i = 0; i <= segmentsW; i++) {
				float u = (float) i / segmentsW;
				float w = (float) j / segmentsH;
				vertices[v] = (u - 0.5f) * width;
				vertices[v + 1] = (w - 0.5f) * height;
				normals[v + 2] = 1;
				v += 3;
				textureCoords[t++] = u * numTextureTiles;
				textureCoords[t++] = (1 - w) * numTextureTiles;
			}
		}
		int k = 0;
		for (int j = 0; j < segmentsH; j++) {
			for (int i = 0; i < segmentsW; i++) {
				int a = j * (segmentsW + 1) + i;
				int b = a + segmentsW + 1;
				indices[k++] = a;
				indices[k++] = a + 1;
				indices[k++] = b + 1;
				indices[k++] = a;
				indices[k++] = b + 1;
				indices[k++] = b;
			}
		}
		java.util.Arrays.fill(colors, 1f);
		setData(vertices, normals, textureCoords, colors, indices);
	}
}
