package com.quaretec.marvel.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;
import rajawali.SerializedObject3D;
import rajawali.math.Number3D;
import rajawali.util.MeshExporter;
import rajawali.util.MeshExporter.ExportType;

/**
 * Plane mesh whose z values come from the low byte of each height map pixel, scaled to the max
 * depth range; a normal map, if given, also shifts x and y.
 */
public class HeightMapPlane extends BaseObject3D
{
	protected Bitmap mNormalMap;

	protected Bitmap mHeightMap;

	protected float mWidth;

	protected float mHeight;

	protected float mMaxWorldUnitDepthRange;

	protected int mSegmentsW;

	protected int mSegmentsH;

	protected boolean mbIsDepthSmoothingEnabled = false;
	
	protected boolean mbNeedNormals = false;
	

	protected boolean mFirstTime = true;

	protected SerializedObject3D mSerializedData = null;

    /**
     * Context used to open the map assets and the serialized raw resource.
     */
    protected Context mContext;

	/**
	 * Creates a plane whose vertices are displaced by a height map and,
	 * optionally, a normal map.
	 * 
	 * @param context
	 *            android.content.context the context, this is needed to access
	 *            the assets and the res folder.
	 * @param name
	 *            String the object's name.
	 * @param RESOLUTIONHeight
	 *            String the asset file name of the height map.
	 * @param RESOLUTIONNormal
	 *            String the asset file name of the normal map, empty for
	 *            none.
	 * @param maxDepth
	 *            float the maximum depth at which a vertice can get
	 *            displaced.
	 * @param depthSmoothing
	 *            bool if true it will use an algorithm to smooth the depth
	 *            values of the height map image.
	 * @param needNormals
	 *            bool this should be set to true if you need to compute new
	 *            normals.
	 * @param width
	 *            float the width of the plane.
	 * @param height
	 *            float the height of the plane.
	 * @param segmentsW
	 *            int the number of segments along the width.
	 * @param segmentsH
	 *            int the number of segments along the height.
	 **/
	public HeightMapPlane(Context context, String name,
			String RESOLUTIONHeight, String RESOLUTIONNormal,
			float maxDepth, boolean depthSmoothing,
			boolean needNormals, float width, float height,
			int segmentsW, int segmentsH)
	{
		super();

		mContext = context;
		mMaxWorldUnitDepthRange = maxDepth;
		mWidth = width;
		mHeight = height;
		mSegmentsW = segmentsW;
		mSegmentsH = segmentsH;
		mbIsDepthSmoothingEnabled = depthSmoothing;
		mbNeedNormals = needNormals;
		setName(name);

		InputStream is = null;

		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			is = mContext.getAssets().open("textures/nodpi/" +RESOLUTIONHeight);
			mHeightMap = BitmapFactory.decodeStream(is, null, options);
		}
		catch (IOException e)
		{
			System.out.println(getName() + " Failed to load height map data! :> " + e.getMessage());
			e.printStackTrace();
		}


