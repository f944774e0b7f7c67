/*
 * Attribute ID array for ImageAd, with index constants into that array.
 */
package com.syvavo.ads;

public final class R$styleable {
    public static final int[] ImageAd = {2130772066, 2130772067};
    public static final int ImageAd_campaign = 1;
    public static final int ImageAd_zone_id = 0;
}
