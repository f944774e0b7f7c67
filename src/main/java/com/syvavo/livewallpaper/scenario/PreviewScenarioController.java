package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.Camera2D;

/**
 * <p>
 * This class handles the camera scrolling of a wallpaper that has multiple screens.
 * </p>
 */
public class PreviewScenarioController extends ScenarioController {
	private final static String className = PreviewScenarioController.class.getName();
	
	private int lastPosition = 0;
	private int scrollDelta = 0;
	private boolean resetPending = false;
	private GLGenericRenderer renderer;
	
	private int sceneWidth;
	private int sceneHeight;
	
	private int bgWidth = 0;
	private int bgHeight = 0;
	
	/**
	 * Creates a controller that handles scrolling of the wallpaper when it contains several
	 * screens.
	 * 
	 * @param context The context of the application.
	 */
	public PreviewScenarioController(Context context, String scenario, boolean isPreview) {
		super(context, scenario, isPreview);
	}
	
	@Override
	public void attachRenderer(GLGenericRenderer renderer) {
		super.attachRenderer(renderer);
		this.renderer = renderer;
			
		// Runs the screen and camera fit at once so bgWidth and sceneWidth are set before any
		// scroll event is handled.
		onOrientationChanged();
	}
	
	@Override
	public void onOrientationChanged() {
		Camera2D cam = (Camera2D) getCamera();
		
		//Get information about the screen size and scene
		SceneDimensions dim = new SceneDimensions(getContext());
		sceneWidth = dim.getScreenWidth();
		sceneHeight = dim.getScreenHeight();

		//Fit the camera to the screen
		cam.setWidth(sceneWidth);
		cam.setHeight(sceneHeight);
		cam.setX(0f);
		cam.setY(0f);

		bgWidth = (int) dim.getSceneWidth();
		bgHeight = (int) dim.getSceneHeight();
	}

	protected void scroll(float diff) {
		Camera cam = getCamera();
		//Avoid scrolling more that the background size
		if ((cam.getX() + diff) <= (bgWidth / 2) - (sceneWidth / 2) && (cam.getX() + diff) >= (-bgWidth / 2) + (sceneWidth / 2)) {
			cam.setX(cam.getX() + diff);
		}
		
	}
	
	protected void resetCamera() {
		Camera cam = getCamera();

		cam.setX(0);
		cam.setY(0);

		cam.setProjectionMatrix(0, 0);
	}
	
	@Override
	public boolean onMessage(Context context, Bundle bundle) {
		return true;
	}

	@Override
	public boolean handleEvent(Context context, String event, int xOffset, int yOffset,
			int xPixelOffset, Bundle config, boolean applyWhenCreated) {
		//On reset set the values to 0 and set a flag so that the next scroll events
		//set the real values for the screen
		if (event.equalsIgnoreCase("ACTION_RESET")) {
			lastPosition = 0;
			resetPending = true;
		} else {
			// After a reset, the first offset only becomes the new base, so that event gives a
			// delta of 0 rather than a jump from 0.
			if (resetPending) {
				resetPending = false;
				lastPosition = xOffset;
			}
			// Moving the offset right moves the camera left, so the delta is old minus new.
			scrollDelta = lastPosition - xOffset;
			scroll(scrollDelta);
			
			lastPosition = xOffset;
		}
		return true;
	}

	@Override
	public void onObjectPicked(BaseObject3D object) {
	}

	@Override
	public void onOffsetChanged(float xOffset, float yOffset) {
		super.onOffsetChanged(xOffset, yOffset);
		// Any offset change puts the camera back at the origin, dropping scroll accumulated
		// through handleEvent.
		resetCamera();
	}

	
}
