/*
 * Integer layout resource IDs that code passes when inflating or setting this library's layouts.
 */
package com.syvavo.ads;

public final class R$layout {
    public static final int promo_layout = 2130903066;
    public static final int rich_notif_banner = 2130903067;
    public static final int rich_notif_banner_text = 2130903068;
    public static final int rich_notif_text = 2130903069;
    public static final int rich_notif_text_icon = 2130903070;
}
