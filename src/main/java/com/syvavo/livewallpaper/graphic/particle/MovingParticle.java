/*
 * Sprite particle whose position is driven by a ParticleMovement. setArea sets the movement's
 * bounds as a box centred on the origin, and resetPosition puts the particle at the top of that
 * box at a random X. Each advance steps the movement and copies its X and Y onto the particle, and
 * isOffScreen reports when it has dropped below the bottom edge. setMovement must be called before
 * setArea, resetPosition, configureMovement, setSpeed, setSpeedScale or advance, all of which use
 * the movement.
 */
package com.syvavo.livewallpaper.graphic.particle;

import com.syvavo.livewallpaper.graphic.particle.movement.ParticleMovement;
import com.syvavo.livewallpaper.primitives.SpriteAnimatedParticle;

import rajawali.BaseObject3D;

/**
 * Extends sprite animation particle with an internal movement logic and behaviour
 * 
 */

public class MovingParticle extends SpriteAnimatedParticle
{
    /**
     * Clones this particle as a MovingParticle
     */
    @Override
    public BaseObject3D clone(boolean copyMaterial)
    {
        // Going through copy makes a clone of a MovingParticle also a MovingParticle.
        MovingParticle clone = this.copy(copyMaterial);
        return clone;
    }

    /**
     * Movement
     */
    private ParticleMovement movement;

    private int spriteWidth;

    private int spriteHeight;

    private int areaWidth;

    private int areaHeight;

    public MovingParticle()
    {
        super();
        setupGeometry();
    }

    public void setMovement(ParticleMovement movement)
    {
        this.movement = movement;
    }

    public MovingParticle copy(boolean copyMaterial)
    {
        MovingParticle clone = new MovingParticle();
        this.cloneTo(clone, copyMaterial);
        return clone;
    }

    public void setSpriteSize(int w, int h)
    {
        this.spriteHeight = h;
        this.spriteWidth = w;
    }

    public void setArea(int w, int h)
    {
        this.areaWidth = w;
        this.areaHeight = h;
        // The bounds are halves of the area with integer division; for example an area of 800×600
        // gives X from -400 to 400 and Y from -300 to 300.
        this.movement.setMinX(-areaWidth / 2);
        this.movement.setMaxX(areaWidth / 2);
        this.movement.setMinY(-areaHeight / 2);
        this.movement.setMaxY(areaHeight / 2);

    }

    public void resetPosition()
    {
        // Y is the top edge less half the sprite height, so 600 high with a 50-high sprite gives
        // 300 - 25 = 275.
        this.movement.setY((float)(areaHeight / 2 - spriteHeight / 2));
        // For an 800-wide area and a 50-wide sprite this is random × 800 - 375, truncated to an
        // int, which lies between -375 and 424.
        this.movement.setX((float)(int)(Math.random() * areaWidth - (areaWidth - spriteWidth) / 2));
        setX(movement.getX());
        setY(movement.getY());
    }

    public void configureMovement(float speed, float drift, float spinnning)
    {
        this.movement.configure(speed, drift, spinnning);
    }

    /**
     * Extra fall speed, in scene units per step.
     */
    public void setSpeed(int speed)
    {
        this.movement.setFallSpeed(speed);
    }

    /**
     * Scale of the extra fall speed.
     */
    public void setSpeedScale(float speedScale)
    {
        this.movement.setFallSpeedScale(speedScale);
    }

    public void advance()
    {
        this.movement.move();
        setX(movement.getX());
        setY(movement.getY());
    }

    public boolean isOffScreen()
    {
        // The particle counts as gone once Y falls below minus half the area height, for example
        // -300 for a height of 600.
        return this.getY() < -areaHeight / 2;
    }

}
