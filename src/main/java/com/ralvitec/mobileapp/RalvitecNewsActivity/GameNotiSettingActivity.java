/*
 * Shows the games the user follows so their notification settings can be changed. onCreate sets up
 * the list, asks OneSignal for the device's tags asynchronously, then loads the followed games
 * from the local follow store and shows an empty view when there are none. When the tags arrive
 * they are kept in settings, and the adapter is built on the UI thread with this activity, whose
 * public settings and followedGames fields it can read.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.model.GameNotification;

import java.util.ArrayList;

import org.json.JSONObject;

public class GameNotiSettingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private GameNotiSettingAdapter adapter;
    /**
     * OneSignal tags for this device; null until tagsAvailable runs.
     */
    public JSONObject settings;
    private Context context;
    private GameFollowManager followStore;
    /**
     * Loaded under MainTabActivity.followGameKey, the same key the game screen uses when saving
     * follows.
     */
    public ArrayList<GameNotification> followedGames;

    private ImageView backButton;
    private RelativeLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameNotiSettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_noti_setting_layout);
        // The adapter is built only in the tag callback, so the list stays blank until OneSignal
        // answers.
        setupRecyclerView();
        loadNotiSettings();
        initData();
    }

    private void loadNotiSettings() {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                settings = tags;

                // The handler's thread is not assumed, so the adapter, which touches the
                // RecyclerView, is created on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupAdapter();
                    }
                });
            }
        });
    }

    private void initData() {
        context = this;
        followStore = new GameFollowManager(context);
        followedGames = followStore.getGameFollows(MainTabActivity.followGameKey);

        backButton = findViewById(R.id.back_button);
        setBackButtonListener();

        emptyView = findViewById(R.id.emptyView);
        // The empty view shows only when the store holds no followed games.
        emptyView.setVisibility(followedGames.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setupAdapter() {
        adapter = new GameNotiSettingAdapter(getApplicationContext(), GameNotiSettingActivity.this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameNotiSettingActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameNotiSettingActivity");
        super.onStart();
    }
}
