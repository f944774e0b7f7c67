/*
 * Checks UnlockAdapter's answers against flags written straight into the "marvel_settings"
 * preferences of the Robolectric application. Product ids come from the app's string resources,
 * and scene checks use scene keys such as "spiderman_scene1". The three tests cover one character
 * flag, the subscription flag that opens every product, and the complete pack, which opens either
 * by its own flag or by all five part flags together.
 */
package com.quaretec.marvel.unlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaretec.marvel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unlock checks by product id and by scene name, against the app's string resources. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAdapterTest {
    private Context context;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The file the tests write flags into; the assertions only hold because UnlockAdapter
        // reads the same file.
        settings = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
    }

    private String product(int id) {
        return context.getString(id);
    }

    @Test
    public void productAndSceneFollowTheirOwnFlag() {
        // Both checks are false at first: this test has not written any flag yet.
        assertFalse(UnlockAdapter.isUnlocked(context, product(R.string.marvel_spiderman_unlocked_id)));
        assertFalse(UnlockAdapter.isSceneUnlocked(context, "spiderman_scene1"));

        // commit returns only after the write, so the checks below already see the flag.
        settings.edit().putBoolean("isSpidermanUnlocked", true).commit();

        // the store hands StoreFront the product id; the scene list hands the scene key
        assertTrue(UnlockAdapter.isUnlocked(context, product(R.string.marvel_spiderman_unlocked_id)));
        // The upper-cased id still passes, so the product lookup ignores case.
        assertTrue(UnlockAdapter.isUnlocked(context, product(R.string.marvel_spiderman_unlocked_id).toUpperCase()));
        assertTrue(UnlockAdapter.isSceneUnlocked(context, "spiderman_scene1"));
        // Only the Spider-Man flag is set, so Hulk's product and scene stay locked, and a scene
        // key with no character flag ("free_scene") is not reported as unlocked either.
        assertFalse(UnlockAdapter.isUnlocked(context, product(R.string.marvel_hulk_unlocked_id)));
        assertFalse(UnlockAdapter.isSceneUnlocked(context, "hulk_scene1"));
        assertFalse(UnlockAdapter.isSceneUnlocked(context, "free_scene"));
    }

    @Test
    public void subscriptionUnlocksEveryProduct() {
        // Only "isSubscribed" is written; no per-product flag is set.
        settings.edit().putBoolean("isSubscribed", true).commit();

        assertTrue(UnlockAdapter.isSubscribed(context));
        assertTrue(UnlockAdapter.isUnlocked(context, product(R.string.marvel_thing_unlocked_id)));
        // A bonus pack id also passes, so the subscription covers products beyond the characters.
        assertTrue(UnlockAdapter.isUnlocked(context, product(R.string.marvel_bonus_pack_1)));
        assertTrue(UnlockAdapter.isSceneUnlocked(context, "thing_scene1"));
    }

    @Test
    public void completePackNeedsItsFlagOrAllFiveParts() {
        String complete = product(R.string.marvel_complete_pack_unlocked_id);
        // Four of the five part flags are set, and the widgets flag is left out.
        SharedPreferences.Editor editor = settings.edit()
                .putBoolean("isSpidermanUnlocked", true).putBoolean("isHulkUnlocked", true)
                .putBoolean("isWolverineUnlocked", true).putBoolean("isIronManUnlocked", true);
        editor.commit();
        // Four parts are not enough to open the complete pack.
        assertFalse(UnlockAdapter.isUnlocked(context, complete));

        settings.edit().putBoolean("isWidgetsUnlocked", true).commit();
        assertTrue(UnlockAdapter.isUnlocked(context, complete));

        // clear() in the same edit drops every flag before the complete flag is put, so
        // "isCompleteUnlocked" is the only flag left.
        settings.edit().clear().putBoolean("isCompleteUnlocked", true).commit();
        assertTrue(UnlockAdapter.isUnlocked(context, complete));
        // The complete flag opens the pack, but it does not open the Spider-Man product.
        assertFalse(UnlockAdapter.isUnlocked(context, product(R.string.marvel_spiderman_unlocked_id)));
    }
}
