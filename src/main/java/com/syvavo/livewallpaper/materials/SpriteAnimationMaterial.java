/*
 * Draws each vertex as a square point sprite of uPointSize pixels, taking its pixels from one tile
 * of a sprite sheet. Both shader sources get "#define ANIMATED" prepended, so the tile path is the
 * one compiled. The vertex shader finds the tile origin from uCurrentFrame + uAnimOffset. For
 * example, frame 6 with offset 1, 4 tiles per row and tile size 0.25 gives s = 3 * 0.25 = 0.75 and
 * t = 0.25 * floor(7 / 4) = 0.25. The fragment shader adds gl_PointCoord / uNumTileRows to stay
 * inside that tile. This lines up only when uTileSize equals 1 / uNumTileRows. Each setter uploads
 * its uniform immediately, so it must run while this program is in use.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class SpriteAnimationMaterial extends AMaterial {

	protected int pointSizeLocation;
	protected int timeLocation;
	protected int currentFrameLocation;
	protected int tileSizeLocation;
	protected int numTileRowsLocation;
	protected int animOffsetLocation;
	
	protected float time;
	/**
	 * Default size in pixels, used until setPointSize is called.
	 */
	protected float pointSize = 10;
	protected int currentFrame;
	protected float tileSize;
	protected float numTileRows;
	protected int animOffset;
	
	public SpriteAnimationMaterial() {
		super(
			"precision mediump float;\n" +
			"uniform mat4 uMVPMatrix;\n" +
			"uniform float uPointSize;\n" +            
			"uniform mat4 uMMatrix;\n" +
			"uniform vec3 uDistanceAtt;\n" +
			"uniform float uTime;\n" +
			"#ifdef ANIMATED\n" +
			"uniform float uCurrentFrame;\n" +
			"uniform float uTileSize;\n" +
			"uniform float uNumTileRows;\n" +
			"uniform float uAnimOffset;\n" +
			"#endif\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"attribute vec3 aVelocity;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\tgl_PointSize = uPointSize;\n" +
			"\t#ifdef ANIMATED\n" +
			"\t\tvTextureCoord.s = mod(uCurrentFrame + uAnimOffset, uNumTileRows) * uTileSize;" +
			"\t\tvTextureCoord.t = uTileSize * floor((uCurrentFrame + uAnimOffset ) / uNumTileRows);\n" +
			"\t#else\n" +
			"\t\tvTextureCoord = aTextureCoord;\n" +
			"\t#endif\n" +
			"}\n",

			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"#ifdef ANIMATED\n" +
			"uniform float uTileSize;\n" +
			"uniform float uNumTileRows;\n" +
			"#endif\n" +
			"void main() {\n" +
			"\t\n" +
			"#ifdef ANIMATED\n" +
			"\t\tvec2 realTexCoord = vTextureCoord + (gl_PointCoord / uNumTileRows);" +
			"\t\tgl_FragColor = texture2D(uDiffuseTexture, realTexCoord);\n" +
			"\t#else\n" +
			"\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n" +
			"\t#endif\n" +
			"}\n", false);
	
		// Prefixing the stored source turns on every ANIMATED block. The leading newline keeps the
		// define on its own line.
		mUntouchedVertexShader = "\n" + "#define ANIMATED\n" +mUntouchedVertexShader;
		mUntouchedFragmentShader = "\n"+ "#define ANIMATED\n" +mUntouchedFragmentShader;
	
		// Compiles the modified sources and runs the override below, which looks up the uniform
		// locations.
		setShaders(mUntouchedVertexShader, mUntouchedFragmentShader);
	}
	
	@Override
	public void useProgram() {
		super.useProgram();
	}
	
	public void setTime(float time) {
		// uTime's location is looked up, but the shader main functions shown never read it.
		this.time = time;
		GLES20.glUniform1f(timeLocation, this.time);
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader ){
		super.setShaders(vertexShader, fragmentShader);
		pointSizeLocation = getUniformLocation("uPointSize");
		animOffsetLocation = getUniformLocation("uAnimOffset");
		timeLocation = getUniformLocation("uTime");
		currentFrameLocation = getUniformLocation("uCurrentFrame");
		tileSizeLocation = getUniformLocation("uTileSize");
		numTileRowsLocation = getUniformLocation("uNumTileRows");
	}
		
	public void setAnimOffset(int animOffset)
	{
		this.animOffset = animOffset;
		GLES20.glUniform1f(animOffsetLocation, this.animOffset);
	}
	
	public void setCurrentFrame(int currentFrame)
	{
		this.currentFrame = currentFrame;
		GLES20.glUniform1f(currentFrameLocation, this.currentFrame);
	}
	
	public void setTileSize(float tileSize)
	{
		this.tileSize = tileSize;
		GLES20.glUniform1f(tileSizeLocation, this.tileSize);
	}
	
	public void setNumTileRows(int numTileRows)
	{
		this.numTileRows = numTileRows;
		GLES20.glUniform1f(numTileRowsLocation, this.numTileRows);
	}
	
	public void setPointSize(float pointSize)
	{
		this.pointSize = pointSize;
		GLES20.glUniform1f(pointSizeLocation, this.pointSize);
	}
}
