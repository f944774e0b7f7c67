package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Color;

import com.syvavo.livewallpaper.interaction.State;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import rajawali.BaseObject3D;
import rajawali.lights.ALight;
import rajawali.materials.AMaterial;
import rajawali.math.Number3D;

/**
 * Base of every layer engine. The layer's JSON names the engine class, which has a public
 * (Context, String name) constructor, and configures it (parameters, position, rotation, scale,
 * light, material, model, textures).
 * <p>
 * The layer calls the (Context, renderer, ...) forms of initScene, draw and destroyScene. Here
 * they hand on to the renderer-only hooks that engines override: initScene(renderer) builds the
 * engine's object, which this class then textures, tints, adds to the renderer (while the engine
 * is enabled and not hidden) and registers for picking when it is selectable;
 * draw(renderer, dt) advances it; destroyScene(renderer) and terminate release it. Engines may
 * instead override the (Context, renderer, ...) forms and add their objects themselves with
 * addChild.
 */
public abstract class GraphicEngine {

	private Context context = null;
	private String name = null;
	private JSONObject parameters = new JSONObject();
	private boolean enable = true;
	private boolean selectable = false;
	private boolean dirty = false;
	private Number3D initialPosition = new Number3D(0, 0, 0);
	private Number3D initialRotation = new Number3D(0, 0, 0);
	private Number3D initialScale = new Number3D(1, 1, 1);
	/**
	 * Kept apart from the live values, so the reset methods can bring back the configured
	 * placement after tweens moved the object.
	 */
	private Number3D jsonInitialPosition = new Number3D(0, 0, 0);
	private Number3D jsonInitialRotation = new Number3D(0, 0, 0);
	private Number3D jsonInitialScale = new Number3D(1, 1, 1);
	private Constructor<?> lightConstructor = null;
	private Constructor<?> materialConstructor = null;
	private AbstractObj object = null;
	private ArrayList<Texture> textures = new ArrayList<Texture>();
	/**
	 * -1 means no texture is selected; setTexture selects 0 the first time.
	 */
	private int currentTextureIndex = -1;
	/**
	 * The objects this engine shows; they are in the renderer while the engine is enabled and not
	 * hidden.
	 */
	private ArrayList<BaseObject3D> children = new ArrayList<BaseObject3D>();

	protected int currentSubTextureIndex = 0;
	protected GLGenericRenderer mRenderer = null;
	protected boolean initialized = false;
	protected boolean mbHasSceneBeenFlushed = false;
	protected boolean mbIsHidden = false;
	protected boolean mbIsFirstStart = true;
	protected boolean mbShouldPreservePreviousStatesDuringInit = false;
	protected boolean mbIsAlphaTintEnabled = false;
	/**
	 * Alpha, red, green, blue, each from 0 to 1.
	 */
	protected float[] mTintColorARGB = { 1f, 1f, 1f, 1f };

