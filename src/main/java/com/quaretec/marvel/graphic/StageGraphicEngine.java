/*
 * Builds a five-plane box in front of the camera: four flat side walls sized from the display, and
 * a height-mapped back wall at the stage depth. initScene reads the depth and tessellation
 * parameters, lays out the planes and registers a receiver for preference broadcasts. layoutStage
 * can run again when dimensions change, and it rebuilds existing planes in place rather than
 * recreating them. setTexture loads textures 0–4 into the renderer's texture manager, attaches one
 * to each wall and keeps the handles in a shared list that terminate later releases. The
 * renderer-facing steps (onSurfaceCreated, draw, setHidden) add, remove, register and retexture
 * the five planes together, with the left wall serving as the representative object.
 */
package com.quaretec.marvel.graphic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager;

/*
 * Illusionuary Stage:
 * This graphic engine creates the illusion of a light box seen through a window. It creates 5 planes:
 * 	Top, Bottom, Left and Right walls form the edges of the box.
 * 	The Back wall is a height map plane placed at the stage depth.
 */

public class StageGraphicEngine extends GraphicEngine {
	
	/**
	 * Refreshed on every layoutStage call, and the stage width and height are derived from its
	 * pixel sizes.
	 */
	protected DisplayMetrics displayMetrics;
	
	/**
	 * Stage dimensions in scene units, filled in by layoutStage; width and height are 10% of the
	 * screen pixels, so a 1080x1920 display gives 108x192.
	 */
	protected float stageWidth = 0.0f;
	protected float stageHeight = 0.0f;
	/**
	 * Z position of the back wall, taken from the "depth" parameter in initScene with a default of
	 * -100, so the side walls extend toward negative Z.
	 */
	protected float stageDepth = 0.0f;
	/**
	 * Multiplier on stageDepth that is passed to the back wall as its height-map depth, while the
	 * wall's position still uses the unscaled stageDepth.
	 */
	protected float wallDepthScale = 1.0f;
	
	/**
	 * Grid resolution of the back wall; initScene overwrites these initial values with the
	 * parameter values or their default of 64.
	 */
	protected int tesselationRows = 50;
	protected int tesselationCols = 50;
	
	protected SimplePlane leftWall = null;
	protected SimplePlane rightWall = null;
	protected SimplePlane topWall = null;
	protected SimplePlane bottomWall = null;
	protected HeightMapPlane backWall = null;
	/**
	 * Texture handles created by setTexture in wall order (left, right, top, bottom, back); entry
	 * 0 is also checked to decide whether a previous load is still live.
	 */
	protected ArrayList<TextureInfo> textures = null;

	/**
	 * Both destroyScene variants unregister this receiver and null it, so a second teardown call
	 * skips the unregister.
	 */
	protected BroadcastReceiver eventReceiver = null;

	public StageGraphicEngine(Context context, String name) {
		super(context, name);
	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		super.initScene(renderer);
		// The list is created here and not in the constructor, so setTexture and terminate rely on
		// initScene having run first.
		textures = new ArrayList<TextureInfo>();
		
		stageDepth = (float) this.getParameters().optDouble("depth", -100.0);
		tesselationRows = this.getParameters().optInt("tesselationRows", 64);
		tesselationCols = this.getParameters().optInt("tesselationCols", 64);
		
		// This must follow the parameter reads, because the wall sizes and the back-wall
		// tessellation use those values.
		layoutStage();
		
		eventReceiver = new StageGraphicEngine$onEventReceiver(this);
		// Registered on the engine's context, so the destroyScene methods unregister it through
		// that same context.
		getContext().registerReceiver(eventReceiver, new IntentFilter("com.syvavo.event.preferences"));
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//If we already have references to the graphic objects and the engine has been initialized.
		if(isEnable() && initialized) {
			
			// Raised while rebuilding so that setTexture skips asking the texture manager to
			// remove the previous handles; it is lowered again once every plane is restored.
			mbHasSceneBeenFlushed = true;
			
			setTexture(getContext(), null, mRenderer);
			
			leftWall.getGeometry().reload();
			rightWall.getGeometry().reload();
			topWall.getGeometry().reload();
			bottomWall.getGeometry().reload();
			backWall.getGeometry().reload();
			
			applyTintToObject();
			
			// Only the left wall is checked for membership, because the five planes are added and
			// removed as a group here and in setHidden.
			if(!mbIsHidden && !mRenderer.getChildren().contains(getBaseObject3D())) {
				addChild(mRenderer, leftWall);
				addChild(mRenderer, rightWall);
				addChild(mRenderer, topWall);
				addChild(mRenderer, bottomWall);
				addChild(mRenderer, backWall);
			}
			
			//Register the objects with the renderer when they are selectable
			if(isSelectable()) {
				mRenderer.registerObject(leftWall);
				mRenderer.registerObject(rightWall);
				mRenderer.registerObject(topWall);
				mRenderer.registerObject(bottomWall);
				mRenderer.registerObject(backWall);
			}
			
			mbHasSceneBeenFlushed = false;
		}
	}

