/*
 * Stand-in for Rajawali 0.x's rajawali.parser.ObjParser: reads the v, vt, vn and f lines of the
 * Wavefront OBJ raw resource it is given into one object (polygons are split into triangle fans;
 * v texture coordinates are flipped, bitmaps running top-down). Material libraries are not read:
 * the callers give the object its material and texture themselves.
 */
package rajawali.parser;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;

public class ObjParser {

	private final Resources mResources;
	private final TextureManager mTextureManager;
	private final int mResourceId;
	private BaseObject3D mParsedObject;

	public ObjParser(Resources resources, TextureManager textureManager, int resourceId) {
		mResources = resources;
		mTextureManager = textureManager;
		mResourceId = resourceId;
	}

	public void parse() {
		ArrayList<float[]> positions = new ArrayList<float[]>();
		ArrayList<float[]> uvs = new ArrayList<float[]>();
		ArrayList<float[]> normals = new ArrayList<float[]>();
		ArrayList<int[]> corners = new ArrayList<int[]>();
		mParsedObject = new BaseObject3D();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mResources.openRawResource(mResourceId)));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					if (parts[0].equals("v")) {
						positions.add(floats(parts, 3));
					} else if (parts[0].equals("vt")) {
						uvs.add(floats(parts, 2));
					} else if (parts[0].equals("vn")) {
						normals.add(floats(parts, 3));
					} else if (parts[0].equals("o") && parts.length > 1) {
						mParsedObject.setName(parts[1]);
					} else if (parts[0].equals("f")) {
						int[][] face = new int[parts.length - 1][];
						for (int i = 1; i < parts.length; i++)
							face[i - 1] = corner(parts[i], positions.size(), uvs.size(), normals.size());
						for (int i = 1; i + 1 < face.length; i++) {
							corners.add(face[0]);
							corners.add(face[i]);
							corners.add(face[i + 1]);
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		int n = corners.size();
		float[] vertexArray = new float[n * 3];
		float[] normalArray = new float[n * 3];
		float[] uvArray = new float[n * 2];
		float[] colorArray = new float[n * 4];
		int[] indexArray = new int[n];
		for (int i = 0; i < n; i++) {
			int[] c = corners.get(i);
			System.arraycopy(positions.get(c[0]), 0, vertexArray, i * 3, 3);
			if (c[1] >= 0) {
				uvArray[i * 2] = uvs.get(c[1])[0];
				uvArray[i * 2 + 1] = 1 - uvs.get(c[1])[1];
			}
			if (c[2] >= 0)
				System.arraycopy(normals.get(c[2]), 0, normalArray, i * 3, 3);
			indexArray[i] = i;
		}
		Arrays.fill(colorArray, 1f);
		mParsedObject.setData(vertexArray, normalArray, uvArray, colorArray, indexArray);
	}

	public BaseObject3D getParsedObject() {
		return mParsedObject;
	}

	private static float[] floats(String[] parts, int count) {
		float[] values = new float[count];
		for (int i = 0; i < count && i + 1 < parts.length; i++)
			values[i] = Float.parseFloat(parts[i + 1]);
		return values;
	}

	/** "p", "p/t", "p//n" or "p/t/n", 1-based or negative (counted back from the end), as 0-based indices; -1 where absent. */
	private static int[] corner(String spec, int positionCount, int uvCount, int normalCount) {
		String[] ids = spec.split("/");
		int[] counts = { positionCount, uvCount, normalCount };
		int[] corner = { -1, -1, -1 };
		for (int i = 0; i < 3 && i < ids.length; i++) {
			if (ids[i].length() == 0)
				continue;
			int id = Integer.parseInt(ids[i]);
			corner[i] = id < 0 ? counts[i] + id : id - 1;
		}
		return corner;
	}
}
