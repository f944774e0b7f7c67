/*
 * Stand-in for Rajawali 0.x's rajawali.Camera: a perspective camera with its near and far
 * planes, field of view (degrees) and its projection and view matrices, computed with
 * android.opengl.Matrix.
 */
package rajawali;

import android.opengl.Matrix;

public class Camera extends ATransformable3D {

	protected float mNearPlane = 1.0f;
	protected float mFarPlane = 120.0f;
	protected float mFieldOfView = 45;
	protected float[] mProjMatrix = new float[16];
	protected float[] mVMatrix = new float[16];

	public Camera() {
		Matrix.setIdentityM(mProjMatrix, 0);
		Matrix.setIdentityM(mVMatrix, 0);
	}

	/** The camera's rotation then its position, undone. */
	public float[] getViewMatrix() {
		Matrix.setIdentityM(mVMatrix, 0);
		Matrix.rotateM(mVMatrix, 0, -mRotation.x, 1, 0, 0);
		Matrix.rotateM(mVMatrix, 0, -mRotation.y, 0, 1, 0);
		Matrix.rotateM(mVMatrix, 0, -mRotation.z, 0, 0, 1);
		Matrix.translateM(mVMatrix, 0, -mPosition.x, -mPosition.y, -mPosition.z);
		return mVMatrix;
	}

	public float[] getProjectionMatrix() {
		return mProjMatrix;
	}

	public void setProjectionMatrix(int width, int height) {
		Matrix.perspectiveM(mProjMatrix, 0, mFieldOfView, (float) width / height, mNearPlane, mFarPlane);
	}
}
