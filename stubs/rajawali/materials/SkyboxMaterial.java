/*
 * Stand-in for Rajawali 0.x's rajawali.materials.SkyboxMaterial: the material that shows a cube
 * map texture on the inside of the skybox cube.
 */
package rajawali.materials;

public class SkyboxMaterial extends AMaterial {

	public SkyboxMaterial() {
		super("uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "varying vec3 vTextureCoord;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aPosition.xyz;\n"
				+ "}\n",
				"precision mediump float;\n"
				+ "varying vec3 vTextureCoord;\n"
				+ "uniform samplerCube uCubeMapTexture;\n"
				+ "void main() {\n"
				+ "\tgl_FragColor = textureCube(uCubeMapTexture, vTextureCoord);\n"
				+ "}\n", false);
		setShaders();
	}
}
