/*
 * Wraps one textured SimplePlane as a GraphicEngine. initScene allocates textureInfos and builds
 * the plane from the width, height and wrapType parameters and the initial transform, so it must
 * run before setTexture. setTexture uploads frame 0 of the current texture through the renderer's
 * TextureManager and attaches it to the plane's material. draw re-runs setTexture only when the
 * engine is marked dirty. onSurfaceCreated re-uploads the texture and geometry after the surface
 * is recreated, recalculateDimensions rebuilds the geometry in place, and terminate releases every
 * uploaded texture. Subclasses share plane and textureInfos directly.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;
import android.util.DisplayMetrics;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;
import rajawali.math.Number3D;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

public class GL3DPlaneGraphicEngine extends GraphicEngine {
	
	protected DisplayMetrics displayMetrics;
	
	/**
	 * Holds the textures uploaded for the plane. It is null until initScene runs, so setTexture
	 * and terminate must not be called before then.
	 */
	protected ArrayList<TextureInfo> textureInfos = null;
	protected SimplePlane plane = null;
	
	protected float width = 0;
	protected float height = 0;
	protected int   tiling = 0;
	/**
	 * Stays CLAMP unless the parameters ask for something else.
	 */
	protected WrapType wrapType = WrapType.CLAMP;
	
	public GL3DPlaneGraphicEngine(Context pContext, String pName) {
		super(pContext, pName);
	}

	@Override
	public void initScene(GLGenericRenderer pRenderer) {
		super.initScene(pRenderer);
		
		displayMetrics = getContext().getResources().getDisplayMetrics();
        
        // Selects texture 0 as current, because setTexture reads frame 0 of the current texture.
        setCurrentTexture(0);
        
        textureInfos = new ArrayList<TextureInfo>();
                
        // Both values are read as integers with a default of 1 and stored as floats; for example,
        // "width": 2 gives a plane 2 units wide.
        width = getParameters().optInt("width",1);
        height = getParameters().optInt("height",1);
        tiling = getParameters().optInt("tiling",0);
        // Any value other than "clamp", in any letter case, gives REPEAT; for example, "mirror"
        // becomes REPEAT.
        wrapType = getParameters().optString("wrapType", "clamp").equalsIgnoreCase("clamp") ? WrapType.CLAMP : WrapType.REPEAT;

        plane = new SimplePlane(width, height, 1, 1, 1); 
        plane.setX(getInitialPosX());
        plane.setY(getInitialPosY());
        plane.setZ(getInitialPosZ());
        
        plane.setRotation(getInitialRotX(), getInitialRotY(), getInitialRotZ());
                
        plane.setScale(getInitialScaleX(), getInitialScaleY(), getInitialScaleZ());
        
        plane.setName(getName());

        plane.setTransparent(true);
	}
	
	@Override
	public void recalculateDimensions() {
		// Does nothing before initScene has created the plane. Otherwise it rebuilds the geometry
		// from the stored width and height, then restores the initial position, rotation, scale
		// and tint, because the rebuild does not keep them.
		if (plane != null) {
			displayMetrics = getContext().getResources().getDisplayMetrics();
			
			plane.rebuild(width, height, 1, 1, 1); 
		    plane.setX(getInitialPosX());
		    plane.setY(getInitialPosY());
		    plane.setZ(getInitialPosZ());
		    
		    plane.setRotation(getInitialRotX(), getInitialRotY(), getInitialRotZ());
		            
		    plane.setScale(getInitialScaleX(), getInitialScaleY(), getInitialScaleZ());
		    
		    plane.setName(getName());
	
		    plane.setTransparent(true);
		    
		    applyTintToObject();
		}
	}
	
	@Override
	public BaseObject3D getBaseObject3D() {
		return plane;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs only for an enabled, initialized engine. The flag stays true for the whole
		// re-upload so that setTexture does not try to remove the old texture ids, and it is reset
		// afterwards.
		if (isEnable() && initialized) {
			mbHasSceneBeenFlushed = true;
			
	        applyTexture(getContext(), mRenderer);
	        
            // Reloads the geometry buffers for the new surface.
            plane.getGeometry().reload();

            applyTintToObject();
            
            // The plane is re-added only when it is visible and not already a child of the
            // renderer, which prevents a duplicate entry.
            if (!mbIsHidden && !mRenderer.getChildren().contains(getBaseObject3D())) {
                addChild(mRenderer, plane);
            }

            if (isSelectable()) {
                mRenderer.registerObject(plane);
            }
            
            mbHasSceneBeenFlushed = false;
		}
	}
	
	@Override
	public void destroyScene(GLGenericRenderer pRenderer) {
		terminate(getContext(), pRenderer, plane);
	}

	@Override
	public void setTexture(Context pContext, BaseObject3D pBuilder, GLGenericRenderer pRenderer) {
		// The old texture is freed only outside a surface re-upload and only when its id is valid
		// (0 or more); the list is then cleared in either case.
		if (!mbHasSceneBeenFlushed && !textureInfos.isEmpty() && textureInfos.get(0).getTextureId() >= 0) {
			pRenderer.getTextureManager().removeTexture(textureInfos.get(0));
		}
		
		textureInfos.clear();
        
        // Add the first frame of the current texture
        textureInfos.add(pRenderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), TextureType.DIFFUSE, false, true, wrapType, FilterType.LINEAR));

        // Use linear filtering
        textureInfos.get(0).setFilterType(FilterType.LINEAR);

        // Set the wrapping type that the texture use
        textureInfos.get(0).setWrapType(wrapType);

        // The engine's own material is assigned only when the plane has none, so a material
        // already on the plane, such as a subclass's, is kept.
        if (plane.getMaterial() == null) {
        	plane.setMaterial(getMaterial());
        }
        plane.getMaterial().setShaders();

        // Replacing the material's texture list keeps exactly one texture bound.
        plane.getMaterial().getTextureInfoList().clear();
        plane.getMaterial().addTexture(textureInfos.get(0));
                
        if (mbIsAlphaTintEnabled ) {
        	plane.getMaterial().setUseColor(true);
    	}
	}
	
	/**
	 * Always targets this engine's plane; the subclasses call this to refresh the frame.
	 */
	public void applyTexture(Context pContext, GLGenericRenderer pRenderer) {		
		setTexture(pContext, plane, pRenderer);
	}

	@Override
	public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
		// Texture work happens only on a change. Clearing the dirty flag afterwards means the
		// upload happens once, not on every frame.
		if (isDirty()) {
			applyTexture(getContext(), pRenderer);
			setDirty(false);
		}
		
		return null;
	}

	@Override
	public void terminate(Context pContext, GLGenericRenderer pRenderer, BaseObject3D pBase3D) {
		// Textures are released only when the engine was initialized, since textureInfos is null
		// before initScene.
		if (initialized) {
			int len = textureInfos.size();
			for (int i = 0; i < len; i++) {
				pRenderer.getTextureManager().removeTexture(textureInfos.get(i));
			}
			textureInfos.clear();
		}
		
		super.terminate(pContext, pRenderer, pBase3D);
	}
	
	/**
	 * Sets the sign of each texture coordinate. Even indexes are u and odd indexes are v. A true
	 * flag makes the coordinate non-negative and a false flag makes it non-positive; for example,
	 * with pbHoriz false, u = 1 becomes -1, and with pbHoriz true, u = -1 becomes 1. Zeros are
	 * left unchanged. The geometry is then reloaded so the new coordinates take effect.
	 */
	public void flipTextureCoords(boolean pbHoriz, boolean pbVert) {
		if (plane != null) {
			FloatBuffer fb = plane.getGeometry().getTextureCoords();
			float[] newFb = new float[fb.capacity()];
			for (int i = 0, len = newFb.length; i < len; i++) {
				if (i % 2 == 0) { //get u
					if (pbHoriz) {
						newFb[i] = fb.get(i) < 0 ? fb.get(i) * -1 : fb.get(i);
					} else {
						newFb[i] = fb.get(i) > 0 ? fb.get(i) * -1 : fb.get(i);
					}
				} else { // get v
					if (pbVert) {
						newFb[i] = fb.get(i) < 0 ? fb.get(i) * -1 : fb.get(i);
					} else {
						newFb[i] = fb.get(i) > 0 ? fb.get(i) * -1 : fb.get(i);
					}
				}
			}
			
			plane.getGeometry().setTextureCoords(newFb);
			plane.getGeometry().reload();
		}
	}

	/**
	 * Tints the plane: red, green and blue (0 to 1) as x, y and z, as the fog colours are given.
	 */
	public void setTint(Number3D tint) {
		setTintR(tint.x);
		setTintG(tint.y);
		setTintB(tint.z);
	}

	/**
	 * Returns the plane's height. The plane is null before initScene, so calling this earlier
	 * throws.
	 */
	public float getPlaneScale() {
		return plane.getHeight();
	}
	
}
