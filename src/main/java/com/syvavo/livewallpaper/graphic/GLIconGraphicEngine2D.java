package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvavo.livewallpaper.primitives.SimplePlane;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

public class GLIconGraphicEngine2D extends GLPlaneGraphicEngine {

	public GLIconGraphicEngine2D(Context context, String pszGraphicEngineName) {
		super(context, pszGraphicEngineName);
	}

	@Override
	protected void createIconPlane(float width, float height, int tilingMode, float distance) {
		// Always uses the first frame of the first texture to size and tile the icon.
		setCurrentTexture(0);

		float iconSize;
		float tiledValue;
		AbstractBitmap abstractBitmap = getCurrentTexture().getFrame(0);
		SceneDimensions sceneDimensions;
		if (useDefaultDimensions) {
			sceneDimensions = new SceneDimensions(getContext());
		} else {
			// Otherwise the scene size is computed for the plane's own depth and distance, so
			// percentages map to that depth.
			sceneDimensions = new SceneDimensions(getContext(), 60, getInitialPosZ(), distance);
			sceneDimensions.updateDimensions();
		}

		iconSize = sceneDimensions.percentToSceneWidth(width);
		System.out.println("Icon Height:" + String.valueOf(iconSize));

		if (tilingMode == 1) {
			// In tiling mode 1 the repeat count is rounded up; a 250-unit icon with a 100-px
			// bitmap gives 3.
			tiledValue = iconSize / abstractBitmap.loadBitmap(getContext()).getWidth();
			tiledValue = (float) Math.ceil(tiledValue);
		} else {
			tiledValue = 1.0f;
		}


		plane = new SimplePlane((int) iconSize, (int) iconSize, 1, (int) tiledValue, 1);
		plane.setName(getName());

		// move the anchor down a little when one of the known launchers is present
		if (isLauncherPresent(getContext())) {
			plane.setX(sceneDimensions.percentToSceneWidthLandscape(getInitialPosX()));
			// Lowers the icon by 7 percent of the landscape scene height.
			plane.setY(sceneDimensions.percentToSceneHeightLandscape(getInitialPosY()) - sceneDimensions.percentToSceneHeightLandscape(7));
			plane.setZ(getInitialPosZ());
		} else {
			plane.setX(sceneDimensions.percentToSceneWidthLandscape(getInitialPosX()));
			plane.setY(sceneDimensions.percentToSceneHeightLandscape(getInitialPosY()));
			plane.setZ(getInitialPosZ());
		}
	}

	/**
	 * Returns true on API level 14 and above when one of the known launcher
	 * packages is installed. When such a launcher is present the icon anchor
	 * point gets an extra offset.
	 * 
	 * @param context
	 *            the app requesting the information
	 * @return true if a launcher is present, false otherwise
	 */
	protected boolean isLauncherPresent(Context context) {
		// Both conditions must hold: API level 14 or above and one of the listed launcher packages
		// installed.
		boolean isSupportedVersion = Build.VERSION.SDK_INT >= 14;
		boolean hasLauncher = isPackageInstalled("com.android.launcher", context) || isPackageInstalled("com.android.launcher2", context) || isPackageInstalled("com.teslacoilsw.launcher", context)
				|| isPackageInstalled("com.cyanogenmod.trebuchet", context);
		return isSupportedVersion && hasLauncher;
	}

	protected boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed;
		try {
			// The lookup only checks that the package exists; NameNotFoundException means it is
			// absent.
			pm.getPackageInfo(packagename, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
