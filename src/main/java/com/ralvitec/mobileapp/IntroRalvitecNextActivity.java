/*
 * Runs a three-page onboarding pager with TabLayout dots. The page listener and the next button
 * both treat index 2 as the last page, which matches getCount of 3; on that page the button reads
 * start and skip is hidden. Next moves forward one page, or on the last page marks onboarding done
 * through PreferenceStore and finishes with RESULT_OK. Skip does both of those at once from any
 * page.
 */
package com.ralvitec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.intro.Intro01Fragment;
import com.ralvitec.mobileapp.intro.Intro02Fragment;
import com.ralvitec.mobileapp.intro.Intro03Fragment;

public class IntroRalvitecNextActivity extends AppCompatActivity {

    /**
     * Stores the onboarding-done flag that completeIntro sets.
     */
    private PreferenceStore onboardingHelper;

    private IntroPagerAdapter pagerAdapter;
    private ViewPager pager;

    private TabLayout tabLayout;

    private Button nextButton;
    private TextView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.IntroRalvitecNextActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_ralvitec_next_layout);

        pager = (ViewPager) findViewById(R.id.intro_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.dottab_intro);

        nextButton = (Button) findViewById(R.id.nextOrStartBtn);
        skipButton = (TextView) findViewById(R.id.skipBtn);

        onboardingHelper = new PreferenceStore(this);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());

        if(pager.isFakeDragging()){
            pager.endFakeDrag();
        }else{
            pager.beginFakeDrag();
        }

        tabLayout.setupWithViewPager(pager);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the three pages, so it switches to the start label and
                // hides skip; INVISIBLE keeps skip's space, so the layout does not shift. Any
                // other page restores the next label and skip.
                if(position == 2){
                    nextButton.setText(getResources().getString(R.string.intro_start));
                    skipButton.setVisibility(View.INVISIBLE);
                } else{
                    nextButton.setText(getResources().getString(R.string.intro_next));
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 2 the flow finishes. From page 0 or 1 it moves forward one page with a
                // smooth scroll, e.g. 1 to 2, which fires onPageSelected to change the labels.
                if(pager.getCurrentItem() == 2){
                    completeIntro();
                    finishWithResult();
                }else{
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeIntro();
                finishWithResult();

            }
        });
    }

    /**
     * Shared by next and skip, so both paths mark onboarding done before returning.
     */
    private void completeIntro(){
        onboardingHelper.setNotFirstActive();
    }

    private void finishWithResult(){
        // An empty intent with RESULT_OK tells the caller that onboarding ended by start or skip.
        // Leaving with back keeps the default canceled result.
        setResult(AppCompatActivity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.IntroRalvitecNextActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.IntroRalvitecNextActivity");
        super.onStart();
    }

    /**
     * Builds fragments by position. FragmentPagerAdapter keeps created pages in the fragment
     * manager, so getItem runs only when a page is first needed.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = Intro01Fragment.newInstance("", "");
                    break;

                case 1:
                    fragment = Intro02Fragment.newInstance("", "");
                    break;

                case 2:
                // Any position outside 0 to 2 also yields the third page, though getCount keeps
                // the pager within 0 to 2.
                default:
                    fragment = Intro03Fragment.newInstance("", "");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
