/*
 * Shows one game's detail screen from values passed in the launching intent: name, description,
 * cover and icon images, follower count, a follow/following toggle, and launch or install buttons.
 * A follow click swaps which of the two buttons is visible, sends the new status to the server and
 * sets or deletes a OneSignal tag keyed by the game id. A successful server reply updates the
 * shown count, adds or removes the game in the local follow store, refreshes the matching
 * all-games list and writes the comma-joined followed ids to Firebase. Results from child
 * activities are routed to the like counters of the event, promotion or news fragment. gameId and
 * gameName are static, so they hold the values of the most recently created instance.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.google.gson.Gson;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.adapter.GameTabPagerAdapter;
import com.ralvitec.mobileapp.fragment.AllGamesMobileFragment;
import com.ralvitec.mobileapp.fragment.AllGamesPcFragment;
import com.ralvitec.mobileapp.model.GameFollowStatus;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.news.EventFragment;
import com.ralvitec.mobileapp.news.NewsFragment;
import com.ralvitec.mobileapp.news.PromotionFragment;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.welriria.android.SdkManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMainActivity extends AppCompatActivity {

    /**
     * Static and shared by all instances; loadGameInfo overwrites it from the "gameid" extra each
     * time an instance is created, and setupTabs passes it to the pager adapter.
     */
    public static String gameId;

    public static String gameName;

    public int currentTab;

    private FirebaseAnalytics analytics;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ImageView gameCoverImage, gameImage, backButton;
    /**
     * Image URLs taken from the intent; gameImageUrl is also stored in the GameNotification saved
     * on a successful follow.
     */
    private String gameCoverUrl, gameImageUrl;

    private TextView followCountText, titleText;
    private Button followingButton, followButton, launchButton, installButton;
    /**
     * Starts as the "gamefollower" extra and is replaced by the server's follow value after each
     * successful follow update.
     */
    private String followCount;

    private GameTabPagerAdapter pagerAdapter;
    private String androidUrl, androidScheme;
    private ArrayList<String> followedGames;
    private AsyncHttpClient httpClient;

    /**
     * Last reply from the follow update request, parsed from the reply's "result" field.
     */
    private GameFollowStatus followResponse;
    private Context context;
    private GameFollowManager followStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the create time for Firebase Performance start tracing before the activity's own
        // setup runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_main_activity_layout);

        httpClient = new AsyncHttpClient();
        // Asks servers and proxies not to answer from a cache.
        httpClient.addHeader("Cache-Control", "no-cache");
        analytics = FirebaseAnalytics.getInstance(this);

        currentTab = 0;

        // Order matters: initViews sets context and followStore, which loadGameInfo needs for the
        // follow lookup and isAppInstalled, and loadGameInfo sets gameId before setupTabs hands it
        // to the pager adapter.
        initViews();
        loadGameInfo();
        setupTabs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * Only RESULT_OK replies are handled, and each must carry extras with "newsID" and "like",
     * since getExtras is used directly. The request code decides which fragment's static
     * updateLike receives the new count.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // REQUEST_CHECK_GAME goes to EventFragment, REQUEST_INSTALL_GAME to PromotionFragment
            // and REQUEST_NOTIFY to NewsFragment.
            if (requestCode == MainTabActivity.REQUEST_CHECK_GAME) {
                Bundle result = data.getExtras();
                String newsId = result.getString("newsID");
                String likeCount = result.getString("like");

                EventFragment.updateLike(newsId, likeCount);
            } else if (requestCode == MainTabActivity.REQUEST_INSTALL_GAME) {
                Bundle result = data.getExtras();
                String newsId = result.getString("newsID");
                String likeCount = result.getString("like");

                PromotionFragment.updateLike(newsId, likeCount);
            } else if (requestCode == MainTabActivity.REQUEST_NOTIFY) {
                Bundle result = data.getExtras();
                String newsId = result.getString("newsID");
                String likeCount = result.getString("like");

                NewsFragment.updateLike(newsId, likeCount);
            }
        }
    }

    /**
     * Back press finishes with RESULT_OK and an empty extras bundle. The on-screen back arrow
     * calls finish directly, so that route leaves the default RESULT_CANCELED.
     */
    private void returnResult() {
        Bundle result = new Bundle();

        Intent returnIntent = new Intent();
        returnIntent.putExtras(result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void initViews() {
        context = this;
        followStore = new GameFollowManager(context);
        followedGames = new ArrayList<String>();

        backButton = findViewById(R.id.back_button);
        setBackButtonListener();
    }

    public void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every value shown here comes from intent extras; nothing is fetched until the user toggles
     * follow.
     */
    private void loadGameInfo() {
        gameId = getIntent().getStringExtra("gameid");
        gameName = getIntent().getStringExtra("gamename");
        gameCoverUrl = getIntent().getStringExtra("gamecover");
        gameImageUrl = getIntent().getStringExtra("gameImage");
        followCount = getIntent().getStringExtra("gamefollower");

        // The description text is read from the "gameType" extra.
        String gameDescription = getIntent().getStringExtra("gameType");

        androidUrl = getIntent().getStringExtra("gameAndroidURL");
        androidScheme = getIntent().getStringExtra("gameAndroidScheme");

        TextView desGame_txt = findViewById(R.id.desGame);
        TextView gameName_txt = findViewById(R.id.gameName);

        gameCoverImage = findViewById(R.id.gameCover);
        gameImage = findViewById(R.id.gameImg);

        followCountText = findViewById(R.id.sumFollow_txt);
        followingButton = findViewById(R.id.btnFollowing);
        followButton = findViewById(R.id.btnFollow);
        launchButton = findViewById(R.id.btnLaunch);
        installButton = findViewById(R.id.btnInstall);

        titleText = findViewById(R.id.titleActivityTextView);
        titleText.setText(gameName);

        followCountText.setText(followCount);
        // The category extra is stored as the tag of both follow buttons, with null turned into
        // "". The click listener reads it back to choose which list to update; a category matching
        // neither "Mobile" nor "PC" leaves the local store unchanged.
        followingButton.setTag(getIntent().getStringExtra("gameCategory") == null ? "" : getIntent().getStringExtra("gameCategory"));
        followButton.setTag(getIntent().getStringExtra("gameCategory") == null ? "" : getIntent().getStringExtra("gameCategory"));

        desGame_txt.setText(gameDescription);
        gameName_txt.setText(gameName);

        ImageLoader.getInstance().displayImage(gameCoverUrl, gameCoverImage, MainTabActivity.imageOptionsAlt);
        ImageLoader.getInstance().displayImage(gameImageUrl, gameImage, MainTabActivity.imageOptionsAlt);

        // Follow state is read from the local store under MainTabActivity.followGameKey, not from
        // the server.
        boolean isFollowed = followStore.isGameFollowed(MainTabActivity.followGameKey, gameId);

        if (isFollowed) {
            followingButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.GONE);

            // Only the visible button gets a listener; true means this button shows "following"
            // and a click unfollows.
            setFollowClickListener(followingButton, true);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followingButton.setVisibility(View.GONE);

            setFollowClickListener(followButton, false);
        }

        // A null or empty Android URL hides both buttons. Otherwise the URL is only checked for
        // emptiness, and the scheme extra is used as the package name to choose between launch and
        // install.
        if (androidUrl != null) {
            if (androidUrl.equals("")) {
                installButton.setVisibility(View.GONE);
                launchButton.setVisibility(View.GONE);
            } else {
                if (isAppInstalled(androidScheme)) {
                    // if already installed
                    launchButton.setVisibility(View.VISIBLE);
                    installButton.setVisibility(View.GONE);

                    setLaunchClickListener(launchButton, true, androidScheme);
                } else {
                    // else, need to install
                    installButton.setVisibility(View.VISIBLE);
                    launchButton.setVisibility(View.GONE);

                    setLaunchClickListener(installButton, false, androidScheme);
                }
            }
        } else {
            installButton.setVisibility(View.GONE);
            launchButton.setVisibility(View.GONE);
        }
    }

    /**
     * With launchable true a click starts the installed app. Otherwise it opens a market details
     * URI for the package, which lets the user install it.
     */
    private void setLaunchClickListener(Button button, final boolean launchable, final String packageName) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainTabActivity.cacheEnabled is cleared on both paths, before the other app is
                // opened.
                MainTabActivity.cacheEnabled = false;

                if (launchable) {
                    // The boolean result is ignored; if the package has no launch intent, the
                    // click does nothing.
                    launchGameApp(context, packageName);
                } else {
                    // install
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK starts the store screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.d("error", "error : " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Returns false without starting anything when the package manager has no launch intent for
     * the package, because it is not installed or has no launcher activity.
     */
    public static boolean launchGameApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return false;
        } else {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
            return true;
        }
    }

    /**
     * A package counts as installed when getPackageInfo succeeds; NameNotFoundException means it
     * is not.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Each click hides the clicked button, shows the other one and attaches a new listener to it
     * with the flag inverted, so the pair alternates. The button change happens at once, before
     * the server replies.
     */
    private void setFollowClickListener(Button button, final boolean follow) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category comes from the tag set in loadGameInfo. The id is re-read from this
                // activity's intent rather than the static gameId, so a newer instance overwriting
                // the static does not change which game this screen updates.
                String category = v.getTag().toString();
                String gameId = getIntent().getStringExtra("gameid");

                // Unfollow sends count "0" and deletes the game's OneSignal tag; follow sends
                // count "1" and sets the tag to "0".
                if (follow) {
                    // after click, unfollow
                    followButton.setVisibility(View.VISIBLE);
                    followingButton.setVisibility(View.GONE);

                    // make follow button clickable
                    setFollowClickListener(followButton, follow?false:true);

                    // send request to server
                    sendFollowUpdate(gameId, "0", category);

                    // delete one signal tags
                    OneSignal.deleteTag(gameId);
                } else {
                    // after click, follow
                    followingButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);

                    // make follow button clickable
                    setFollowClickListener(followingButton, follow?false:true);

                    // send request to server
                    sendFollowUpdate(gameId, "1", category);

                    // send one signal tags
                    OneSignal.sendTag(gameId, "0");
                }
            }
        });
    }

    /**
     * Sends gameid, count and location (MainTabActivity.countryCode) as a GET query, e.g. game 42
     * followed with code 2 gives "gameid=42&count=1&location=2". Only the JSON-object success
     * callback is overridden, so after a failed request the buttons stay toggled while the store
     * and Firebase keep the old state.
     */
    private void sendFollowUpdate(final String gameId, final String followStatus, final String category) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        String dataToSend = "";

        dataToSend += "gameid=" + gameId;
        dataToSend +="&count=" + followStatus;
        dataToSend +="&location=" + MainTabActivity.countryCode;

        client.get(context, "http://www.app.example/th/apimobile/mobileapp2017/get_updatefollow.php?" + dataToSend, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson gson = new Gson();

                try {
                    // A reply without a "result" field throws JSONException, which is caught, and
                    // the store and Firebase are then left unchanged.
                    followResponse = gson.fromJson(response.getString("result"), GameFollowStatus.class);
                    followCount = followResponse.getFollow();
                    followCountText.setText(followCount);

                    // Built with the game id, the name from the intent, the icon URL and true, and
                    // saved only when following.
                    GameNotification gameNoti = new GameNotification(gameId, getIntent().getStringExtra("gamename"), gameImageUrl, true);

                    // Matches "Mobile" or "PC" in any case, or exactly "mobileRecommended" or
                    // "pcRecommended". Both branches make the same store change and differ only in
                    // which all-games list refreshes. syncFollowToFirebase then runs after every
                    // parsed reply, whatever the category.
                    if (category.equalsIgnoreCase("Mobile") ||
                            category.equals("mobileRecommended")) {
                        // if category mobile
                        if (followStatus.equals("1")) {
                            // add
                            followStore.saveGameFollow(gameNoti, MainTabActivity.followGameKey);
                        } else {
                            // remove
                            followStore.unfollowGame(MainTabActivity.followGameKey, gameId);
                        }

                        AllGamesMobileFragment.refreshAdapter();
                    } else if (category.equalsIgnoreCase("PC") ||
                            category.equals("pcRecommended")) {
                        if (followStatus.equals("1")) {
                            // add
                            followStore.saveGameFollow(gameNoti, MainTabActivity.followGameKey);
                        } else {
                            // remove
                            followStore.unfollowGame(MainTabActivity.followGameKey, gameId);
                        }

                        AllGamesPcFragment.refreshAdapter();
                    }

                    //send to Firebase
                    syncFollowToFirebase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * getExtras is used directly, so the intent must carry extras; "game_link_youtube" is passed
     * to the adapter along with gameId.
     */
    private void setupTabs() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new GameTabPagerAdapter(fragmentManager,  getApplicationContext(), gameId,
                getIntent().getExtras().getString("game_link_youtube"));
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Writes the followed ids as one string at GameFollow/<uid>/<country>, replacing the stored
     * value, e.g. followed games 12 and 34 give "12,34". fetchCurrentUser must return a user,
     * because getUid is called on it directly.
     */
    private void syncFollowToFirebase() {
        String countryCode = getCountryCode();
        String userID = SdkManager.getInstance().fetchCurrentUser().getUid();
        String gameIds = joinGameIds(getFollowedGames());

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        // a failed write is logged; the next follow change writes the full list again
        myRef.child("GameFollow").child(userID).child(countryCode)
                .setValue(gameIds)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("test", "failure : " + e.toString());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("test", "success");
                    }
                });
    }

    /**
     * Maps MainTabActivity.countryCode to the path segment: "2"→th, "3"→sg, "5"→vn, "9"→id,
     * "13"→ph, "15"→my, and any other code falls back to th. The code must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private String getCountryCode() {
        String country;

        switch (MainTabActivity.countryCode) {
            case "2":
                country = "th";
                break;
            case "3":
                country = "sg";
                break;
            case "5":
                country = "vn";
                break;
            case "9":
                country = "id";
                break;
            case "13":
                country = "ph";
                break;
            case "15":
                country = "my";
                break;
            default:
                country = "th";
        }
        return country;
    }

    /**
     * Uses the same code mapping to pick a per-country follow-store key from string resources,
     * defaulting to the th key. Saving and removing follows use MainTabActivity.followGameKey, so
     * what this returns depends on that key matching the chosen one.
     */
    private ArrayList<GameNotification> getFollowedGames() {
        ArrayList<GameNotification> gameData;
        switch (MainTabActivity.countryCode) {
            case "2":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_th));
                break;
            case "3":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_sg));
                break;
            case "5":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_vn));
                break;
            case "9":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_id));
                break;
            case "13":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_ph));
                break;
            case "15":
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_my));
                break;
            default:
                gameData = followStore.getGameFollows(getString(R.string.key_follow_game_th));
        }

        return gameData;
    }

    /**
     * A comma goes before every id except the first, and an empty list gives "".
     */
    private String joinGameIds(ArrayList<GameNotification> gameData) {
        String gameIds = "";

        for (int i = 0; i < gameData.size(); i++) {
            if (gameIds.length() == 0) {
                gameIds += gameData.get(i).getGameid();
            } else {
                gameIds += "," + gameData.get(i).getGameid();
            }
        }

        return gameIds;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the runtime to collect garbage; the VM decides whether it runs.
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        // Records the resume time for Firebase Performance start tracing.
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time for Firebase Performance start tracing.
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity");
        super.onStart();
    }
}
