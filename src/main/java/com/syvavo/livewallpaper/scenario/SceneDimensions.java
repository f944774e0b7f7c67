package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.util.DisplayMetrics;

import rajawali.Camera;

/**
 * Converts between screen pixels and scene units for a camera at a given distance and field of
 * view.
 */
public class SceneDimensions{
   //the screen camera field of view in degrees
   private float fovDegrees;
   //the distance of the screen camera from the z=0 plane of the scene
   private float cameraDistance;
   //the amount by which to offset the center of the scene from the center of the screen on the x axis  
   private float offset;
   //the height of the scene
   private float sceneHeight;   
   //the width of the scene
   private float sceneWidth; 
   //units per Pixel
   private float unitsPerPixel;
   //width in pixels of screen at time of creation
   private int screenWidth;
   //height in pixels of screen at time of creation
   private int screenHeight;
   private Context context;

   private float aspectRatio = (float) 1.0;
   /**
    * support landscape orientation
    */
   protected boolean isLandscapeMode = false;

   private DisplayMetrics displayMetrics;
   /**
    * One scene unit per pixel: scene height equals screen height and, with aspect ratio 1, scene
    * width equals it too.
    */
   public SceneDimensions(Context ctx) {
         context = ctx;
         aspectRatio = (float) 1.0;
         displayMetrics = ctx.getResources().getDisplayMetrics();
         screenWidth = displayMetrics.widthPixels;
         screenHeight = displayMetrics.heightPixels;
         sceneHeight = screenHeight;
         sceneWidth = sceneHeight * aspectRatio;
         unitsPerPixel = sceneHeight / (float) screenHeight;
   } 
   
   /**
    * constructor creating a dimension object 
    * specific distance and fov is used, also needs to provide 
    * desired aspectRatio for the scene
    * @param fovDegrees 
    * @param cameraDistance 
    * @param aspectRatio 
    */
   public SceneDimensions(Context ctx, float fovDegrees, float cameraDistance, float aspectRatio)
   {
      this.cameraDistance = cameraDistance;      
      this.fovDegrees = fovDegrees;      
      this.context = ctx;
      //grab the device metrics
      displayMetrics = ctx.getResources().getDisplayMetrics();
      //the aspect ratio of the device.
      float deviceAspectRatio = (float) (displayMetrics.heightPixels)/(displayMetrics.widthPixels);      
      //field of view in radians
      float fovRadians = fovDegrees/2 * (float)Math.PI / 180.0f;
      //the height of the scene
      sceneHeight = 2 * (float)Math.tan( fovRadians ) * cameraDistance;
      sceneWidth = sceneHeight*aspectRatio;
      // Divides the field of view by the height-to-width ratio; the result feeds the offset below.
      float deviceFOV = fovDegrees / deviceAspectRatio;
      //Device fov in radians
      float fovDeviceRadians = deviceFOV * (float) Math.PI / 180.0f;
      //determine the offset of the scene center
      offset = sceneWidth - (float)Math.tan( fovDeviceRadians )* cameraDistance;    
      //units per pixel.
      unitsPerPixel = sceneHeight/ displayMetrics.heightPixels;
   }   
    
   
   /**
    * Turns a screen x into scene x around the camera. Example: width 1000, x 200, 0.01 units per
    * pixel and camera x 0 give -3.
    */
   public float screenToSceneX(Camera cameraObject, float x)
   {
      //get the dimensions so we have known values to work with.
      float deviceWidth = displayMetrics.widthPixels;      
      //the position of the camera
      float cameraX = cameraObject.getX();
      float returnValue;
      //find if we are on the left side of the screen
      if( deviceWidth/2 >= x )
      {
         //find the offset from deviceWidth
         returnValue = (deviceWidth/2 - x );
         System.out.println("screenToSceneTouchX:"+ String.valueOf(returnValue));
         returnValue  = cameraX - returnValue * unitsPerPixel; 
      
      }
      else
      {
         returnValue = x  - deviceWidth/2 ;
         returnValue *= unitsPerPixel; 
         returnValue += cameraX;
      }
      return returnValue;
   }
   
