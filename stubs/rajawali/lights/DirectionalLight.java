/*
 * Stand-in for Rajawali 0.x's rajawali.lights.DirectionalLight: a light shining along one
 * direction, made by reflection with its public no-argument constructor.
 */
package rajawali.lights;

import rajawali.math.Number3D;

public class DirectionalLight extends ALight {

	protected Number3D mDirection = new Number3D(0, 0, -1);

	public DirectionalLight() {
		super();
	}
}
