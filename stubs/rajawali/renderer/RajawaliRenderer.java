/*
 * Stand-in for Rajawali 0.x's rajawali.renderer.RajawaliRenderer: the scene renderer, a
 * GLSurfaceView.Renderer keeping its context, texture manager, camera, skybox, child objects
 * and viewport size. It makes no GL calls: a frame walks the skybox and the children (each
 * visible object is handed its shader parameters) without drawing. The scene is set up
 * (initScene) when the surface is first created and torn down (destroyScene) when it is
 * destroyed.
 */
package rajawali.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.SkyboxMaterial;
import rajawali.materials.TextureManager;
import rajawali.primitives.Cube;

public class RajawaliRenderer implements GLSurfaceView.Renderer {

	protected Context mContext;
	protected TextureManager mTextureManager;
	protected Camera mCamera;
	protected Cube mSkybox;
	protected List<BaseObject3D> mChildren = new CopyOnWriteArrayList<BaseObject3D>();
	protected int mViewportWidth;
	protected int mViewportHeight;
	protected boolean mSceneInitialized;

	public RajawaliRenderer(Context context) {
		mContext = context;
		mTextureManager = new TextureManager();
		mCamera = new Camera();
	}

	public Context getContext() {
		return mContext;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void setCamera(Camera camera) {
		mCamera = camera;
	}

	public List<BaseObject3D> getChildren() {
		return mChildren;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public boolean removeChild(BaseObject3D child) {
		return mChildren.remove(child);
	}

	public int getViewportWidth() {
		return mViewportWidth;
	}

	public int getViewportHeight() {
		return mViewportHeight;
	}

	/** Sets up the scene; called once the surface is first created. */
	protected void initScene() {
	}

	/** Tears the scene down; called when the surface is destroyed. */
	protected void destroyScene() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!mSceneInitialized) {
			mSceneInitialized = true;
			initScene();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewportWidth = width;
		mViewportHeight = height;
		mCamera.setProjectionMatrix(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mCamera.getViewMatrix();
		if (mSkybox != null)
			mSkybox.render(mCamera);
		for (BaseObject3D child : mChildren)
			child.render(mCamera);
	}

	/**
	 * The surface is gone: the scene is torn down once (destroyScene may itself call back here)
	 * and will be set up again on the next surface.
	 */
	public void onSurfaceDestroyed() {
		if (mSceneInitialized) {
			mSceneInitialized = false;
			destroyScene();
		}
	}

	public void onVisibilityChanged(boolean visible) {
	}

	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
	}

	public void onTouchEvent(MotionEvent event) {
	}

	/** A wallpaper command (tap, drop, ...) sent to the wallpaper; the answer goes back to its sender. */
	public Bundle handleCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return null;
	}

	/** A skybox cube whose faces are the six drawable resources given. */
	public void setSkybox(int front, int right, int back, int left, int up, int down) {
		mSkybox = new Cube(700, true);
		int[] ids = { front, right, back, left, up, down };
		Bitmap[] textures = new Bitmap[6];
		for (int i = 0; i < 6; i++)
			textures[i] = BitmapFactory.decodeResource(mContext.getResources(), ids[i]);
		SkyboxMaterial material = new SkyboxMaterial();
		material.addTexture(mTextureManager.addCubemapTextures(textures, false, false));
		mSkybox.setMaterial(material);
	}

	public Cube getSkybox() {
		return mSkybox;
	}
}
