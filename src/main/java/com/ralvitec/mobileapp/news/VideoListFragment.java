/*
 * Loads a list of YouTube videos for a link passed in as an argument from a JSON endpoint, parses
 * the "result" field with Gson into a VideoResponse, and shows it in a RecyclerView through
 * VideoListAdapter. Requests carry a from/to window: the first load and each pull from the top use
 * 0..9 and replace the adapter, while a pull from the bottom asks for the next window and appends
 * it to the same VideoResponse. onCreate must run first, because it reads the link and builds the
 * HTTP client that onCreateView's first load uses. When offline, a dialog offers Retry, which
 * repeats a refresh or a load-more depending on loadingMore.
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
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.VideoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends android.support.v4.app.Fragment {

    private Activity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout swipeRefreshLayout;
    private VideoListAdapter videoAdapter;
    private AsyncHttpClient httpClient;

    private VideoListCallback callback;
    private ProgressBar progressBar;

    /**
     * The one list object the adapter reads; loadMoreVideos appends pages into it in place, while
     * a successful load or refresh replaces it.
     */
    private VideoResponse videoData;
    private String youtubeLink;

    /**
     * True after a bottom pull and false after a top pull or a new view, so the Retry button in
     * showNetworkError repeats the same kind of request.
     */
    private boolean loadingMore;
    /**
     * fromIndex and toIndex are the window most recently requested by a load or refresh, or most
     * recently accepted by a load-more; pageSize is the step a load-more moves toIndex.
     */
    private int fromIndex = 0;
    private int toIndex = 9;
    private int pageSize = 9;

    public interface VideoListCallback {
    }


    //region [Static Method]
    public static VideoListFragment newInstance(String linkUrlExport) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        // This is the same key that onCreate(Bundle) reads back into youtubeLink.
        args.putString("linkYoutube", linkUrlExport);
        fragment.setArguments(args);

        return fragment;
    }
    //endregion


    //region [Activity Life Cycle]

    // Reads the YouTube link argument and prepares the HTTP client
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments youtubeLink stays null, and because Uri.encode returns null for null,
        // the url parameter then carries the text null.
        if (getArguments() != null) {
            youtubeLink = getArguments().getString("linkYoutube");
        }
        // Held so that setupAdapter can hand it to the adapter later.
        activity = getActivity();
        isActive = true;
        httpClient = new AsyncHttpClient();
        // Sent with every request from this client, so caches revalidate and a refresh is not
        // served an old list.
        httpClient.addHeader("Cache-Control", "no-cache");
        // The client would decode the encoded youtubeLink back before sending it.
        httpClient.setURLEncodingEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.event_fragment, container, false);
        findViews();
        // Fragment fields outlive a destroyed view, so the window and mode are reset here; a view
        // rebuilt from the back stack starts again at the first page.
        fromIndex = 0;
        toIndex = 9;
        loadingMore = false;
        loadVideos();
        return rootView;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        callback = null;
    }


    // Cancels pending requests and detaches the adapter
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Cancelling first stops callbacks from touching progressBar, recyclerView and rootView
        // after the view they belong to is gone.
        httpClient.cancelAllRequests(true);
        // Clearing the adapter lets the RecyclerView release its bound rows along with the view.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    //endregion


    //region [ View Methods ]

    private void findViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerEvent);
        swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipeRefreshEvent);

        // Only the layout manager gets the application context; the rows are inflated from the
        // parent's context in the adapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
    }

    //endregion


    //region [ Network Methods ]

    private void loadVideos() {
        // Checks only that an active network is connected, not that the server can be reached;
        // unreachable hosts end up in onFailure instead.
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String params = "";
            // The query starts with "&" right after "?", and youtubeLink is appended URL-encoded.
            params += "&url=" + android.net.Uri.encode(youtubeLink);
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            // For the first load this ends in ?&url=<encoded link>&from=0&to=9.
            String videoUrl = "https://www.gameportal.example/th/apimobile/mobileapp2017/get_youtube.php?" + params;
            httpClient.get(getActivity().getApplicationContext(), videoUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Guards against invalid data from the server
                        int code = response.getInt("code");
                        // A missing code field makes getInt throw, so control goes to the catch
                        // block, which hides only the progress bar and leaves the empty view as it
                        // was.
                        if (code == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // getString returns the result value as text, which Gson then parses
                            // into a VideoResponse.
                            videoData = gson.fromJson(response.getString("result"), VideoResponse.class);
                            // Each successful load builds a new adapter around the new list, which
                            // also attaches the swipe listener.
                            setupAdapter();
                            updateEmptyView(true);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            updateEmptyView(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On a first-load failure there is no list to keep, so the empty view is
                    // shown.
                    updateEmptyView(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    // JsonHttpResponseHandler calls this overload when the body is not a JSON
                    // object; sending it on with a null body gives text errors the same handling
                    // as JSON ones.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            // loadingMore is false here, so Retry runs refreshVideos with the current window.
            showNetworkError();
            // Stops any swipe spinner that a pull may have started, because no request is made.
            swipeRefreshLayout.setRefreshing(false);
            updateEmptyView(false);
        }
    }

    /**
     * Uses the same request and success path as loadVideos, but also stops the swipe spinner; an
     * HTTP failure keeps the rows already shown instead of switching to the empty view.
     */
    private void refreshVideos() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            String params = "";
            params += "&url=" + android.net.Uri.encode(youtubeLink);
            params += "&from=" + String.valueOf(fromIndex);
            params += "&to=" + String.valueOf(toIndex);
            String videoUrl = "https://www.gameportal.example/th/apimobile/mobileapp2017/get_youtube.php?" + params;
            httpClient.get(getActivity().getApplicationContext(), videoUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Guards against invalid data from the server
                        int code = response.getInt("code");
                        if (code == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // The old list is replaced entirely, and a new adapter is built for
                            // it.
                            videoData = gson.fromJson(response.getString("result"), VideoResponse.class);
                            setupAdapter();
                            updateEmptyView(true);
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            updateEmptyView(false);
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The current list stays visible after a failed refresh; only the spinner and
                    // the progress bar are hidden.
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } else {
            showNetworkError();
            swipeRefreshLayout.setRefreshing(false);
            updateEmptyView(false);
        }
    }

    private void loadMoreVideos() {
        if (isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);

            // The window moves only when the page has arrived, so offline or failed attempts leave
            // from and to unchanged.
            final int nextFrom = toIndex + 1;
            // With toIndex 9 and pageSize 9, the request is from=10 to=18; after that page
            // arrives, the next request is from=19 to=27.
            final int nextTo = toIndex + pageSize;
            String params = "";
            params += "&url=" + android.net.Uri.encode(youtubeLink);
            params += "&from=" + String.valueOf(nextFrom);
            params += "&to=" + String.valueOf(nextTo);
            String videoUrl = "https://www.gameportal.example/th/apimobile/mobileapp2017/get_youtube.php?" + params;
            httpClient.get(getActivity().getApplicationContext(), videoUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        int code = response.getInt("code");
                        if (code == 200) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();

                            VideoResponse newData = gson.fromJson(response.getString("result"), VideoResponse.class);
                            fromIndex = nextFrom;
                            toIndex = nextTo;
                            // Only reachable once setupAdapter has run, because the bottom-pull
                            // listener and a loadingMore of true both come from there, so
                            // videoData and videoAdapter are set.
                            videoData.appenData(newData.getData());
                            // The adapter holds the same VideoResponse, so a notify is enough
                            // here, unlike a refresh, which builds a new adapter.
                            videoAdapter.notifyDataSetChanged();

                            swipeRefreshLayout.setRefreshing(false);
                            // With 10 rows before and 9 new ones, the count is 19 and the scroll
                            // target is 19 - (9 - 1) = 11.
                            recyclerView.smoothScrollToPosition(videoAdapter.getItemCount() - (newData.getData().size() - 1));
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            // Server responded with invalid data
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parsing failed
                        swipeRefreshLayout.setRefreshing(false);

                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Connection error or invalid host
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        } else {
            // The empty view is left alone here, so the rows already loaded stay on screen.
            showNetworkError();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //endregion


    //region [ Others Methods ]
    private void setupAdapter() {

        videoAdapter = new VideoListAdapter(videoData, getContext(), activity);
        recyclerView.setAdapter(videoAdapter);
        // The swipe listener is attached only here, so pulls start requests only after a first
        // page has loaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull goes back to the first window and clears loadingMore, so an
                        // offline Retry refreshes the list.
                        fromIndex = 0;
                        toIndex = 9;
                        loadingMore = false;
                        refreshVideos();
                        break;
                    case BOTTOM:
                        // Set before the request, so that if the network is down the dialog's
                        // Retry repeats the load-more.
                        loadingMore = true;
                        loadMoreVideos();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void updateEmptyView(boolean isHasData) {
        // The empty view is looked up in rootView on every call, not kept in a field.
        RelativeLayout emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyViewEvent);

        if (!isHasData) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNetworkError() {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getResources().getString(R.string.ppn_mess_network_fail_title))
                .setMessage(getActivity().getResources().getString(R.string.ppn_mess_network_fail_message))
                .setCancelable(false)
                .setNegativeButton(getActivity().getResources().getString(R.string.ppn_mess_network_fail_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel: the dialog just closes
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry the last kind of request
                        if (loadingMore) {
                            // Retry checks the network again, and if it is still down, another
                            // dialog is shown.
                            loadMoreVideos();
                        } else {
                            refreshVideos();
                        }
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    //endregion

    public static boolean isActive = false;
}
