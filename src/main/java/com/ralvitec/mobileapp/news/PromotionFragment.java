/*
 * Shows a paged list of promotion news for one game, fetched from a JSON endpoint and drawn by a
 * NewsRowAdapter in a RecyclerView. onCreateView runs loadNews for items 0..9. A successful load
 * calls setupAdapter, which wires the two-way swipe layout so that a top pull runs refreshNews and
 * a bottom pull runs loadMoreNews. The parsed list and adapter sit in static fields shared by
 * every instance, which lets the static updateLike edit them, while ownNewsList and ownAdapter
 * hold this instance's own pair for appending pages. When offline, each load shows a retry dialog
 * instead.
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
import com.ralvitec.mobileapp.model.NewsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFragment extends android.support.v4.app.Fragment {
    private SwipyRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private String gameId;
    private View rootView;
    private Activity activity;
    /**
     * True while the last swipe was from the bottom; showRetryDialog reads it to pick which
     * request to repeat.
     */
    private boolean loadingMore;
    private AsyncHttpClient httpClient;
    /**
     * Only loadMoreNews reads this; the TOP refresh and onCreateView reset the window with the
     * literals 0 and 9 instead.
     */
    private int pageStep = 9;
    /**
     * fromIndex and toIndex are the window last fetched, sent as the from and to query values;
     * loadMoreNews moves them only after a page has arrived.
     */
    private int fromIndex;
    private int toIndex;
    private ProgressBar progressBar;
    private PromotionFragment.RefreshCallback callback;
    /**
     * Static, so shared by all instances and reachable from updateLike; replaced on every
     * successful loadNews or refreshNews and cleared in onDestroyView.
     */
    private static NewsRowAdapter newsAdapter;
    private static NewsResponse newsList;
    /**
     * Instance copies of the static pair, taken in setupAdapter; loadMoreNews appends through
     * these, so it keeps working on the list this fragment displays even if another instance
     * replaces the statics.
     */
    private NewsResponse ownNewsList;
    private NewsRowAdapter ownAdapter;
    public static boolean needsRefresh;


    // Reads the game id from the arguments and prepares the HTTP client
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments gameId stays null, and string concatenation then sends the literal
        // text gameid=null in every request.
        if (getArguments() != null) {
            gameId = getArguments().getString("gameID");
        }

        // Kept for setupAdapter, which passes it to NewsRowAdapter.
        activity = getActivity();

        needsRefresh = true;

        httpClient = new AsyncHttpClient();
        // Every request from this client carries this header, asking that responses not be served
        // from a cache.
        httpClient.addHeader("Cache-Control", "no-cache");

    }

    /**
     * Writes nothing to the bundle and skips super; onCreateView resets the window to 0..9 and
     * reloads on every view creation anyway.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.promotion_fragment, container,
                false);

        initViews();
        // Each new view starts from the first window, so returning to this fragment refetches
        // items 0..9 rather than the pages loaded before.
        fromIndex = 0;
        toIndex = 9;
        loadingMore = false;

        // Must follow initViews, because loadNews touches progressBar, swipeRefresh and the empty
        // layout.
        loadNews();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.callback = null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Passing true also interrupts running requests, before the views their handlers would
        // update are released.
        httpClient.cancelAllRequests(true);
        recyclerView.setAdapter(null);
        // Clearing the static adapter makes updateLike change the static list without notifying a
        // detached adapter; the static newsList itself is kept.
        newsAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Updates only the first item whose id matches, then stops. Does nothing before the first
     * successful load or when no id matches. newsAdapter is released when the view is destroyed, so
     * the list may be updated while no adapter exists.
     */
    public static void updateLike(String newsId, String like) {
        if (newsList != null) {
            for (int i = 0; i < newsList.getData().size(); i++) {
                if (newsList.getData().get(i).getNewsID().equals(newsId)) {
                    newsList.getData().get(i).setLike(like);
                    if (newsAdapter != null) {
                        newsAdapter.notifyDataSetChanged();
                    }
                    // The flag is raised only when a match is found, whether or not an adapter was
                    // present to notify.
                    NewsFragment.dataChanged = true;
                    break;
                }
            }
        }
    }


    /**
     * Looks the views up in rootView, so it must run after inflation; the layout manager gets the
     * application context rather than the activity.
     */
    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerPromotion);
        swipeRefresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshPromotion);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Switches between the empty layout and the list using INVISIBLE rather than GONE, so the
     * hidden one keeps its space. false is passed after an error code or a failed first load, true
     * after a good one.
     */
    private void setContentVisible(boolean visible) {
        RelativeLayout emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emptyViewPromotion);
        if (!visible) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter over the static newsList on every successful full load, so a top
     * refresh replaces the whole list. It also installs the swipe listener, so before the first
     * success a swipe can trigger neither refreshNews nor loadMoreNews.
     */
    private void setupAdapter() {
        newsAdapter = new NewsRowAdapter(newsList, getContext(), activity);
        recyclerView.setAdapter(newsAdapter);
        ownNewsList = newsList;
        ownAdapter = newsAdapter;
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    // A top pull goes back to the first window and clears loadingMore, so a retry
                    // after a failed refresh repeats the refresh.
                    case TOP:
                        fromIndex = 0;
                        toIndex = 9;
                        loadingMore = false;
                        refreshNews();
                        break;
                    case BOTTOM:
                        // Setting loadingMore first lets the retry dialog repeat the page fetch if
                        // the network is down.
                        loadingMore = true;
                        loadMoreNews();
                        break;
                }
            }
        });

    }

    /**
     * Refetches the current window (0..9 after a TOP pull) and, on code 200, replaces the static
     * list and adapter through setupAdapter. Unlike loadNews, a parse error or an HTTP failure
     * only stops the indicators and leaves the current rows visible. Only a response whose code
     * field isn't 200 swaps in the empty layout.
     */
    private void refreshNews() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The query starts with '&' straight after '?'; location comes from
            // MainTabActivity.countryCode and categoryid is fixed at 1.
            String params = "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            params += "&gameid=" + gameId;
            params += "&categoryid=1";
            String url = "http://www.gameportal.example/th/apimobile/mobileapp/get_allnewslist.php?" + params;

            httpClient.get(getActivity().getApplicationContext(), url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Success is decided by the code field inside the JSON body, not by the
                        // HTTP status; the list under result is read with getString and parsed
                        // into NewsResponse by Gson.
                        if (response.getInt("code") == 200) {
                            com.google.gson.Gson g = new com.google.gson.Gson();
                            newsList = g.fromJson(response.getString("result"), NewsResponse.class);
                            setupAdapter();
                            setContentVisible(true);
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        else {
                            setContentVisible(false);
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        // A missing code or result field ends up here; the indicators stop, but
                        // the content state isn't changed.
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // Failures whose body isn't JSON are routed to the JSON overload with a null
                    // body, so both end the same way.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            // Offline, the dialog is shown and the pull indicator stopped; the spinner was never
            // shown on this path.
            showRetryDialog();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Fetches the page after toIndex and appends it to this instance's list. The window fields
     * change only on code 200, so after an error or an offline retry the same page is requested
     * again.
     */
    private void loadMoreNews() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            // The window moves once the page has arrived. For example, 0..9 becomes a window
            // starting at 10, with toIndex raised by pageStep.
            final int nextFrom = toIndex + 1;
            // Example: after 0..9, nextFrom is 10 and nextTo is 18; after that page arrives, the
            // next pair is 19 and 27.
            final int nextTo = toIndex + pageStep;

            String params = "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(nextFrom);
            params += "&to=" + String.valueOf(nextTo);
            params += "&gameid=" + gameId;
            params += "&categoryid=1";
            String url = "http://www.gameportal.example/th/apimobile/mobileapp/get_allnewslist.php?" + params;

            httpClient.get(getActivity().getApplicationContext(), url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            com.google.gson.Gson g = new com.google.gson.Gson();
                            NewsResponse news = g.fromJson(response.getString("result"), NewsResponse.class);
                            fromIndex = nextFrom;
                            toIndex = nextTo;
                            // ownNewsList is non-null here, because the BOTTOM gesture is only wired
                            // in setupAdapter, which runs after a list is assigned.
                            ownNewsList.appenData(news.getData());
                            // Appending in place keeps existing rows and positions. Since newsList
                            // and ownNewsList are the same object after setupAdapter, the static
                            // list used by updateLike grows too, unless another instance has
                            // replaced it since.
                            ownAdapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                            // The argument is the adapter's getItemCount() minus one less than the
                            // number of items just received.
                            recyclerView.smoothScrollToPosition(ownAdapter.getItemCount() - (news.getData().size() - 1));
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        else {
                            // A non-200 code leaves the list and the window as they were; no empty
                            // layout is shown, since the earlier rows are still there.
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            showRetryDialog();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * First load for a new view, using the window set in onCreateView. Any failure here (a non-200
     * code, a parse error, an HTTP error or no network) shows the empty layout, since there are no
     * rows yet to keep.
     */
    private void loadNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            String params = "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            params += "&gameid=" + gameId;
            params += "&categoryid=1";
            String url = "http://www.gameportal.example/th/apimobile/mobileapp/get_allnewslist.php?" + params;

            httpClient.get(getActivity().getApplicationContext(), url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            com.google.gson.Gson g = new com.google.gson.Gson();
                            newsList = g.fromJson(response.getString("result"), NewsResponse.class);
                            setupAdapter();
                            setContentVisible(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        else {
                            setContentVisible(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setContentVisible(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    setContentVisible(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            // A retry from this dialog runs refreshNews, since loadingMore is false here, and
            // refreshNews makes the same 0..9 request.
            showRetryDialog();
            swipeRefresh.setRefreshing(false);
            setContentVisible(false);
        }
    }

    /**
     * Must be called while the fragment is attached, since it goes through getActivity(). A null
     * active network counts as offline, just like a network that exists but isn't connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * setCancelable(false) means back or an outside tap won't close the dialog, so it ends only
     * through its two buttons. Cancel shows the empty layout. Retry repeats loadMoreNews if the
     * last action was a bottom pull, otherwise refreshNews, which shows this dialog again if the
     * device is still offline.
     */
    public void showRetryDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.ppn_mess_network_fail_title))
                .setMessage(getActivity().getResources().getString(R.string.ppn_mess_network_fail_message)).setCancelable(false)
                .setNegativeButton(getActivity().getResources().getString(R.string.ppn_mess_network_fail_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                setContentVisible(false);
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                if (loadingMore) {
                                    loadMoreNews();
                                } else {
                                    refreshNews();
                                }
                            }
                        })
                .setIcon(R.mipmap.ic_launcher).show();
    }

    public interface RefreshCallback {

    }
}
