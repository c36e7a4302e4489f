/*
 * Drives the region and language picker screens under Robolectric by tapping a row that is found
 * by its visible label. Each test then checks three results of the tap: the id saved in
 * PlayPassPreferences, the language of the locale applied to the activity's configuration, and
 * that the picker is finishing.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's region and language pickers: a tapped row is stored, its locale applied, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class RegionAndLanguagePickerTest {

    /**
     * Measures and lays out the decor view at a fixed 1080 by 4000 pixels before searching, so the
     * rows have sizes and positions when the click runs. The click goes to the label's parent, so
     * the row that holds the TextView must be the view that handles clicks.
     */
    private static void tap(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        ((View) find(root, text).getParent()).performClick();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * label exactly, or null. In tap, a null result makes getParent throw a NullPointerException,
     * so a missing label fails the test there.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    @Test
    public void aRegionTapStoresItsIdAndLocale() {
        CountrySelectActivity picker = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
        tap(picker, "Philippines");
        assertEquals("13", new PlayPassPreferences(RuntimeEnvironment.getApplication()).getCountrySelectedId());
        // Reads the language from the activity's own resources, so it checks the locale the picker
        // applied, not the device default.
        assertEquals("ph", picker.getResources().getConfiguration().locale.getLanguage());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aLanguageTapStoresItsIdAndLocale() {
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        tap(picker, "ภาษาไทย");
        assertEquals("66", new PlayPassPreferences(RuntimeEnvironment.getApplication()).getLanguageSelectedId());
        assertEquals("th", picker.getResources().getConfiguration().locale.getLanguage());
        assertTrue(picker.isFinishing());
    }
}
