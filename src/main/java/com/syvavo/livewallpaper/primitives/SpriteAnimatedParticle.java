package com.syvavo.livewallpaper.primitives;

import android.opengl.GLES20;

import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.AMaterial;

public class SpriteAnimatedParticle extends BaseObject3D {
	
	private int numTileRows;
	private float tileSize;
	private int currentFrame;
	private int animOffset;
	
	private float time;
	
	protected SpriteAnimationMaterial material;
	
	private float pointSize;
	
	public SpriteAnimatedParticle() {
		super();
		setupGeometry();
	}
	
	protected void setupGeometry(){
		setDrawingMode(GLES20.GL_POINTS);
		// The point is marked transparent, so it blends and does not write depth.
		setTransparent(true);
		
		// One vertex at the origin. Its position and size on screen come from the model matrix and
		// the point size.
		final float vertices[] = { 0, 0, 0 };
		final float textureCoords[] = { 0, 0, 0 };
		final float normals[] = { 0, 0, 1 };
		final float colors[] = { 1, 1, 1, 1 };
		final int indices[] = { 0 };
		
		setData(vertices, normals, textureCoords, colors, indices);
	}
	
	public void setPointSize(float pointSize)
	{
		this.pointSize = pointSize;
	}
	
	public void setNumTileRows(int numTileRows)
	{
		this.numTileRows = numTileRows;
	}
	
	public void setTileCount(int tileCount)
	{
		// Stores the tile size as a fraction of the texture. For example, tileCount 4 gives 0.25,
		// which should match numTileRows for the material's fragment shader.
		this.tileSize = 1.0f / tileCount;
	}
	
	@Override
	protected void setShaderParams(Camera camera)
	{
		super.setShaderParams(camera);
		
		// The material's setters upload uniforms immediately, so these values are refreshed on
		// every draw of this particle.
		material.setCurrentFrame(currentFrame);
		material.setTileSize(tileSize);
		material.setNumTileRows(numTileRows);
		material.setAnimOffset(animOffset);
		material.setTime(time);
		material.setPointSize(pointSize);
	}
	
	public void setTime(float time)
	{
		this.time = time;
	}
	
	public void setCurrentFrame(int currentFrame)
	{
		this.currentFrame = currentFrame;
	}
	
	public void setAnimOffset(int animOffset)
	{
		this.animOffset = animOffset;
	}
	
	@Override
	public void setMaterial(AMaterial material, boolean needLights) {
		super.setMaterial(material, needLights);
		// Throws ClassCastException for any other material type.
		this.material = (SpriteAnimationMaterial)material;
	}
}
