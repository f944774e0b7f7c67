/*
 * Builds a rajawali material whose vertex shader adds the uOffset uniform to every texture
 * coordinate, so changing the offsets pans the texture without touching the mesh. The uniform's
 * location is looked up whenever shaders are set. The stored offsets are uploaded in
 * setLightParams, so the setters only change what the next upload sends.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

/**
 * Scrolls a repeating texture: every texture coordinate is shifted by the offsets, in texture
 * widths and heights (0 to 1 is one whole texture).
 */
public class PanningTextureMaterial extends AMaterial {

	protected int offsetLocation;

	/**
	 * Both start at 0, so the texture is unshifted until a setter runs.
	 */
	protected float offsetX;
	protected float offsetY;

	public PanningTextureMaterial() {
		super(
			"precision mediump float;\n" +
			"uniform mat4 uMVPMatrix;\n" +
			"uniform vec2 uOffset;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\tvTextureCoord = aTextureCoord + uOffset;\n" +
			"}\n",

			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"varying vec4 vColor;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"void main() {\n" +
			"#ifdef TEXTURED\n" +
			"\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n" +
			"#else\n" +
			"\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord) * vColor;\n" +
			"#endif\n" +
			"}\n", false);

		setShaders();
	}

	@Override
	public void setShaders(String vertexShader, String fragmentShader) {
		super.setShaders(vertexShader, fragmentShader);
		// The location belongs to the program just built by the base class, so a new shader pair
		// needs a new lookup.
		offsetLocation = getUniformLocation("uOffset");
	}

	@Override
	public void setLightParams() {
		// An offset of 0.25 shifts a quarter of the texture, and 1.0 looks the same as 0 on a
		// repeating texture.
		GLES20.glUniform2f(offsetLocation, offsetX, offsetY);
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
