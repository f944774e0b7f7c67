/*
 * Plays a frame sequence from the current texture on one textured plane. initScene picks texture 0
 * if none is selected, uploads the frame at frameIndex and attaches it to the plane. Each draw
 * call then moves to the next frame, wrapping to the first, and uploads that bitmap into the same
 * texture slot. initScene must run before draw, because draw reuses the textureInfo registered
 * there.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import rajawali.materials.SimpleMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Plane;

public class GLAnimation extends GraphicEngine {
	private static final String TAG = GLAnimation.class.getName();

	private AbstractBitmap currentBitmap = null;
	private int frameIndex = -1;
	private BitmapFactory.Options options = null;

	private Plane plane = null;

	private TextureInfo textureInfo = null;
	private SimpleMaterial material = null;

	public GLAnimation(Context context, String pszGraphicEngineName) {
		super(context, pszGraphicEngineName);

		currentBitmap = null;

		resetFrame();
	}

	public void resetFrame() {
		frameIndex = 0;
	}

	// ===========================================================
	// Implementation of GraphicEngine methods.
	// ===========================================================
	@Override
	public void initScene(Context context, GLGenericRenderer renderer) {
		// With no texture selected, index 0 is chosen so its frames can be read below.
		if (null == getCurrentTexture()) {
			setCurrentTexture(0);
		}

		currentBitmap = getCurrentTexture().getFrame(frameIndex);

		material = new SimpleMaterial();
		// The texture registered here is the one draw later overwrites, so there is only one
		// texture per plane rather than one per frame.
		textureInfo = renderer.getTextureManager().addTexture(currentBitmap.loadBitmap(context));
		material.addTexture(textureInfo);

		plane = new Plane(1f, 1f, 1, 1, 1);
		plane.setRotZ(90);
		plane.setX(0.0f);
		plane.setY(0.0f);
		plane.setMaterial(material);

		addChild(renderer, plane);
	}

	@Override
	public State draw(Context context, GLGenericRenderer renderer, int iSurfaceWidth, int iSurfaceHeight, float secondsSinceLastFrame) {
		// The index advances before loading, so the first draw shows frame 1 after the frame 0 set
		// up by initScene; with 3 frames the sequence is 1, 2, 0, 1.
		frameIndex++;
		if (frameIndex >= getCurrentTexture().getFrames().size()) {
			frameIndex = 0;
		}

		currentBitmap = getCurrentTexture().getFrame(frameIndex);
		// The newly loaded bitmap replaces the contents of the plane's texture.
		renderer.getTextureManager().updateTexture(textureInfo, currentBitmap.loadBitmap(context));

		return null;
	}

}
