/*
 * Answers whether the user may use a paid item from a private preferences file that holds one
 * subscription flag and one boolean per item. isUnlocked does the main work: a stored subscription
 * opens every item, and otherwise the given name is matched case-insensitively against title
 * string resources and that item's own flag is read. isSceneUnlocked turns a scene label or scene
 * id into one of those titles and passes it to isUnlocked, and isSubscribed reads the subscription
 * flag through the same method. setSubscribed writes only the subscription flag; per-item flags
 * are only read here.
 */
package com.quaretec.marvel.unlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quaretec.marvel.R;

/**
 * Holds no state of its own, so every answer is read fresh from preferences on each call.
 */
public class UnlockAdapter
{
    /**
     * Passing "isSubscribed" as the name makes isUnlocked return the stored flag: when the flag is
     * true the subscription shortcut returns it, and when it is false the name matches no title
     * branch unless a title string equals it, so the result stays false.
     */
    public static boolean isSubscribed(Context context)
    {
        return isUnlocked(context, "isSubscribed");
    }
    
    /**
     * Writes the subscription flag, which isUnlocked treats as unlocking every item at once.
     */
    public static void setSubscribed(Context context, boolean isSubscribed)
    {
        SharedPreferences prefs = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
        // commit() writes synchronously before returning, so a receiver reacting to the broadcast
        // on the next line reads the new value, not the old one.
        prefs.edit().putBoolean("isSubscribed", isSubscribed).commit();
        // The broadcast carries no extras, so listeners must reread preferences to learn what
        // changed.
        context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
    }

    /**
     * Returns true when the user is subscribed, or when the flag of the item whose title matches
     * name is true. Matching uses equalsIgnoreCase against localized title strings from resources,
     * so name must be that resource text, not a preferences key. A name that matches no branch
     * returns false. When not subscribed, a null name throws because equalsIgnoreCase is called on
     * it. Titles are resolved from resources again on every call.
     */
    public static boolean isUnlocked(Context context, String name)
    {
        boolean isSubscribed = false;

        SharedPreferences prefs = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);

        // A missing key leaves the subscription false, the same result as the getBoolean default.
        if (prefs.contains("isSubscribed"))
        {
            isSubscribed = prefs.getBoolean("isSubscribed", false);
        }

        // Starting from the subscription value means the per-item checks below run only when the
        // user is not subscribed.
        boolean isItemUnlocked = isSubscribed; // if subscribed all items are unlocked

