/*
 * Wraps a HeightMapPlane as a scene object for a GLGenericRenderer. initScene reads the size,
 * depth and tessellation from the parameters and builds the plane, using texture 1's file name as
 * the height map asset. setTexture loads frame 0 of the current texture through the renderer's
 * texture manager and makes it the material's only texture. draw repeats that load when the object
 * is dirty, and onSurfaceCreated repeats it when the surface is created. mTextureInfo keeps the
 * loaded texture so that the next load or terminate can remove it.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;
import android.util.DisplayMetrics;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

public class GLHeightMapPlaneGraphicEngine extends GraphicEngine {

	/**
	 * Null until initScene runs, so setTexture and terminate need initScene first. After each
	 * setTexture it holds exactly one TextureInfo, since it is cleared before one entry is added.
	 */
	protected ArrayList mTextureInfo;
	protected HeightMapPlane mPlane;
	protected DisplayMetrics mDisplayMetrics;

	protected float mWidth;
	protected float mHeight;
	protected float mDepth;
	protected int mTesselationRows;
	protected int mTesselationCols;

	public GLHeightMapPlaneGraphicEngine(Context context, String pszName) {
		super(context, pszName);
		mTextureInfo = null;
		mPlane = null;
		mWidth = 0.0f;
		mHeight = 0.0f;
		// These defaults are overwritten by initScene from the parameters.
		mDepth = 1.0f;
		mTesselationRows = 64;
		mTesselationCols = 64;
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		super.initScene(renderer);

		mDisplayMetrics = getContext().getResources().getDisplayMetrics();

		setCurrentTexture(0);
		mTextureInfo = new ArrayList();

		mWidth = getParameters().optInt("width", 1);
		mHeight = getParameters().optInt("height", 1);
		// The plane sets each vertex z to -(pixel & 0xFF) * (depth / 255). With the default of
		// -100, a pixel of 255 gives z = 100 and a pixel of 0 gives z = 0.
		mDepth = (float) getParameters().optDouble("depth",
				-100.0f);
		mTesselationRows = getParameters().optInt("tesselationRows", 64);
		mTesselationCols = getParameters().optInt("tesselationCols", 64);

		// texture 1 names the height map asset
		mPlane = new HeightMapPlane(getContext(), getName(), getTexture(1)
				.getFileName(), "", mDepth, true, false,
				mWidth, mHeight, mTesselationRows, mTesselationCols);
		mPlane.setX(getInitialPosX());
		mPlane.setY(getInitialPosY());
		mPlane.setZ(getInitialPosZ());
		mPlane.setRotation(getInitialRotX(), getInitialRotY(),
				getInitialRotZ());
		mPlane.setScale(getInitialScaleX(), getInitialScaleY(),
				getInitialScaleZ());
		mPlane.setName(getName());
		mPlane.setTransparent(true);
	}

	@Override
	public void recalculateDimensions() {
		// mPlane is null before initScene, so calling this earlier does nothing.
		if (mPlane != null) {
			mDisplayMetrics = getContext().getResources().getDisplayMetrics();
			// The lod argument of 1 is ignored by recalculatePlane. The new geometry is built from
			// the stored width, height, depth and tessellation.
			mPlane.recalculatePlane(mWidth, mHeight, mDepth, 1,
					mTesselationRows, mTesselationCols);
			mPlane.setX(getInitialPosX());
			mPlane.setY(getInitialPosY());
			mPlane.setZ(getInitialPosZ());
			mPlane.setRotation(getInitialRotX(), getInitialRotY(),
					getInitialRotZ());
			mPlane.setScale(getInitialScaleX(), getInitialScaleY(),
					getInitialScaleZ());
			mPlane.setName(getName());
			mPlane.setTransparent(true);

			applyTintToObject();

		}
	}

	@Override
	public BaseObject3D getBaseObject3D() {
		return mPlane;
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		if (isEnable() && initialized) {
			// While this flag is true, setTexture does not remove the previous texture from the
			// texture manager. It only loads a fresh one.
			mbHasSceneBeenFlushed = true;
			updateTexture(getContext(), mRenderer);
			mPlane.getGeometry().reload();
			applyTintToObject();

			// The child check keeps repeated surface creations from adding the plane a second
			// time.
			if (!mbIsHidden && mRenderer.getChildren().contains(getBaseObject3D()) == false)
				addChild(mRenderer, mPlane);

			if (isSelectable())
				mRenderer.registerObject(mPlane);
			
			mbHasSceneBeenFlushed = false;
		}
	}

	@Override
	public void destroyScene(GLGenericRenderer renderer) {
		terminate(getContext(), renderer, mPlane);
	}

	@Override
	public void setTexture(Context context, BaseObject3D object,
			GLGenericRenderer renderer) {
		if (!mbHasSceneBeenFlushed) {
			// Only a stored texture with a non-negative id is removed. The list is empty on the
			// very first call.
			if (!mTextureInfo.isEmpty()
					&& ((TextureInfo) mTextureInfo.get(0)).getTextureId() >= 0) {
				renderer.getTextureManager().removeTexture(
						(TextureInfo) mTextureInfo.get(0));
			}
		}

		mTextureInfo.clear();
		mTextureInfo.add(renderer
				.getTextureManager()
				.addTexture(
						getCurrentTexture().getFrame(0)
								.loadBitmap(getContext()), TextureType.DIFFUSE,
						false, true, WrapType.CLAMP, FilterType.LINEAR));
		((TextureInfo) mTextureInfo.get(0)).setFilterType(FilterType.LINEAR);
		((TextureInfo) mTextureInfo.get(0)).setWrapType(WrapType.CLAMP);

		// A material is assigned only on the first call. Later calls reuse it and clear its
		// texture list, so the newly loaded texture stays the only one.
		if (mPlane.getMaterial() == null)
			mPlane.setMaterial(getMaterial());

		mPlane.getMaterial().setShaders();
		mPlane.getMaterial().getTextureInfoList().clear();

		mPlane.getMaterial().addTexture((TextureInfo) mTextureInfo.get(0));
		
		if (mbIsAlphaTintEnabled) {
			mPlane.getMaterial().setUseColor(true);
		}
	}

	public void updateTexture(Context context, GLGenericRenderer renderer) {
		setTexture(context, mPlane, renderer);
	}

	@Override
	public State draw(GLGenericRenderer renderer, float timeInSeconds) {
		// A reload happens at most once per dirty mark. This method always returns null.
		if (isDirty()) {
			updateTexture(getContext(), renderer);
			setDirty(false);
		}
		return null;
	}

	@Override
	public void terminate(Context context, GLGenericRenderer renderer,
			BaseObject3D object) {
		// Textures are released only for an initialized engine. The base terminate runs in both
		// cases.
		if (this.initialized) {
			final int entries = this.mTextureInfo.size();
			final TextureManager textureManager = renderer.getTextureManager();

			for (int i = 0; i < entries; i++)
				textureManager.removeTexture((TextureInfo) this.mTextureInfo
						.get(i));

			this.mTextureInfo.clear();
		}
		super.terminate(context, renderer, object);
	}

	/**
	 * Mirrors U (u to 1 - u) when bFlipX is set and V when bFlipY is set (even and odd entries of the
	 * interleaved coords), then reloads the geometry. Calling it twice with the same flags
	 * restores the coords.
	 */
	public void flipTextureCoords(boolean bFlipX, boolean bFlipY) {
		if (mPlane != null && (bFlipX || bFlipY)) {

			FloatBuffer texCoords = mPlane.getGeometry().getTextureCoords();
			// The new array is sized by the buffer's capacity. The absolute get(i) calls leave the
			// buffer position unchanged. For example, with bFlipX a u of 0.25 becomes 0.75.
			float[] newCoords = new float[texCoords.capacity()];
			for (int i = 0, l = newCoords.length; i < l; ++i) {
				if (i % 2 == 0) {
					if (bFlipX)
						newCoords[i] = 1.0f - texCoords.get(i);
					else
						newCoords[i] = texCoords.get(i);
				} else {
					if (bFlipY)
						newCoords[i] = 1.0f - texCoords.get(i);
					else
						newCoords[i] = texCoords.get(i);
				}
			}

			mPlane.getGeometry().setTextureCoords(newCoords);

			mPlane.getGeometry().reload();
		}
	}

	public float getPlaneWidth() {
		// mPlane is only set in initScene, so both getters need that call first.
		return mPlane.getPlaneWidth();
	}

	public float getPlaneHeight() {
		return mPlane.getPlaneHeight();
	}
}
