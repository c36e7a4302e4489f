/*
 * Hosts a two-tab screen. A ViewPager backed by TabPagerAdapter supplies a FavoriteFragment and a
 * ReminderFragment, and a TabLayout linked to the pager takes its tab titles from the adapter's
 * getPageTitle. After linking, the text of each tab is set to a font loaded from the app assets,
 * so the tabs must exist before setTabFonts runs. The options menu inflates menu_my_list, the
 * settings item is consumed with no action, and every other item goes to the superclass.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.news.FavoriteFragment;
import com.ralvitec.mobileapp.news.ReminderFragment;

public class MyListActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.MyListActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list);

        // getSupportFragmentManager() supplies the activity's fragment manager
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager)findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager builds one tab per getCount and titles each with getPageTitle;
        // setTabFonts below needs those tab views to exist, so it must run after this.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#005ED1"));

        setTabFonts(tabLayout);
    }


    /**
     * Walks the TabLayout's view tree. Child 0 is taken as the strip that holds one ViewGroup per
     * tab, and every TextView directly inside a tab gets the Kanit-Medium typeface. Only direct
     * children of each tab are checked, and the casts assume this nesting.
     */
    private void setTabFonts(TabLayout tabLayout) {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/Kanit-Medium.ttf"));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, although nothing is done for it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies one fragment and one title per tab. Positions 0 and 1 must mean the same tab in
     * getItem and getPageTitle.

     */
    public class TabPagerAdapter extends  FragmentPagerAdapter{

        public TabPagerAdapter(FragmentManager fm){
            super(fm);
        }

        // fragment shown on the given tab
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 returns null, so a new tab needs a case here, a title
            // in getPageTitle and a higher count in getCount.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FavoriteFragment();
                    break;
                case 1:
                    fragment = new ReminderFragment();
                    break;
            }
            return fragment;
        }

        // number of tabs
        @Override
        public int getCount() {
            // Two tabs, matching cases 0 and 1 in getItem and getPageTitle; the pager asks for
            // positions 0 to count minus 1.
            return 2;
        }

        // title of the given tab
        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 and 1 gives a null title.
            String result = null;
            switch (position) {
                case 0:
                    result = getString(R.string.ppn_tabbar_favorite);
                    break;
                case 1:
                    result = getString(R.string.ppn_tabbar_raminder);
                    break;
            }
            return result;
        }
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.MyListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.MyListActivity");
        super.onStart();
    }
}
