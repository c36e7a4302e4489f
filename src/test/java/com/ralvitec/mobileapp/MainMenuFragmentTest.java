/*
 * Hosts MainMenuFragment in a bare FragmentActivity, waits for its nine rows, checks the text of
 * the first row's email field, then clicks rows 2 to 5 in turn and checks the class of the
 * activity each one starts.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welriria.android.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Pump;

/**
 * The tall screen qualifier gives the list room to attach all nine rows at once, since
 * getChildCount counts only attached rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MainMenuFragmentTest {
    @Test
    public void menuRowsOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        SeededAccounts.startSdk(app);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainMenuFragment menu = new MainMenuFragment();
        // commitNow runs the transaction at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        RecyclerView list = menu.getView().findViewById(R.id.RecyclerView);
        Pump.until(() -> list.getChildCount() == 9);
        assertEquals("Willi Wonka", ((TextView) list.getChildAt(0).findViewById(R.id.email)).getText().toString());

        // Indexed by row position: entries 0 and 1 are null fillers so expected[position] lines up
        // with rows 2 to 5, the only ones clicked.
        String[] expected = {null, null, ProfileActivity.class.getName(), TouchIDActivity.class.getName(),
                QRCodeActivity.class.getName(), LanguageActivity.class.getName()};
        for (int position = 2; position <= 5; position++) {
            View row = list.getChildAt(position);
            row.performClick();
            // Each call takes the next started intent off the queue, so each row's click is
            // matched to its own intent.
            assertEquals(expected[position], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
