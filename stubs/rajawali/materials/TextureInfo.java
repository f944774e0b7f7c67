/*
 * Stand-in for Rajawali 0.x's rajawali.materials.TextureInfo: what TextureManager hands out for
 * a texture, its id, its bitmaps and how it is wrapped and filtered.
 */
package rajawali.materials;

import android.graphics.Bitmap;

import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

public class TextureInfo {

	private final int mTextureId;
	private final Bitmap[] mTextures;
	private final TextureType mTextureType;
	private WrapType mWrapType;
	private FilterType mFilterType;

	TextureInfo(int textureId, Bitmap[] textures, TextureType textureType, WrapType wrapType, FilterType filterType) {
		mTextureId = textureId;
		mTextures = textures;
		mTextureType = textureType;
		mWrapType = wrapType;
		mFilterType = filterType;
	}

	public int getTextureId() {
		return mTextureId;
	}

	public Bitmap[] getTextures() {
		return mTextures;
	}

	public void setWrapType(WrapType wrapType) {
		mWrapType = wrapType;
	}

	public void setFilterType(FilterType filterType) {
		mFilterType = filterType;
	}
}
