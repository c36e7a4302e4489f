package com.ralvitec.mobileapp.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.news.GameMainFragment;

import org.robolectric.Robolectric;

import testsupport.Pump;

/** Opens the games tab of the main screen and reads what the tests check. */
public final class GameTestSupport {
    private GameTestSupport() {
    }

    /** The main screen on its games tab, with a signed-in user. */
    public static MainTabActivity openGamesTab() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            FirebaseAuth.getInstance().signInAnonymously();
            Pump.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        }
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.selectTab(1);
        Pump.settle(50);
        return activity;
    }

    private static GameMainFragment gamesTab(FragmentActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GameMainFragment) {
                return (GameMainFragment) tab;
            }
        }
        return null;
    }

    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment page : gamesTab(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return type.cast(page);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a page once it shows rows. */
    public static RecyclerView loadedList(Fragment page, int rows) {
        Pump.until(() -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(com.ralvitec.mobileapp.R.id.recycler);
        Pump.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0);
        return list;
    }

    /** The row at an adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Pump.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The value at a path of the database, read once. */

    public static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
