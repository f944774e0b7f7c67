/*
 * Lets the tween engine animate a GraphicEngine. Position, rotation and scale go to the
 * BaseObject3D it returns, while tint, alpha, texture index and visibility go to the GraphicEngine
 * itself. getValues fills the engine's array with current values and returns their count, and
 * setValues writes interpolated values back in the same slot order. Texture index and visibility
 * are discrete, so their float values are cast to int when they are applied.
 */
package com.syvavo.livewallpaper.tween;

import com.syvavo.livewallpaper.scenario.GraphicEngine;

import rajawali.BaseObject3D;

import aurelienribon.tweenengine.TweenAccessor;

public class GraphicEngineTweenAccessor implements TweenAccessor<GraphicEngine> 
{

  // unique identification number of all the tween types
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
   * Types 1 to 15 have the same numbers and meanings as in ATransformable3DTweenAccessor but act
   * on the 3D object. Types from 16 on act on the GraphicEngine itself.
   */
  public static final int TINTR = 16;
  public static final int TINTG = 17;
  public static final int TINTB = 18;
  public static final int TINTRG = 19;
  public static final int TINTRGB = 20;
  
  public static final int ALPHA = 21;
  
  public static final int TEXTURE_INDEX = 22;

  public static final int HIDE = 23;

  public int getValues(GraphicEngine target, int tweenType, float[] returnValues) 
  {
    
    int valueCount;
    // The 3D object is fetched once per call and is used only by the transform cases.
    BaseObject3D baseTarget = target.getBaseObject3D();
    
    switch (tweenType) 
    {
      case X: returnValues[0] = baseTarget.getX();valueCount=1;break;
      case Y: returnValues[0] = baseTarget.getY();valueCount=1;break;
      case Z: returnValues[0] = baseTarget.getZ();valueCount=1;break;
      case XY : returnValues[0] = baseTarget.getX();
                returnValues[1] = baseTarget.getY();valueCount=2;break;
      case XYZ: returnValues[0] = baseTarget.getX();
                returnValues[1] = baseTarget.getY();
                returnValues[2] = baseTarget.getZ();valueCount=3;break;
                                
      case ROT_X  : returnValues[0] = baseTarget.getRotX(); valueCount=1;break;
      case ROT_Y  : returnValues[0] = baseTarget.getRotY(); valueCount=1;break;
      case ROT_Z  : returnValues[0] = baseTarget.getRotZ(); valueCount=1;break;
      case ROTXY : returnValues[0] = baseTarget.getRotX();
                   returnValues[1] = baseTarget.getRotY(); valueCount=2;break;
      case ROTXYZ: returnValues[0] = baseTarget.getRotX();
                   returnValues[1] = baseTarget.getRotY();
                   returnValues[2] = baseTarget.getRotZ(); valueCount=3;break;
                                
      case SCALE_X  : returnValues[0] = baseTarget.getScaleX(); valueCount=1;break;
      case SCALE_Y  : returnValues[0] = baseTarget.getScaleY(); valueCount=1;break;
      case SCALE_Z  : returnValues[0] = baseTarget.getScaleZ(); valueCount=1;break;
      case SCALE_XY : returnValues[0] = baseTarget.getScaleX();
                      returnValues[1] = baseTarget.getScaleY(); valueCount=2;break;
      case SCALE_XYZ: returnValues[0] = baseTarget.getScaleX();
                      returnValues[1] = baseTarget.getScaleY();
                      returnValues[2] = baseTarget.getScaleZ(); valueCount=3;break;
      
      // Tint channels map to the x, y and z fields of getTint as red, green and blue, so TINTRGB
      // fills slots 0 to 2 and returns 3.
      case TINTR: returnValues[0] = target.getTint().x; valueCount=1;break;
      case TINTG: returnValues[0] = target.getTint().y; valueCount=1;break;
      case TINTB: returnValues[0] = target.getTint().z; valueCount=1;break;
      case TINTRG: returnValues[0] = target.getTint().x; 
                   returnValues[1] = target.getTint().y; valueCount=2;break;
      case TINTRGB: returnValues[0] = target.getTint().x; 
                    returnValues[1] = target.getTint().y; 
                    returnValues[2] = target.getTint().z; valueCount=3;break;    
      
      case ALPHA: returnValues[0] = target.getAlpha(); valueCount=1;break;
      // The index is handed out as a float so it can be interpolated. For example, a tween from 0
      // to 4 passes through values such as 1.6 and 3.2 between the whole numbers.
      case TEXTURE_INDEX: returnValues[0] = target.getCurrentTextureIndex(); valueCount=1;break;
      // Visibility is exposed as 1 when hidden and 0 when shown, so it can be tweened like any
      // number.
      case HIDE: returnValues[0] = target.isHidden() ? 1.0f : 0.0f; valueCount=1;break;
      // Any type not listed yields -1, and the assertion trips only when assertions are enabled.
      default: valueCount = -1; assert false; break;
    }
		
    return valueCount;
  }

