/*
 * Lets the tween engine animate the position, rotation and scale of an ATransformable3D. Each
 * tween type constant picks one to three components. getValues copies their current values into
 * the engine's array and returns how many it wrote, and setValues writes interpolated values back.
 * The engine reads start values through getValues before it sets values on each step. For that
 * reason, both methods must use the same slot order for every type: x, then y, then z.
 */
package com.syvavo.livewallpaper.tween;

import rajawali.ATransformable3D;

import aurelienribon.tweenengine.TweenAccessor;

public class ATransformable3DTweenAccessor implements TweenAccessor<ATransformable3D> {
	/**
	 * Type identifiers passed to tween calls must stay distinct across all three groups, because
	 * one switch dispatches on them. The XY and XYZ forms animate several axes in a single tween.
	 */
	public static final int X = 1;
	public static final int Y = 2;
	public static final int Z = 3;
	public static final int XY = 4;
	public static final int XYZ = 5;
        
        public static final int ROT_X = 6;
        public static final int ROT_Y = 7;
        public static final int ROT_Z = 8;
        public static final int ROTXY = 9;
        public static final int ROTXYZ = 10;
        
        public static final int SCALE_X = 11;
	public static final int SCALE_Y = 12;
	public static final int SCALE_Z = 13;
	public static final int SCALE_XY = 14;
	public static final int SCALE_XYZ = 15;

	/**
	 * The return value is the number of slots filled, which tells the engine how many values to
	 * interpolate. For XYZ it writes x, y and z into slots 0 to 2 and returns 3, so the array must
	 * hold at least three values.
	 */
	public int getValues(ATransformable3D target, int tweenType, float[] returnValues) {
		
		int valueCount;
		
		switch (tweenType) {
			case X  : returnValues[0] = target.getX(); valueCount = 1; break;
			case Y  : returnValues[0] = target.getY(); valueCount = 1; break;
                        case Z  : returnValues[0] = target.getZ(); valueCount = 1; break;
			case XY : returnValues[0] = target.getX();
			          returnValues[1] = target.getY(); valueCount = 2; break;
			case XYZ: returnValues[0] = target.getX();
			          returnValues[1] = target.getY();
                                  returnValues[2] = target.getZ(); valueCount = 3; break;
                                
			case ROT_X  : returnValues[0] = target.getRotX(); valueCount = 1; break;
			case ROT_Y  : returnValues[0] = target.getRotY(); valueCount = 1; break;
                        case ROT_Z  : returnValues[0] = target.getRotZ(); valueCount = 1; break;
			case ROTXY : returnValues[0] = target.getRotX();
			          returnValues[1] = target.getRotY(); valueCount = 2; break;
			case ROTXYZ: returnValues[0] = target.getRotX();
			          returnValues[1] = target.getRotY();
                                  returnValues[2] = target.getRotZ(); valueCount = 3; break;
                                
			case SCALE_X  : returnValues[0] = target.getScaleX(); valueCount = 1; break;
			case SCALE_Y  : returnValues[0] = target.getScaleY(); valueCount = 1; break;
                        case SCALE_Z  : returnValues[0] = target.getScaleZ(); valueCount = 1; break;
			case SCALE_XY : returnValues[0] = target.getScaleX();
			          returnValues[1] = target.getScaleY(); valueCount = 2; break;
			case SCALE_XYZ: returnValues[0] = target.getScaleX();
			          returnValues[1] = target.getScaleY();
                                  returnValues[2] = target.getScaleZ(); valueCount = 3; break;
			// Unknown types return -1 and fail loudly only when assertions are enabled.
			default       : valueCount = -1; assert false; break;
		}
		
		return valueCount;
	}

	/**
	 * Reads the same slots that getValues filled, in the same order. For SCALE_XY, slot 0 goes to
	 * scale x and slot 1 to scale y.
	 */
	public void setValues(ATransformable3D target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case X  : target.setX(newValues[0]); break;
			case Y  : target.setY(newValues[0]); break;
                        case Z  : target.setZ(newValues[0]); break;
			case XY : target.setX(newValues[0]);
			          target.setY(newValues[1]); break;
			case XYZ: target.setX(newValues[0]);
			          target.setY(newValues[1]);
                                  target.setZ(newValues[2]); break;
                                
			case ROT_X  : target.setRotX(newValues[0]); break;
			case ROT_Y  : target.setRotY(newValues[0]); break;
                        case ROT_Z  : target.setRotZ(newValues[0]); break;
			case ROTXY : target.setRotX(newValues[0]);
			          target.setRotY(newValues[1]); break;
			case ROTXYZ: target.setRotX(newValues[0]);
			          target.setRotY(newValues[1]);
                                  target.setRotZ(newValues[2]); break;  
                                
			case SCALE_X  : target.setScaleX(newValues[0]); break;
			case SCALE_Y  : target.setScaleY(newValues[0]); break;
                        case SCALE_Z  : target.setScaleZ(newValues[0]); break;
			case SCALE_XY : target.setScaleX(newValues[0]);
			          target.setScaleY(newValues[1]); break;
			case SCALE_XYZ: target.setScaleX(newValues[0]);
			          target.setScaleY(newValues[1]);
                                  target.setScaleZ(newValues[2]); break;
			// Unknown types change nothing, and with assertions off the call is silently ignored.
			default       :	assert false; break;
		}
	}
}
