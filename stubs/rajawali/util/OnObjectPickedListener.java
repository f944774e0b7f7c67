/*
 * Stand-in for Rajawali 0.x's rajawali.util.OnObjectPickedListener: told which object a touch
 * picked, and, in the second form, the event that picked it.
 */
package rajawali.util;

import rajawali.BaseObject3D;

public interface OnObjectPickedListener {

	void onObjectPicked(BaseObject3D object);

	void onObjectPicked(BaseObject3D object, String event);
}
