package com.syvavo.livewallpaper.graphic.particle.movement;

/**
 * Falls from the top of the area, drifting from side to side and pushed sideways against the
 * speed (the device tilt); it comes back in on the other side when it leaves the area sideways.
 */
public class SnowMovement extends ParticleMovement {

	/**
	 * Fall per step, in scene units, before the extra fall speed.
	 */
	private static final float FALL = 2f;

	/**
	 * Each flake starts at a random phase so the flakes do not sway in step.
	 */
	private float phase = (float) (Math.random() * Math.PI * 2);

	@Override
	public void move() {
		y -= FALL + fallSpeed * fallSpeedScale;
		// At 0.05 radians per step, one full sway takes 2π / 0.05 ≈ 126 steps.
		phase += 0.05f;
		x += (float) Math.sin(phase) * drift - speed;
		// Only x wraps, and y is not bounded here.
		if (x < minX) {
			x = maxX;
		} else if (x > maxX) {
			x = minX;
		}
	}
}
