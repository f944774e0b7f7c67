/*
 * Measures the seconds between successive update calls using nanoTime; getElapsedSeconds returns
 * the last interval.
 */
package com.syvavo.livewallpaper.utils;

public class PrecisionTimer {
	
	protected float delta = 0;	
	protected long lastNanoTime = 0;
    
    public PrecisionTimer() {
    	
    	lastNanoTime = System.nanoTime();
    }

    public void update() {
    	
    	long ts = System.nanoTime();
    	
    	delta = (float) ((ts - lastNanoTime) / 1000000000.0);
		lastNanoTime = ts;    		
		// Negative gaps and gaps above 0.3 s are reported as 0; for example, a 2 s pause gives a
		// delta of 0.
		if (delta < 0 || delta > 300e-3f) delta = 0;    		
    }
    
    public float getElapsedSeconds() {

    	return delta;
    }

}
