package com.syvavo.livewallpaper.graphic.particle.movement;

/**
 * How a MovingParticle moves inside its area (minX..maxX, minY..maxY, in scene units): each move
 * takes it one step from its x, y.
 */
public abstract class ParticleMovement {

	/**
	 * Bounds are whole scene units, and the position is fractional.
	 */
	protected int minX;
	protected int maxX;
	protected int minY;
	protected int maxY;
	protected float x;
	protected float y;
	/**
	 * Sideways speed, drift and spin, as configure sets them.
	 */
	protected float speed;
	protected float drift;
	protected float spin;
	/**
	 * Extra fall speed and its scale, as the engine sets them.
	 */
	protected int fallSpeed;
	/**
	 * SnowMovement adds fallSpeed * fallSpeedScale to each step's fall. For example, 3 * 0.5 adds
	 * 1.5 units.
	 */
	protected float fallSpeedScale;

	public void setMinX(int minX) {
		this.minX = minX;
	}

	public void setMaxX(int maxX) {
		this.maxX = maxX;
	}

	public void setMinY(int minY) {
		this.minY = minY;
	}

	public void setMaxY(int maxY) {
		this.maxY = maxY;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void configure(float speed, float drift, float spin) {
		this.speed = speed;
		this.drift = drift;
		this.spin = spin;
	}

	public void setFallSpeed(int fallSpeed) {
		this.fallSpeed = fallSpeed;
	}

	public void setFallSpeedScale(float fallSpeedScale) {
		this.fallSpeedScale = fallSpeedScale;
	}

	/**
	 * Takes one step.
	 */
	public abstract void move();
}
