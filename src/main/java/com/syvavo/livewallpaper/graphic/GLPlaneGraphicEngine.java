package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import rajawali.BaseObject3D;

/**
 * Engine that shows the current texture on a flat plane. Its size and place are percentages of
 * the scene seen by a 60 degree camera at the plane's depth. Parameters: "width" and "height"
 * (percent, default 100), "tiling" (1 repeats the texture across the width, default 0),
 * "aspectRatio" of the scene (default 1) and "useDefaultDimensions" (one scene unit per pixel
 * instead, default false).
 */
public class GLPlaneGraphicEngine extends GraphicEngine {

	protected SimplePlane plane = null;
	protected boolean useDefaultDimensions = false;

	public GLPlaneGraphicEngine(Context context, String name) {
		super(context, name);
	}

	/**
	 * Builds the plane; the base class then textures it and adds it to the renderer.
	 */
	@Override
	public void initScene(GLGenericRenderer renderer) {
		// Defaults to the first texture when none has been chosen.
		if (getCurrentTexture() == null) {
			setCurrentTexture(0);
		}
		useDefaultDimensions = getParameters().optBoolean("useDefaultDimensions", false);
		// The fourth argument carries the aspect ratio through createIconPlane's "distance" into
		// createPlane's aspectRatio.
		createIconPlane((float) getParameters().optDouble("width", 100), (float) getParameters().optDouble("height", 100),
				getParameters().optInt("tiling", 0), (float) getParameters().optDouble("aspectRatio", 1));
		plane.setName(getName());
		plane.setTransparent(true);
	}

	/**
	 * Builds a plane of the given percentages of the scene, placed at the initial position
	 * (percent of the scene for x and y); a subclass builds its own.
	 */
	protected void createPlane(float width, float height, int autoFillMode, float aspectRatio) {
		// Both width and height are measured at the plane's own depth, so the percentages hold
		// where the plane is placed.
		SceneDimensions d = useDefaultDimensions ? new SceneDimensions(getContext())
				: new SceneDimensions(getContext(), 60, getInitialPosZ(), aspectRatio);
		plane = new SimplePlane(d.percentToSceneWidth(width), d.percentToSceneHeight(height), 1, 1, 1);
		plane.setX(d.percentToSceneWidthLandscape(getInitialPosX()));
		plane.setY(d.percentToSceneHeightLandscape(getInitialPosY()));
		// The depth stays in scene units and is the same depth the dimensions were computed for.
		plane.setZ(getInitialPosZ());
	}

	/**
	 * Builds the plane of an icon; by default the same plane as createPlane.
	 */
	protected void createIconPlane(float width, float height, int tilingMode, float distance) {
		createPlane(width, height, tilingMode, distance);
	}

	@Override
	public BaseObject3D getBaseObject3D() {
		return plane;
	}

	/**
	 * Frees the plane's textures; the next initScene builds a new plane.
	 */
	@Override
	public void destroyScene(GLGenericRenderer renderer) {
		// The null check makes a second destroyScene, or one before initScene, do nothing.
		if (plane != null) {
			if (plane.getMaterial() != null) {
				// Textures are freed while the material can still be reached, before the plane is
				// dropped.
				renderer.getTextureManager().removeTextures(plane.getMaterial().getTextureInfoList());
			}
			renderer.removeChild(plane);
			plane = null;
		}
	}

	/**
	 * Replaces the plane's texture with the current one.
	 */
	public void reloadTexture(Context context, GLGenericRenderer renderer) {
		// Needs a built plane: after initScene and before destroyScene. Old textures are freed
		// before the new one is set.
		if (plane.getMaterial() != null) {
			renderer.getTextureManager().removeTextures(plane.getMaterial().getTextureInfoList());
		}
		setTexture(context, plane, renderer);
		applyTintToObject();
	}
}
