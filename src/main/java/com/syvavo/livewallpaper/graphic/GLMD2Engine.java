/*
 * Defines a graphic engine that adds nothing to the scene: initScene is empty and draw returns a
 * null State, so it carries only the context and name given to its superclass.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

public class GLMD2Engine extends GraphicEngine {
	public GLMD2Engine(Context context, String pszGraphicEngineName) {
		super(context, pszGraphicEngineName);
	}
	
	// ===========================================================
	// Implementation of GraphicEngine methods.
	// ===========================================================

	@Override
	public void initScene(Context context, GLGenericRenderer glRenderer) {
		
	}

	@Override
	public State draw(Context context, GLGenericRenderer renderer, float secondsSinceLastFrame) {
		return null;
	}
}
