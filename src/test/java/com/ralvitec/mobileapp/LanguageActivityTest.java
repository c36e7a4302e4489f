/*
 * Checks LanguageActivity's list: three rows, the Thai label in the row at index 1, and taps on
 * that row that tick its checkbox and then untick it.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    @Test
    public void listsTheLanguagesAndARowTapTicksIt() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler1);
        // getChildCount counts only attached rows, all three here.
        assertEquals(3, list.getChildCount());
        assertEquals("ไทย", ((TextView) list.getChildAt(1).findViewById(R.id.textview1)).getText().toString());
        View row = list.getChildAt(1);
        CheckBox box = row.findViewById(R.id.checkbox1);
        assertFalse(box.isChecked());
        // The tap goes to the row, not the checkbox, so the row's click handler flips the box; the
        // second tap shows it toggles rather than only sets.
        row.performClick();
        assertTrue(box.isChecked());
        row.performClick();
        assertFalse(box.isChecked());
    }
}
