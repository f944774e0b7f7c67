/*
 * Maps string resource names to integer identifiers. Most are constant initializers. Three are
 * blank finals assigned in the static block, so they are not compile-time constants and are read
 * only once the class has initialized.
 */
package com.syvavo.livewallpaper;

/** String resource definitions. */

public final class R$string {

    public static final int ExternalPersistantRingtoneDir;
    public static final int adwhirl_id = 2131492882;
    public static final int analytics_id = 2131492883;
    public static final int app_name = 2131492877;
    public static final int bandsintown_url = 2131492885;
    public static final int cellfishws_apikey = 2131492881;
    public static final int hello = 2131492886;
    public static final int twitter_url = 2131492884;
    public static final int ralnevan_key;
    public static final int ralnevan_sender;

    static {
        ExternalPersistantRingtoneDir = 2131492887;
        ralnevan_key = 2131492879;
        ralnevan_sender = 2131492880;
    }
}
