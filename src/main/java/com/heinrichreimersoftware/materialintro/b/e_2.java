/*
 * Feeds a ViewPager from an appendable list of d_2 entries. a appends an entry and refreshes the
 * pager. getItem asks the entry's d for a Fragment, and instantiateItem hands the Fragment the
 * pager actually uses back to b_2 entries. e and f forward lookups to the entry at that index.
 */
package com.heinrichreimersoftware.materialintro.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class e_2 extends FragmentPagerAdapter {
    private List<d_2> a = new ArrayList<>();

    public e_2(FragmentManager fm) {
        super(fm);

        a = new ArrayList<>();
    }

    public boolean a(d_2 slide) {

        // ArrayList.add always returns true, so every append notifies the pager.
        boolean success = a.add(slide);

        if (success) notifyDataSetChanged();

        return success;
    }

    public d_2 b(int position){
        return a.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        d_2 slide = a.get(position);

        return slide.d();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may reuse a Fragment already held by the FragmentManager instead of
        // calling getItem, so only this instance is certain to be the one on screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        d_2 slide = a.get(position);
        if (slide instanceof b_2) {
            ((b_2) slide).a(fragment);
            a.set(position, slide);

            if (fragment instanceof com.heinrichreimersoftware.materialintro.a.d_2) {
                ((com.heinrichreimersoftware.materialintro.a.d_2) fragment).a();
            }
        }


        return fragment;
    }

    public int e(int position) {
        return a.get(position).e();
    }

    public int f(int position) {
        return a.get(position).f();
    }

    @Override
    public int getCount() {
        return a.size();
    }
}
