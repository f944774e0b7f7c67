/*
 * Shows one sprite-animated particle, configured from the engine's parameters. initScene reads the
 * tile rows and columns, transparency, animation offset and point size, using defaults when a key
 * is absent. It converts the initial X and Y percentages to scene coordinates and keeps Z as
 * given. It then textures the particle through setTexture and adds it to the renderer. setTexture
 * loads the current sub-texture frame into a SpriteAnimationMaterial.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;
import com.syvavo.livewallpaper.primitives.SpriteAnimatedParticle;
import com.syvavo.livewallpaper.scenario.AbstractBitmap;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import rajawali.BaseObject3D;
import rajawali.materials.TextureInfo;
import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.WrapType;

/**
 * SpriteAnimatedParticleGraphicEngine
 */
public class GLSpriteAnimatedParticleGraphicEngine extends GraphicEngine
{
    /**
     * TextureInfo
     */
    private TextureInfo textureInfo;

    /**
     * Size
     */
    private int particleSize;

    /**
     * Frame count
     */
    private int frameCount;

    /**
     * Particle
     */
    private SpriteAnimatedParticle particle;

    /**
     * Constructor
     * 
     * @param context
     * @param name
     */
    public GLSpriteAnimatedParticleGraphicEngine(Context context, String name)
    {
        super(context, name);
    }

    /**
     * Creates the sprite particle and adds it to the scene
     */
    @Override
    public void initScene(Context context, GLGenericRenderer renderer)
    {
        if (getCurrentTexture() == null)
        {
            setCurrentTexture(0);
        }
        particle = new SpriteAnimatedParticle();
        particle.setNumTileRows(this.getParameters().optInt("numRows", 1));
        // The number of columns is what gets passed as the tile count.
        particle.setTileCount(this.getParameters().optInt("numCols", 1));
        particle.setTransparent(this.getParameters().optBoolean("transparent", true));
        particle.setAnimOffset(this.getParameters().optInt("animOffset", 0));
        particle.setPointSize((float)this.getParameters().optInt("pointSize", 200));
        // frameCount is rows times columns, for example 4 rows by 8 columns gives 32; with both
        // keys absent it is 1.
        frameCount = this.getParameters().optInt("numRows", 1) * this.getParameters().optInt("numCols", 1);
        SceneDimensions s = new SceneDimensions(context);
        // X and Y are percentages turned into landscape scene units; Z is used as a raw scene
        // value.
        particle.setX(s.percentToSceneWidthLandscape(getInitialPosX()));
        particle.setY(s.percentToSceneHeightLandscape(getInitialPosY()));
        particle.setZ(getInitialPosZ());
        particleSize = (int)s.getSize();

        setTexture(context, this.particle, renderer);
        this.addChild(renderer, particle);

        if (isSelectable())
        {
            renderer.registerObject(this.particle);
        }
    }

    /**
     * setTexture
     * 
     * @param context
     * @param object
     * @param renderer
     */
    @Override
    public void setTexture(Context context, BaseObject3D object, GLGenericRenderer renderer)
    {
        // The frame is picked by the inherited currentSubTextureIndex, so initScene must have made
        // sure a current texture exists.
        AbstractBitmap subTexture = getCurrentTexture().getFrame(currentSubTextureIndex);
        Bitmap bitmap = subTexture.loadBitmap(context);
        SpriteAnimationMaterial material = new SpriteAnimationMaterial();
        this.textureInfo = renderer.getTextureManager().addTexture(bitmap);
        // Nearest filtering takes a single texel and does not blend neighbours, and clamping stops
        // coordinates at the edges from wrapping to the far side.
        this.textureInfo.setFilterType(FilterType.NEAREST);
        this.textureInfo.setWrapType(WrapType.CLAMP);
        material.addTexture(this.textureInfo);
        object.setMaterial(material);
    }
}
