/*
 * Builds IntroActivity, finds its ViewPager by walking the view tree from the decor view, and
 * checks that the pager has two pages and that the isShowedUpIntro flag in masterSharePref is
 * already true right after setup.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void showsTwoSlidesAndRecordsTheIntroAsShown() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = findPager(intro.getWindow().getDecorView());
        assertEquals(2, pager.getAdapter().getCount());
        // The default passed is false, so the assert holds only if the activity itself wrote true
        // during setup.
        assertTrue(intro.getSharedPreferences("masterSharePref", Context.MODE_PRIVATE).getBoolean("isShowedUpIntro", false));
    }

    /**
     * Depth-first search: returns the view when it is a ViewPager, otherwise the first match among
     * its children in index order, or null when the subtree has none. A null result makes the
     * caller fail at getAdapter with a NullPointerException.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
