/*
 * Stand-in for Rajawali 0.x's rajawali.ATransformable3D: the position, rotation (degrees) and
 * scale that objects, cameras and lights carry.
 */
package rajawali;

import rajawali.math.Number3D;

/**
 * Keeps position, rotation and scale in three Number3D fields, and the getters hand out those
 * fields themselves, so changing a returned vector moves, turns or scales the object. Scale starts
 * at 1 on each axis; position and rotation start at zero.
 */
public abstract class ATransformable3D {

	protected Number3D mPosition = new Number3D();
	protected Number3D mRotation = new Number3D();
	protected Number3D mScale = new Number3D(1, 1, 1);

	public void setPosition(float x, float y, float z) {
		mPosition.setAll(x, y, z);
	}

	public void setPosition(Number3D position) {
		mPosition.setAll(position.x, position.y, position.z);
	}

	public Number3D getPosition() {
		return mPosition;
	}

	public float getX() {
		return mPosition.x;
	}

	public void setX(float x) {
		mPosition.x = x;
	}

	public float getY() {
		return mPosition.y;
	}

	public void setY(float y) {
		mPosition.y = y;
	}

	public float getZ() {
		return mPosition.z;
	}

	public void setZ(float z) {
		mPosition.z = z;
	}

	public void setRotation(float rotX, float rotY, float rotZ) {
		mRotation.setAll(rotX, rotY, rotZ);
	}

	public Number3D getRotation() {
		return mRotation;
	}

	public float getRotX() {
		return mRotation.x;
	}

	public void setRotX(float rotX) {
		mRotation.x = rotX;
	}

	public float getRotY() {
		return mRotation.y;
	}

	public void setRotY(float rotY) {
		mRotation.y = rotY;
	}

	public float getRotZ() {
		return mRotation.z;
	}

	public void setRotZ(float rotZ) {
		mRotation.z = rotZ;
	}

	public void setScale(float scale) {
		mScale.setAll(scale, scale, scale);
	}

	public void setScale(float scaleX, float scaleY, float scaleZ) {
		mScale.setAll(scaleX, scaleY, scaleZ);
	}

	public void setScale(Number3D scale) {
		mScale.setAll(scale.x, scale.y, scale.z);
	}

	public Number3D getScale() {
		return mScale;
	}

	public float getScaleX() {
		return mScale.x;
	}

	public void setScaleX(float scaleX) {
		mScale.x = scaleX;
	}

	public float getScaleY() {
		return mScale.y;
	}

	public void setScaleY(float scaleY) {
		mScale.y = scaleY;
	}

	public float getScaleZ() {
		return mScale.z;
	}

	public void setScaleZ(float scaleZ) {
		mScale.z = scaleZ;
	}
}
