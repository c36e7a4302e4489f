/*
 * Supplies two pages to a ViewPager, mobile games first and PC games second, with page titles read
 * from string resources in the constructor.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.fragment.AllGamesMobileFragment;
import com.ralvitec.mobileapp.fragment.AllGamesPcFragment;

public class GamePagerAdapter extends FragmentPagerAdapter
{

    Context context;
    /**
     * Placeholders that the constructor overwrites; their length, 2, is the page count.
     */
    String[] titles = {"", ""};

    public GamePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        titles[0] = this.context.getResources().getString(R.string.game_mobile);
        titles[1] = this.context.getResources().getString(R.string.game_pc);
    }

    @Override
    public Fragment getItem(int position)
    {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position.
        // Any position other than 0 and 1 also gets the mobile fragment.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = AllGamesMobileFragment.newInstance("", "");
                break;

            case 1:
                fragment = AllGamesPcFragment.newInstance("", "");
                break;
            default:
                fragment = AllGamesMobileFragment.newInstance("", "");
                break;

        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
