/*
 * Supplies a three-page fragment pager whose tab titles are read from string resources once, in
 * the constructor, so the Context must be usable at that point. getCount returns the length of the
 * title array, which keeps the page count and the titles in step. getItem builds a new fragment
 * for a page, and getPageTitle indexes the same array.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.news.FavoriteFragment;
import com.ralvitec.mobileapp.news.ReminderFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {

    String tabTitles[] = new String[] { "", "", "" };

    Context context;

    public FeedPagerAdapter(FragmentManager fm,Context context) {
        super(fm);

        this.context = context;

        this.tabTitles[0] = this.context.getResources().getString(R.string.myfeedtab_myfeed);
        this.tabTitles[1] = this.context.getResources().getString(R.string.myfeedtab_favorite);
        this.tabTitles[2] = this.context.getResources().getString(R.string.myfeedtab_reminder);
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment;

        // Pages 0 and 1 map to the feed and favorite fragments; every other index, including
        // out-of-range ones, yields a ReminderFragment.
        switch (i) {
            case 0:
                fragment = MyFeedFragment.newInstance("","");
                break;
            case 1:
                fragment = FavoriteFragment.newInstance("","");
                break;
            default:
                fragment = ReminderFragment.newInstance("","");
                break;
        }

        return fragment;
    }
    @Override
    public int getCount() {
        return tabTitles.length;
    }
    @Override
    public CharSequence getPageTitle(int position) {

        return tabTitles[position];
    }
}
