/*
 * Stand-in for Rajawali 0.x's rajawali.materials.TextureManager: hands out a TextureInfo with a
 * fresh id for each bitmap (or set of six cube map faces) it is given, keeps it until it is
 * removed, swaps its bitmap on an update, and uploads nothing.
 */
package rajawali.materials;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class TextureManager {

	public enum TextureType {
		DIFFUSE, CUBE_MAP
	}

	public enum WrapType {
		CLAMP, REPEAT
	}

	public enum FilterType {
		NEAREST, LINEAR
	}

	private final ArrayList<TextureInfo> mTextureInfoList = new ArrayList<TextureInfo>();
	private int mNextTextureId = 1;

	public TextureInfo addTexture(Bitmap texture) {
		return addTexture(texture, TextureType.DIFFUSE);
	}

	public TextureInfo addTexture(Bitmap texture, TextureType textureType) {
		return addTexture(texture, textureType, false, false, WrapType.REPEAT, FilterType.LINEAR);
	}

	/**
	 * mipmap and recycle go unused here and in addCubemapTextures; Rajawali builds mipmaps and
	 * recycles bitmaps when set.
	 */
	public TextureInfo addTexture(Bitmap texture, TextureType textureType, boolean mipmap, boolean recycle,
			WrapType wrapType, FilterType filterType) {
		return add(new Bitmap[] { texture }, textureType, wrapType, filterType);
	}

	public TextureInfo addCubemapTextures(Bitmap[] textures, boolean mipmap, boolean recycle) {
		return add(textures, TextureType.CUBE_MAP, WrapType.CLAMP, FilterType.LINEAR);
	}

	private TextureInfo add(Bitmap[] textures, TextureType textureType, WrapType wrapType, FilterType filterType) {
		TextureInfo textureInfo = new TextureInfo(mNextTextureId++, textures, textureType, wrapType, filterType);
		mTextureInfoList.add(textureInfo);
		return textureInfo;
	}

	public void updateTexture(TextureInfo textureInfo, Bitmap texture) {
		textureInfo.getTextures()[0] = texture;
	}

	public void removeTexture(TextureInfo textureInfo) {
		mTextureInfoList.remove(textureInfo);
	}

	public void removeTextures(ArrayList<TextureInfo> textureInfoList) {
		mTextureInfoList.removeAll(textureInfoList);
	}
}
