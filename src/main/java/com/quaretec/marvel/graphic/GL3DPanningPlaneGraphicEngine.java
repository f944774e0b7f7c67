/*
 * Scrolls a single repeating texture across a plane. initScene reads the X and Y pan speeds from
 * the parameters, with 0.01 as the default for each, and then builds the plane through the parent
 * class. setTexture uploads frame 0 of the current texture with REPEAT wrapping and attaches it to
 * a PanningTextureMaterial. On each draw that is not dirty, the offsets grow by speed times
 * elapsed time and are pushed to that material through applyOffsets. A dirty draw instead reloads
 * the texture, removes the plane, or rebuilds the scene.
 */
package com.quaretec.marvel.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.materials.PanningTextureMaterial;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

public class GL3DPanningPlaneGraphicEngine extends GL3DPlaneGraphicEngine {
	
	private static final String TEX_PAN_SPEED_X = "texPanSpeedX";
	private static final String TEX_PAN_SPEED_Y = "texPanSpeedY";

	protected float offsetX = 0.0f;
	protected float offsetY = 0.0f;
	protected float speedX = 0.0f;
	protected float speedY = 0.0f;

	public GL3DPanningPlaneGraphicEngine(Context pContext, String pName) {
		super(pContext, pName);
	}

	@Override
	public void initScene(GLGenericRenderer pRenderer) {
		// The speeds are reloaded only on the first start, or when earlier state is not preserved,
		// so a re-init otherwise keeps the speeds already in use.
		if (mbIsFirstStart || !mbShouldPreservePreviousStatesDuringInit) {
			speedX = (float) getParameters().optDouble(TEX_PAN_SPEED_X, 0.01f);
			speedY = (float) getParameters().optDouble(TEX_PAN_SPEED_Y, 0.01f);
		}
		
		super.initScene(pRenderer);
	}

	@Override
	public void setTexture(Context pContext, BaseObject3D pBuilder, GLGenericRenderer pRenderer) {
		// The old GL texture is released only if it has a valid id (0 or more) and
		// onSurfaceCreated is not in the middle of re-uploading; during that pass the flag is set
		// and removal is skipped.
		if (!mbHasSceneBeenFlushed && !textureInfos.isEmpty() && textureInfos.get(0).getTextureId() >= 0) {
			pRenderer.getTextureManager().removeTexture(textureInfos.get(0));
		}
		
		textureInfos.clear();
        
        // Add the first frame of the current texture as a repeating texture
        textureInfos.add(pRenderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), TextureType.DIFFUSE, false, true, WrapType.REPEAT, FilterType.LINEAR));

        // Use linear filtering
        textureInfos.get(0).setFilterType(FilterType.LINEAR);

        // Set the wrapping type that the texture use
        textureInfos.get(0).setWrapType(WrapType.REPEAT);

        // The panning material is created only once, and applyOffsets depends on this type being
        // in place.
        if (plane.getMaterial() == null) {
			plane.setMaterial(new PanningTextureMaterial());
        }
        plane.getMaterial().setShaders();

        // Clearing first leaves the material with exactly one texture, the one just uploaded.
        plane.getMaterial().getTextureInfoList().clear();
        plane.getMaterial().addTexture(textureInfos.get(0));
                
        // Apply offsets
        applyOffsets();
        
        if (mbIsAlphaTintEnabled ) {
        	plane.getMaterial().setUseColor(true);
    	}
	}
	
	@Override
	public State draw(GLGenericRenderer pRenderer, float pElapsedTime) {
		if (isDirty()) {
			if (plane != null) {
				if (getCurrentTexture() != null) {
					applyTexture(getContext(), pRenderer);
				} else {
					pRenderer.removeChild(plane);
				}
			} else {
				initScene(getContext(), pRenderer);
			}
			setDirty(false);
		} else {
			// Example: with speedX 0.01 and 0.016 per frame, the offset grows by 0.00016 per frame
			// and reaches 1.0 after 100 time units. It then resets to 0, which looks the same
			// under REPEAT wrapping.
			offsetX += speedX * pElapsedTime;
			offsetY += speedY * pElapsedTime;
			if (offsetX >= 1.0f) {
				offsetX = 0;
			}
			if (offsetY >= 1.0f) {
				offsetY = 0;
			}
			
			applyOffsets();
		}
		
		return null;
	}
	
    protected void applyOffsets() {
        // The cast needs the material that setTexture installed; any other material type throws
        // ClassCastException.
        PanningTextureMaterial mat = (PanningTextureMaterial)plane.getMaterial(); 
    	mat.setOffsetX(offsetX);
    	mat.setOffsetY(offsetY);
    }

}
