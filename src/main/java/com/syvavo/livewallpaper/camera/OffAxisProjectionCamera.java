/*
 * Rajawali camera whose view and projection are both shifted by a stored offset vector. The view
 * matrix moves the eye sideways by offset.x and offset.y, each scaled by offset.z. The frustum is
 * skewed by the same offset. Each method reads the offset field when it is called, so setOffset
 * takes effect on the next matrix rebuild.
 */
package com.syvavo.livewallpaper.camera;

import android.opengl.Matrix;
import android.os.Build;

import rajawali.Camera;
import rajawali.math.Number3D;

public class OffAxisProjectionCamera extends Camera {

	protected float aspectRatio = 0f;
	protected float tanHalfFov = 0f;
	protected Number3D offset;

	public OffAxisProjectionCamera(float x, float y, float z) {
		super();
		offset = new Number3D(x, y, z);
	}

	public OffAxisProjectionCamera() {
		this(0, 0, 0);
	}

	public OffAxisProjectionCamera(Number3D offset) {
		this(offset.x, offset.y, offset.z);
	}

	@Override
	public float[] getViewMatrix() {

		Matrix.setIdentityM(mVMatrix, 0);

		Matrix.setLookAtM(mVMatrix, 0, 
						  offset.x*offset.z, offset.y*offset.z, 0.0f, 
						  offset.x*offset.z, offset.y*offset.z, -1.0f,
						  0.0f, 1.0f, 0.0f);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Matrix.translateM(mVMatrix, 0, 0, 0, offset.z);
		} else {
			Matrix.translateM(mVMatrix, 0, -offset.x*offset.z, 0, offset.z);
		}
			
		return mVMatrix;
	}

	@Override
	public void setProjectionMatrix(int viewportWidth, int viewportHeight) {
		// The division is done in float, so a viewport height of 0 gives Infinity or NaN rather
		// than an exception.
		aspectRatio = (float) viewportWidth / viewportHeight;
		// Converts the field of view in degrees to half its angle in radians. For example, 45
		// degrees gives tan(22.5°), about 0.414.
		tanHalfFov = (float) Math.tan(mFieldOfView * (float) Math.PI / 360.0f);
		
		Matrix.setIdentityM(mProjMatrix, 0);
		// The horizontal bounds come from tanHalfFov times the aspect ratio, and the vertical
		// bounds from tanHalfFov alone. Each bound is shifted by its offset component and then
		// scaled by the near plane distance.
		Matrix.frustumM(mProjMatrix, 0,
						mNearPlane*(  tanHalfFov*aspectRatio + offset.x),
						mNearPlane*( -tanHalfFov*aspectRatio + offset.x),
						mNearPlane*( -tanHalfFov + offset.y),
						mNearPlane*( tanHalfFov + offset.y),
						mNearPlane, mFarPlane);
	}

	public void setOffset(Number3D offset)
	{
		// Keeps the caller's object itself, so later changes to its fields move the camera without
		// another call.
		this.offset = offset;
	}
}
