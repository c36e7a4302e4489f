/*
 * Hosts a tab strip bound to a pager whose pages come from FeedPagerAdapter. The views are found
 * in onViewCreated and wired together in setupTabs, so the tabs only exist once the layout is
 * inflated.
 */
package com.ralvitec.mobileapp.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.adapter.FeedPagerAdapter;

public class MyFeedFragment extends android.support.v4.app.Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    FeedPagerAdapter pagerAdapter;

    public static MyFeedFragment newInstance() {
        MyFeedFragment fragment = new MyFeedFragment();
        Bundle args = new Bundle();
        // An empty argument bundle; no arguments are read.
        fragment.setArguments(args);
        return fragment;
    }

    public MyFeedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.my_feed_main_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout)getView().findViewById(R.id.tabs);
        viewPager = (ViewPager)getView().findViewById(R.id.viewPager);
        setupTabs();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Runtime.getRuntime().gc();
    }

    private void setupTabs(){
        // The child fragment manager makes the pages nested fragments of this one, so their
        // lifecycle follows this fragment.
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager(), getActivity());

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on each swipe.
        viewPager.setOffscreenPageLimit(3);
        // Tab titles are taken from the adapter's page titles, and selecting a tab moves the
        // pager.
        tabLayout.setupWithViewPager(viewPager);

    }
}
