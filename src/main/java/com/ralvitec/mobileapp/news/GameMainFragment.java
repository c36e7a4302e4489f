/*
 * Hosts a tab strip over a swipeable pager of game pages. onCreateView only inflates the layout;
 * onViewCreated then looks up the TabLayout and ViewPager and calls setupViewPager, which builds
 * the adapter, attaches it and links the tabs. setupViewPager uses both view fields, so it must
 * run after they are assigned.
 */
package com.ralvitec.mobileapp.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitec.mobileapp.R;

public class GameMainFragment extends android.support.v4.app.Fragment {
    com.ralvitec.mobileapp.adapter.GamePagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;

    public static GameMainFragment newInstance() {
        GameMainFragment fragment = new GameMainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_main_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        setupViewPager();
    }

    private void setupViewPager() {
        // The child fragment manager makes the page fragments nested in this fragment, so they
        // follow its lifecycle.
        pagerAdapter = new com.ralvitec.mobileapp.adapter.GamePagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them
        // on every swipe.
        viewPager.setOffscreenPageLimit(2);
        // Called after the adapter is set so the tabs are filled from that adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks the runtime for a garbage collection once the view is torn down; the runtime may
        // ignore the request.
        Runtime.getRuntime().gc();
    }
}
