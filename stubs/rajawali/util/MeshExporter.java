/*
 * Stand-in for Rajawali 0.x's rajawali.util.MeshExporter: writes an object's mesh to a file in
 * the external storage directory; SERIALIZED writes it as a SerializedObject3D with
 * ObjectOutputStream, the form BaseObject3D.setData(SerializedObject3D) takes back.
 */
package rajawali.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.FloatBuffer;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;
import rajawali.SerializedObject3D;

public class MeshExporter {

	public enum ExportType {
		SERIALIZED
	}

	private final BaseObject3D mObject;

	public MeshExporter(BaseObject3D object) {
		mObject = object;
	}

	public void export(String fileName, ExportType type) {
		Geometry3D geometry = mObject.getGeometry();
		FloatBuffer buffer = geometry.getTextureCoords();
		float[] textureCoords = null;
		if (buffer != null) {
			textureCoords = new float[buffer.capacity()];
			for (int i = 0; i < textureCoords.length; i++)
				textureCoords[i] = buffer.get(i);
		}
		SerializedObject3D data = new SerializedObject3D(geometry.getVertices(), geometry.getNormals(), textureCoords,
				geometry.getColors(), geometry.getIndices());
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName)));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("MeshExporter", "Could not export " + fileName, e);
		}
	}
}
