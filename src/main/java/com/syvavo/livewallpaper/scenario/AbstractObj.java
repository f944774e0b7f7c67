package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;

/**
 * A 3D model named by a layer's "obj" key; a subclass tells where it is read from.
 */
public abstract class AbstractObj {

	private String name = null;
	/**
	 * Null until createObject has run, so an engine has no main object before its scene is set up.
	 */
	private BaseObject3D object3D = null;

	public AbstractObj() {
	}

	public AbstractObj(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public BaseObject3D getObject3D() {
		return object3D;
	}

	public void setObject3D(BaseObject3D object3D) {
		this.object3D = object3D;
	}

	/**
	 * Reads the model, keeps it as the object and returns it.
	 */
	public abstract BaseObject3D createObject(Context context, TextureManager textureManager);
}
