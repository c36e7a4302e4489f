/*
 * Shows one game's news list in a RecyclerView, fetched from the portal's get_allnewslist endpoint
 * with location, from, to and gameid query values. onCreate reads the game id from the arguments
 * and builds the HTTP client and share dialog. onCreateView resets the index window to 0..5 and
 * calls loadNews. A successful response is parsed into newsList, and setupAdapter wraps it in a
 * NewsCardAdapter kept in a static field, then wires the swipe layout so a top swipe reloads and a
 * bottom swipe appends the next page. The static refresh and updateItem methods let other code
 * update whichever adapter was built last. The network error dialog retries the request type
 * recorded in isLoadingMore.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.NewsResponse;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment2 extends android.support.v4.app.Fragment {
    private View rootView;
    private SwipyRefreshLayout refreshLayout;
    /**
     * newsList belongs to this instance; eventAdapter is static and shared by every instance.
     * refresh() and updateItem() always act on the adapter most recently built by setupAdapter.
     */
    private NewsResponse newsList;

    private static NewsCardAdapter eventAdapter;
    /**
     * Set by the swipe direction in setupAdapter; showNetworkErrorDialog uses it to pick which
     * request its Retry button runs again.
     */
    private boolean isLoadingMore;
    private RecyclerView recyclerView;

    /**
     * fromIndex and toIndex hold the range last accepted from the server and are sent as the from
     * and to values; pageSize is how far loadMoreNews pushes toIndex on each bottom swipe.
     */
    private int fromIndex = 0;
    private int toIndex = 5;
    private int pageSize = 3;

    private AsyncHttpClient httpClient;
    /**
     * Set true in onCreate; nothing in this class resets it.
     */
    public static boolean created;
    private ProgressBar progressBar;
    private String gameId;


    private Activity activity;
    private RefreshListener listener;

    /**
     * Points to the share dialog of the most recently created instance; onDestroy clears it only
     * while it still points to this instance's dialog.
     */
    public static com.facebook.share.widget.ShareDialog facebookHelper;
    private com.facebook.share.widget.ShareDialog shareDialog;
    public com.facebook.CallbackManager callbackManager;

    /**
     * The game id goes into the arguments Bundle under "gameID", which is the same key onCreate
     * reads it back from.
     */
    public static EventFragment2 newInstance(String gameId) {
        EventFragment2 fragment = new EventFragment2();
        Bundle args = new Bundle();
        args.putString("gameID", gameId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when no adapter is published, for example before the first successful load or
     * after onDestroyView has cleared it.
     */
    public static void refresh() {
        if (eventAdapter != null) {
            eventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards to the published adapter's updateCounts and, like refresh, does nothing when there
     * is none.
     */
    public static void updateItem(String id, String type, String count) {
        if (eventAdapter != null) {
            eventAdapter.updateCounts(id, type, count);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            gameId = getArguments().getString("gameID");
        }
        activity = getActivity();
        created = true;
        // Each instance has its own client, so onDestroyView can cancel this fragment's requests
        // without touching anyone else's; every request carries a no-cache header.
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("Cache-Control", "no-cache");

        // The SDK is initialised before the CallbackManager and ShareDialog are created. The
        // dialog is bound to this fragment, so share results come back through onActivityResult
        // below.
        com.facebook.FacebookSdk.sdkInitialize(getActivity());
        callbackManager = com.facebook.CallbackManager.Factory.create();
        shareDialog = new com.facebook.share.widget.ShareDialog(this);
        facebookHelper = shareDialog;

    }

    public interface RefreshListener {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook callback manager so share dialog outcomes reach
        // their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.event_fragment, container,
                false);

        initViews();
        // The window fields outlive the view, so without this reset a rebuilt view could open at,
        // say, 9..11 after earlier bottom swipes.
        fromIndex = 0;
        toIndex = 5;
        loadNews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending handlers touch progressBar, recyclerView and refreshLayout; cancelling keeps
        // them from running against a view that has been torn down.
        httpClient.cancelAllRequests(true);
        // Another instance may have published its own adapter since; only this fragment's adapter
        // is unpublished.
        if (eventAdapter == recyclerView.getAdapter()) {
            eventAdapter = null;
        }
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (facebookHelper == shareDialog) {
            facebookHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerEvent);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshEvent);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * First load of the current window. Because the swipe listener is only attached in
     * setupAdapter, swiping has no handler here until one load succeeds. A missing gameID argument
     * leaves gameId null, which string concatenation sends as "null".
     */
    private void loadNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String criteria = "&location=" + MainTabActivity.countryCode;
            criteria += "&from=" + String.valueOf(fromIndex);
            criteria += "&to=" + String.valueOf(toIndex);
            criteria += "&gameid=" + gameId;

            httpClient.get(getActivity().getApplicationContext(),
                    "http://www.newsportal.example/th/apimobile/portalapp2017/get_allnewslist.php?" + criteria,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject response) {
                            super.onSuccess(code, headers, response);
                            try {
                                // Success is decided by the "code" field inside the JSON body, not
                                // by the HTTP status; any other value shows the empty view.
                                if (response.getInt("code") == 200) {
                                    Gson gson = new Gson();
                                    newsList = gson.fromJson(response.getString("result"),
                                            NewsResponse.class);
                                    setupAdapter();
                                    // true means items were found: the list is shown and the empty
                                    // view hidden.
                                    showEmptyView(true);
                                    progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    showEmptyView(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                // A missing "code" or "result" key ends up here; only the progress
                                // bar is hidden, and the list and empty view keep their current
                                // visibility.
                                e.printStackTrace();
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject response) {
                            super.onFailure(code, headers, throwable, response);
                            showEmptyView(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable throwable) {
                            // Non-JSON bodies are routed to the JSON failure overload with a null
                            // object, so both kinds of failure hide the progress bar and show the
                            // empty view.
                            onFailure(code, headers, throwable, (JSONObject) null);
                        }
                    });
        } else {
            showNetworkErrorDialog();
            // Stops a swipe spinner that may already be running, since this branch never sends a
            // request.
            refreshLayout.setRefreshing(false);
            showEmptyView(false);
        }

    }

    /**
     * Repeats loadNews's request for the current window, and also stops the swipe spinner in each
     * outcome. On a transport failure it leaves the current list on screen instead of showing the
     * empty view. It runs after a top swipe (window 0..9) and from the dialog's Retry when
     * isLoadingMore is false.
     */
    private void refreshNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            String criteria = "&location=" + MainTabActivity.countryCode;

            criteria += "&from=" + String.valueOf(fromIndex);
            criteria += "&to=" + String.valueOf(toIndex);
            criteria += "&gameid=" + gameId;

            httpClient.get(getActivity().getApplicationContext(),
                    "http://www.newsportal.example/th/apimobile/portalapp2017/get_allnewslist.php?" + criteria,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject response) {
                            super.onSuccess(code, headers, response);
                            try {
                                if (response.getInt("code") == 200) {
                                    Gson gson = new Gson();
                                    newsList = gson.fromJson(response.getString("result"),
                                            NewsResponse.class);

                                    setupAdapter();
                                    showEmptyView(true);
                                    refreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    showEmptyView(false);
                                    refreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject response) {
                            super.onFailure(code, headers, throwable, response);
                            refreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable throwable) {
                            onFailure(code, headers, throwable, (JSONObject) null);
                        }
                    });


        } else {
            showNetworkErrorDialog();
            refreshLayout.setRefreshing(false);
            showEmptyView(false);
        }

    }

    /**
     * newsList is non-null here: isLoadingMore only becomes true through the bottom swipe handler,
     * and setupAdapter attaches that handler after a successful load. The window moves only on
     * success, so a failed page is requested again with the same range.
     */
    private void loadMoreNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The window moves once the page has arrived. From 0..5 the next is 6..8, then 9..11;
            // after a top swipe to 0..9 it is 10..12.
            final int nextFrom = toIndex + 1;
            final int nextTo = toIndex + pageSize;

            String criteria = "&location=" + MainTabActivity.countryCode;
            criteria += "&from=" + String.valueOf(nextFrom);
            criteria += "&to=" + String.valueOf(nextTo);
            criteria += "&gameid=" + gameId;

            httpClient.get(getActivity().getApplicationContext(),
                    "http://www.newsportal.example/th/apimobile/portalapp2017/get_allnewslist.php?" + criteria,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers, JSONObject response) {
                            super.onSuccess(code, headers, response);
                            try {
                                if (response.getInt("code") == 200) {
                                    Gson gson = new Gson();
                                    NewsResponse newsListMore = gson.fromJson(response.getString("result"),
                                            NewsResponse.class);

                                    fromIndex = nextFrom;
                                    toIndex = nextTo;
                                    // The new items are appended to the NewsResponse the adapter
                                    // already holds, so notifying the current adapter is enough
                                    // and no new adapter is built.
                                    newsList.appenData(newsListMore.getData());
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    refreshLayout.setRefreshing(false);
                                    // Scrolls near the first new row: with 6 rows before and 3
                                    // arriving, getItemCount is 9 and the target is 9 - (3 - 1) =
                                    // 7.
                                    recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - (newsListMore.getData().size() - 1));
                                    progressBar.setVisibility(View.INVISIBLE);
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                refreshLayout.setRefreshing(false);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject response) {
                            super.onFailure(code, headers, throwable, response);
                            refreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure(int code, Header[] headers, String body, Throwable throwable) {
                            onFailure(code, headers, throwable, (JSONObject) null);
                        }
                    });

        } else {
            showNetworkErrorDialog();
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Runs after each successful first load or top refresh. It replaces the adapter outright,
     * publishes it through the static field for refresh and updateItem, and attaches the swipe
     * listener again.
     */
    private void setupAdapter() {

        eventAdapter = new NewsCardAdapter(newsList, getContext(), activity, this);

        recyclerView.setAdapter(eventAdapter);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                switch (swipyRefreshLayoutDirection) {
                    case TOP:
                        fromIndex = 0;
                        // A top swipe requests ten items (0..9) rather than the six (0..5) of the
                        // first load, and clears isLoadingMore so a retry reloads instead of
                        // paging.
                        toIndex = 9;
                        isLoadingMore = false;
                        refreshNews();
                        break;
                    case BOTTOM:
                        isLoadingMore = true;
                        loadMoreNews();
                        break;
                }
            }
        });

    }

    /**
     * isFound true shows the list and hides the empty view, false does the opposite; the empty
     * view is looked up again on each call.
     */
    private void showEmptyView(boolean isFound) {
        RelativeLayout emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyViewEvent);
        if (!isFound) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs an attached activity; it reports true only when an active network exists and is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. Cancel does
     * nothing. Retry calls loadMoreNews or refreshNews, so a failed first load is retried through
     * refreshNews with the current window.
     */
    public void showNetworkErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.ppn_mess_network_fail_title))
                .setMessage(getActivity().getResources().getString(R.string.ppn_mess_network_fail_message))
                .setCancelable(false)
                .setNegativeButton(getActivity().getResources().getString(R.string.ppn_mess_network_fail_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) { }
                        })
                .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (isLoadingMore) {
                                    loadMoreNews();
                                } else {
                                    refreshNews();
                                }
                            }
                        }
                )
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

}
