/*
 * Shows a paged list of news for one game, fetched as JSON over HTTP using the game id from the
 * "gameID" argument, a location from MainTabActivity.countryCode and a from/to index range.
 * onCreateView starts the first load. A successful first load or top pull parses the result with
 * Gson into the static newsList, and bindAdapter wraps it in a new adapter and installs the pull
 * listener. A bottom pull fetches the range after pageEnd and appends it to this instance's list.
 * The static list and adapter let updateLike change a like value from elsewhere, and onDestroy
 * clears them only if this instance built the current adapter.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.NewsResponse;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class EventFragment extends Fragment {

    private View rootView;
    private Activity activity;
    private AsyncHttpClient httpClient;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipeRefresh;

    /**
     * Static, so every instance shares these, and updateLike reads them. The latest successful
     * first-page load from any instance replaces both.
     */
    private static NewsResponse newsList;
    private static NewsListAdapter adapter;

    /**
     * The list and adapter that this instance's own last full load built.
     */
    private NewsResponse pageList;
    private NewsListAdapter pageAdapter;

    /**
     * Stays null when the fragment has no arguments, and string concatenation then sends it as
     * "null" in the query.
     */
    private String gameId;
    public static boolean needsRefresh;

    /**
     * These are sent as from and to. A new view and a top pull reset them to 0 and 9, and only a
     * successful bottom page advances them.
     */
    private int fromIndex;
    private int pageEnd;
    /**
     * How far pageEnd moves per bottom page. With 9 and pageEnd 9, the next range is 10 to 18,
     * then 19 to 27.
     */
    private int pageSize = 9;
    /**
     * Chooses what Retry in showNetworkError runs. It is true after a bottom pull and false after
     * a top pull or a new view.
     */
    private boolean isLoadMore;

    private EventCallback callback;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            gameId = getArguments().getString("gameID");
        }
        activity = getActivity();
        needsRefresh = true;
        // Each fragment has its own client, so onDestroyView cancels only this fragment's
        // requests. The no-cache header goes on every request it sends.
        httpClient = new AsyncHttpClient();
        httpClient.addHeader("Cache-Control", "no-cache");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.event_fragment, container, false);

        initViews();

        // Every new view starts again at the first page, indexes 0 to 9, and a Retry repeats that load.
        fromIndex = 0;
        pageEnd = 9;
        isLoadMore = false;
        loadNews();

        return rootView;
    }

    public interface EventCallback {
    }

    /**
     * Left empty without calling super, so nothing is written to the bundle here; each new view
     * reloads its first page instead.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) { }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests still in flight on this client, interrupting running ones, before the
        // old layout's list releases its adapter.
        httpClient.cancelAllRequests(true);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static list and adapter are cleared only when they are the ones this instance bound.
        // If another instance has bound since, its list and adapter stay for updateLike.
        if (adapter != null && adapter == pageAdapter) {
            adapter = null;
            newsList = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Walks the static newsList for the first item whose id equals newsId, sets its like value,
     * redraws through the static adapter and marks NewsFragment.dataChanged. With no list loaded
     * or no matching id, nothing changes.
     */
    public static void updateLike(String newsId, String like) {
        if (newsList != null) {
            for (int i = 0; i < newsList.getData().size(); i++) {
                if (newsList.getData().get(i).getNewsID().equals(newsId)) {
                    newsList.getData().get(i).setLike(like);
                    adapter.notifyDataSetChanged();
                    NewsFragment.dataChanged = true;
                    return;
                }
            }
        }
    }

    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerEvent);
        swipeRefresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshEvent);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);

    }

    /**
     * Shows either the empty view or the list. INVISIBLE rather than GONE keeps the hidden view's
     * space in the layout.
     */
    private void toggleEmptyView(boolean hasNews) {

        RelativeLayout emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyViewEvent);

        if (!hasNews) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run right after newsList receives a freshly parsed page. It records that object as
     * pageList, so later bottom pages append to it, and replaces the static adapter with a new one
     * owned by this instance.
     */
    private void bindAdapter() {

        pageList = newsList;
        pageAdapter = new NewsListAdapter(newsList, getContext(), activity);
        adapter = pageAdapter;
        recyclerView.setAdapter(pageAdapter);

        // Pulling from the top reloads the first page, pulling from the bottom loads the next one
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                // The listener is set only inside bindAdapter, so before a first successful load a
                // pull starts neither a reload nor a next page.
                switch (direction) {
                    case TOP:
                        // Resetting to 0 and 9 makes a top pull refetch the first page. Once that
                        // succeeds it rebinds from scratch, dropping any appended pages.
                        fromIndex = 0;
                        pageEnd = 9;
                        isLoadMore = false;
                        refreshNews();
                        break;
                    case BOTTOM:
                        // Set before loadMore so that a Retry from its offline dialog repeats the
                        // next page rather than a reload.
                        isLoadMore = true;
                        loadMore();
                        break;
                }
            }
        });
    }

    /**
     * The top-pull counterpart of loadNews. It also stops the swipe spinner, and a failed request
     * leaves the current list on screen instead of showing the empty view.
     */
    private void refreshNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The query begins with "&" right after "?", followed by location, from, to, gameid
            // and the fixed categoryid=2.
            String countryParam = "&location=" + MainTabActivity.countryCode;
            String fromParam = countryParam + "&from=" + String.valueOf(fromIndex);
            String toParam = fromParam + "&to=" + String.valueOf(pageEnd);
            String gameIdParam = toParam + "&gameid=" + gameId;
            String params = gameIdParam + "&categoryid=2";

            httpClient.get(getActivity().getApplicationContext(), "http://www.ralvitec.com/th/apimobile/playparkapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only a "code" of 200 counts as success. The page is the "result" value,
                        // parsed by Gson into NewsResponse.
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            newsList = gson.fromJson(response.getString("result"), NewsResponse.class);
                            bindAdapter();
                            toggleEmptyView(true);
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            // Any other code shows the empty view and hides whatever list was
                            // displayed.
                            toggleEmptyView(false);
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        } else {
            // Offline, the dialog offers Retry, and the empty view replaces the list.
            showNetworkError();
            swipeRefresh.setRefreshing(false);
            toggleEmptyView(false);
        }
    }

    /**
     * Requests the range after pageEnd and appends it to this instance's pageList. A non-200 code,
     * a parse error or a failure only stops the spinners, leaving the list and indexes unchanged.
     */
    private void loadMore() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The next page starts one after the last end. After 0 to 9 with pageSize n, this
            // requests 10 to 9+n. The indexes only advance when a page loads, so a Retry after
            // the offline branch, or the next pull after a failure, asks for that same next page.
            final int nextFrom = pageEnd + 1;
            final int nextEnd = pageEnd + pageSize;
            String countryParam = "&location=" + MainTabActivity.countryCode;
            String fromParam = countryParam + "&from=" + String.valueOf(nextFrom);
            String toParam = fromParam + "&to=" + String.valueOf(nextEnd);
            String gameIdParam = toParam + "&gameid=" + gameId;
            String params = gameIdParam + "&categoryid=2";

            httpClient.get(getActivity().getApplicationContext(), "http://www.ralvitec.com/th/apimobile/playparkapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            NewsResponse newsResponse = gson.fromJson(response.getString("result"), NewsResponse.class);
                            fromIndex = nextFrom;
                            pageEnd = nextEnd;
                            // Appends to pageList, the object bindAdapter stored. The static
                            // newsList shows the new items too, as long as it still refers to that
                            // same object.
                            pageList.appenData(newsResponse.getData());
                            pageAdapter.notifyDataSetChanged();
                            swipeRefresh.setRefreshing(false);
                            // The target is adapter.getItemCount() minus one less than the page size. For
                            // example, 20 after a 10-item page gives 20 - 9 = 11.
                            recyclerView.smoothScrollToPosition(pageAdapter.getItemCount() - (newsResponse.getData().size() - 1));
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        } else {
            // Unlike the first-page paths, the list stays visible when offline.
            showNetworkError();
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The first load for a new view, using the range set in onCreateView. Unlike refreshNews, it
     * leaves the swipe spinner alone on success and shows the empty view on any request failure.
     */
    private void loadNews() {

        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String countryParam = "&location=" + MainTabActivity.countryCode;
            String fromParam = countryParam + "&from=" + String.valueOf(fromIndex);
            String toParam = fromParam + "&to=" + String.valueOf(pageEnd);
            String gameIdParam = toParam + "&gameid=" + gameId;
            String params = gameIdParam + "&categoryid=2";

            httpClient.get(getActivity().getApplicationContext(), "http://www.ralvitec.com/th/apimobile/playparkapp/get_allnewslist.php?" + params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getInt("code") == 200) {
                            Gson gson = new Gson();
                            newsList = gson.fromJson(response.getString("result"), NewsResponse.class);
                            bindAdapter();
                            toggleEmptyView(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            toggleEmptyView(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toggleEmptyView(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        } else {
            showNetworkError();
            swipeRefresh.setRefreshing(false);
            toggleEmptyView(false);
        }
    }

    /**
     * True only when an active network exists and reports itself connected. A null NetworkInfo, as
     * with no active network, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void showNetworkError() {
        // Back presses and outside taps do not dismiss the dialog, so the user must pick Cancel,
        // which does nothing more, or Retry.
        new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.ppn_mess_network_fail_title))
                .setMessage(getActivity().getResources().getString(R.string.ppn_mess_network_fail_message))
                .setCancelable(false)
                .setNegativeButton(getActivity().getResources().getString(R.string.ppn_mess_network_fail_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After a bottom pull, Retry repeats loadMore with the indexes unchanged.
                        // Otherwise it calls refreshNews, which for a failed first load refetches
                        // the same fromIndex to pageEnd.
                        if (isLoadMore) {
                            loadMore();
                        } else {
                            refreshNews();
                        }
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }
}
