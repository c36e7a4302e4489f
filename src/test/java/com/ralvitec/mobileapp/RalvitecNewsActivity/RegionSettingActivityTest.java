/*
 * Checks that picking a row in the region list does four things: it stores the language under the
 * Language key, sets the default locale and the activity's resources to it, closes the screen, and
 * raises MainTabActivity.reloadTabs. The locale and the flag are both global, so restore puts them
 * back after each test.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegionSettingActivityTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
        MainTabActivity.reloadTabs = false;
    }

    @Test
    public void choosingALanguageStoresAndAppliesItAndClosesTheList() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putStringValue("Language", "en");
        RegionSettingActivity screen = Robolectric.buildActivity(RegionSettingActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // The list is measured and laid out by hand because view holders exist only for laid-out
        // rows; without this, positions 2 and 3 would have no holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(5, list.getAdapter().getItemCount());
        // the stored language is the one ticked
        RecyclerView.ViewHolder english = list.findViewHolderForAdapterPosition(2);
        assertEquals("English", ((TextView) english.itemView.findViewById(R.id.regionName)).getText().toString());
        assertNotNull(((ImageView) english.itemView.findViewById(R.id.btnCheck)).getDrawable());
        assertNull(((ImageView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btnCheck)).getDrawable());

        // Position 3 is the Thai row, as the th assertions below confirm.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.row).performClick();

        assertEquals("th", new PreferenceStore(screen).getStringValue("Language"));
        assertEquals("th", Locale.getDefault().getLanguage());
        assertEquals("th", screen.getBaseContext().getResources().getConfiguration().locale.getLanguage());
        assertTrue(screen.isFinishing());
        assertTrue("the main screen reloads its tabs", MainTabActivity.reloadTabs);
    }
}
