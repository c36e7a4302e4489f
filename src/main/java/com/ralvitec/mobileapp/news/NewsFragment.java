/*
 * Shows a paged news list for one game id in a RecyclerView, fetched as JSON from a news-list
 * endpoint and parsed with Gson into a NewsResponse. onCreate reads the game id and builds one
 * AsyncHttpClient, and onCreateView inflates the layout, resets the request window to 0..9 and
 * calls loadNews. A successful loadNews or refreshNews replaces the static newsList and calls
 * setupAdapter, which builds a new NewsListAdapter2 and wires the swipe listener. A top swipe
 * reloads the first page through refreshNews, and a bottom swipe calls loadMore, which appends the
 * next page to the same list object. The static newsList and adapter are shared with the static
 * updateLike, so a like count can be changed from outside without holding this fragment.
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

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.NewsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends android.support.v4.app.Fragment {

    /**
     * Shared by every instance; updateLike notifies it, and onDestroyView clears it so updateLike
     * only notifies an adapter whose list is still on screen.
     */
    private static NewsListAdapter2 adapter;
    private AsyncHttpClient httpClient;
    /**
     * Replaced on each successful loadNews or refreshNews; updateLike searches it by news id.
     */
    private static NewsResponse newsList;
    /**
     * Set together with ownAdapter in setupAdapter; loadMore appends to and notifies these
     * instance references rather than the static ones.
     */
    private NewsResponse ownNewsList;
    private NewsListAdapter2 ownAdapter;
    private String gameId;
    /**
     * Set true in onCreate and by updateLike when a matching news item's like changes.
     */
    public static boolean dataChanged;
    /**
     * fromIndex and toIndex are the from and to query values; they start at 0 and 9 and are reset
     * to those values by onCreateView and a top swipe.
     */
    private int fromIndex;
    private int toIndex;
    /**
     * With pageSize 9, a first window of 0..9 is followed by 10..18 and then 19..27.
     */
    private int pageSize = 9;
    /**
     * Picks what the retry button in showNetworkError reruns: true after a bottom swipe selects
     * loadMore, and false selects refreshNews.
     */
    private boolean loadingMore;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Activity activity;
    private View rootView;
    private SwipyRefreshLayout swipeRefresh;

    public interface RefreshListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Game id passed in the fragment arguments.
            gameId = getArguments().getString("gameID");
        }

        activity = getActivity();
        // Marked changed on every creation, before any data has loaded.
        dataChanged = true;
        //Get server data
        httpClient = new AsyncHttpClient();
        // Added once, so the header goes on every request this client makes in loadNews,
        // refreshNews and loadMore.
        httpClient.addHeader("Cache-Control", "no-cache");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.news_fragment_layout, container, false);
        // Must run before loadNews, because the request callbacks use progressBar, recyclerView
        // and swipeRefresh.
        initViews();

        // Resetting here means a recreated view always loads the first page again, not the page a
        // previous loadMore reached.
        fromIndex = 0;
        toIndex = 9;
        loadingMore = false;
        loadNews();
        return rootView;
    }

    /**
     * Callers pass true after a successful load and false when loadNews gets a non-200 code, a
     * parse error, a failure or no network.
     */
    public void showContent(boolean status) {
        // Show the empty view when there is no content.
        RelativeLayout emptyViewEvent = (RelativeLayout) rootView.findViewById(R.id.emptyViewNews);
        if (!status) {
            emptyViewEvent.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyViewEvent.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        //Initial loading view
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        //Initial recycler view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        swipeRefresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefresh);

        // The layout manager is built with the application context rather than the activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private RefreshListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels this fragment's pending requests, passing true to interrupt running ones, before
        // the views their callbacks update are released.
        httpClient.cancelAllRequests(true);
        recyclerView.setAdapter(null);
        // Only the static adapter is cleared; the static newsList is kept, so updateLike can still
        // change its data while no view exists.
        adapter = null;
    }

    /**
     * Linear search by news id that stops at the first match; with a null list or no matching id
     * nothing changes and dataChanged is left as it is.
     */
    public static void updateLike(String newsID, String like) {
        if (newsList != null) {//update and refresh view when data change
            for (int i = 0; i < newsList.getData().size(); i++) {
                if (newsList.getData().get(i).getNewsID().equals(newsID)) {
                    newsList.getData().get(i).setLike(like);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    dataChanged = true;
                    return;
                }
            }
        }
    }

    private void setupAdapter() {
        // The adapter gets the same NewsResponse object held in newsList, so later appends to that
        // object show up after a notify.
        adapter = new NewsListAdapter2(newsList, getContext(), NewsFragment.this, activity);
        recyclerView.setAdapter(adapter);
        // These are the references loadMore appends to; a later successful load replaces both.
        ownNewsList = newsList;
        ownAdapter = adapter;
        // The swipe listener is only attached here, so no swipe-driven reload or load-more exists
        // until the first load succeeds.
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    // A top swipe goes back to the first window, so the replacement list drops any
                    // pages loadMore had appended.
                    case TOP://for reload nws list
                        fromIndex = 0;
                        toIndex = 9;
                        loadingMore = false;
                        refreshNews();
                        break;
                    case BOTTOM://for load more nws list
                        // Set before the request so a no-network dialog's retry reruns loadMore
                        // instead of a full refresh.
                        loadingMore = true;
                        loadMore();
                        break;
                }
            }
        });
    }

    private void loadMore() {
        //Check network connection.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The query string is built with a leading "&", so the URL reads
            // "...php?&location=..."; categoryid is always 0 here.
            String params = "";
            // The window moves once the page arrives: after 0 to 9 the next from is 10, and
            // to grows by pageSize.
            final int nextFrom = toIndex + 1;
            final int nextTo = toIndex + pageSize;

            //Added all parameters to the url
            params += "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(nextFrom);
            params += "&to=" + String.valueOf(nextTo);
            params += "&gameid=" + gameId;
            params += "&categoryid=" + 0;

            httpClient.get(this.getActivity().getApplicationContext(), "http://www.newsportal.example/th/apimobile/portalapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Success is judged by the JSON "code" field being 200, separate from the
                        // HTTP status; "result" is a JSON string that Gson parses a second time.
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            NewsResponse additionalData = gson.fromJson(response.getString("result"), NewsResponse.class);
                            // ownNewsList is the object the adapter was built with, so appending
                            // and notifying is enough to show the new rows.
                            ownNewsList.appenData(additionalData.getData());
                            ownAdapter.notifyDataSetChanged();
                            // On any failure the window stays unchanged, so the next bottom swipe
                            // or retry asks for the same page again.
                            fromIndex = nextFrom;
                            toIndex = nextTo;

                            swipeRefresh.setRefreshing(false);
                            // The argument is adapter.getItemCount() minus one less than the number of
                            // appended items: 30 with 10 appended gives 21, and an empty page
                            // gives adapter.getItemCount() + 1.
                            recyclerView.smoothScrollToPosition(ownAdapter.getItemCount() - (additionalData.getData().size() - 1));
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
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
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // A failure whose body is not JSON is routed to the JSON overload with a null
                    // body, so both failure paths stop the indicators the same way.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {//No network connection
            // loadingMore is true on this path, so the dialog's retry calls loadMore again.
            showNetworkError();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Sends the same request as loadNews with the current window, but also stops the swipe
     * indicator; on a JSON parse error it does not switch to the empty view.
     */
    private void refreshNews() {
        //Check network connection.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String params = "";

            //Added all parameters to the url
            params += "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            params += "&gameid=" + gameId;
            params += "&categoryid=" + 0;
            httpClient.get(this.getActivity().getApplicationContext(), "http://www.newsportal.example/th/apimobile/portalapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            // The whole list and adapter are rebuilt rather than updated in place.
                            newsList = gson.fromJson(response.getString("result"), NewsResponse.class);
                            setupAdapter();

                            showContent(true);
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            showContent(false);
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
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {//No network connection
            showNetworkError();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * First load, started from onCreateView; every failure path ends on the empty view, and no
     * swipe indicator is touched because no refresh listener exists yet.
     */
    private void loadNews() {
        //Check network connection.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String params = "";

            //Added all parameters to the url
            params += "&location=" + MainTabActivity.countryCode;
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            params += "&gameid=" + gameId;
            params += "&categoryid=" + 0;

            httpClient.get(this.getActivity().getApplicationContext(), "http://www.newsportal.example/th/apimobile/portalapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            newsList = gson.fromJson(response.getString("result"), NewsResponse.class);
                            setupAdapter();

                            showContent(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            showContent(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showContent(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    showContent(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {//No network connection
            // The retry button in this dialog runs refreshNews, since loadingMore is false after
            // onCreateView.
            showNetworkError();
            showContent(false);
        }

    }

    //Check network connection
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNetworkError() {
        try {
            // Any exception while building or showing the dialog is logged under the tag "error"
            // and otherwise ignored.
            if (!isDetached()) {
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getResources().getString(R.string.ppn_mess_network_fail_title))
                        .setMessage(getActivity().getResources().getString(R.string.ppn_mess_network_fail_message))
                        .setCancelable(false)
                        .setNegativeButton(getActivity().getResources().getString(R.string.ppn_mess_network_fail_cancel)
                                , new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog and starts no request.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads loadingMore when the button is pressed, not when the
                                // dialog was built.
                                if (loadingMore) {
                                    loadMore();
                                } else {
                                    refreshNews();
                                }
                            }
                        }).setIcon(R.mipmap.ic_launcher).show();
            }
        } catch (Exception ex) {
            Log.d("error", ex.toString());
        }
    }
}
