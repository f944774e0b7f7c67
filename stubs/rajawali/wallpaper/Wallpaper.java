/*
 * Stand-in for Rajawali 0.x's rajawali.wallpaper.Wallpaper: a live wallpaper service whose
 * engine hands its surface, size changes, visibility, offsets, touches and commands to its
 * RajawaliRenderer. In place of a GL thread, one render thread runs the renderer's surface
 * calls and, while the wallpaper is visible, a frame every 1/60 s.
 */
package rajawali.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rajawali.renderer.RajawaliRenderer;

/**
 * Forwards the wallpaper's surface, size, visibility, offset, touch and command events to a
 * RajawaliRenderer. In this stub no EGL context is ever made, and the renderer's onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame are called with null GL arguments on a plain handler thread.
 * Rajawali's own wallpaper engine instead runs them on a GL thread with a live context.
 */
public abstract class Wallpaper extends WallpaperService {

	protected class WallpaperEngine extends Engine {

		private static final long FRAME_MILLIS = 1000 / 60;

		protected Context mContext;
		protected RajawaliRenderer mRenderer;
		private final HandlerThread mRenderThread = new HandlerThread("RajawaliRenderThread");
		private final Handler mRenderHandler;
		private volatile boolean mSurfaceReady;
		private volatile boolean mVisible;

		private final Runnable mFrame = new Runnable() {
			@Override
			public void run() {
				if (mVisible && mSurfaceReady) {
					mRenderer.onDrawFrame(null);
					mRenderHandler.postDelayed(this, FRAME_MILLIS);
				}
			}
		};

		public WallpaperEngine(Context context, RajawaliRenderer renderer) {
			mContext = context;
			mRenderer = renderer;
			mRenderThread.start();
			mRenderHandler = new Handler(mRenderThread.getLooper());
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mRenderHandler.post(new Runnable() {
				@Override
				public void run() {
					mRenderer.onSurfaceCreated(null, null);
					mSurfaceReady = true;
				}
			});
			frames();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderHandler.post(new Runnable() {
				@Override
				public void run() {
					mRenderer.onSurfaceChanged(null, width, height);
				}
			});
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mVisible = visible;
			mRenderer.onVisibilityChanged(visible);
			frames();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
			mRenderer.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			mRenderer.onTouchEvent(event);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			return mRenderer.handleCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			mRenderHandler.removeCallbacks(mFrame);
			mRenderHandler.post(new Runnable() {
				@Override
				public void run() {
					mSurfaceReady = false;
					mRenderer.onSurfaceDestroyed();
				}
			});
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			mVisible = false;
			mRenderHandler.removeCallbacks(mFrame);
			mRenderThread.quitSafely();
			super.onDestroy();
		}

		/** Starts the frames when the wallpaper is shown, stops them when it is hidden. */
		private void frames() {
			mRenderHandler.removeCallbacks(mFrame);
			if (mVisible)
				mRenderHandler.post(mFrame);
		}
	}
}
