package com.quaretec.marvel.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Activity that lets go of its views' pictures when it is destroyed, so the bitmaps of a
 * picture-heavy screen do not stay held through drawable callbacks after it closes.
 */
public class MemoryCleanActivity extends Activity {

	/**
	 * The content frame is reached after super.onDestroy; its views are still attached, so the
	 * walk below covers every view the activity set.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		View root = findViewById(android.R.id.content);
		if (root != null) {
			unbindDrawables(root);
		}
		// Asks for a collection now that the pictures are let go; the runtime may still ignore it.
		System.gc();
	}

	/**
	 * Detaches the background and image of the view and of every view inside it. Bitmaps are not
	 * recycled here: drawables from resources are shared with other screens.
	 */
	protected void unbindDrawables(View view) {
		Drawable background = view.getBackground();
		if (background != null) {
			// Clearing the callback drops the drawable's link back to this view. Resource
			// drawables are shared, so without it they keep the whole view tree reachable.
			background.setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			if (image != null) {
				image.setCallback(null);
			}
			((ImageView) view).setImageDrawable(null);
		}
		// An AdapterView does not allow removeAllViews; its children belong to its adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited before removeAllViews, which would otherwise leave nothing to
			// walk.
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