        if (!isItemUnlocked)
        {
            // Branches are tried in order and only the first matching title is read; each title
            // owns exactly one preferences key.
            if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_spiderman)))
            {
                // Each flag is read only if its key exists, so an item that was never recorded
                // stays locked.
                if (prefs.contains("isSpidermanUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isSpidermanUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_hulk)))
            {
                if (prefs.contains("isHulkUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isHulkUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_wolverine)))
            {
                if (prefs.contains("isWolverineUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isWolverineUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_wolverine_desert)))
            {
                if (prefs.contains("isDesertWolverineUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isDesertWolverineUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_ironman)))
            {
                if (prefs.contains("isIronManUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isIronManUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_thor)))
            {
                if (prefs.contains("isThorUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isThorUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_captain_america)))
            {
                if (prefs.contains("isCaptainAmericaUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isCaptainAmericaUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_daredevil)))
            {
                if (prefs.contains("isDareDevilUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isDareDevilUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_dr_doom)))
            {
                if (prefs.contains("isDrDoomUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isDrDoomUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_ironman_sky)))
            {
                if (prefs.contains("isIronMan2Unlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isIronMan2Unlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_spiderman_web)))
            {
                if (prefs.contains("isSpiderman2Unlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isSpiderman2Unlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_cyclops)))
            {
                if (prefs.contains("isCyclopsUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isCyclopsUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_the_thing)))
            {
                if (prefs.contains("isThingUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isThingUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_thor_sky)))
            {
                if (prefs.contains("isThorSkyUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isThorSkyUnlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_captain_america_tws)))
            {
                if (prefs.contains("isCaptainAmerica2Unlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isCaptainAmerica2Unlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_spiderman_back_flip)))
            {
                if (prefs.contains("isSpiderman3Unlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isSpiderman3Unlocked", false);
                }
            }
            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.widgets)))
            {
                if (prefs.contains("isWidgetsUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isWidgetsUnlocked", false);
                }
            }

            else if (name.equalsIgnoreCase(context.getResources().getString(R.string.title_complete_instapack)))
            {
                // The bundle title counts as unlocked either through its own flag or, below,
                // through owning each of its parts.
                if (prefs.contains("isCompleteUnlocked"))
                {
                    isItemUnlocked = prefs.getBoolean("isCompleteUnlocked", false);
                }
                // Fallback used only when the bundle flag is absent or false.
                if (!isItemUnlocked)
                {
                    // Each recursive call rereads the subscription, which is already false here,
                    // and then that component's own flag. The && chain stops at the first locked
                    // component: if the second title is locked, the last three are never read.
                    // None of the five titles is the bundle title, so the recursion goes only one
                    // level deep.
                    isItemUnlocked = isUnlocked(context,context.getResources().getString(R.string.title_spiderman))
                                     && isUnlocked(context,context.getResources().getString(R.string.title_hulk))
                                     && isUnlocked(context,context.getResources().getString(R.string.title_wolverine))
                                     && isUnlocked(context,context.getResources().getString(R.string.title_ironman))
                                     && isUnlocked(context,context.getResources().getString(R.string.widgets));
                }
            }
        }

        // Stays false for any name that matched no branch, and for a matched item whose key was
        // never stored.
        return isItemUnlocked;
    }

    /**
     * Maps a scene identifier to the title that governs it and returns isUnlocked for that title.
     * Each branch accepts two spellings, a display label and an id ending in _sceneN, both
     * compared case-insensitively. No branch leads to the bundle or widgets titles. scene must not
     * be null.
     */
    public static boolean isSceneUnlocked(Context context, String scene)
    {
        if (scene.equalsIgnoreCase("Spider-Man") || scene.equalsIgnoreCase("spiderman_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_spiderman));
        }
        else if (scene.equalsIgnoreCase("Wolverine") || scene.equalsIgnoreCase("wolverine_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_wolverine));
        }
        else if (scene.equalsIgnoreCase("Iron Man") || scene.equalsIgnoreCase("ironman_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_ironman));
        }
        else if (scene.equalsIgnoreCase("Hulk") || scene.equalsIgnoreCase("hulk_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_hulk));
        }
        else if (scene.equalsIgnoreCase("Thor") || scene.equalsIgnoreCase("thor_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_thor));
        }
        else if (scene.equalsIgnoreCase("Wolverine - Desert") || scene.equalsIgnoreCase("wolverine_scene2"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_wolverine_desert));
        }
        else if (scene.equalsIgnoreCase("Captain America") || scene.equalsIgnoreCase("captainamerica_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_captain_america));
        }
        else if (scene.equalsIgnoreCase("Daredevil") || scene.equalsIgnoreCase("daredevil_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_daredevil));
        }
        else if (scene.equalsIgnoreCase("Dr Doom") || scene.equalsIgnoreCase("drdoom_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_dr_doom));
        }
        else if (scene.equalsIgnoreCase("Iron Man - Sky") || scene.equalsIgnoreCase("ironman_scene2"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_ironman_sky));
        }
        else if (scene.equalsIgnoreCase("Spider-Man Web") || scene.equalsIgnoreCase("spiderman_scene2"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_spiderman_web));
        }

        else if (scene.equalsIgnoreCase("Cyclops") || scene.equalsIgnoreCase("cyclops_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_cyclops));
        }
        else if (scene.equalsIgnoreCase("Thor - Sky") || scene.equalsIgnoreCase("thor_scene2"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_thor_sky));
        }
        else if (scene.equalsIgnoreCase("The Thing") || scene.equalsIgnoreCase("thing_scene1"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_the_thing));
        }
        else if (scene.equalsIgnoreCase("Captain America TWS") || scene.equalsIgnoreCase("captainamerica_scene2"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_captain_america_tws));
        }
        else if (scene.equalsIgnoreCase("Spider-Man - Back Flip") || scene.equalsIgnoreCase("spiderman_scene3"))
        {
            return isUnlocked(context, context.getResources().getString(R.string.title_spiderman_back_flip));
        }
        // A scene not listed above is treated as locked even for subscribers, because isUnlocked
        // is never consulted for it.
        return false;
    }
}
