/*
 * Lists guide articles for one game, fetched page by page from a web endpoint, with
 * pull-to-refresh at the top and load-more at the bottom. onCreateView resets the window to 0..9
 * and calls loadGuide. On success, loadGuide parses the result into guideData and builds a fresh
 * adapter over it, while loadMore asks for the next window and appends to the same object. from,
 * to and loadingMore are shared by both loaders, the refresh listener and the retry dialog, and
 * they decide which request gets repeated. Each load shows the progress bar while it runs, then
 * ends with either the list or an empty view.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.ralvitec.mobileapp.model.NewsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GameGuideFragment extends android.support.v4.app.Fragment {
    /**
     * Comes from the "param1" argument and is sent as the gameid query value.
     */
    private String gameId;
    private String secondArg;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    public com.nostra13.universalimageloader.core.DisplayImageOptions settings;
    private AsyncHttpClient httpClient;
    private ProgressBar progressBar;
    /**
     * Current request window. loadMore advances both bounds by pageSize only after a successful
     * reply, so a failed page is asked for again with the same bounds.
     */
    private int from = 0;
    private int to = 9;
    private int pageSize = 9;
    private GameGuideAdapter adapter;
    /**
     * True after a bottom pull and false after a top pull or a new view. The retry dialog uses it
     * to choose between loadMore and loadGuide.
     */
    private boolean loadingMore;
    private GameGuideCallback callback;
    private NewsResponse guideData;
    private Activity activity;


    public interface GameGuideCallback {
    }

    public static GameGuideFragment newInstance(String param1, String param2) {
        GameGuideFragment fragment = new GameGuideFragment();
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
            gameId = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
        activity = getActivity();
        settings = new ImageLoaderConfig(getContext()).getBookImageOptions();
        httpClient = new AsyncHttpClient();
        // Every request made through this client carries this header.
        httpClient.addHeader("Cache-Control", "no-cache");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_guide, container, false);
        findViews();
        // Reset so that each new view starts again from the first page, even if this instance had
        // paged further before.
        from = 0;
        to = 9;
        loadingMore = false;
        loadGuide();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    private void findViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerGameGuide);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshGameGuide);
        LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    /**
     * Runs after every successful first-page load, so each refresh replaces both the adapter and
     * the refresh listener. Neither pull gesture responds until one load has succeeded, because
     * the listener is only set here.
     */
    private void setupAdapter() {
        adapter = new GameGuideAdapter(guideData, getContext(), GameGuideFragment.this, activity);
        recyclerView.setAdapter(adapter);

        // pulling from the top reloads the first page, pulling from the bottom loads the next one
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        from = 0;
                        to = 9;
                        loadingMore = false;
                        loadGuide();
                        break;
                    case BOTTOM:
                        loadingMore = true;
                        loadMore();
                        break;
                }
            }
        });
    }

    private void loadGuide() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // The country code is read from a static field of MainTabActivity at request time.
            String params = "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(from);
            params += "&to=" + String.valueOf(to);
            params += "&gameid=" + gameId;
            params += "&categoryid=956";
            httpClient.get(getActivity().getApplicationContext(), "http://www.gameportal.example/th/apimobile/app2017/get_gameguide.php?" + params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        int code = response.getInt("code");
                        // Success is decided by the "code" field of the body, not the HTTP status.
                        // The text of the "result" field is then parsed by Gson into a
                        // NewsResponse.
                        if (code == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            guideData = gson.fromJson(response.getString("result"), NewsResponse.class);
                            setupAdapter();
                            refreshLayout.setRefreshing(false);
                            // true means there is content: the empty view is hidden and the list
                            // is shown.
                            showEmptyState(true);
                            progressBar.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setRefreshing(false);
                            showEmptyState(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmptyState(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                // HTTP errors and unparsable bodies both end here, the second through the overload
                // below. A failed first page always shows the empty view.
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    refreshLayout.setRefreshing(false);
                    showEmptyState(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // The cast selects the JSONObject overload above, so both failure kinds share
                    // one handler.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            // With no connection no request is sent. The dialog offers a retry, and the empty view
            // is shown behind it.
            showNetworkErrorDialog();
            refreshLayout.setRefreshing(false);
            showEmptyState(false);
        }
    }


    /**
     * Asks for the next window, e.g. from 0/9 to 10/18, and moves to it once its rows have been added
     * to the rows already loaded.
     */
    public void loadMore() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // Held in locals so that from and to stay unchanged if this page fails. With to=18,
            // the next request asks for 19 to 27.
            final int nextFrom = to + 1;
            final int nextTo = to + pageSize;

            String params = "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(nextFrom);
            params += "&to=" + String.valueOf(nextTo);
            params += "&gameid=" + gameId;
            params += "&categoryid=956";
            httpClient.get(getActivity().getApplicationContext(), "http://www.gameportal.example/th/apimobile/app2017/get_gameguide.php?" + params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        int code = response.getInt("code");
                        if (code == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            NewsResponse moreGuide = gson.fromJson(response.getString("result"), NewsResponse.class);
                            from = nextFrom;
                            to = nextTo;
                            // The adapter was given this same NewsResponse reference, so whatever
                            // appenData changes in it is what the adapter reads after
                            // notifyDataSetChanged.
                            guideData.appenData(moreGuide.getData());
                            adapter.notifyDataSetChanged();
                            // Scrolls to the count minus (received - 1). With 10 rows before and 9
                            // received, the count is 19 and the target is 19 - 8 = 11.
                            recyclerView.smoothScrollToPosition(adapter.getItemCount() - (moreGuide.getData().size() - 1));
                            refreshLayout.setRefreshing(false);
                            showEmptyState(true);
                            progressBar.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            refreshLayout.setRefreshing(false);
                            showEmptyState(true);
                            progressBar.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showEmptyState(true);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                // Failures while paging also keep the current list visible. from and to stay put,
                // so the next bottom pull requests the same window.
                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject response) {
                    super.onFailure(statusCode, headers, throwable, response);
                    refreshLayout.setRefreshing(false);
                    showEmptyState(true);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        } else {
            // No empty view here: paging while offline leaves the loaded rows in place.
            showNetworkErrorDialog();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Looks the empty view up in rootView on every call, so it may only run after onCreateView has
     * set rootView.
     */
    public void showEmptyState(boolean status) {
        RelativeLayout emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyViewGameGuide);
        if (!status) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only tells whether the device reports a connected active network, not whether the server
     * answers.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, hence the null
        // check.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Skipped once the fragment is detached. The dialog cannot be closed by back or by an outside
     * touch, so one of its two buttons must be chosen.
     */
    public void showNetworkErrorDialog() {
        try {
            if (!isDetached())
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources()
                                .getString(R.string.ppn_mess_network_fail_title))
                        .setMessage(getActivity().getResources().getString(
                                R.string.ppn_mess_network_fail_message))
                        .setCancelable(false)
                        .setNegativeButton(getActivity()
                                        .getResources()
                                        .getString(R.string.ppn_mess_network_fail_cancel),
                                new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog and starts no reload.
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .setPositiveButton(getResources().getString(
                                        R.string.ppn_mess_network_fail_retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Repeats whichever request was last attempted.
                                        if (loadingMore) {
                                            loadMore();
                                        } else {
                                            loadGuide();
                                        }
                                    }
                                }).setIcon(R.mipmap.ic_launcher).show();
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }


}
