/*
 * Builds a 3D object by looking up the trimmed name as a raw resource in the app package, parsing
 * it as an OBJ model with the given texture manager, and storing the result before returning it.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import rajawali.BaseObject3D;
import rajawali.materials.TextureManager;
import rajawali.parser.ObjParser;

public class ResourceObj extends AbstractObj {

	public ResourceObj() {
	}

	public ResourceObj(String name) {
		super(name);

	}

	@Override
	public BaseObject3D createObject(Context context, TextureManager textureManager) {
		int resId = context.getResources().getIdentifier(context.getPackageName() + ":raw/" + getName().trim(), null, null);
		ObjParser parser = new ObjParser(context.getResources(), textureManager, resId);
		parser.parse();
		setObject3D(parser.getParsedObject());

		return getObject3D();
	}
}