		// An empty normal map name means no normal map, and the normal displacement in init is
		// skipped.
		if (!RESOLUTIONNormal.equalsIgnoreCase("")) {
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				is = mContext.getAssets().open("textures/nodpi/" +RESOLUTIONNormal);
				mNormalMap = BitmapFactory.decodeStream(is, null, options);
			}
			catch (IOException e)
			{
				System.out.println(getName() + " Failed to load normal map data! :> " + e.getMessage());
				e.printStackTrace();
				mNormalMap = null;
			}
		}
		loadPlaneData();
	}

	/**
	 * Creates a 1 x 1 height map plane with 10 x 10 segments.
	 * 
	 * @param context
	 *            android.content.context the context, this is needed to access
	 *            the assets and the res folder.
	 * @param name
	 *            String the object's name.
	 * @param RESOLUTIONHeight
	 *            String the asset file name of the height map.
	 * @param RESOLUTIONNormal
	 *            String the asset file name of the normal map, empty for
	 *            none.
	 * @param maxDepth
	 *            float the maximum depth at which a vertice can get
	 *            displaced.
	 * @param depthSmoothing
	 *            bool if true it will use an algorithm to smooth the depth
	 *            values of the height map image.
	 * @param needNormals
	 *            bool this should be set to true if you need to compute new
	 *            normals.
	 **/
	public HeightMapPlane(Context context, String name,
			String RESOLUTIONHeight, String RESOLUTIONNormal,
			float maxDepth, boolean depthSmoothing, boolean needNormals)
	{
		this(context, name, RESOLUTIONHeight, RESOLUTIONNormal,
				maxDepth, depthSmoothing, needNormals, 1, 1, 10, 10);
	}

	/**
	 * Rebuilds the plane geometry with the given dimensions, depth range and
	 * segment counts. The lod value is not used.
	 **/
	public void recalculatePlane(float width, float height,
			float maxDepth, int lod, int segmentsW, int segmentsH)
	{
		mWidth = width;
		mHeight = height;
		mMaxWorldUnitDepthRange = maxDepth;
		mSegmentsW = segmentsW;
		mSegmentsH = segmentsH;

		// The old geometry is destroyed before a new one is created so its buffers are not leaked.
		if (mGeometry != null) {
			mGeometry.destroy();
		}
		mGeometry = new Geometry3D();

		loadPlaneData();
	}

	/**
	 * Loads the mesh from the "<name>_ser" raw resource; if that fails the
	 * mesh is generated and, the first time, exported to a serialized file.
	 **/
	protected void loadPlaneData()
	{
		// Once serialized data has been read it is reused, so recalculatePlane with new sizes
		// keeps the serialized mesh and does not regenerate it.
		if (mSerializedData == null)
		{
			try {
				System.out.println(getName() + " PACKAGE NAME " + mContext.getPackageName());
				// The raw resource id is looked up by the name "<name>_ser"; if it is missing,
				// opening it throws and the catch builds the mesh instead.
				ObjectInputStream ois = new ObjectInputStream(mContext
						.getResources().openRawResource(
								mContext.getResources().getIdentifier(
										getName() + "_ser", "raw",
										mContext.getPackageName())));

				mSerializedData = (SerializedObject3D) ois.readObject();
				setData(mSerializedData);
				ois.close();
			} catch (Exception e) {
				e.printStackTrace();
				init();
				// Exports only on the first generation for this instance, so later recalculations
				// do not write the file again.
				if (mFirstTime)
				{
					mFirstTime = false;
					new MeshExporter(this).export(getName() + "_ser.ser", ExportType.SERIALIZED);
					System.out.println(getName() + " SERIALIZING TO FILE " + getName() + "_ser.ser");
				}
			}
		} else {
			setData(mSerializedData);
		}
	}

	private void init()
	{
		float su, sv;
		float inc, h;
		int siv;
		int p1, p2, p3;

		// The grid has (segmentsW+1)*(segmentsH+1) vertices and 6 indices per cell; for example
		// 64x64 gives 4225 vertices and 24576 indices.
		int nVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
		float[] vertices = new float[nVertices * 3];
		float[] normals = new float[nVertices * 3];
		float[] textureCoords = new float[nVertices * 2];
		float[] colors = new float[nVertices * 4];
		int[] indices = new int[mSegmentsW * mSegmentsH * 6];

		int offset3 = 0, offset2 = 0;

		// maps a 0..255 channel value to -1..1
		inc = 0.007843138f;
		h = -1;

		for (int i = 0; i <= mSegmentsW; ++i)
		{
			for (int j = 0; j <= mSegmentsH; ++j)
			{
				su = (float) i / mSegmentsW;
				sv = (float) j / mSegmentsH;

				// setup vertices
				vertices[offset3] = (su - .5f) * mWidth;
				vertices[offset3 + 1] = (sv - .5f) * mHeight;

				// Maps the vertex position to a pixel: x from -w/2..w/2 gives 0..bitmapWidth-1.
				// The result is then mirrored on both axes.
				int px = Math
						.round((vertices[offset3] + mWidth * .5f)
								* ((mHeightMap.getWidth() - 1) / mWidth));
				int py = Math.round((vertices[offset3 + 1] + mHeight * .5f)
						* ((mHeightMap.getHeight() - 1) / mHeight));

				py = mHeightMap.getHeight() - 1 - py;
				px = mHeightMap.getWidth() - 1 - px;

				// Only the lower bound is clamped; a value past the upper edge is not clamped
				// here.
				if (px < 0)
					px = 0;
				if (py < 0)
					py = 0;

				if (mbIsDepthSmoothingEnabled)
				{
					vertices[offset3 + 2] = -getSmoothHeightAt(px, py)
							* (mMaxWorldUnitDepthRange / 255f);
				}
				else
				{
					// Only the low byte of the ARGB pixel (its blue channel) is used; 255 gives a
					// depth of -maxDepth.
					vertices[offset3 + 2] = -(mHeightMap.getPixel(px, py) & 0xFF)
							* (mMaxWorldUnitDepthRange / 255f);
				}

				if (mNormalMap != null)
				{
					int c = mNormalMap.getPixel(px, py);
					int r, g, b;
					Number3D n = new Number3D();

					// The pixel is ARGB: red (x) is the third byte, blue (z) the low one.
					r = (c >> 16) & 0xff;
					n.x = (float) r * inc + h;

					g = (c >> 8) & 0xff;
					n.y = (float) g * inc + h;

					b = c & 0xff;
					n.z = (float) b * inc + h;

					n.normalize();
					// Moves x and y along the decoded normal in proportion to the depth, then
					// scales z by n.z.
					vertices[offset3] += n.x * vertices[offset3 + 2];
					vertices[offset3 + 1] += n.y * vertices[offset3 + 2];
					vertices[offset3 + 2] = vertices[offset3 + 2] * n.z;
				}

				// setup texCoords
				textureCoords[offset2] = 1 - (float) i / mSegmentsW;
				textureCoords[offset2 + 1] = 1 - (float) j / mSegmentsH;

				if (!mbNeedNormals)
				{
					normals[offset3] = 0;
					normals[offset3 + 1] = 1;
					normals[offset3 + 2] = 0;
				}
				offset3 += 3;
				offset2 += 2;
			}
		}

		if (mbNeedNormals)
		{
			Number3D normal = new Number3D(0, 0, 0);
			for (int i = 0; i <= mSegmentsW; ++i)
			{
				for (int j = 0; j <= mSegmentsH; ++j)
				{
					// These index expressions follow the vertex layout used above (vertex
					// index = i*(segmentsH+1)+j, times 3); a face is used only inside the grid,
					// with its points ordered so all face normals point the same way.
					int ind1 = (i * (mSegmentsH + 1) + j) * 3;

					normal.x = 0;
					normal.y = 0;
					normal.z = 0;

					int ind2 = ((i - 1) * (mSegmentsH + 1) + j) * 3;
					int ind3 = (i * (mSegmentsH + 1) + j - 1) * 3;

					if (i > 0 && j > 0)
					{
						normal.add(calculateFaceNormal(vertices[ind3],
								vertices[ind3 + 1], vertices[ind3 + 2],
								vertices[ind2], vertices[ind2 + 1],
								vertices[ind2 + 2], vertices[ind1],
								vertices[ind1 + 1], vertices[ind1 + 2]));
					}

					ind2 = (i * (mSegmentsH + 1) + j + 1) * 3;
					ind3 = ((i - 1) * (mSegmentsH + 1) + j) * 3;

					if (i > 0 && j < mSegmentsH)
					{
						normal.add(calculateFaceNormal(vertices[ind3],
								vertices[ind3 + 1], vertices[ind3 + 2],
								vertices[ind2], vertices[ind2 + 1],
								vertices[ind2 + 2], vertices[ind1],
								vertices[ind1 + 1], vertices[ind1 + 2]));
					}

					ind2 = ((i + 1) * (mSegmentsH + 1) + j) * 3;
					ind3 = (i * (mSegmentsH + 1) + j + 1) * 3;

					if (i < mSegmentsW && j < mSegmentsH)
					{
						normal.add(calculateFaceNormal(vertices[ind3],
								vertices[ind3 + 1], vertices[ind3 + 2],
								vertices[ind2], vertices[ind2 + 1],
								vertices[ind2 + 2], vertices[ind1],
								vertices[ind1 + 1], vertices[ind1 + 2]));
					}

					ind2 = (i * (mSegmentsH + 1) + j - 1) * 3;
					ind3 = ((i + 1) * (mSegmentsH + 1) + j) * 3;
					if (i < mSegmentsW && j > 0)
					{
						normal.add(calculateFaceNormal(vertices[ind3],
								vertices[ind3 + 1], vertices[ind3 + 2],
								vertices[ind2], vertices[ind2 + 1],
								vertices[ind2 + 2], vertices[ind1],
								vertices[ind1 + 1], vertices[ind1 + 2]));
					}

					normal.normalize();

					normals[ind1] = normal.x;
					normals[ind1 + 1] = normal.y;
					normals[ind1 + 2] = normal.z;
				}
			}
		}

		offset3 = 0;
		for (int iy = 1; iy <= mSegmentsH; ++iy)
		{
			for (int ix = 1; ix <= mSegmentsW; ++ix)
			{
				// two triangles per grid cell
				siv = (iy * (mSegmentsW + 1) + ix);
				p1 = siv - 1;
				p2 = siv - (mSegmentsW + 1);
				p3 = p2 - 1;

				indices[offset3++] = p3;
				indices[offset3++] = p2;
				indices[offset3++] = siv;

				indices[offset3++] = p3;
				indices[offset3++] = siv;
				indices[offset3++] = p1;
			}
		}

		// Every vertex is given opaque white, so the tint or texture decides the final color.
		for (int i = 0; i < colors.length; i += 4)
		{
			colors[i] = 1.0f;
			colors[i + 1] = 1.0f;
			colors[i + 2] = 1.0f;
			colors[i + 3] = 1.0f;
		}

		setData(vertices, normals, textureCoords, colors, indices);
	}

	protected Number3D calculateFaceNormal(float x1, float y1, float z1,
			float x2, float y2, float z2, float x3, float y3, float z3)
	{
		Number3D p1 = new Number3D(x1, y1, z1);
		Number3D p2 = new Number3D(x2, y2, z2);
		Number3D p3 = new Number3D(x3, y3, z3);

		p2.subtract(p3);
		p1.subtract(p3);

		// The normal is (p1-p3)×(p2-p3), normalized, so its direction follows the order of the
		// points.
		Number3D normal = Number3D.cross(p1, p2);
		normal.normalize();
		return normal;
	}

	/**
	 * Use Color Average algorithm to get a smoothed value of the depth for a
	 * single vertice.
	 */
	protected float getSmoothHeightAt(int x, int y)
	{
		int r = 0;
		float c = 0;
		// Only the 2x2 block from x-1..x and y-1..y is sampled. The bounds use > rather than >=,
		// so only the negative side is actually excluded.
		for (int i = x - 1; i < x + 1; ++i)
		{
			for (int j = y - 1; j < y + 1; ++j)
			{
				if (i < 0 || i > mHeightMap.getWidth() || j < 0 || j > mHeightMap.getHeight())
					continue;

				r += mHeightMap.getPixel(i, j) & 0xff;
				c++;
			}
		}

		// c counts the samples taken; if none were taken this is 0/0 and returns NaN.
		return r / c;
	}

	public float getPlaneWidth() {
		return mWidth;
	}

	public float getPlaneHeight() {
		return mHeight;
	}
}
