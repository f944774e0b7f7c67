/*
 * Holds a scene's name, its context and a new empty layer list. Both constructors store only these
 * values, and the class has no methods, so the index, item and pending fields keep their initial
 * values.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import java.util.ArrayList;

public class Scene
{
    private String sceneName = null;
    private Context context = null;
    private ArrayList layers = null;
    private int currentIndex = -1;
    private ArrayList items = null;
    private ArrayList pending = null;
    
    public Scene(Context pContext, String pSceneName) {
        context = pContext;
        sceneName = pSceneName;

            layers = new ArrayList();       

    }  
    
    public Scene( Context pContext, String pSceneName, float sceneWidth, float sceneHeight, float aspect, float scale  ){
        context = pContext;
        sceneName = pSceneName;

            layers = new ArrayList();  
     }
    
   
}
