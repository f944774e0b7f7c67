/*
 * Stand-in for Rajawali 0.x's rajawali.BaseObject3D: a scene object with its geometry, material,
 * lights, colour, drawing flags, visibility and child objects. Nothing is drawn; render walks the
 * visible objects and hands each its shader parameters, as a frame would.
 */
package rajawali;

import android.opengl.GLES20;

import java.util.ArrayList;

import rajawali.lights.ALight;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;

/**
 * A scene node that holds its geometry, material, lights, colour and drawing flags. render, reload
 * and destroy walk the child list recursively, and destroy empties that list afterwards. render
 * stops at an invisible object, which skips its whole subtree, and binds a material only when one
 * is set. cloneTo hands the clone the same Geometry3D instance and copies none of the children or
 * lights.
 */
public class BaseObject3D extends ATransformable3D {

	protected String mName;
	protected Geometry3D mGeometry;
	protected AMaterial mMaterial;
	protected ArrayList<ALight> mLights = new ArrayList<ALight>();
	protected ArrayList<BaseObject3D> mChildren = new ArrayList<BaseObject3D>();
	protected int mColor = 0xffffffff;
	protected int mDrawingMode = GLES20.GL_TRIANGLES;
	protected boolean mEnableBlending = false;
	protected int mBlendFuncSFactor;
	protected int mBlendFuncDFactor;
	protected boolean mEnableDepthMask = true;
	protected boolean mTransparent = false;
	protected boolean mIsVisible = true;

	public BaseObject3D() {
		mGeometry = new Geometry3D();
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public Geometry3D getGeometry() {
		return mGeometry;
	}

	public void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mGeometry.setData(vertices, normals, textureCoords, colors, indices);
	}

	public void setData(SerializedObject3D data) {
		setData(data.getVertices(), data.getNormals(), data.getTextureCoords(), data.getColors(), data.getIndices());
	}

	public AMaterial getMaterial() {
		return mMaterial;
	}

	public void setMaterial(AMaterial material) {
		setMaterial(material, true);
	}

	public void setMaterial(AMaterial material, boolean copyTextures) {
		mMaterial = material;
	}

	public void addTexture(TextureInfo textureInfo) {
		mMaterial.addTexture(textureInfo);
	}

	public void addLight(ALight light) {
		mLights.add(light);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setBlendFunc(int sFactor, int dFactor) {
		mBlendFuncSFactor = sFactor;
		mBlendFuncDFactor = dFactor;
	}

	public void setTransparent(boolean transparent) {
		mTransparent = transparent;
	}

	public void setDrawingMode(int drawingMode) {
		mDrawingMode = drawingMode;
	}

	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public boolean removeChild(BaseObject3D child) {
		return mChildren.remove(child);
	}

	/** Walks this object and its children as a frame would, without drawing. */
	public void render(Camera camera) {
		if (!mIsVisible)
			return;
		if (mMaterial != null)
			setShaderParams(camera);
		for (int i = 0; i < mChildren.size(); i++)
			mChildren.get(i).render(camera);
	}

	/** Binds the material before a draw; subclasses then hand it their own values. */
	protected void setShaderParams(Camera camera) {
		mMaterial.useProgram();
	}

	public void reload() {
		mGeometry.reload();
		for (BaseObject3D child : mChildren)
			child.reload();
	}

	public void destroy() {
		mGeometry.destroy();
		for (BaseObject3D child : mChildren)
			child.destroy();
		mChildren.clear();
	}

	public BaseObject3D clone(boolean copyMaterial) {
		BaseObject3D clone = new BaseObject3D();
		cloneTo(clone, copyMaterial);
		return clone;
	}

	/** Gives clone this object's geometry, transform, drawing state and, if asked, material. */
	protected void cloneTo(BaseObject3D clone, boolean copyMaterial) {
		clone.mGeometry = mGeometry;
		clone.setName(mName);
		clone.setPosition(mPosition);
		clone.mRotation.setAll(mRotation.x, mRotation.y, mRotation.z);
		clone.setScale(mScale);
		clone.mColor = mColor;
		clone.mDrawingMode = mDrawingMode;
		clone.mEnableBlending = mEnableBlending;
		clone.mBlendFuncSFactor = mBlendFuncSFactor;
		clone.mBlendFuncDFactor = mBlendFuncDFactor;
		clone.mEnableDepthMask = mEnableDepthMask;
		clone.mTransparent = mTransparent;
		if (copyMaterial)
			clone.setMaterial(mMaterial, false);
	}
}
