/*
 * Stand-in for Rajawali 0.x's rajawali.primitives.Cube: a cube of the given edge size centred on
 * the origin, four vertices per face. As a skybox its normals and triangles face inwards.
 */
package rajawali.primitives;

import rajawali.BaseObject3D;

public class Cube extends BaseObject3D {

	// per face: the normal and two edge directions spanning it
	private static final int[][] FACES = {
			{ 1, 0, 0, 0, 0, -1, 0, 1, 0 }, { -1, 0, 0, 0, 0, 1, 0, 1, 0 },
			{ 0, 1, 0, 1, 0, 0, 0, 0, -1 }, { 0, -1, 0, 1, 0, 0, 0, 0, 1 },
			{ 0, 0, 1, 1, 0, 0, 0, 1, 0 }, { 0, 0, -1, -1, 0, 0, 0, 1, 0 } };

	public Cube(float size, boolean isSkybox) {
		super();
		float half = size / 2;
		float[] vertices = new float[6 * 4 * 3];
		float[] normals = new float[6 * 4 * 3];
		float[] textureCoords = new float[6 * 4 * 2];
		float[] colors = new float[6 * 4 * 4];
		int[] indices = new int[6 * 6];
		float[][] corners = { { -1, -1 }, { 1, -1 }, { 1, 1 }, { -1, 1 } };
		float sign = isSkybox ? -1 : 1;
		for (int f = 0; f < 6; f++) {
			int[] d = FACES[f];
			for (int c = 0; c < 4; c++) {
				int n = (f * 4 + c) * 3;
				for (int a = 0; a < 3; a++) {
					vertices[n + a] = half * (d[a] + corners[c][0] * d[3 + a] + corners[c][1] * d[6 + a]);
					normals[n + a] = sign * d[a];
				}
				textureCoords[(f * 4 + c) * 2] = (corners[c][0] + 1) / 2;
				textureCoords[(f * 4 + c) * 2 + 1] = (1 - corners[c][1]) / 2;
			}
			int base = f * 4;
			int[] order = isSkybox ? new int[] { 0, 2, 1, 0, 3, 2 } : new int[] { 0, 1, 2, 0, 2, 3 };
			for (int i = 0; i < 6; i++)
				indices[f * 6 + i] = base + order[i];
		}
		java.util.Arrays.fill(colors, 1f);
		setData(vertices, normals, textureCoords, colors, indices);
	}
}
