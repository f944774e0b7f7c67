/*
 * Draws one tile of a square sprite sheet onto ordinary textured geometry. The vertex shader
 * offsets each vertex's texture coordinate by the current frame's column, uCurrentFrame mod
 * uNumTileRows, and its row, floor(uCurrentFrame / uNumTileRows), then scales by uTileSize. For
 * example, frame 5 with 4 tiles per row and tile size 0.25 gives s = (x + 1) * 0.25 and t = (y +
 * 1) * 0.25, which is column 1, row 1. The setters only store values, and setLightParams pushes
 * all of them as uniforms. So a change shows only after setLightParams runs with this program in
 * use.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class PlaneSpriteAnimationMaterial extends AMaterial {

	/**
	 * Shader location handles, filled by setShaders and used by setLightParams.
	 */
	protected int animOffsetLocation;
	protected int currentFrameLocation;
	protected int tileSizeLocation;
	protected int numTileRowsLocation;
	
	/**
	 * Values held in Java until setLightParams uploads them.
	 */
	protected int currentFrame;
	protected float tileSize;
	protected float numTileRows;
	protected int animOffset;
	
	public PlaneSpriteAnimationMaterial() {
		// The fragment shader divides rgb by alpha, which undoes premultiplied alpha in the
		// texture before output.
		super(
			"precision mediump float;\n" +
			"uniform mat4 uMVPMatrix;\n" +     
            "uniform mat4 uMMatrix;\n" +
            "uniform float uCurrentFrame;\n" +
            "uniform float uTileSize;\n" +
            "uniform float uNumTileRows;\n" +
            "uniform float uAnimOffset;\n" +
			"attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +			
			"varying vec2 vTextureCoord;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\t\tvTextureCoord.s = (aTextureCoord.x + mod(uCurrentFrame, uNumTileRows))  * uTileSize;\n" +
			"\t\tvTextureCoord.t = (aTextureCoord.y + floor(uCurrentFrame / uNumTileRows)) * uTileSize;\n" +
			"}\n",
			
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"varying vec4 vColor;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"uniform float uTileSize;\n" +
            "uniform float uNumTileRows;\n" +
            "float alphaRecip;\n" + 
			"void main() {\n" + 
			"\tvec4 finalColor = texture2D(uDiffuseTexture, vTextureCoord);\n" +			
			"\talphaRecip = 1.0 / finalColor.a;\n" +
			"\tfinalColor.r = finalColor.r * alphaRecip;\n" +
			"\tfinalColor.g = finalColor.g * alphaRecip;\n" +
			"\tfinalColor.b = finalColor.b * alphaRecip;\n" +
			"#ifdef TEXTURED\n" +
			"\tgl_FragColor = finalColor;\n" +
			"#else\n" +
			"\tgl_FragColor = finalColor * vColor;\n" +
			"#endif\n" +
			"}\n", false);
		
		setShaders();
	}
	
	@Override
	public void setShaders(String vertexShader, String fragmentShader ){
		// The locations are looked up after the program is built by super.setShaders, so they
		// match the newly linked program.
		super.setShaders(vertexShader, fragmentShader);
		animOffsetLocation = getAttribLocation("uAnimOffset");
		currentFrameLocation = getUniformLocation("uCurrentFrame");
		tileSizeLocation = getUniformLocation("uTileSize");
		numTileRowsLocation = getUniformLocation("uNumTileRows");
	}
		
	@Override
	public void setLightParams() {
		GLES20.glUniform1f(animOffsetLocation, animOffset);
		GLES20.glUniform1f(currentFrameLocation, currentFrame);
		GLES20.glUniform1f(tileSizeLocation, tileSize);
		GLES20.glUniform1f(numTileRowsLocation, numTileRows);
	}
	
	public void setAnimOffset(int animOffset)
	{
		this.animOffset = animOffset;
	}
	
	public void setCurrentFrame(int currentFrame)
	{
		this.currentFrame = currentFrame;
	}
	
	public void setTileSize(float tileSize)
	{
		this.tileSize = tileSize;
	}
	
	public void setNumTileRows(int numTileRows)
	{
		// Stored as float because glUniform1f takes a float.
		this.numTileRows = numTileRows;
	}
}
