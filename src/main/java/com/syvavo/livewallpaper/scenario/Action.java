package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

/**
 * A touch region of a layer ("touchEvent" in the layer JSON). The class named by "type" extends
 * this one and has a public (Context, Layer, float left, float top, float right, float bottom,
 * String parameter) constructor. The layer hands it every command whose point lies in the region,
 * in the surface's pixels.
 */
public abstract class Action {

	protected Context context = null;
	protected Layer layer = null;
	protected float left;
	protected float top;
	protected float right;
	protected float bottom;
	protected String parameter = null;

	public Action(Context context, Layer layer, float left, float top, float right, float bottom,
			String parameter) {
		this.context = context;
		this.layer = layer;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.parameter = parameter;
	}

	/**
	 * True when the point lies in the region, edges included.
	 */
	public boolean contains(float x, float y) {
		// Edges count: with left 0 and right 100, x = 100 is inside. A region whose left is
		// greater than its right, or top greater than its bottom, holds no point.
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/**
	 * Runs the action for a command (ACTION_RESET for a tap, ACTION_MOVE_SCROLL, ...) at x, y.
	 * 
	 * @return true if the command was handled
	 */
	public abstract boolean execute(Context context, String action, int x, int y, int z, Bundle extras);
}