	public GraphicEngine(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	// ===========================================================
	// Configuration
	// ===========================================================

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public JSONObject getParameters() {
		return parameters;
	}

	public void setParameters(JSONObject parameters) {
		this.parameters = parameters;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * A disabled engine keeps its objects out of the renderer.
	 */
	public void setEnable(boolean enable) {
		this.enable = enable;
		updateChildren();
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setInitialPosition(Number3D position) {
		// Copied, so later changes to the caller's vector do not move the engine. The (x, y, z)
		// form instead changes the held vector, which getInitialPosition hands out live.
		initialPosition = new Number3D(position);
	}

	public void setInitialPosition(float x, float y, float z) {
		initialPosition.setAll(x, y, z);
	}

	public Number3D getInitialPosition() {
		return initialPosition;
	}

	public void setInitialRotation(Number3D rotation) {
		initialRotation = new Number3D(rotation);
	}

	public void setInitialScale(Number3D scale) {
		initialScale = new Number3D(scale);
	}

	public void setInitialScale(float x, float y, float z) {
		initialScale.setAll(x, y, z);
	}

	public void setJSONInitialPosition(Number3D position) {
		jsonInitialPosition = new Number3D(position);
	}

	public void setJSONInitialRotation(Number3D rotation) {
		jsonInitialRotation = new Number3D(rotation);
	}

	public void setJSONInitialScale(Number3D scale) {
		jsonInitialScale = new Number3D(scale);
	}

	/**
	 * Puts the initial position back to the one the JSON gave.
	 */
	public void resetToJSONInitialPosition() {
		// A copy, so moving the initial position afterwards leaves the JSON value untouched.
		initialPosition = new Number3D(jsonInitialPosition);
	}

	/**
	 * Puts the initial scale back to the one the JSON gave.
	 */
	public void resetToJSONInitialScale() {
		initialScale = new Number3D(jsonInitialScale);
	}

	public float getInitialPosX() {
		return initialPosition.x;
	}

	public float getInitialPosY() {
		return initialPosition.y;
	}

	public float getInitialPosZ() {
		return initialPosition.z;
	}

	public void setInitialPosX(float x) {
		initialPosition.x = x;
	}

	public void setInitialPosY(float y) {
		initialPosition.y = y;
	}

	public void setInitialPosZ(float z) {
		initialPosition.z = z;
	}

	public float getInitialRotX() {
		return initialRotation.x;
	}

	public float getInitialRotY() {
		return initialRotation.y;
	}

	public float getInitialRotZ() {
		return initialRotation.z;
	}

	public float getInitialScaleX() {
		return initialScale.x;
	}

	public float getInitialScaleY() {
		return initialScale.y;
	}

	public float getInitialScaleZ() {
		return initialScale.z;
	}

	public void setInitialScaleX(float x) {
		initialScale.x = x;
	}

	public void setInitialScaleY(float y) {
		initialScale.y = y;
	}

	public void setLight(Constructor<?> lightConstructor) {
		this.lightConstructor = lightConstructor;
	}

	/**
	 * A new light of the configured class.
	 */
	public ALight getLight() {
		// A new light on each call; a constructor that throws ends in IllegalStateException.
		return (ALight) newInstance(lightConstructor);
	}

	public void setMaterial(Constructor<?> materialConstructor) {
		this.materialConstructor = materialConstructor;
	}

	/**
	 * A new material of the configured class.
	 */
	public AMaterial getMaterial() {
		// A new material on each call, so each object textured by setTexture gets its own.
		return (AMaterial) newInstance(materialConstructor);
	}

	private static Object newInstance(Constructor<?> constructor) {
		try {
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + constructor.getName(), e);
		}
	}

	/**
	 * The model of the layer's "obj" key, or null; it is read when the scene is initialised.
	 */
	public void setObject(AbstractObj object) {
		this.object = object;
	}

	// ===========================================================
	// Textures
	// ===========================================================

	public void addTexture(Texture texture) {
		textures.add(texture);
	}

	public ArrayList<Texture> getTextures() {
		return textures;
	}

	public Texture getTexture(int index) {
		return textures.get(index);
	}

	/**
	 * The selected texture, or null before one is selected.
	 */
	public Texture getCurrentTexture() {
		return currentTextureIndex >= 0 ? textures.get(currentTextureIndex) : null;
	}

	public int getCurrentTextureIndex() {
		return currentTextureIndex;
	}

	public void setCurrentTexture(int index) {
		// The index is not checked; getCurrentTexture throws if it is past the end of the list.
		currentTextureIndex = index;
	}

	/**
	 * Selects the texture with the name; an unknown name leaves the selection as it is.
	 */
	public void setCurrentTexture(String textureName) {
		for (int i = 0; i < textures.size(); i++) {
			// With duplicate names the first texture wins.
			if (textures.get(i).getName().equals(textureName)) {
				currentTextureIndex = i;
				return;
			}
		}
	}

	// ===========================================================
	// State: dirty, hidden, alpha and tint
	// ===========================================================

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Marks the engine for a texture reload at its next draw.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isHidden() {
		return mbIsHidden;
	}

	/**
	 * A hidden engine keeps its objects out of the renderer.
	 */
	public void setHidden(boolean hidden) {
		// The children move only when the flag flips.
		if (mbIsHidden == hidden) {
			return;
		}
		mbIsHidden = hidden;
		updateChildren();
	}

	public float getAlpha() {
		return mTintColorARGB[0];
	}

	public void setAlpha(float alpha) {
		// Any alpha or tint setter turns tinting on for good; channels never set stay at 1, so
		// setting only alpha leaves the colour white.
		mTintColorARGB[0] = alpha;
		mbIsAlphaTintEnabled = true;
		applyTintToObject();
	}

	/**
	 * Red, green and blue as x, y and z.
	 */
	public Number3D getTint() {
		return new Number3D(mTintColorARGB[1], mTintColorARGB[2], mTintColorARGB[3]);
	}

	public void setTintR(float red) {
		mTintColorARGB[1] = red;
		mbIsAlphaTintEnabled = true;
		applyTintToObject();
	}

	public void setTintG(float green) {
		mTintColorARGB[2] = green;
		mbIsAlphaTintEnabled = true;
		applyTintToObject();
	}

	public void setTintB(float blue) {
		mTintColorARGB[3] = blue;
		mbIsAlphaTintEnabled = true;
		applyTintToObject();
	}

	/**
	 * Colours the object with the tint and alpha once one of them has been set.
	 */
	protected void applyTintToObject() {
		BaseObject3D object3D = getBaseObject3D();
		// Before any setter, or without an object or material, the object keeps its own colouring;
		// initScene applies the stored values once the object exists.
		if (!mbIsAlphaTintEnabled || object3D == null || object3D.getMaterial() == null) {
			return;
		}
		// Each channel goes from 0..1 to 0..255, cut down: alpha 0.5 gives 127. Values outside
		// 0..1 are not clamped here.
		object3D.setColor(Color.argb((int) (mTintColorARGB[0] * 255), (int) (mTintColorARGB[1] * 255),
				(int) (mTintColorARGB[2] * 255), (int) (mTintColorARGB[3] * 255)));
		object3D.getMaterial().setUseColor(true);
	}

	// ===========================================================
	// Scene graph
	// ===========================================================

	/**
	 * Shows the object: it goes into the renderer while the engine is enabled and not hidden.
	 */
	public void addChild(GLGenericRenderer renderer, BaseObject3D child) {
		// Remembered so setEnable and setHidden can move the children later.
		mRenderer = renderer;
		// Kept once each, and added to the renderer only when absent, so calling again adds no
		// duplicate.
		if (!children.contains(child)) {
			children.add(child);
		}
		if (enable && !mbIsHidden && !renderer.getChildren().contains(child)) {
			renderer.addChild(child);
		}
	}

	public void removeChild(GLGenericRenderer renderer, BaseObject3D child) {
		// Removed from the renderer whatever the enabled and hidden flags say.
		children.remove(child);
		renderer.removeChild(child);
	}

	private void updateChildren() {
		// Before any renderer is known the flags are only stored; addChild applies them when the
		// objects arrive.
		if (mRenderer == null) {
			return;
		}
		for (BaseObject3D child : children) {
			if (!enable || mbIsHidden) {
				mRenderer.removeChild(child);
			} else if (!mRenderer.getChildren().contains(child)) {
				mRenderer.addChild(child);
			}
		}
	}

	/**
	 * The engine's main object (the one tweens move), or null; by default the model of the
	 * layer's "obj" key.
	 */
	public BaseObject3D getBaseObject3D() {
		return object != null ? object.getObject3D() : null;
	}

	// ===========================================================
	// Life cycle
	// ===========================================================

	/**
	 * Hook: builds the engine's objects.
	 */
	public void initScene(GLGenericRenderer renderer) {
	}

	/**
	 * Reads the model, calls initScene(renderer), then textures, tints, shows and registers the
	 * main object.
	 */
	public void initScene(Context context, GLGenericRenderer renderer) {
		mRenderer = renderer;
		if (object != null) {
			// The model is read before the hook, so initScene(renderer) can already use
			// getBaseObject3D.
			object.createObject(context, renderer.getTextureManager());
		}
		initScene(renderer);
		BaseObject3D object3D = getBaseObject3D();
		if (object3D != null) {
			// Textured before it goes into the renderer; without textures the object keeps what
			// createObject or the hook gave it.
			if (!textures.isEmpty()) {
				setTexture(context, object3D, renderer);
			}
			addChild(renderer, object3D);
			if (selectable) {
				renderer.registerObject(object3D);
			}
		}
		initialized = true;
		// Now that the object exists, tint and alpha set earlier take effect.
		applyTintToObject();
		// Cleared after the first set-up, so an engine can tell a first start from a later one.
		mbIsFirstStart = false;
	}

	/**
	 * Gives the object the material of the layer and the current frame of the current texture.
	 */
	public void setTexture(Context context, BaseObject3D object3D, GLGenericRenderer renderer) {
		if (getCurrentTexture() == null) {
			// Needs at least one texture; initScene checks that before calling.
			setCurrentTexture(0);
		}
		object3D.setMaterial(getMaterial());
		// The frame at currentSubTextureIndex must exist in the current texture.
		object3D.addTexture(renderer.getTextureManager().addTexture(
				getCurrentTexture().getFrame(currentSubTextureIndex).loadBitmap(context)));
	}

	/**
	 * Hook: advances the engine by the elapsed seconds; returns the state its layer moves to, or
	 * null.
	 */
	public State draw(GLGenericRenderer renderer, float secondsSinceLastFrame) {
		return null;
	}

	public State draw(Context context, GLGenericRenderer renderer, float secondsSinceLastFrame) {
		// Each form hands on to the shorter one, so an engine overrides only the form it needs;
		// overriding a longer form bypasses the shorter ones.
		return draw(renderer, secondsSinceLastFrame);
	}

	/**
	 * Called by the layer each frame with the surface size.
	 */
	public State draw(Context context, GLGenericRenderer renderer, int surfaceWidth, int surfaceHeight,
			float secondsSinceLastFrame) {
		return draw(context, renderer, secondsSinceLastFrame);
	}

	/**
	 * Hook: releases what initScene(renderer) built.
	 */
	public void destroyScene(GLGenericRenderer renderer) {
	}

	/**
	 * Calls destroyScene(renderer), then terminate on the main object.
	 */
	public void destroyScene(Context context, GLGenericRenderer renderer) {
		// The hook runs first, while the objects are still in the renderer.
		destroyScene(renderer);
		terminate(context, renderer, getBaseObject3D());
	}

	/**
	 * Takes the object and every object the engine shows out of the renderer; the engine is no
	 * longer initialised.
	 */
	public void terminate(Context context, GLGenericRenderer renderer, BaseObject3D object3D) {
		if (object3D != null) {
			// The main object is removed even when it was never among the children.
			renderer.removeChild(object3D);
		}
		// After the clear, setEnable and setHidden re-add nothing until the scene is set up again.
		// Objects registered for picking stay registered but are skipped once out of the renderer.
		for (BaseObject3D child : children) {
			renderer.removeChild(child);
		}
		children.clear();
		initialized = false;
	}

	/**
	 * Hook: the GL context was created again, so the engine uploads its objects again.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	/**
	 * Hook: the surface size or orientation changed.
	 */
	public void recalculateDimensions() {
	}

	/**
	 * Hook: a sensor reading; returns true if the engine used it.
	 */
	public boolean onSensorEvent(Context context, String action, float x, float y, float z, long timestamp) {
		return false;
	}

	/**
	 * Hook: a touch on the engine (action, whether it is outside the object, pointer index).
	 */
	public void onTouch(int action, boolean outer, int pointerIndex) {
	}
}
