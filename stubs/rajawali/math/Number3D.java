/*
 * Stand-in for Rajawali 0.x's rajawali.math.Number3D (the 3D engine is not served by any
 * registry under the old rajawali.* names): a 3-component float vector with the arithmetic the
 * project calls. add, subtract and multiply change this vector in place.
 */
package rajawali.math;

public class Number3D {

	public float x;
	public float y;
	public float z;

	public Number3D() {
	}

	public Number3D(float x, float y, float z) {
		setAll(x, y, z);
	}

	public Number3D(Number3D other) {
		setAll(other.x, other.y, other.z);
	}

	public void setAll(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void add(Number3D other) {
		x += other.x;
		y += other.y;
		z += other.z;
	}

	public Number3D subtract(Number3D other) {
		x -= other.x;
		y -= other.y;
		z -= other.z;
		return this;
	}

	public void multiply(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}

	/** Scales this vector to length 1; a zero vector stays as it is. */
	public void normalize() {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length != 0) {
			x /= length;
			y /= length;
			z /= length;
		}
	}

	public static Number3D cross(Number3D a, Number3D b) {
		return new Number3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	@Override
	public String toString() {
		return x + ", " + y + ", " + z;
	}
}
