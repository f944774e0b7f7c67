/*
 * Stand-in for Rajawali 0.x's rajawali.materials.AMaterial: a material with its vertex and
 * fragment shader sources and its textures. Nothing is compiled on a GPU here: a shader program
 * is only its sources, and a uniform or attribute lookup answers -1, as GL does for a name the
 * program lacks.
 */
package rajawali.materials;

import java.util.ArrayList;

public abstract class AMaterial {

	protected String mUntouchedVertexShader;
	protected String mUntouchedFragmentShader;
	protected String mVertexShader;
	protected String mFragmentShader;
	protected boolean mUseColor;
	protected ArrayList<TextureInfo> mTextureInfoList = new ArrayList<TextureInfo>();

	public AMaterial(String vertexShader, String fragmentShader, boolean verticesOnly) {
		mUntouchedVertexShader = vertexShader;
		mUntouchedFragmentShader = fragmentShader;
	}

	public void setShaders() {
		setShaders(mUntouchedVertexShader, mUntouchedFragmentShader);
	}

	public void setShaders(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	protected int getUniformLocation(String name) {
		return -1;
	}

	protected int getAttribLocation(String name) {
		return -1;
	}

	/**
	 * Binds nothing here, whereas Rajawali's useProgram calls glUseProgram with the compiled
	 * program.
	 */
	public void useProgram() {
	}

	public void setLightParams() {
	}

	public void setUseColor(boolean useColor) {
		mUseColor = useColor;
	}

	public void addTexture(TextureInfo textureInfo) {
		mTextureInfoList.add(textureInfo);
	}

	public ArrayList<TextureInfo> getTextureInfoList() {
		return mTextureInfoList;
	}
}
