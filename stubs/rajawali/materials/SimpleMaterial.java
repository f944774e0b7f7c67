/*
 * Stand-in for Rajawali 0.x's rajawali.materials.SimpleMaterial: the plain textured (or coloured)
 * material, made by reflection with its public no-argument constructor.
 */
package rajawali.materials;

public class SimpleMaterial extends AMaterial {

	public SimpleMaterial() {
		super("uniform mat4 uMVPMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec2 aTextureCoord;\n"
				+ "attribute vec4 aColor;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "void main() {\n"
				+ "\tgl_Position = uMVPMatrix * aPosition;\n"
				+ "\tvTextureCoord = aTextureCoord;\n"
				+ "\tvColor = aColor;\n"
				+ "}\n",
				"precision mediump float;\n"
				+ "varying vec2 vTextureCoord;\n"
				+ "varying vec4 vColor;\n"
				+ "uniform sampler2D uDiffuseTexture;\n"
				+ "void main() {\n"
				+ "#ifdef TEXTURED\n"
				+ "\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n"
				+ "#else\n"
				+ "\tgl_FragColor = vColor;\n"
				+ "#endif\n"
				+ "}\n", false);
		setShaders();
	}
}
