/*
 * Opens the screen that asks the user to install a required app, passing a game code, and checks
 * what the download button does. Tapping it should start a browser VIEW intent whose link ends
 * with that code and close the screen.
 */
package com.welriria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequireAppActivityTest {
    @Test
    public void downloadOpensTheGamesLinkAndCloses() {
        // The gameCode extra is the only input; the expected link below ends with the same 1001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequireAppActivity.class).putExtra("gameCode", "1001");
        RequireAppActivity activity = Robolectric.buildActivity(RequireAppActivity.class, intent).setup().get();
        activity.findViewById(R.id.downloadBtn).performClick();
        // Takes the intent the activity started on the click, which Robolectric records instead of
        // launching it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://links.example/1001", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
