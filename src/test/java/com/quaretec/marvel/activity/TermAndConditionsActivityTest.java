package com.quaretec.marvel.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quaretec.marvel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms screen: its two tabs switch one text view between the terms and the privacy text. */
@RunWith(RobolectricTestRunner.class)
public class TermAndConditionsActivityTest {
    @Test
    public void tabsSwitchBetweenPrivacyAndTerms() {
        // setup() runs the activity through resume, so the tabs are added by then.
        TermAndConditionsActivity activity =
                Robolectric.buildActivity(TermAndConditionsActivity.class).setup().get();
        TextView text = (TextView) activity.findViewById(R.id.term_text);

        // two tabs; adding the first selects it, and each tab shows its own text
        assertEquals(2, activity.getSupportActionBar().getTabCount());
        // Tab 0 is labelled "term".
        assertEquals(activity.getString(R.string.term), activity.getSupportActionBar().getTabAt(0).getText());
        assertEquals(activity.getString(R.string.term_and_conditions), text.getText().toString());

        // Both tabs write into the same text view.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        assertEquals(activity.getString(R.string.privacy), text.getText().toString());

        // Going back to tab 0 restores the terms text.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(0));
        assertEquals(activity.getString(R.string.term_and_conditions), text.getText().toString());
    }
}
