/*
 * Integer view IDs that code passes to lookups to find views inside this library's layouts.
 */
package com.syvavo.ads;

public final class R$id {
    public static final int bodySummary = 2131165250;
    public static final int bodyTitle = 2131165249;
    public static final int btnPromoClose = 2131165247;
    public static final int layout = 2131165251;
    public static final int notifImg = 2131165248;
    public static final int promoLayout = 2131165246;
}
