/*
 * Robolectric test that builds the About screen, checks the exact text of its version label, and
 * checks that a click on the back button finishes the activity.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralvitec.mobileapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void showsAppNameAndVersionAndBackFinishes() {
        // setup() runs create, start and resume, so the layout is inflated before findViewById
        // looks up the views.
        ActivityController<About> controller = Robolectric.buildActivity(About.class).setup();
        About about = controller.get();
        TextView version = about.findViewById(R.id.txtNextVersion);
        assertEquals("Ralvitec ver.1.0", version.getText().toString());
        about.findViewById(R.id.back_button).performClick();
        assertTrue(about.isFinishing());
    }
}
