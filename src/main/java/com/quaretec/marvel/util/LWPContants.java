package com.quaretec.marvel.util;

import rajawali.math.Number3D;

/**
 * The fog tints offered by the fog_color_list setting (White, Red, Blue, Green, Yellow, Purple,
 * Pink, Orange), as red/green/blue from 0 to 1 for GraphicEngine.setTint. The scene controllers
 * read the same eight colours under several names; each name below is one of those.
 */
public final class LWPContants {

	public static final Number3D WHITE = new Number3D(1.0f, 1.0f, 1.0f);
	public static final Number3D RED = new Number3D(1.0f, 0.0f, 0.0f);
	public static final Number3D BLUE = new Number3D(0.0f, 0.0f, 1.0f);
	public static final Number3D GREEN = new Number3D(0.0f, 1.0f, 0.0f);
	public static final Number3D YELLOW = new Number3D(1.0f, 1.0f, 0.0f);
	// Purple is blue-violet and pink is hot pink.
	public static final Number3D BLUE_VIOLET = new Number3D(0.541f, 0.169f, 0.886f);
	public static final Number3D HOT_PINK = new Number3D(1.0f, 0.412f, 0.706f);
	/**
	 * Components are 0–255 values over 255, e.g. 165/255 ≈ 0.647 for orange's green.
	 */
	public static final Number3D ORANGE = new Number3D(1.0f, 0.647f, 0.0f);
	/**
	 * Every alias in this class refers to the same instance per colour, so a change made through
	 * one name is seen through all.
	 */
	public static final Number3D PURPLE = BLUE_VIOLET;
	public static final Number3D PINK = HOT_PINK;

	/**
	 * Each group below is the same eight colours under another prefix or suffix.
	 */
	public static final Number3D TINT_WHITE = WHITE, TINT_RED = RED, TINT_BLUE = BLUE, TINT_GREEN = GREEN,
			TINT_YELLOW = YELLOW, TINT_PURPLE = PURPLE, TINT_PINK = PINK, TINT_ORANGE = ORANGE;

	public static final Number3D FOG_TINT_WHITE = WHITE, FOG_TINT_RED = RED, FOG_TINT_BLUE = BLUE,
			FOG_TINT_GREEN = GREEN, FOG_TINT_YELLOW = YELLOW, FOG_TINT_PURPLE = PURPLE, FOG_TINT_PINK = PINK,
			FOG_TINT_ORANGE = ORANGE;

	public static final Number3D COLOR_WHITE = WHITE, COLOR_RED = RED, COLOR_BLUE = BLUE, COLOR_GREEN = GREEN,
			COLOR_YELLOW = YELLOW, COLOR_PURPLE = PURPLE, COLOR_PINK = PINK, COLOR_ORANGE = ORANGE;

	public static final Number3D WHITE_TINT = WHITE, RED_TINT = RED, BLUE_TINT = BLUE, GREEN_TINT = GREEN,
			YELLOW_TINT = YELLOW, PURPLE_TINT = PURPLE, PINK_TINT = PINK, ORANGE_TINT = ORANGE;

	private LWPContants() {
	}
}
