/*
 * Builds the intro screen. onCreate passes two entries built from the same intro text, description
 * and logo resources, one with the orange color pair and one with the blue pair. It then registers
 * a page listener whose methods do nothing and marks the intro as shown in AppPreferences.
 */
package com.ralvitec.mobileapp;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.google.firebase.perf.metrics.AppStartTrace;

public class IntroActivity extends com.heinrichreimersoftware.materialintro.a.a_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs this stage's time for Firebase Performance under the class's full name; onResume
        // and onStart do the same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.IntroActivity");
        super.onCreate(savedInstanceState);
        b(true);
        c(true);

        a(new com.heinrichreimersoftware.materialintro.b.c_2.a_2()
                .c(R.string.introtext)
                .d(R.string.introdes)
                .e(R.drawable.logo_ralvitec)
                .a(R.color.intro_orange_light)
                .b(R.color.intro_orange_dark)
                .a()
        );

        a(new com.heinrichreimersoftware.materialintro.b.c_2.a_2()
                .c(R.string.introtext)
                .d(R.string.introdes)
                .e(R.drawable.logo_ralvitec)
                .a(R.color.intro_blue_light)
                .b(R.color.intro_blue_dark)
                .a()
        );
        a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        // The flag is set as soon as the screen is created, so it is recorded even if the user
        // leaves before seeing both entries.
        AppPreferences.getInstance(getApplicationContext()).setIntroShown(true);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.IntroActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.IntroActivity");
        super.onStart();
    }
}
