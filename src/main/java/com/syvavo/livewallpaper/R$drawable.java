package com.syvavo.livewallpaper;

/** Drawable resource definitions. */

public final class R$drawable {
    /**
     * Generated resource ID; the value must match the packaged resource table, so it is not edited
     * by hand.
     */
    public static final int ic_launcher = 0x7f02008c;
}
