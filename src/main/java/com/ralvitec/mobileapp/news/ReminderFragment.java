/*
 * Lists the reminders kept in NewsStorage under MainTabActivity.reminderKey in reverse of their
 * stored order, and deletes one when its row is swiped. The list, adapter, views and storage live
 * in public static fields, so ReminderAdapter can reload the screen through the static
 * refreshReminders after an edit. Each reload replaces reminders with a fresh list from storage,
 * reverses it and notifies the adapter. onDestroyView nulls the view fields, which is why
 * refreshReminders checks the adapter first.
 */
package com.ralvitec.mobileapp.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsReminder;

import java.util.ArrayList;
import java.util.Collections;

public class ReminderFragment extends android.support.v4.app.Fragment {
    private String argOne;
    private String argTwo;

    public static RecyclerView recyclerView;
    public static ReminderAdapter adapter;
    private View rootView;
    public static RelativeLayout emptyView;
    public static ArrayList<NewsReminder> reminders;
    public static NewsStorage store;
    public static Context appContext;

    public ReminderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ReminderFragment.
     */
    public static ReminderFragment newInstance(String param1, String param2) {
        ReminderFragment fragment = new ReminderFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argOne = getArguments().getString("param1");
            argTwo = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reminder, container, false);

        // Order matters: loadReminders sets store and reminders, and setupRecycler finds the
        // views. setupSwipeToDelete then builds the adapter over both and calls updateEmptyState,
        // which needs all of them.
        loadReminders();

        setupRecycler();

        setupSwipeToDelete();

        return rootView;
    }

    // Reloads the stored reminders, newest first
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so changes saved to storage since the view was built show up.
        reminders = store.getNewsList(MainTabActivity.reminderKey);
        Collections.reverse(reminders);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // updateEmptyState needs these static fields, so it may only run while a view exists.
        recyclerView.setAdapter(null);
        recyclerView = null;
        emptyView = null;
        adapter = null;
    }

    private void loadReminders() {
        appContext = getActivity().getApplicationContext();
        MainTabActivity.applyCountryConfig(appContext);
        reminders = new ArrayList<NewsReminder>();
        // store is static and created again each time a view is built.
        store = new NewsStorage(appContext);
        reminders = store.getNewsList(MainTabActivity.reminderKey);
        Collections.reverse(reminders);
    }

    public void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(manager);
    }

    private void setupSwipeToDelete() {

        // The adapter gets the application context, which is why ReminderAdapter starts its detail
        // activity with FLAG_ACTIVITY_NEW_TASK.
        adapter = new ReminderAdapter(getActivity().getApplicationContext(), this, store);
        recyclerView.setAdapter(adapter);

        updateEmptyState();

        // Swiping a row removes the reminder
        android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback simpleCallback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(12, 12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means a drag never reorders rows.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is an index into the reversed list, so it points at the reminder
                // whose row was swiped.
                int index = viewHolder.getAdapterPosition();

                // Called with the stored entry before it is removed.
                MainTabActivity.showNewsNotification(reminders.get(index).getNewsid(), store.getNewsById(MainTabActivity.reminderKey, reminders.get(index).getNewsid()));
                store.removeNews(MainTabActivity.reminderKey, reminders.get(index).getNewsid());

                // Reloaded and reversed again so positions match the rows left on screen before
                // notifyItemRemoved(index) is called with the swiped position.
                reminders = store.getNewsList(MainTabActivity.reminderKey);
                Collections.reverse(reminders);
                // Example: with three rows and the middle one swiped, index is 1, the reloaded
                // list has two entries and row 1 is removed from the display.
                adapter.notifyItemRemoved(index);

                updateEmptyState();

                MyFeedFragment.refreshFeed();
            }
        };

        android.support.v7.widget.helper.ItemTouchHelper helper = new android.support.v7.widget.helper.ItemTouchHelper(simpleCallback);
        helper.attachToRecyclerView(recyclerView);
    }

    public static void updateEmptyState() {
        // Reads the static adapter and views, so it needs a live view; refreshReminders checks the
        // adapter first, and the other callers run only while the view exists.
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public static void refreshReminders() {
        // Does nothing while no view and adapter exist.
        if (adapter != null) {
            reminders = store.getNewsList(MainTabActivity.reminderKey);
            Collections.reverse(reminders);
            adapter.notifyDataSetChanged();
            updateEmptyState();

        }
    }

}
