package com.syvavo.livewallpaper.utils;

import android.graphics.RectF;

/**
 * Holds a span of text with its indexes and an optional hit rectangle.
 */
public class SpanHelper {

    public String text;
    public int startIndex;
    public int endIndex;
    public int length;

    /**
     * Null until a caller sets it; toString then leaves it out.
     */
    public RectF hitRect;


    /**
     * Construct a new instance
     *
     * @param startIndex Starting index
     * @param endIndex   Ending index
     * @param text       Text
     */
    public SpanHelper(int startIndex, int endIndex, String text) {
        // endIndex is exclusive, as in substring; indexes out of range throw. Only the slice is
        // kept. E.g. (2, 5, "abcdef") stores "cde", length 3.
        this.startIndex = startIndex;
        this.endIndex = endIndex;

        this.text = text.substring(startIndex, endIndex);
        length = this.text.length();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("text: %s", text)).append("\n");
        sb.append(String.format("startIndex: %d", startIndex)).append("\n");
        sb.append(String.format("endIndex: %d", endIndex)).append("\n");
        if (hitRect != null) {
            sb.append(String.format("hitRect: %s", hitRect.toString())).append("\n");
        }
        sb.append(String.format("length: %d", length));
        return sb.toString();
    }
}
