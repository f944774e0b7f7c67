/*
 * Animates a pool of falling sprite particles that move with snow movement. initScene builds a
 * template particle plus initialCount copies, adds all of them to the renderer and stacks them as
 * idle. draw moves one idle particle to the active list every 20 frames and advances each active
 * one with the latest tilt. It resets any that leave the screen and returns them to the idle
 * stack. onSurfaceCreated rebuilds the shared sprite material and reloads every particle for the
 * new GL context. Both collections are locked whenever particles move between them, and tiltX set
 * by sensor events is read on each frame.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvavo.livewallpaper.graphic.particle.MovingParticle;
import com.syvavo.livewallpaper.graphic.particle.movement.SnowMovement;
import com.syvavo.livewallpaper.interaction.State;
import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.scenario.SceneDimensions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.materials.TextureInfo;

public class GLFallingParticlesGraphicEngine extends GraphicEngine {
	private int sceneWidth;

	private int sceneHeight;

	/**
	 * Particles waiting to fall; draw pops from the top, so the most recently returned particle is
	 * released first.
	 */
	private Stack idleParticles = new Stack();

	private int particleCount;

	/**
	 * Falling particles that draw advances every frame; off-screen ones leave through the
	 * iterator.
	 */
	private ArrayList activeParticles = new ArrayList();

	/**
	 * Number of copies made from the template, so the pool holds initialCount + 1 particles, 101
	 * by default.
	 */
	private int initialCount = 100;

	private int maxActive = 100;

	private int particleSpeed;

	private TextureInfo textureInfo;

	private MovingParticle currentParticle;

	private int frameCounter = 0;

	/**
	 * Latest X angle received in onSensorEvent, passed to every active particle's movement on each
	 * frame.
	 */
	private float tiltX;

	public GLFallingParticlesGraphicEngine(Context context, String name) {
		super(context, name);

	}

	@Override
	public void initScene(GLGenericRenderer renderer) {
		super.initScene(renderer);

		if (null == getCurrentTexture()) {
			setCurrentTexture(0);
		}

		SceneDimensions sceneDimensions = new SceneDimensions(getContext());
		sceneWidth = (int) sceneDimensions.getSceneWidth();
		sceneHeight = (int) sceneDimensions.getSceneHeight();

		// Rows times columns of the sprite sheet, each defaulting to 1, e.g. 4 x 4 gives 16; it
		// sets the range of the random animation offsets below.
		particleCount = getParameters().optInt("numRows", 1) * getParameters().optInt("numCols", 1);

		MovingParticle particle = new MovingParticle();
		applySnowMovement(particle);
		particle.setArea(sceneWidth, sceneHeight);
		particle.setNumTileRows(getParameters().optInt("numRows", 1));
		particle.setTileCount(getParameters().optInt("numCols", 1));
		particle.setTransparent(getParameters().optBoolean("transparent", true));
		// Without an "animOffset" parameter, each particle gets a random start cell in [0,
		// particleCount), so the particles do not all start on the same cell.
		particle.setAnimOffset(getParameters().optInt("animOffset", (int) (Math.random() * particleCount)));
		// Point and sprite size default to 1% of the scene width with integer division, e.g. 720 /
		// 100 = 7.
		particle.setPointSize((float) getParameters().optInt("pointSize", sceneWidth / 100));
		particle.setSpriteSize(sceneWidth / 100, sceneWidth / 100);
		particle.resetPosition();
		particle.setZ(getInitialPosZ());

		addChild(renderer, particle);

		// The template itself goes into the pool, so the loop adds initialCount particles on top
		// of it.
		idleParticles.add(particle);
		for (int i = 0; i < initialCount; i++) {
			// Each copy gets its own SnowMovement and has every setting applied again, including a
			// new random offset.
			MovingParticle nextParticle = particle.copy(true);
			applySnowMovement(nextParticle);
			nextParticle.setArea(sceneWidth, sceneHeight);
			nextParticle.setNumTileRows(getParameters().optInt("numRows", 1));
			nextParticle.setTileCount(getParameters().optInt("numCols", 1));
			nextParticle.setTransparent(getParameters().optBoolean("transparent", true));
			nextParticle.setAnimOffset(getParameters().optInt("animOffset", (int) (Math.random() * particleCount)));
			nextParticle.setPointSize((float) getParameters().optInt("pointSize", sceneWidth / 100));
			nextParticle.setSpriteSize(sceneWidth / 100, sceneWidth / 100);
			nextParticle.resetPosition();
			nextParticle.setZ(getInitialPosZ());

			addChild(renderer, nextParticle);

			idleParticles.add(nextParticle);
		}
	}

	/**
	 * A new SnowMovement is created on each call, so particles never share a movement object.
	 */
	public void applySnowMovement(MovingParticle nextParticle) {
		SnowMovement snowMovement = new SnowMovement();
		nextParticle.setMovement(snowMovement);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A disabled engine rebuilds nothing, and its particles keep whatever material they had.
		if (isEnable()) {
			SceneDimensions sceneDimensions = new SceneDimensions(getContext());
			sceneWidth = (int) sceneDimensions.getSceneWidth();
			sceneHeight = (int) sceneDimensions.getSceneHeight();

			// A single material built from the current sub-texture frame is shared by all idle and
			// active particles.
			Bitmap texture = getCurrentTexture().getFrame(currentSubTextureIndex).loadBitmap(getContext());

			SpriteAnimationMaterial particleMaterial = new SpriteAnimationMaterial();
			textureInfo = mRenderer.getTextureManager().addTexture(texture);
			particleMaterial.addTexture(textureInfo);

			// Each particle reloads its geometry and itself for the new context, and is added back
			// to the renderer only when the engine is not hidden and the renderer no longer lists
			// it.
			for (Iterator iterator = idleParticles.iterator(); iterator.hasNext();) {
				MovingParticle childObject = (MovingParticle) iterator.next();
				childObject.setMaterial(particleMaterial);
				childObject.getGeometry().reload();
				childObject.reload();
				applyTintToObject();

				if (!mbIsHidden && !mRenderer.getChildren().contains(childObject)) {
					addChild(mRenderer, childObject);
				}
			}
			
			// Active particles get the same treatment as idle ones, otherwise the particles
			// falling when the surface was recreated would keep the previous material.
			for (Iterator iterator = activeParticles.iterator(); iterator.hasNext();) {
				MovingParticle childObject = (MovingParticle) iterator.next();
				childObject.setMaterial(particleMaterial);
				childObject.getGeometry().reload();
				childObject.reload();
				applyTintToObject();

				if (!mbIsHidden && !mRenderer.getChildren().contains(childObject)) {
					addChild(mRenderer, childObject);
				}
			}
		}
	}

	@Override
	public State draw(GLGenericRenderer renderer, float secondsSinceLastFrame) {

		// release one idle particle every 20 frames
		if (activeParticles.size() <= maxActive && !idleParticles.isEmpty() && frameCounter % 20 == 0) {
			// Releases happen when frameCounter is a multiple of 20; because the counter runs 0 to
			// 1000 and then restarts at 0, the frame at 1000 and the next frame at 0 both release
			// a particle.
			synchronized (idleParticles) {
				currentParticle = (MovingParticle) idleParticles.pop();
			}

			synchronized (activeParticles) {
				activeParticles.add(currentParticle);
			}
		}

		// The lock is held for the whole pass, matching the lock taken when a particle is added
		// above.
		synchronized (activeParticles) {
			for (Iterator iterator = activeParticles.iterator(); iterator.hasNext();) {
				MovingParticle nextParticle = (MovingParticle) iterator.next();
				nextParticle.advance();

				// Tilt and speed are re-applied to every active particle on every frame, so a new
				// tilt reaches all of them on the next frame; speedScale is 1% of particleSpeed,
				// e.g. 50 gives 0.5.
				nextParticle.configureMovement(tiltX, 0.0f, 0.0f);
				nextParticle.setSpeed(particleSpeed);
				nextParticle.setSpeedScale(particleSpeed * 0.01f); 

				// An off-screen particle is reset and pushed back to the idle stack, then removed
				// through the iterator so the ongoing iteration stays valid.
				if (nextParticle.isOffScreen()) {
					synchronized (idleParticles) {
						nextParticle.resetPosition();
						idleParticles.add(nextParticle);
					}
					iterator.remove();
				}
			}
		}

		// Wrapping after 1000 keeps the counter from growing without bound.
		frameCounter++;
		if (frameCounter > 1000) {
			frameCounter = 0;
		}

		return null;
	}

	/**
	 * Only the X angle is stored, and the method returns true for every event.
	 */
	@Override
	public boolean onSensorEvent(Context context, String action, float angleX, float angleY, float angleZ, long timeStampNanos) {
		this.tiltX = angleX;

		return true;
	}
}
