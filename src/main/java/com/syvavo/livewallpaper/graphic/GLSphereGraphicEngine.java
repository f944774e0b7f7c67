/*
 * Builds one textured sphere and keeps it in step with the engine's dirty flag. initScene creates
 * the sphere at the engine's initial position, gives it material, light and texture through
 * setTexture, and adds it to the renderer. destroyScene takes it back out and releases its texture
 * bitmaps. draw runs destroyScene then initScene whenever the engine is marked dirty. The sphere
 * field is shared by all of these, and getBaseObject3D returns null until initScene has run.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.Scene;
import com.syvavo.livewallpaper.scenario.Texture;

import java.util.ArrayList;

import rajawali.BaseObject3D;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager.TextureType;
import rajawali.primitives.Sphere;

public class GLSphereGraphicEngine extends GraphicEngine
{
    /**
     * Class name
     */
    private static final String className = GLSphereGraphicEngine.class.getName();

    /**
     * Scene
     */
    private Scene scene = null;

    /**
     * Texture
     */
    private AbstractBitmap texture = null;

    /**
     * Bitmap
     */
    private Bitmap bitmap = null;

    /**
     * Decode options
     */
    private BitmapFactory.Options decodeOptions = null;

    /**
     * Sphere
     */
    private Sphere sphere = null;

    /**
     * Constructor
     * 
     * @param context
     * @param name
     */
    public GLSphereGraphicEngine(Context context, String name)
    {
        super(context, name);
        texture = null;
        scene = null;
        bitmap = null;
    }

    /**
     * 
     * @see com.syvavo.livewallpaper.scenario.GraphicEngine#initScene(android.content.Context, com.syvavo.livewallpaper.scenario.GLGenericRenderer)
     */
    @Override
    public void initScene(Context context, GLGenericRenderer renderer)
    {
        // If no texture has been chosen yet, texture 0 is used so that getCurrentTexture is never
        // null below.
        if (getCurrentTexture() == null)
        {
            setCurrentTexture(0);
        }

        // Rajawali's Sphere takes a radius and segment counts, so this is radius 15 with 18
        // segments around and 18 from pole to pole.
        this.sphere = new Sphere(15, 18, 18);
        this.sphere.setX(getInitialPosX());
        this.sphere.setY(getInitialPosY());
        this.sphere.setZ(getInitialPosZ());
        // The texture is attached before the sphere is added, so the sphere is never in the scene
        // without its material.
        this.setTexture(context, this.sphere, renderer);
        this.addChild(renderer, this.sphere);

        // The sphere is registered with the renderer only when the engine is selectable.
        if (isSelectable())
        {
            renderer.registerObject(this.sphere);
        }
    }

    /**
     * 
     * @see com.syvavo.livewallpaper.scenario.GraphicEngine#setTexture(android.content.Context,
     *      rajawali.BaseObject3D,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer)
     */
    @Override
    public void setTexture(Context context, BaseObject3D object, GLGenericRenderer renderer)
    {
        // Texture 0 is selected here whatever was chosen before, and frame index 1 (the second
        // frame) of it is loaded.
        setCurrentTexture(0);
        AMaterial material = getMaterial();
        Texture ct = getCurrentTexture();
        AbstractBitmap subTexture = ct.getFrame(1);
        Bitmap bitmap = subTexture.loadBitmap(context);
        // The bitmap goes to the renderer's texture manager as a diffuse texture; the returned
        // TextureInfo ends up in the material's list, which destroyScene walks to release it.
        TextureInfo textureInfo = renderer.getTextureManager().addTexture(bitmap, TextureType.DIFFUSE);
        object.setMaterial(material);
        object.addLight(getLight());
        object.addTexture(textureInfo);
    }

    /**
     * 
     * @see com.syvavo.livewallpaper.scenario.GraphicEngine#destroyScene(android.content.Context,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer)
     */
    @Override
    public void destroyScene(Context context, GLGenericRenderer renderer)
    {
        // destroyScene does nothing before the first initScene, because the sphere is still null
        // then.
        if (sphere != null)
        {
            renderer.removeChild(sphere);
            AMaterial material = sphere.getMaterial();
            if (material != null)
            {
                ArrayList<TextureInfo> textureInfos = material.getTextureInfoList();
                // The textures are removed from the texture manager before their bitmaps are
                // recycled.
                renderer.getTextureManager().removeTextures(textureInfos);
                for (TextureInfo ti : textureInfos)
                {
                    Bitmap[] textures = ti.getTextures();
                    if (textures != null)
                    {
                        for (Bitmap b : textures)
                        {
                            if (b != null)
                            {
                                // recycle frees the bitmap's pixel memory, so these bitmaps must
                                // not be drawn or read afterwards.
                                b.recycle();
                            }
                        }
                    }
                }
                AbstractBitmap ct = getCurrentTexture();
                ct.loadBitmap(context);
            }

        }
    }

    /**
     * 
     * 
     * @see com.syvavo.livewallpaper.scenario.GraphicEngine#draw(android.content.Context,
     *      com.syvavo.livewallpaper.scenario.GLGenericRenderer, float)
     */
    @Override
    public State draw(Context context, GLGenericRenderer renderer, float elapsedRealtime)
    {
        // The old sphere and its textures are destroyed before a new one is built. The flag is
        // then cleared, so the rebuild happens once per change and not on every frame. The method
        // always returns null.
        if (isDirty())
        {
            destroyScene(context, renderer);
            initScene(context, renderer);
            setDirty(false);
        }
        return null;
    }

    /**
     * 
     * @see com.syvavo.livewallpaper.scenario.GraphicEngine#getBaseObject3D()
     */
    @Override
    public BaseObject3D getBaseObject3D()
    {
        return this.sphere;
    }
}