	@Override
	public void recalculateDimensions() {
		
		Configuration config = getContext().getResources().getConfiguration();
		// Either orientation rebuilds the layout from the current display metrics.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutStage();
		} else {
			layoutStage();
		}
	}
	
	public void layoutStage() {
		
		// The first call creates each plane and later calls rebuild them in place, so the same
		// plane objects are kept across relayouts.
		displayMetrics = getContext().getResources().getDisplayMetrics();
		
		stageWidth = displayMetrics.widthPixels * 0.10f;
		stageHeight = displayMetrics.heightPixels * 0.10f;
		
		System.out.println("SCREEN WIDTH :> " + displayMetrics.widthPixels);
		System.out.println("SCREEN WIDTH :> " + displayMetrics.heightPixels);
		
		System.out.println("STAGE WIDTH :> " + stageWidth);
		System.out.println("STAGE HEIGHT :> " + stageHeight);
		System.out.println("STAGE DEPTH :> " + stageDepth);

		//LEFT WALL
		if(leftWall == null)
			leftWall = new SimplePlane(stageDepth, stageHeight, 1, 1);
		else
			leftWall.rebuild(stageDepth, stageHeight, 1, 1, 1);
		
		// Side walls are depth-by-height planes turned ±90° about Y and centred at half depth;
		// with depth -100 and width 108, the left wall sits at x=-54, z=-50.
		leftWall.setPosition(-(stageWidth / 2.0f), 0.0f, stageDepth / 2.0f);
		leftWall.setRotY(-90.0f);
		leftWall.setName("stage_left_wall");
		
		//RIGHT WALL
		if(rightWall == null)
			rightWall = new SimplePlane(stageDepth, stageHeight, 1, 1);
		else
			rightWall.rebuild(stageDepth, stageHeight, 1, 1, 1);
		rightWall.setPosition(stageWidth / 2.0f, 0.0f, stageDepth / 2.0f);
		rightWall.setRotY(90.0f);
		rightWall.setName("stage_right_wall");
		
		//TOP WALL
		if(topWall == null)
			topWall = new SimplePlane(stageWidth, stageDepth, 1, 1);
		else
			topWall.rebuild(stageWidth, stageDepth, 1, 1, 1);
		
		// Top and bottom walls are width-by-depth planes turned ±90° about X and offset by half
		// the stage height.
		topWall.setPosition(0.0f, stageHeight / 2.0f, stageDepth / 2.0f);
		topWall.setRotX(90.0f);
		topWall.setName("stage_top_wall");
		
		//BOTTOM WALL
		if(bottomWall == null)
			bottomWall = new SimplePlane(stageWidth, stageDepth, 1, 1);
		else
			bottomWall.rebuild(stageWidth, stageDepth, 1, 1, 1);
		
		bottomWall.setPosition(0.0f, -stageHeight / 2.0f, stageDepth / 2.0f);
		bottomWall.setRotX(-90.0f);
		bottomWall.setName("stage_bottom_wall");
		
		//BACK WALL / WINDOW
		//Size the back HeightMapPlane to the stage width and height.
		System.out.println("CREATING DEPTH WALL AT Depth :> " + (stageDepth * wallDepthScale));
		// Texture entry 5 is always passed as the first file name, and entry 6 is passed only when
		// seven or more textures are configured; otherwise an empty name is passed.
		if(backWall == null)
			backWall = new HeightMapPlane(getContext(), getName(), getTexture(5).getFileName(), (getTextures().size() >= 7) ? getTexture(6).getFileName() : "", stageDepth * wallDepthScale, true, false, stageWidth, stageHeight, tesselationRows, tesselationCols);
		else
			backWall.recalculatePlane(stageWidth, stageHeight, stageDepth * wallDepthScale, 1, tesselationRows, tesselationCols);
		
		backWall.setPosition(0.0f, 0.0f, stageDepth);
		backWall.setName("stage_back_wall");
		// After sizing, the back wall is enlarged by 1.5 on every axis, and it is placed at the
		// unscaled stageDepth.
		backWall.setScale(1.5f);
		
		System.out.println("PLANE DIMENSIONS FOR :> " + backWall.getName());
		System.out.println("PLANE POS :> " + backWall.getPosition());
		System.out.println("PLANE ROT :> " + backWall.getRotation());
		System.out.println("PLANE SCALE :> " + backWall.getScale());
		
		System.out.println("PLANE WIDTH :> " + backWall.getPlaneWidth());
		System.out.println("PLANE HEIGHT :> " + backWall.getPlaneHeight());
	}

	@Override
	public State draw(GLGenericRenderer renderer, float timeDifference) {
		
		// Reloads all wall textures once when the engine is marked dirty, then clears the flag; no
		// State is returned.
		if(isDirty()) {
			setTexture(getContext(), null, renderer);
			setDirty(false);
		}
		
		return null;
	}

	@Override
	public void setTexture(Context context, BaseObject3D entity, GLGenericRenderer renderer) {
		
		// Old handles are removed only outside a surface rebuild, when the list is non-empty and
		// its first entry has a valid id; the list is cleared in every case.
		if(!mbHasSceneBeenFlushed && !textures.isEmpty() && textures.get(0).getTextureId() >= 0)
			renderer.getTextureManager().removeTextures(textures);
		
		textures.clear();
				
		//Setup Texture for Left Wall
		setCurrentTexture(0);
		// Each wall loads frame 0 of its configured texture index, appends the handle and applies
		// the last entry, so the list order matches texture indices 0–4.
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), 
				TextureManager.TextureType.DIFFUSE, false, true, TextureManager.WrapType.CLAMP, TextureManager.FilterType.LINEAR));
		applyTexture(leftWall, textures.get(textures.size() - 1));
		
		//Setup Texture for Right Wall
		setCurrentTexture(1);
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), 
				TextureManager.TextureType.DIFFUSE, false, true, TextureManager.WrapType.CLAMP, TextureManager.FilterType.LINEAR));
		applyTexture(rightWall, textures.get(textures.size() - 1));
		
		//Setup Texture for Top Wall
		setCurrentTexture(2);
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), 
				TextureManager.TextureType.DIFFUSE, false, true, TextureManager.WrapType.CLAMP, TextureManager.FilterType.LINEAR));
		applyTexture(topWall, textures.get(textures.size() - 1));
		
		//Setup Texture for Bottom Wall
		setCurrentTexture(3);
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), 
				TextureManager.TextureType.DIFFUSE, false, true, TextureManager.WrapType.CLAMP, TextureManager.FilterType.LINEAR));
		applyTexture(bottomWall, textures.get(textures.size() - 1));
		
		//Setup Texture for Back Wall (The HeightMapPlane)
		setCurrentTexture(4);
		textures.add(renderer.getTextureManager().addTexture(getCurrentTexture().getFrame(0).loadBitmap(getContext()), 
				TextureManager.TextureType.DIFFUSE, false, true, TextureManager.WrapType.CLAMP, TextureManager.FilterType.LINEAR));
		applyTexture(backWall, textures.get(textures.size() - 1));
	}
	
	/**
	 * Forces linear filtering and clamp wrapping, gives the plane the engine material if it has
	 * none, and replaces its texture list with the single given texture.
	 */
	public void applyTexture(BaseObject3D scene, TextureInfo textureInfo) {
		textureInfo.setFilterType(TextureManager.FilterType.LINEAR);
		textureInfo.setWrapType(TextureManager.WrapType.CLAMP);
		
		if (scene.getMaterial() == null) {
			scene.setMaterial(getMaterial());
		}
		
		scene.getMaterial().setShaders();
		// Clearing first keeps a plane from accumulating textures across repeated setTexture
		// calls.
		scene.getMaterial().getTextureInfoList().clear();
		scene.getMaterial().addTexture(textureInfo);
		
		if(mbIsAlphaTintEnabled)
			scene.getMaterial().setUseColor(true);
	}

	@Override
	protected void applyTintToObject() {
		
		// Skips when tinting is off, before initialization, or while the left wall or its material
		// is missing, since every wall's material is dereferenced below.
		if(!mbIsAlphaTintEnabled || getBaseObject3D() == null || getBaseObject3D().getMaterial() == null || !initialized)
			return;
		
		System.out.println("STAGE SETTING ALPHA TINT!");
		// Packs the four tint channels from 0–1 floats into one int, with each channel scaled to
		// 0–255 and masked to a single byte.
		int color = (((int)(mTintColorARGB[0] * 255) & 0xFF) << 24) |
							0 << 16 |
							((int)(mTintColorARGB[1] * 255) & 0xFF) << 16 |
							((int)(mTintColorARGB[2] * 255) & 0xFF) << 8  |
							((int)(mTintColorARGB[3] * 255) & 0xFF);
		
		leftWall.setColor(color);
		leftWall.getMaterial().setUseColor(true);
		rightWall.setColor(color);
		rightWall.getMaterial().setUseColor(true);
		topWall.setColor(color);
		topWall.getMaterial().setUseColor(true);
		bottomWall.setColor(color);
		bottomWall.getMaterial().setUseColor(true);
		backWall.setColor(color);
		backWall.getMaterial().setUseColor(true);
	}
	
	@Override
	public void destroyScene(GLGenericRenderer renderer) {
		// Unregisters the preferences receiver, then releases textures and planes through
		// terminate.
		if(eventReceiver != null) {
			getContext().unregisterReceiver(eventReceiver);
			eventReceiver = null;
		}
		
		terminate(getContext(), renderer, null);
	}
	
	@Override
	public void destroyScene(Context context, GLGenericRenderer renderer) {
		
		// Unregisters the receiver before handing the rest of the teardown to the base class.
		if(eventReceiver != null) {
			getContext().unregisterReceiver(eventReceiver);
			eventReceiver = null;
		}
		
		super.destroyScene(context, renderer);
	}

	@Override
	public void terminate(Context context, GLGenericRenderer renderer, BaseObject3D scene) {

		// Does nothing before initialization or after an earlier terminate, because it clears the
		// initialized flag at the end.
		if(!initialized)
			return;
		
		//Remove all the plane textures
		int counter = 0;
		int size = textures.size();
		while(counter < size) {
			// Each tracked wall texture is removed from the manager before the planes release
			// their own materials.
			renderer.getTextureManager().removeTexture(textures.get(counter));
			counter++;
		}
		
		textures.clear();
		
		//Make the graphic objects release their resources.
		releasePlane(context, renderer, leftWall);
		releasePlane(context, renderer, rightWall);
		releasePlane(context, renderer, topWall);
		releasePlane(context, renderer, bottomWall);
		releasePlane(context, renderer, backWall);
		
		// Nulling the planes makes the next layoutStage create new ones and makes getBaseObject3D
		// return null, which setHidden checks.
		leftWall = null;
		rightWall = null;
		topWall = null;
		bottomWall = null;
		backWall = null;
		
		initialized = false;
	}

	/**
	 * Detaches the plane from the renderer, removes its material textures from the manager and
	 * recycles their bitmaps; a plane without a material is only detached and not destroyed.
	 */
	public void releasePlane(Context context, GLGenericRenderer renderer, BaseObject3D plane) {
		
		if(plane == null)
			return;
		
		renderer.removeChild(plane);
		AMaterial material = plane.getMaterial();
		
		if(material != null) {
			ArrayList<TextureInfo> textures = material.getTextureInfoList();
			renderer.getTextureManager().removeTextures(textures);
				
			for(TextureInfo tInfo : textures) {
				Bitmap[] bitmaps = tInfo.getTextures();
				
				if(bitmaps != null) {					
					for(Bitmap bitmap : bitmaps)
						if(bitmap != null)
							bitmap.recycle();
				}
			}
			
			// Ensures a current texture exists before it is released; when none is selected, entry
			// 0 is chosen.
			if(getCurrentTexture() == null)
				setCurrentTexture(0);
			
			getCurrentTexture().release(context);
			
			plane.destroy();
		}
	}

	public void onPreferencesChanged() {
		//Does nothing by default.
	}

	@Override
	public BaseObject3D getBaseObject3D() {
		// The left wall stands in for the whole stage wherever one object is needed, such as the
		// renderer-membership and tint checks.
		return leftWall;
	}

	@Override
	public void setHidden(boolean hide) {
		// Returns early when the state is unchanged; when no planes exist the flag is still
		// updated, so onSurfaceCreated honours it later.
		if(mbIsHidden == hide)
			return;
		
		if(getBaseObject3D() != null) {
			if(hide) {
				removeChild(mRenderer, leftWall);
				removeChild(mRenderer, rightWall);
				removeChild(mRenderer, topWall);
				removeChild(mRenderer, bottomWall);
				removeChild(mRenderer, backWall);
				
			} else if(!mRenderer.getChildren().contains(getBaseObject3D())) {
				addChild(mRenderer, leftWall);
				addChild(mRenderer, rightWall);
				addChild(mRenderer, topWall);
				addChild(mRenderer, bottomWall);
				addChild(mRenderer, backWall);
			}
		}
		
		mbIsHidden = hide;
	}
	
}
