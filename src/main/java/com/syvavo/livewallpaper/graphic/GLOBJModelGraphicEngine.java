/*
 * Displays a 3D model parsed from an OBJ raw resource, chosen by the "obj_filename" and
 * "package_name" parameters, with one texture taken from the current texture's frame. initScene
 * reads the parameters, parses the model and applies the initial rotation, scale and position.
 * onSurfaceCreated applies the texture again, reloads the geometry and adds the model back for a
 * recreated GL context. draw applies the texture again whenever the engine is dirty. terminate
 * removes the textures this engine registered before running the superclass cleanup.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;
import rajawali.parser.ObjParser;

public class GLOBJModelGraphicEngine extends GraphicEngine {

	protected BaseObject3D model = null;
	/**
	 * Textures this engine has added to the texture manager; setTexture clears the list and puts
	 * in the one texture it just created.
	 */
	protected ArrayList textures = null;
	protected String objFilename = "";
	protected String packageName = "";
	protected WrapType wrapType = WrapType.CLAMP;

	public GLOBJModelGraphicEngine(Context context, String pszGraphicEngineName) {
		super(context, pszGraphicEngineName);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		super.initScene(renderer);

		setCurrentTexture(0);

		textures = new ArrayList();
		objFilename = getParameters().optString("obj_filename", "");
		packageName = getParameters().optString("package_name", "");
		// Any value other than "clamp" (case ignored), including the "repeat" default, results in
		// REPEAT.
		String tempType = getParameters().optString("wrapType", "repeat");
		wrapType = WrapType.REPEAT;
		if (tempType.equalsIgnoreCase("clamp")) {
			wrapType = WrapType.CLAMP;
		}

		loadModel(getContext(), renderer);
		model.setName(getName());
		model.setRotation(getInitialRotX(), getInitialRotY(), getInitialRotZ());
		model.setScale(getInitialScaleX(), getInitialScaleY(), getInitialScaleZ());
		model.setPosition(getInitialPosX(), getInitialPosY(), getInitialPosZ());

	}

	public void loadModel(Context context, GLGenericRenderer renderer) {

		// getIdentifier resolves the raw resource by name in the given package and returns 0 when
		// no such resource exists.
		ObjParser objParser = new ObjParser(context.getResources(), renderer.getTextureManager(), context.getResources().getIdentifier(objFilename, "raw", packageName));
		objParser.parse();

		model = objParser.getParsedObject();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Runs only for an enabled engine that is initialized, since model and textures stay null
		// until initScene.
		if (isEnable() && initialized) {
			// While this flag is set, setTexture adds a new texture without removing the previous
			// one; it is cleared again at the end of this block.
			mbHasSceneBeenFlushed = true;

			applyTexture(getContext(), mRenderer);

			model.getGeometry().reload();

			applyTintToObject();

			// The check uses getBaseObject3D, which returns model, so a model the renderer still
			// lists is not added twice.
			if (!mbIsHidden && !mRenderer.getChildren().contains(getBaseObject3D())) {
				addChild(mRenderer, model);
			}

			// Selectable models are registered with the renderer again on each surface creation.
			if (isSelectable()) {
				mRenderer.registerObject(model);
			}

			mbHasSceneBeenFlushed = false;
		}
	}

	@Override
	public BaseObject3D getBaseObject3D() {
		return this.model;
	}

	@Override
	public void destroyScene(GLGenericRenderer renderer) {
		super.destroyScene(renderer);
		terminate(getContext(), renderer, model);
	}

	// ===========================================================
	// Specific implementation for that engine.
	// ===========================================================
	@Override
	public void setTexture(Context context, BaseObject3D object3D, GLGenericRenderer renderer) {

		// Remove the previous texture unless the scene has just been flushed
		if (!mbHasSceneBeenFlushed && !textures.isEmpty() && ((TextureInfo) textures.get(0)).getTextureId() >= 0) {
			// Only a texture whose id is 0 or more is removed from the manager.
			renderer.getTextureManager().removeTexture((TextureInfo) textures.get(0));
		}

		// Update textures list
		textures.clear();
		// Registers the bitmap of the current sub-texture frame as a diffuse texture with linear
		// filtering and the configured wrap type.
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(currentSubTextureIndex).loadBitmap(getContext()), TextureType.DIFFUSE, false, true, wrapType, FilterType.LINEAR));

		// Set material
		model.setMaterial(getMaterial());

		// Apply textures
		model.getMaterial().setShaders();
		// Clearing the material's texture list first leaves it holding only the texture added on
		// the next line.
		model.getMaterial().getTextureInfoList().clear();
		model.getMaterial().addTexture((TextureInfo) textures.get(0));

		// Color use is switched on when alpha tint is enabled and is never switched off in this
		// method.
		if (mbIsAlphaTintEnabled) {
			model.getMaterial().setUseColor(true);
		}
	}

	public void applyTexture(Context context, GLGenericRenderer renderer) {
		setTexture(context, model, renderer);
	}

	@Override
	public State draw(GLGenericRenderer renderer, float secondsSinceLastFrame) {
		// The texture is rebuilt once for each dirty mark, then the flag is cleared so the
		// following frames skip the reload.
		if (isDirty()) {
			applyTexture(getContext(), renderer);
			setDirty(false);
		}
		return null;
	}

	@Override
	public void terminate(Context context, GLGenericRenderer renderer, BaseObject3D object3D) {
		if (initialized) {
			// Textures are removed only for an initialized engine, so an engine that never ran
			// initScene skips the null list.
			for (int i = 0, length = textures.size(); i < length; ++i) {
				renderer.getTextureManager().removeTexture((TextureInfo) textures.get(i));
			}

			textures.clear();
		}

		super.terminate(context, renderer, object3D);
	}
}
