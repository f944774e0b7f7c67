/*
 * Holds integer identifiers for the raw resources as compile-time constants: the wallpaper and
 * settings scenario files, the controller files and the layer file.
 */
package com.syvavo.livewallpaper;

/** Raw resource definitions. */

public final class R$raw {
    public static final int controller_setting_wallpaper = 0x7f060016;
    public static final int controller_wallpaper = 0x7f060017;
    public static final int layer_wallpaper = 0x7f060084;
    public static final int scenario_setting_wallpaper = 0x7f06008b;
    public static final int scenario_wallpaper = 0x7f06008c;
}
