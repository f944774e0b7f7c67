/*
 * Integer IDs for this library's attribute resources.
 */
package com.syvavo.ads;

public final class R$attr {
    public static final int campaign = 2130772067;
    public static final int zone_id = 2130772066;
}
