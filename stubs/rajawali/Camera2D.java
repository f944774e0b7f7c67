/*
 * Stand-in for Rajawali 0.x's rajawali.Camera2D: an orthographic camera showing a window of the
 * given width and height centred on its position.
 */
package rajawali;

import android.opengl.Matrix;

public class Camera2D extends Camera {

	private float mWidth = 1.0f;
	private float mHeight = 1.0f;

	public Camera2D() {
		super();
	}

	public void setWidth(float width) {
		mWidth = width;
	}

	public void setHeight(float height) {
		mHeight = height;
	}

	@Override
	public void setProjectionMatrix(int width, int height) {
		Matrix.orthoM(mProjMatrix, 0, -mWidth / 2, mWidth / 2, -mHeight / 2, mHeight / 2, mNearPlane, mFarPlane);
	}
}
