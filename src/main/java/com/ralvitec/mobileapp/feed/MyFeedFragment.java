/*
 * Shows a news feed filtered by the user's followed games, with a pager of event banners above it.
 * onViewCreated sets up the news, favorite and follow stores, opens a loading dialog, requests the
 * first page, binds the views and then requests the banner. Each request goes through
 * MainTabActivity.httpClient; its handler parses the result field with Gson into the static
 * feedData or bannerData and builds an adapter from it. A top pull reloads the first page and a
 * bottom pull appends the next range, with fromIndex and toIndex carrying the position between
 * calls. Failures fall back to a retry dialog.
 */
package com.ralvitec.mobileapp.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cz.msebera.android.httpclient.Header;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.adapter.MyFeedAdapter;
import com.ralvitec.mobileapp.model.BannerResponse;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.news.BannerFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyFeedFragment extends Fragment {
    private static final String ARG_PARAM_ONE = "param1";
    private static final String ARG_PARAM_TWO = "param2";
    private String paramOne;
    private String paramTwo;
    /**
     * Static, so refreshFeed and updateFeedItem can reach the adapter of whichever instance last
     * built one without a fragment reference. onDestroyView clears it only when the list still
     * holds that same adapter.
     */
    public static MyFeedAdapter feedAdapter;
    /**
     * The feed currently shown. Each first-page load replaces it whole, loadMoreFeed grows it in
     * place, and it is handed to every new MyFeedAdapter.
     */
    public static NewsResponse feedData;
    /**
     * Followed games read from GameFollowManager under MainTabActivity.followGameKey; their ids
     * form the gameid parameter of every feed request. It is reread in initServices, onResume and
     * loadFeedFirstPage, but loadMoreFeed uses it as it stands.
     */
    private ArrayList<GameNotification> gameList;
    private Context context;
    /**
     * Item range of the last page the server accepted with code 200. A new instance starts at 0 to
     * 9. Each load-more asks for toIndex + 1 through toIndex + pageSize, so with pageSize 9 the
     * pages after the first are 10 to 18, then 19 to 27.
     */
    private int fromIndex = 0, toIndex = 9, pageSize = 9;
    /**
     * Set by the direction of the last swipe refresh: true after a bottom pull, false after a top
     * pull. The retry button of the network error dialog reads it to choose which load to repeat.
     */
    private boolean isLoadingMore;
    private RecyclerView feedList;
    private SwipyRefreshLayout refreshLayout;
    private ViewPager bannerPager;
    private LinearLayout emptyLayout;
    /**
     * Banner width in pixels, set by computeBannerWidth from the display width.
     */
    public static int bannerWidth;
    /**
     * Last parsed banner response. BannerPagerAdapter and NewsTapListener both index into its data
     * list by pager position, so it must stay in step with the pages the adapter was built from.
     */
    public static BannerResponse bannerData;
    private ProgressDialog loadingDialog;
    /**
     * Facebook SDK callback registry. onActivityResult forwards every result to it, so SDK flows
     * such as the share dialog receive their outcome.
     */
    public CallbackManager callbackManager;
    private NewsStorage reminderStore;
    private FavoriteNewsManager favoriteStore;
    private GameFollowManager followedGamesStore;
    public com.facebook.share.widget.ShareDialog shareDialog;

    /**
     * Both strings go into the arguments Bundle rather than fields, so onCreate can read them back
     * even after the framework recreates the fragment.
     */
    public static MyFeedFragment newInstance(String param1, String param2) {
        MyFeedFragment fragment = new MyFeedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_ONE, param1);
        args.putString(ARG_PARAM_TWO, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM_ONE);
            paramTwo = getArguments().getString(ARG_PARAM_TWO);
        }
        // The SDK is initialized before the callback manager and ShareDialog are created, because
        // both depend on it. getActivity() is already attached at this point in the lifecycle.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on unchanged after the superclass has handled it; without this call
        // the Facebook callbacks never receive it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.my_feed_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // initServices must come first: it sets context, which isNetworkAvailable and the dialogs
        // use, and fills gameList for the request URL.
        initServices();
        showLoading("Loading, please wait...");
        // The request is asynchronous, so its handlers run after initViews below has bound
        // feedList and the other views. The no-network branch of loadInitialFeed only touches the
        // dialogs.
        loadInitialFeed();
        initViews(v);
        // The width is computed before loadBanner starts, so it is already set by the time banner
        // data arrives.
        computeBannerWidth();
        loadBanner(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the followed games each time the fragment resumes, so follows changed elsewhere
        // are used by the next request. The list on screen is not reloaded here.
        gameList = followedGamesStore.getGameFollows(MainTabActivity.followGameKey);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any loading dialog so it is not left over the next screen when the fragment
        // pauses mid-request.
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        // Detaches the adapter from the list and drops the static feedAdapter if it is this one.
        if (feedList.getAdapter() == feedAdapter) {
            feedAdapter = null;
        }
        feedList.setAdapter(null);
    }

    /**
     * Needs context from initServices. Returns false when there is no active network or it is not
     * connected; callers then skip the request and show the error dialog.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * The whole build runs in a try block. If the fragment is detached, getActivity() or
     * getResources() fails and the exception is only logged.
     */
    public void showNetworkErrorDialog() {
        try {
            if (!getActivity().isFinishing()) {
                new android.support.v7.app.AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.ppn_mess_network_fail_title))
                        .setMessage(context.getResources().getString(R.string.ppn_mess_network_fail_message))
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.ppn_mess_network_fail_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {
                                        // Cancel leaves the feed transparent and shows the empty
                                        // layout with its follow button.
                                        setContentVisible(false);
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int id) {
                                        // isLoadingMore is still false before any swipe, so a
                                        // retry after the initial load goes to loadFeedFirstPage,
                                        // which resets the range to 0 through pageSize.
                                        if (isLoadingMore) {
                                            loadMoreFeed();
                                        } else {
                                            loadFeedFirstPage();
                                        }
                                    }
                                })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    // ---- Internal helpers ----

    private void initServices() {
        // getActivity() is cached as context. Each store below is built on it, and later calls
        // such as isNetworkAvailable and openNewsDetail use this field rather than asking again.
        context = getActivity();
        reminderStore = new NewsStorage(context);
        favoriteStore = new FavoriteNewsManager(context);
        followedGamesStore = new GameFollowManager(context);
        gameList = followedGamesStore.getGameFollows(MainTabActivity.followGameKey);
    }

    /**
     * false makes the list fully transparent rather than GONE, so it keeps its place in the layout
     * while the empty layout shows; true reverses both. Callers pass false after any failed or
     * non-200 load, not only when there are no follows.
     */
    private void setContentVisible(boolean hasFollows) {
        if (!hasFollows) {
            emptyLayout.setVisibility(View.VISIBLE);
            feedList.setAlpha(0.0f);
        } else {
            emptyLayout.setVisibility(View.GONE);
            feedList.setAlpha(1.0f);
        }
    }

    /**
     * hideLoading runs first and discards a showing dialog, so a fresh ProgressDialog is created
     * whenever one was on screen. A dialog that exists but is not showing is reused with the new
     * message. Nothing happens when the fragment has no activity.
     */
    private void showLoading(String message) {
        hideLoading();
        if (getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("");
            }
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (getActivity() != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // The reference is dropped only for a dialog that was showing, so the next
                // showLoading builds a new one.
                loadingDialog = null;
            }
        }
    }

    private void initViews(View v) {
        feedList = (RecyclerView) v.findViewById(R.id.recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        feedList.setLayoutManager(llm);
        refreshLayout = (SwipyRefreshLayout) v.findViewById(R.id.swipeRefresh);
        emptyLayout = (LinearLayout) v.findViewById(R.id.noFollowLayout);
        // Starts hidden; setContentVisible shows it only after a failed or non-200 load.
        emptyLayout.setVisibility(View.GONE);
        Button btnFollow = (Button) v.findViewById(R.id.btnFollowNow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cast requires the host activity to be a MainTabActivity; any other host
                // throws a ClassCastException on tap.
                MainTabActivity hp2 = (MainTabActivity) getActivity();
                hp2.selectTab(1);
            }
        });
        // Called after refreshLayout is assigned, which the null check in setupRefreshListener
        // depends on.
        setupRefreshListener();
    }

    private void setupRefreshListener() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // TOP reloads the first page and BOTTOM appends the next one. isLoadingMore
                    // records which, so a retry from the error dialog repeats the same kind of
                    // load. Any other value falls through without a load.
                    switch (direction) {
                        case TOP:
                            isLoadingMore = false;
                            loadFeedFirstPage();
                            break;
                        case BOTTOM:
                            isLoadingMore = true;
                            loadMoreFeed();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Static, so callers need no fragment reference. It does nothing while no adapter exists, for
     * example before the first load or after onDestroyView.
     */
    public static void refreshFeed() {
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands gameId, newsId and action to the adapter's updateLikeOrShare; does nothing when
     * feedAdapter is null.
     */
    public static void updateFeedItem(String gameId, String newsId, String action) {
        if (feedAdapter != null) {
            feedAdapter.updateLikeOrShare(gameId, newsId, action);
        }
    }

    private void setupFeedAdapter() {
        // A new adapter is built on each first-page load and replaces the static one, so
        // refreshFeed and updateFeedItem act on the list most recently bound. It receives this
        // fragment and the three stores.
        feedAdapter = new MyFeedAdapter(feedData, getActivity(), this, reminderStore, favoriteStore, followedGamesStore);
        feedList.setAdapter(feedAdapter);
    }

    public void openNewsDetail(NewsResponse.NewsItem selectedNews) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        // The item travels to NewsDetailActivity as Gson JSON under news. openBy myFeed marks the
        // source; a banner tap sends event instead, plus an event flag.
        String newsJson = new com.google.gson.Gson().toJson(selectedNews);
        intent.putExtra("news", newsJson);
        intent.putExtra("openBy", "myFeed");
        context.startActivity(intent);
    }

    // ---- Network calls ----

    public void loadFeedFirstPage() {
        // Rereads follows so a pull-to-refresh picks up games followed since the last load.
        gameList = followedGamesStore.getGameFollows(MainTabActivity.followGameKey);
        if (isNetworkAvailable()) {
            // Resets paging, so a top pull always starts at item 0 and the next load-more asks
            // from pageSize + 1, which is 10 with pageSize 9.
            fromIndex = 0;
            toIndex = pageSize;
            String url = "&location=" + MainTabActivity.location;
            url += "&from=" + String.valueOf(fromIndex);
            url += "&to=" + String.valueOf(toIndex);
            // Each followed id is appended with a trailing comma, and the substring drops the last
            // character. For ids 12 and 34 this gives &gameid=12,34. With no follows the dropped
            // character is the = sign, leaving &gameid.
            url += "&gameid=";
            for (int i = 0; i < gameList.size(); i++) {
                url += gameList.get(i).getGameid() + ",";
            }
            url = url.substring(0, url.length() - 1);
            // The query already starts with &, so the request URL contains ?& before location.
            MainTabActivity.httpClient.get(getActivity(),
                    "https://api.example/th/apimobile/mobileapp2017/get_myfeed.php" + "?" + url,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject json) {
                            super.onSuccess(code, headers, json);
                            try {
                                // The HTTP call can succeed while the body's own code differs.
                                // Only code 200 in the JSON counts; anything else puts the empty
                                // layout in front of the list.
                                if (json.getInt("code") == 200) {
                                    feedData = new com.google.gson.Gson()
                                            .fromJson(json.getString("result"), NewsResponse.class);
                                    setupFeedAdapter();
                                    refreshLayout.setRefreshing(false);
                                    setContentVisible(true);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    setContentVisible(false);
                                }
                            } catch (Exception e) {
                                // A missing key or an unparsable result is handled like a non-200
                                // answer: the spinner stops and the empty layout shows, with no
                                // dialog.
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                setContentVisible(false);
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable err, JSONObject json) {
                            super.onFailure(code, headers, err, json);
                            refreshLayout.setRefreshing(false);
                            // Unlike the non-200 case, a transport failure also offers the retry
                            // dialog.
                            showNetworkErrorDialog();
                            setContentVisible(false);
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable err) {
                            // Failures whose body is not JSON are routed into the JSON overload
                            // with a null body, so both kinds end the same way.
                            onFailure(code, headers, err, (JSONObject) null);
                        }
                    });
        } else {
            // No request is made. The spinner is stopped and the empty layout is shown behind the
            // dialog.
            showNetworkErrorDialog();
            refreshLayout.setRefreshing(false);
            setContentVisible(false);
        }
    }

    private void loadMoreFeed() {
        if (isNetworkAvailable()) {
            // The range advances only when the server answers with code 200, so a failed page is
            // asked for again on retry.
            final int nextFrom = toIndex + 1;
            // Example: with toIndex 9 and pageSize 9 this asks for 10 to 18, and once that page
            // succeeds the next pull asks for 19 to 27.
            final int nextTo = toIndex + pageSize;
            String url = "&location=" + MainTabActivity.location;
            url += "&from=" + String.valueOf(nextFrom);
            url += "&to=" + String.valueOf(nextTo);
            url += "&gameid=";
            // Uses gameList as last read; it is not reloaded for a load-more.
            for (int i = 0; i < gameList.size(); i++) {
                url += gameList.get(i).getGameid() + ",";
            }
            url = url.substring(0, url.length() - 1);
            MainTabActivity.httpClient.get(getActivity(),
                    "https://api.example/th/apimobile/mobileapp2017/get_myfeed.php" + "?" + url,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject json) {
                            super.onSuccess(code, headers, json);
                            try {
                                if (json.getInt("code") == 200) {
                                    fromIndex = nextFrom;
                                    toIndex = nextTo;
                                    NewsResponse nextPage = new com.google.gson.Gson()
                                            .fromJson(json.getString("result"), NewsResponse.class);
                                    // A page with null data is skipped, but by then the range has
                                    // already moved on. The same holds when no feed has been
                                    // loaded yet, because feedData is then null.
                                    if (nextPage.getData() != null) {
                                        if (feedData != null) {
                                            feedData.appenData(nextPage.getData());
                                            // feedData is changed in place and the existing
                                            // adapter is notified. This relies on feedAdapter
                                            // having been built from this same feedData object,
                                            // which setupFeedAdapter ensures.
                                            feedAdapter.notifyDataSetChanged();
                                            // The scroll target is the item count minus one less
                                            // than the page size. With 20 items after appending 9,
                                            // it scrolls to position 20 - 8 = 12.
                                            feedList.smoothScrollToPosition(
                                                    feedAdapter.getItemCount() - (nextPage.getData().size() - 1));
                                        }
                                    }
                                    refreshLayout.setRefreshing(false);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                }
                            } catch (Exception e) {
                                // Unlike on the first page, a parse error here brings up the retry
                                // dialog. isLoadingMore is still true, so retry calls loadMoreFeed
                                // again.
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                hideLoading();
                                showNetworkErrorDialog();
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable err, JSONObject json) {
                            super.onFailure(code, headers, err, json);
                            refreshLayout.setRefreshing(false);
                            hideLoading();
                            showNetworkErrorDialog();
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable err) {
                            onFailure(code, headers, err, (JSONObject) null);
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
            hideLoading();
            showNetworkErrorDialog();
        }
    }

    /**
     * Used once from onViewCreated. Unlike loadFeedFirstPage it leaves fromIndex and toIndex as
     * they are, which is 0 and 9 on a new instance. It reports progress through the loading dialog
     * instead of the refresh spinner.
     */
    private void loadInitialFeed() {
        if (isNetworkAvailable()) {
            String url = "&location=" + MainTabActivity.location;
            url += "&from=" + String.valueOf(fromIndex);
            url += "&to=" + String.valueOf(toIndex);
            url += "&gameid=";
            for (int i = 0; i < gameList.size(); i++) {
                url += gameList.get(i).getGameid() + ",";
            }
            url = url.substring(0, url.length() - 1);
            MainTabActivity.httpClient.get(getActivity(),
                    "https://api.example/th/apimobile/mobileapp2017/get_myfeed.php" + "?" + url,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject json) {
                            super.onSuccess(code, headers, json);
                            // The dialog opened in onViewCreated closes on any answer, before
                            // parsing begins.
                            hideLoading();
                            try {
                                if (json.getInt("code") == 200) {
                                    feedData = new com.google.gson.Gson()
                                            .fromJson(json.getString("result"), NewsResponse.class);
                                    setupFeedAdapter();
                                    setContentVisible(true);
                                } else {
                                    setContentVisible(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure here shows the retry dialog but leaves the
                                // visibility of the list and the empty layout unchanged.
                                showNetworkErrorDialog();
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable err, JSONObject json) {
                            super.onFailure(code, headers, err, json);
                            hideLoading();
                            showNetworkErrorDialog();
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable err) {
                            onFailure(code, headers, err, (JSONObject) null);
                        }
                    });
        } else {
            hideLoading();
            showNetworkErrorDialog();
        }
    }

    // ---- Banner ----

    public void computeBannerWidth() {
        // Example: a display 1080 pixels wide gives 150 * 1080 / 320 = 162000 / 320 = 506 after
        // integer division. Multiplying first keeps the fraction from being truncated before the
        // scaling.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        bannerWidth = (150 * size.x) / 320;
    }

    private void loadBanner(final View v) {
        if (isNetworkAvailable()) {
            // Only location is sent, so the banner does not depend on followed games.
            String params = "location=" + MainTabActivity.location;
            String urlPath = "https://event.example/activity/v2/appfeed/get_banner";
            MainTabActivity.httpClient.get(getActivity(), urlPath + "?" + params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject json) {
                    super.onSuccess(i, headers, json);
                    try {
                        if (json.getInt("code") == 200) {
                            bannerData = new com.google.gson.Gson()
                                    .fromJson(json.getString("result"), BannerResponse.class);
                            // Only a non-empty list builds the pager and sets the feed area to
                            // weight 60. A code-200 answer with no items leaves the weights
                            // unchanged.
                            if (bannerData.getData() != null) {
                                if (bannerData.getData().size() > 0) {
                                    setupBanner(v);
                                    setBannerWeight(60.0f);
                                }
                            }
                        } else {
                            // Any other code sets weight 100 on both the feed and the empty
                            // layout.
                            setBannerWeight(100.0f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject json) {
                    super.onFailure(i, headers, throwable, json);
                    // Banner failures show the same retry dialog as the feed, and its retry button
                    // runs one of the feed loads.
                    showNetworkErrorDialog();
                }
            });
        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * refreshLayout and emptyLayout get the same weight, so whichever is showing takes the same
     * share of its LinearLayout parent. The casts require both views to sit directly inside a
     * LinearLayout.
     */
    private void setBannerWeight(float weight) {
        LinearLayout.LayoutParams full = (LinearLayout.LayoutParams) refreshLayout.getLayoutParams();
        full.weight = weight;
        refreshLayout.setLayoutParams(full);
        LinearLayout.LayoutParams empty = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
        empty.weight = weight;
        emptyLayout.setLayoutParams(empty);
    }

    private void setupBanner(View v) {
        LinearLayout landingTab = (LinearLayout) v.findViewById(R.id.rowBanner);
        TabLayout tabDots = (TabLayout) v.findViewById(R.id.dotTab);
        ImageView btnLeft = (ImageView) v.findViewById(R.id.arrowLeft);
        ImageView btnRight = (ImageView) v.findViewById(R.id.arrowRight);
        bannerPager = (ViewPager) v.findViewById(R.id.viewpager);
        landingTab.setVisibility(View.VISIBLE);
        ImageView gameIcon = (ImageView) v.findViewById(R.id.imgGameGroup);
        gameIcon.setVisibility(View.GONE);
        if (!isAdded()) {
            getChildFragmentManager().executePendingTransactions();
        }
        // A FragmentStatePagerAdapter on the child fragment manager, so the banner pages belong to
        // this fragment and pages out of view can be destroyed while their state is kept.
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        // The dots are linked to the pager but left invisible.
        tabDots.setVisibility(View.INVISIBLE);
        tabDots.setupWithViewPager(bannerPager);
        bannerPager.setAdapter(pagerAdapter);
        // The touch listener feeds every event to the detector and returns false, so the pager
        // still receives each event and swiping keeps working. Only a confirmed single tap opens
        // the current banner.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new NewsTapListener());
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                gestureDetector.onTouchEvent(ev);
                return false;
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Left wraps from the first page to the last, and right wraps from the last to the
                // first. getCount comes from bannerData, so both buttons depend on it holding the
                // list the adapter was built from.
                if (bannerPager.getCurrentItem() == 0) {
                    bannerPager.setCurrentItem(bannerPager.getAdapter().getCount() - 1);
                } else {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() - 1, true);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (bannerPager.getCurrentItem() == bannerPager.getAdapter().getCount() - 1) {
                    bannerPager.setCurrentItem(0);
                } else {
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                }
            }
        });
    }

    /**
     * onSingleTapConfirmed fires only once a tap can no longer become a double tap. It opens
     * NewsDetailActivity for the page on screen, marked with event true and openBy event, and
     * returns false.
     */
    private class NewsTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Intent intent = new Intent(getContext(), NewsDetailActivity.class);
            intent.putExtra("event", true);
            String newsJson = buildNewsJson(
                    bannerData.getData().get(bannerPager.getCurrentItem()));
            intent.putExtra("news", newsJson);
            intent.putExtra("openBy", "event");
            getContext().startActivity(intent);
            return false;
        }
    }

    /**
     * Maps banner fields onto a NewsItem so NewsDetailActivity can receive an event in the same
     * JSON shape as a news entry. The mobile link becomes html, the desktop link becomes link, and
     * the event id becomes the news id. The event name fills both subject and web name, the cover
     * goes into setGames_detail_iconGame306, and the category becomes the type name. Like is fixed
     * to 0.
     */
    private String buildNewsJson(BannerResponse.BannerItem data) {
        NewsResponse.NewsItem news = new NewsResponse.NewsItem();
        news.setHtml(data.getMobile_link());
        news.setLink(data.getDesktop_link());
        news.setNewsID(data.getEvent_id());
        news.setLike("0");
        news.setSubject(data.getEvent_name());
        news.setWebName(data.getEvent_name());
        news.setWebID("");
        news.setGames_detail_iconGame306(data.getEvent_cover());
        news.setStartDate(data.getStart_date());
        news.setTypeName(data.getCategory());
        news.setEndDate(data.getEvent_end());
        news.setViews(data.getViews());
        return new com.google.gson.Gson().toJson(news);
    }

    private class BannerPagerAdapter extends FragmentStatePagerAdapter {
        BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a BannerFragment built from the item's cover alone; opening the event
            // on tap is handled by NewsTapListener, not by the page.
            BannerResponse.BannerItem item = bannerData.getData().get(position);
            return BannerFragment.newInstance(item.getEvent_cover());
        }

        @Override
        public int getCount() {
            // Read from the static bannerData on every call.
            return bannerData.getData().size();

        }
    }
}
