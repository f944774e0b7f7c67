package com.syvavo.livewallpaper.primitives;

import android.opengl.GLES20;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;

public class SimplePlane extends BaseObject3D {
	
	protected float width;
	protected float height;
	protected int widthSegments;
	protected int heightSegments;
	protected int orientation;
	
	public SimplePlane() {
		// Orientation 0 (XZ plane) with a 3 by 3 grid.
		this(1f, 1f, 0, 3, 3);
	}
	
	public SimplePlane(float width, float height, int widthSegments, int heightSegments) {
		// This shorter form always uses orientation 1, the XY plane.
		this(width, height, 1, widthSegments, heightSegments);
	}

	public SimplePlane(float width, float height, int orientation, int widthSegments, int heightSegments) {
		this.width = width;
		this.height = height;
		this.widthSegments = widthSegments;
		this.heightSegments = heightSegments;
		this.orientation = orientation;
		buildGeometry();
	}
	
	public void rebuild(float width, float height, int orientation, int widthSegments, int heightSegments)
	{
		this.width = width;
		this.height = height;
		this.widthSegments = widthSegments;
		this.heightSegments = heightSegments;
		this.orientation = orientation;
		
		if (mGeometry != null)
			mGeometry.destroy();
		
		mGeometry = new Geometry3D();
		buildGeometry();
	}
	
	private void buildGeometry() {
		// For example, 3 by 3 segments give 16 vertices and 3 * 3 * 6 = 54 indices. Both segment
		// counts must be at least 1, because the coordinates divide by them and zero yields
		// non-finite values.
		int numVertices = (widthSegments + 1) * (heightSegments + 1);
		float[] vertices = new float[numVertices * 3];
		float[] textureCoords = new float[numVertices * 2];
		float[] normals = new float[numVertices * 3];
		float[] colors = new float[numVertices * 4];
		int[] indices = new int[widthSegments * heightSegments * 6];

		int vertexIndex = 0;
		int texCoordIndex = 0;

		// Vertices are stored column by column, i then j, each column holding heightSegments+1
		// entries. The index loop below uses hVertexCount as its stride.
		for (int i = 0; i <= widthSegments; i++) {
			for (int j = 0; j <= heightSegments; j++, vertexIndex += 3) {
				// Runs from -width/2 to +width/2. For example, width 2 with 3 segments at i = 1
				// gives (1/3 - 0.5) * 2 = -0.333.
				vertices[vertexIndex] = ((float) i / widthSegments - 0.5f) * width;							
				if (orientation == 0)
				{
					vertices[vertexIndex + 1] = 0;
					vertices[vertexIndex + 2] = ((float) j / heightSegments - 0.5f) * height;
				}
				else
				{
					vertices[vertexIndex + 1] = ((float) j / heightSegments - 0.5f) * height;
					vertices[vertexIndex + 2] = 0;
				}
				// Uses the segment indices, divided by the segment counts, as texture coordinates.
				textureCoords[texCoordIndex++] = 1 - (float) i / widthSegments;
				if (j == heightSegments)	
					textureCoords[texCoordIndex++] = 0.01f; // last row gets a v coordinate just above zero
				else
					textureCoords[texCoordIndex++] = 1 - (float) j / heightSegments;
				// Every normal is +Y for either orientation.
				normals[vertexIndex] = 0;
				normals[vertexIndex + 1] = 1;
				normals[vertexIndex + 2] = 0;
			}
		}
		
		int hVertexCount = heightSegments + 1;
		int index = 0;
		
		for (int i = 1; i <= widthSegments; i++)
		{
			for (int j = 1; j <= heightSegments; j++)
			{
				// a is vertex (i, j), b is the one below it in the same column, c is (i-1, j) and
				// d is (i-1, j-1). With hVertexCount 4 at i = 1, j = 1 this gives a = 5, b = 4, c
				// = 1, d = 0, so the triangles are (0,1,5) and (0,5,4).
				int a = i * hVertexCount + j;
				int b = a - 1;
				int c = a - hVertexCount;
				int d = c - 1;
				
				// Two triangles per quad
				
				indices[index++] = d;
				indices[index++] = c;
				indices[index++] = a;
				
				indices[index++] = d;
				indices[index++] = a;
				indices[index++] = b;
			}
		}
		
		int colLen = numVertices * 4;
		
		for (index = 0; index < colLen; index += 4)
		{
			// Every vertex is opaque white, so the colour attribute does not tint the texture.
			colors[index] = 1f;
			colors[index+1] = 1f;
			colors[index+2] = 1f;
			colors[index+3] = 1f;
		}

		setData(vertices, normals, textureCoords, colors, indices);
	}
	
	public float getHeight()
	{
		return this.height;
	}
	
    @Override
	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
		mEnableBlending = transparent;
		// Standard source-alpha blending. Depth writes are turned off while transparent so that
		// surfaces behind can still draw.
		setBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mEnableDepthMask = !transparent;
	}

}
