package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A named texture of a layer: the frames of its "bitmaps" list, in order (one frame for a still
 * picture, several for an animation), and the shader names given with it. As a bitmap it stands
 * for its first frame.
 */
public class Texture extends AbstractBitmap {

	private Context context = null;
	private String name = null;
	private ArrayList<AbstractBitmap> frames = new ArrayList<AbstractBitmap>();
	private ArrayList<String> normalMaps = new ArrayList<String>();
	private ArrayList<String> overlays = new ArrayList<String>();

	public Texture(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setBitmaps(ArrayList<AbstractBitmap> bitmaps) {
		// The list is kept as given, not copied, so later changes by the caller show in the
		// frames.
		frames = bitmaps;
	}

	public void setNormalMaps(ArrayList<String> normalMaps) {
		this.normalMaps = normalMaps;
	}

	public void setOverlays(ArrayList<String> overlays) {
		this.overlays = overlays;
	}

	public AbstractBitmap getFrame(int index) {
		// An empty frame list makes this throw, so loadBitmap and getFileName need at least one
		// frame.
		return frames.get(index);
	}

	public ArrayList<AbstractBitmap> getFrames() {
		return frames;
	}

	/**
	 * The file name of the first frame, which is an asset under textures/nodpi/ (a height map,
	 * say).
	 */
	public String getFileName() {
		// Throws ClassCastException when the first frame is not an AssetBitmap.
		return ((AssetBitmap) getFrame(0)).getName();
	}

	/**
	 * Loads the first frame.
	 */
	@Override
	public Bitmap loadBitmap(Context ctx) {
		// Other frames are not loaded here.
		setBitmap(getFrame(0).loadBitmap(ctx));
		return getBitmap();
	}

	/**
	 * Releases every frame.
	 */
	@Override
	public void release(Context ctx) {
		for (AbstractBitmap frame : frames) {
			frame.release(ctx);
		}
		// Cleared because this texture shares the first frame's bitmap.
		setBitmap(null);
	}
}
