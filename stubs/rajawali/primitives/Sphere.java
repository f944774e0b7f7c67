/*
 * Stand-in for Rajawali 0.x's rajawali.primitives.Sphere: a UV sphere of the given radius with
 * segmentsW slices around and segmentsH stacks from pole to pole.
 */
package rajawali.primitives;

import rajawali.BaseObject3D;

public class Sphere extends BaseObject3D {

	public Sphere(float radius, int segmentsW, int segmentsH) {
		super();
		int numVertices = (segmentsW + 1) * (segmentsH + 1);
		float[] vertices = new float[numVertices * 3];
		float[] normals = new float[numVertices * 3];
		float[] textureCoords = new float[numVertices * 2];
		float[] colors = new float[numVertices * 4];
		int[] indices = new int[segmentsW * segmentsH * 6];

		int v = 0, t = 0;
		for (int j = 0; j <= segmentsH; j++) {
			double theta = Math.PI * j / segmentsH;
			for (int i = 0; i <= segmentsW; i++) {
				double phi = 2 * Math.PI * i / segmentsW;
				float nx = (float) (Math.sin(theta) * Math.cos(phi));
				float ny = (float) Math.cos(theta);
				float nz = (float) (Math.sin(theta) * Math.sin(phi));
				normals[v] = nx;
				normals[v + 1] = ny;
				normals[v + 2] = nz;
				vertices[v] = radius * nx;
				vertices[v + 1] = radius * ny;
				vertices[v + 2] = radius * nz;
				v += 3;
				textureCoords[t++] = (float) i / segmentsW;
				textureCoords[t++] = (float) j / segmentsH;
			}
		}
		int k = 0;
		for (int j = 0; j < segmentsH; j++) {
			for (int i = 0; i < segmentsW; i++) {
				int a = j * (segmentsW + 1) + i;
				int b = a + segmentsW + 1;
				indices[k++] = a;
				indices[k++] = b;
				indices[k++] = a + 1;
				indices[k++] = a + 1;
				indices[k++] = b;
				indices[k++] = b + 1;
			}
		}
		java.util.Arrays.fill(colors, 1f);
		setData(vertices, normals, textureCoords, colors, indices);
	}
}
