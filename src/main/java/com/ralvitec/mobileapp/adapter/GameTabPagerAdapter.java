/*
 * Supplies three game tabs to a ViewPager: news from EventFragment2 with the category id, video
 * from VideoListFragment with the game name, and guide from GameGuideFragment with the category
 * id.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.news.EventFragment2;
import com.ralvitec.mobileapp.news.GameGuideFragment;
import com.ralvitec.mobileapp.news.VideoListFragment;

public class GameTabPagerAdapter extends FragmentPagerAdapter
{
    Context context;
    String categoryId;
    String gameName;
    /**
     * The literal titles only size the array to three pages; the constructor replaces each one
     * with a string resource.
     */
    String[] titles = {"NEWS", "VIDEO", "GUIDE"};

    public GameTabPagerAdapter(FragmentManager fm, Context context, String categoryId, String gameName) {
        super(fm);
        this.context = context;
        this.categoryId = categoryId;
        this.gameName = gameName;

        titles[0] = this.context.getResources().getString(R.string.game_news);
        titles[1] = this.context.getResources().getString(R.string.game_video);
        titles[2] = this.context.getResources().getString(R.string.game_guide);
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = EventFragment2.newInstance(categoryId);
                break;

            case 1:
                fragment = VideoListFragment.newInstance(this.gameName);
                break;
            // Position 2, and any position past it, gets the guide fragment.
            default:
                fragment = GameGuideFragment.newInstance(this.categoryId, "");
                break;

        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to 2.
        return titles[position];
    }
}
