package com.syvavo.livewallpaper.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rajawali.math.Number3D;

@RunWith(RobolectricTestRunner.class)
public class OffAxisProjectionCameraTest {

	/** Reads the projection the camera computed. */
	private static class Probe extends OffAxisProjectionCamera {
		/**
		 * Gives the test the camera's protected projection matrix.
		 */
		float[] projection() {
			return mProjMatrix;
		}
	}

	@Test
	public void frustumIsMirroredAndShiftedByTheOffsetTheCallerKeepsChanging() {
		Probe camera = new Probe();
		Number3D offset = new Number3D(0.2f, 0.1f, 5f);
		camera.setOffset(offset);
		// Width over height, 1080/1920 = 0.5625.
		float aspect = 1080f / 1920f;

		camera.setProjectionMatrix(1080, 1920);
		float[] m = camera.projection();
		// left > right: the x scale is the y scale over the aspect, negated
		assertTrue(m[0] < 0);
		assertEquals(-m[5] / aspect, m[0], 1e-4f);
		// the window centre moves by the offset, in units of the half window
		assertEquals(0.2f * m[0], m[8], 1e-4f);
		assertEquals(0.1f * m[5], m[9], 1e-4f);

		// The camera keeps reading the caller's Number3D, so changing it changes the next
		// projection.
		offset.x = -0.3f;
		camera.setProjectionMatrix(1080, 1920);
		// m[0] does not depend on the offset, so the earlier matrix still gives the scale.
		assertEquals(-0.3f * m[0], camera.projection()[8], 1e-4f);
	}
}
