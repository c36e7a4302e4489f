/*
 * Shows a toolbar and a ViewPager of three tabs (invite, QR code, search by ID) linked to a
 * TabLayout. It reports onCreate, onStart and onResume times to Firebase Performance's
 * AppStartTrace before each super call.
 */
package com.ralvitec.mobileapp;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.friend.InviteFriendFragment;
import com.ralvitec.mobileapp.friend.QrCodeFragment;
import com.ralvitec.mobileapp.friend.SearchByIdFragment;

public class AddFriendActivity extends android.support.v7.app.AppCompatActivity implements InviteFriendFragment.OnFragmentInteractionListener,
        QrCodeFragment.OnFragmentInteractionListener, SearchByIdFragment.OnFragmentInteractionListener {
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.AddFriendActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);

        // Three pages on each side covers all three tabs, so switching tabs never tears down a
        // tab's fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from TabPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_friend, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * An inner, non-static class, so getPageTitle can call the activity's getString.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 yields the search tab; getCount of 3 keeps positions
            // within 0–2.
            if (position == 0)
                return InviteFriendFragment.newInstance("", "");
            else if (position == 1)
                return QrCodeFragment.newInstance("", "");
            else
                return SearchByIdFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0–2 get no title.
            switch (position) {
                case 0:
                    return getString(R.string.invited_friend);
                case 1:
                    return getString(R.string.qr_code);
                case 2:
                    return getString(R.string.search_by_id);
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.AddFriendActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.AddFriendActivity");

        super.onStart();
    }
}
