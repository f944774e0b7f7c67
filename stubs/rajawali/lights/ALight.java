/*
 * Stand-in for Rajawali 0.x's rajawali.lights.ALight: the base of the lights an object is given
 * with BaseObject3D.addLight.
 */
package rajawali.lights;

import rajawali.ATransformable3D;

public abstract class ALight extends ATransformable3D {
}
