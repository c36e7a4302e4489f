/*
 * Shows stored event messages and notifications in one swipe-to-delete list, with an empty view
 * when nothing is listed. State lives in static fields, so the static refreshData and
 * updateEmptyState can be called without an instance. onViewCreated opens the two stores, finds
 * the views and creates the adapter, in that order, and onDestroyView clears the view references
 * again. After any change, both lists are reread from their stores and the adapter is told that
 * the whole data set changed.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.DailyLuckyDatabase;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.adapter.NotificationAdapter;
import com.ralvitec.mobileapp.model.EventMessage;
import com.ralvitec.mobileapp.model.NotificationRecord;

import java.util.ArrayList;


public class MessageFragment extends android.support.v4.app.Fragment {
    /**
     * Static and shared by every instance. It is null between onDestroyView and the next
     * onViewCreated.
     */
    public static RecyclerView recyclerView;
    public static RelativeLayout emptyView;
    public static NotificationAdapter adapter;
    public static ArrayList<NotificationRecord> items;
    public static ArrayList<EventMessage> extraItems;
    /**
     * Created in loadData and never cleared, so they stay set after the view is gone.
     */
    private static NotificationDatabase itemStore;
    private static DailyLuckyDatabase extraStore;
    private String firstArg;
    private String secondArg;
    public Activity activity;
    private Context context;

    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the stores and the adapter exist by now. Rereading
        // here picks up anything stored while the screen was hidden.
        items = itemStore.getNotifications();
        extraItems = extraStore.getDailyLuckies();
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        activity = getActivity();
        loadData();
        setupViews();
        setupSwipe();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests a garbage collection, which the runtime may ignore.
        Runtime.getRuntime().gc();
        // Detaching the adapter and nulling the static view fields stops them from holding the
        // destroyed view. It also makes refreshData skip until a new view exists.
        recyclerView.setAdapter(null);
        recyclerView = null;
        emptyView = null;
        adapter = null;
    }

    private void loadData() {
        // context is only set just before this in onViewCreated, so the stores must not be created
        // earlier.
        itemStore = new NotificationDatabase(context);
        items = itemStore.getNotifications();
        extraStore = new DailyLuckyDatabase(context);
        extraItems = extraStore.getDailyLuckies();
    }

    public void setupViews() {
        // getView is already set while onViewCreated runs, and that is where this is called from.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        emptyView = (RelativeLayout) getView().findViewById(R.id.emptyView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Requires adapter, emptyView and recyclerView to be set. It reads the adapter's count, so
     * both lists must be current before this is called.
     */
    public static void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupSwipe() {
        // Must follow setupViews, because it attaches to recyclerView and updates the empty state
        // straight away.
        adapter = new NotificationAdapter(this, getContext(), activity, itemStore, extraStore);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
        // swiping an item left or right deletes it
        android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(12, 12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder w1, RecyclerView.ViewHolder w2) {
                // Returning false means drags never move rows.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder w1, int i) {
                int pos = w1.getAdapterPosition();
                // event messages are listed before the notifications
                if (pos >= extraItems.size()) {
                    pos = pos - extraItems.size();
                    itemStore.deleteNotification(items.get(pos).getKeyId());


                    // The list is reread from the store rather than edited in place, so it matches
                    // what is stored after the delete.
                    items = itemStore.getNotifications();
                } else {

                    extraStore.deleteDailyLucky(extraItems.get(pos).getKeyId());
                    extraItems = extraStore.getDailyLuckies();
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        };
        android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(simpleItemTouchCallback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Does nothing until loadData has created both stores, or while the views do not exist. After that it rereads both lists.
     */
    public static void refreshData() {
        if (itemStore != null && extraStore != null && recyclerView != null && emptyView != null) {
            items = itemStore.getNotifications();
            extraItems = extraStore.getDailyLuckies();
            updateEmptyState();
            adapter.notifyDataSetChanged();
        }

    }

}
