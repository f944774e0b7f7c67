/*
 * Holds text styling settings: a size, a typeface and a colour, which default to 20, the default
 * typeface and black. It also keeps four anti-aliased Paint objects; the text paint also has fake
 * bold and the background paint has underline.
 */
package com.syvavo.livewallpaper.graphic;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class GLTextProcess {
	
	private int size;
	private Typeface typeface;
	private int color;
	private Paint textPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	
	private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG), borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG), backgroundPaint = new Paint(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	
	private String text = null;
	
	private float fontSize = 20;
	
	public GLTextProcess() {
		this.size = 20;
		this.typeface = Typeface.DEFAULT;
		this.color = Color.BLACK;
	}
	
	public GLTextProcess(int size, Typeface typeface, int color) {
		this.size = size;
		this.typeface = typeface;
		this.color = color;
	}

}