  public void setValues(GraphicEngine target, int tweenType, float[] newValues) 
  {
    BaseObject3D baseTarget = target.getBaseObject3D();
    
    switch (tweenType) 
    {
      case X  : baseTarget.setX(newValues[0]); break;
      case Y  : baseTarget.setY(newValues[0]); break;
      case Z  : baseTarget.setZ(newValues[0]); break;
      case XY : baseTarget.setX(newValues[0]);
                baseTarget.setY(newValues[1]); break;
      case XYZ: baseTarget.setX(newValues[0]);
                baseTarget.setY(newValues[1]);
                baseTarget.setZ(newValues[2]); break;
                                
      case ROT_X  : baseTarget.setRotX(newValues[0]); break;
      case ROT_Y  : baseTarget.setRotY(newValues[0]); break;
      case ROT_Z  : baseTarget.setRotZ(newValues[0]); break;
      case ROTXY : baseTarget.setRotX(newValues[0]);
                   baseTarget.setRotY(newValues[1]); break;
      case ROTXYZ: baseTarget.setRotX(newValues[0]);
                   baseTarget.setRotY(newValues[1]);
                   baseTarget.setRotZ(newValues[2]); break;  
                                
      case SCALE_X  : baseTarget.setScaleX(newValues[0]); break;
      case SCALE_Y  : baseTarget.setScaleY(newValues[0]); break;
      case SCALE_Z  : baseTarget.setScaleZ(newValues[0]); break;
      case SCALE_XY : baseTarget.setScaleX(newValues[0]);
                      baseTarget.setScaleY(newValues[1]); break;
      case SCALE_XYZ: baseTarget.setScaleX(newValues[0]);
                      baseTarget.setScaleY(newValues[1]);
                      baseTarget.setScaleZ(newValues[2]); break;
      
      // Each channel is set by its own call. TINTRGB applies slots 0, 1 and 2 as red, green and
      // blue in that order.
      case TINTR  : target.setTintR(newValues[0]); break;
      case TINTG  : target.setTintG(newValues[0]); break;
      case TINTB  : target.setTintB(newValues[0]); break;
      case TINTRG : target.setTintR(newValues[0]);
                    target.setTintG(newValues[1]); break;
      case TINTRGB: target.setTintR(newValues[0]);
                    target.setTintG(newValues[1]); 
                    target.setTintB(newValues[2]); break;
      
      case ALPHA : target.setAlpha(newValues[0]); break;
    
      case TEXTURE_INDEX: 
            // The cast truncates, so 3.7 selects texture 3. The texture is switched and marked
            // dirty only when the truncated index changes, so steps between two whole numbers do
            // no work.
            if(target.getCurrentTextureIndex() != (int)newValues[0])
            {
              target.setCurrentTexture((int)newValues[0]);
              target.setDirty(true);
            }
            break;
      // This cast also truncates, so any value below 1, such as 0.99, shows the object. A tween
      // from 0 to 1 hides it only at its final step, and a tween from 1 to 0 shows it on the first
      // step below 1.
      case HIDE: target.setHidden((int)newValues[0] > 0); break;
      // Unknown types leave the target unchanged.
      default: assert false; break;
    }
  }
}
