package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rajawali.wallpaper.Wallpaper;

/**
 * The live wallpaper service. Its engine draws with a GLGenericRenderer (told whether the
 * wallpaper runs as a preview) and turns touches into the commands the controllers handle:
 * ACTION_RESET when a finger goes down, ACTION_MOVE_SCROLL while it moves and ACTION_MOVE_FLING
 * (extras startX, startY, endX, endY) for a fling; a tap picks the object under it. Other commands reach the renderer as the system
 * sends them. The local broadcast com.homeapp.event.destroy.scene (a new scenario was stored)
 * rebuilds the scene.
 */
public class GLWallpaper extends Wallpaper {

	@Override
	public Engine onCreateEngine() {
		return new GLWallpaperEngine();
	}

	protected class GLWallpaperEngine extends WallpaperEngine {

		private GestureDetector gestureDetector = null;
		private BroadcastReceiver destroySceneReceiver = null;

		public GLWallpaperEngine() {
			// The renderer needs the preview flag, which is known once the engine is created.
			super(GLWallpaper.this, null);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Set before super.onCreate runs, so that call already sees this renderer rather than
			// the null given to the constructor.
			mRenderer = new GLGenericRenderer(mContext, isPreview());
			super.onCreate(surfaceHolder);
			gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					((GLGenericRenderer) mRenderer).pickObject(event.getX(), event.getY());
					return true;
				}

				@Override
				public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
					Bundle extras = new Bundle();
					extras.putFloat("startX", start.getX());
					extras.putFloat("startY", start.getY());
					extras.putFloat("endX", end.getX());
					extras.putFloat("endY", end.getY());
					// The command's x and y are the end point cut to whole pixels; the extras keep
					// both points as floats.
					mRenderer.handleCommand("ACTION_MOVE_FLING", (int) end.getX(), (int) end.getY(), 0, extras,
							false);
					return true;
				}
			});
			destroySceneReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					rebuildScene();
				}
			};
			LocalBroadcastManager.getInstance(mContext).registerReceiver(destroySceneReceiver,
					new IntentFilter("com.homeapp.event.destroy.scene"));
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Every down and move is sent as a command, whether or not the detector later reads
			// the gesture as a tap or a fling.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mRenderer.handleCommand("ACTION_RESET", (int) event.getX(), (int) event.getY(), 0, null, false);
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mRenderer.handleCommand("ACTION_MOVE_SCROLL", (int) event.getX(), (int) event.getY(), 0, null,
						false);
			}
			gestureDetector.onTouchEvent(event);
			super.onTouchEvent(event);
		}

		/**
		 * Releases the scene and its controller and sets them up again from the stored scenario.
		 */
		private void rebuildScene() {
			// The renderer's frame and pick methods are synchronized on it, so a rebuild never
			// runs in the middle of a frame or a pick.
			synchronized (mRenderer) {
				mRenderer.onSurfaceDestroyed();
				mRenderer.onSurfaceCreated(null, null);
			}
		}

		@Override
		public void onDestroy() {
			// Unregistered before super.onDestroy and then nulled, so no later broadcast rebuilds
			// a scene being destroyed, and a second call does nothing.
			if (destroySceneReceiver != null) {
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(destroySceneReceiver);
				destroySceneReceiver = null;
			}
			super.onDestroy();
		}
	}
}
