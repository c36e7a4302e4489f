/*
 * Shows the signed-in user's blocked users in a RecyclerView, switching to an empty view when the
 * list comes back empty. The views, adapter and list are static so that loadBlockedUsers can run
 * without an instance. onCreate assigns the views, starts the load and then attaches a
 * BlockListAdapter. onDestroy clears the fields only when they belong to the activity being
 * destroyed.
 */
package com.welriria.android;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.network.WelriRia;
import com.welriria.model.UserInfo;

import java.util.ArrayList;

public class BlockListActivity extends android.support.v7.app.AppCompatActivity {

    LinearLayoutManager layoutManager;
    /**
     * Static so the static loadBlockedUsers can reach them. They hold whatever the last onCreate
     * assigned, until that activity is destroyed.
     */
    static RelativeLayout emptyView;
    static RecyclerView recyclerView;
    static BlockListAdapter adapter;
    static ArrayList<UserInfo> blockedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.BlockListActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.block_list_layout);
        getSupportActionBar().hide();

        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        loadBlockedUsers();
        // Runs after the request has started. The reply checks adapter only when it arrives, so it
        // is applied once this has set it.
        setupRecyclerView();

    }

    /**
     * Resets blockedUsers to a new empty list and notifies any existing adapter before asking
     * SdkManager for the blocked list.
     */
    public static void loadBlockedUsers() {
        blockedUsers = new ArrayList<>();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        SdkManager.getInstance().loadBlockedFriends(new WelriRia.OrderListCallback() {
            @Override
            public void onOrderList(ArrayList<UserInfo> userInfos) {
                if (recyclerView == null || adapter == null) {
                    return;
                }
                // An empty reply leaves blockedUsers as the empty list set above and shows
                // emptyView instead of the list.
                if (userInfos.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    blockedUsers = userInfos;
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                Log.d("test", error);
            }
        });
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BlockListAdapter(this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.BlockListActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.BlockListActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Comparing with this activity's own view tells whether the static fields were assigned by
        // this instance. If a newer instance has since run onCreate, its fields are kept.
        if (recyclerView == findViewById(R.id.recycler1)) {
            emptyView = null;
            recyclerView = null;
            adapter = null;
        }
        super.onDestroy();
    }
}
