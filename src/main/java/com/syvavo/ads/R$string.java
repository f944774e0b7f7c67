/*
 * Integer IDs for this library's string resources.
 */
package com.syvavo.ads;

public final class R$string {
    public static final int alt_img = 2131492878;
    public static final int app_name = 2131492877;
}
