/*
 * Integer ID for this library's drawable resource.
 */
package com.syvavo.ads;

public final class R$drawable {
    public static final int close = 2130837620;
}