   //TODO: make these handle multiple screen orientations.
   public float screenToSceneY(Camera cameraObject, float y)
   {
      //get the dimensions so we have known values to work with.
      float deviceHeight = displayMetrics.heightPixels;
      //the position of the camera
      float cameraY = cameraObject.getY();
      float returnValue;
      //find if we are on the top half of the screen
      if( deviceHeight/2 >= y )
      {
         //find the offset from deviceHeight
         returnValue = (y - deviceHeight/2);
         returnValue  = cameraY - returnValue * unitsPerPixel; 
      }
      else
      {
         //find the offset from deviceHeight
         returnValue = (deviceHeight/2 - y );
         returnValue *= unitsPerPixel;
         returnValue += cameraY;
      }
      return returnValue;
   }
   
   /**
    * Recomputes the scene size from the camera settings with the aspect ratio as short side over
    * long side; the first constructor leaves fovDegrees and cameraDistance at 0, which gives size
    * 0.
    */
   public void updateDimensions()
   {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      
      float deviceHeight, deviceWidth;
      //if width is greater, we are in landscape mode
      if( metrics.widthPixels > metrics.heightPixels )
      {
         deviceHeight = metrics.heightPixels;
         deviceWidth = metrics.widthPixels;
      }
      else
      {
         deviceWidth = metrics.heightPixels;
         deviceHeight = metrics.widthPixels;
      }
      //ratio of the shorter to the longer screen side
      aspectRatio = deviceHeight / deviceWidth;
      sceneHeight = 2 * (float)Math.tan( fovDegrees/2 * (float)Math.PI / 180.0f ) * cameraDistance;
      sceneWidth = sceneHeight * aspectRatio;      
   }
   
   public float getSceneWidth()
   {
      return sceneWidth;
   }
   
   public float getSceneHeight()
   {
      return sceneHeight;
   }
   
   public int getScreenWidth()
   {
      return screenWidth;
   }
   
   public int getScreenHeight()
   {
      return screenHeight;
   }
   
   /**
    * scenePixels(  x / ( width /  100 )  )
    * will convert x percent of scene width to scene pixels
    * @ param percent float value between 0-100 of scene pixels   
    */
   public float percentToSceneWidth( float percent )
   {
      float returnVal = sceneWidth * percent / 100.0f ;
      // In landscape the percentage is scaled by width over height. Example: 1280x720 at 50
      // percent gives about 0.89 of scene width, not 0.5.
      if( isLandscapeMode && displayMetrics.widthPixels > displayMetrics.heightPixels) 
         returnVal =  (displayMetrics.widthPixels * percent ) / displayMetrics.heightPixels * sceneWidth / 100.0f;
      return returnVal;
   }
   /**
    * scenePixels(  x / ( height /  100 )  )
    * will convert x percent of scene height to scene pixels
    * @ param percent float value between 0-100 of scene pixels   
    */
   public float percentToSceneHeight( float percent )
   {
	   float returnVal = sceneHeight * percent / 100.0f ;
	   if( isLandscapeMode && displayMetrics.widthPixels > displayMetrics.heightPixels) 
		  returnVal =  (displayMetrics.widthPixels * percent ) / displayMetrics.heightPixels * sceneHeight / 100.0f ;
	   return returnVal;
   }
   
   public float percentToSceneWidthLandscape( float percent )
   {
      float returnVal = sceneWidth * percent / 100.0f ;
      if( isLandscapeMode && displayMetrics.widthPixels > displayMetrics.heightPixels) 
         returnVal = (displayMetrics.widthPixels * percent ) / displayMetrics.heightPixels * sceneWidth / 100.0f ;
      return returnVal;
   }
   public float percentToSceneHeightLandscape( float percent )
   {
      float returnVal = sceneHeight * percent / 100.0f ; 
      if( isLandscapeMode && displayMetrics.widthPixels > displayMetrics.heightPixels) 
         returnVal = (displayMetrics.widthPixels * percent ) / displayMetrics.heightPixels * sceneHeight / 100.0f ;
      return returnVal;
   }

   /**
    * The size of one screen pixel in scene units.
    */
   public float getSize()
   {
      return unitsPerPixel;
   }
   
}
