/*
 * Integer ID for this library's boolean resource.
 */
package com.syvavo.ads;

public final class R$bool {
    public static final int isTablet = 2131230726;
}
