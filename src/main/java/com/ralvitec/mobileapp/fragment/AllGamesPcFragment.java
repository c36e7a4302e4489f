/*
 * Fetches the PC-game menu from a remote endpoint, parses its "result" with Gson into a HomeMenu
 * and lists it in a vertical RecyclerView through a GameListAdapter2. Setup in onViewCreated runs
 * in a fixed order: HTTP client, empty view, header views and follow store, list and swipe
 * listener, then the first load. View creation, swipes at either edge and the Retry button all
 * call loadGames, which shows a progress dialog and, in each outcome except a cancel, stops the
 * swipe indicator. Followed games stored without a name are filled in from the response before the
 * adapter is built. A static adapter field lets the static refreshAdapter redraw whichever
 * instance set it last.
 */
package com.ralvitec.mobileapp.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralvitec.mobileapp.Custom.Fonts.KanitMediumFont;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.adapter.GameListAdapter2;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.model.HomeMenu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class AllGamesPcFragment extends Fragment {

    private SwipyRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Static, so it is shared by every instance and lives past this fragment's view; onDestroyView
     * drops it only while it is still this view's adapter.
     */
    private static GameListAdapter2 adapter;
    private AsyncHttpClient httpClient;
    private ProgressDialog progressDialog;
    /**
     * Holds the response from the latest load that returned code 200.
     */
    HomeMenu menuData;
    LinearLayout hotGameHeader;
    private RelativeLayout emptyView;
    KanitMediumFont headerTitle;
    /**
     * Assigned in initViews and read by isNetworkAvailable and the error dialog, so both depend on
     * initViews having run.
     */
    public Context context;
    public GameFollowManager dataHelper;

    private String mParam1;
    private String mParam2;

    /**
     * The keys "param1" and "param2" must match the ones read back in onCreate(Bundle).
     */
    public static AllGamesPcFragment newInstance(String param1, String param2) {
        AllGamesPcFragment fragment = new AllGamesPcFragment();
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
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_games_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        httpClient = new AsyncHttpClient();
        // The no-cache header is sent with every request from this client, so each reload asks for
        // current data.
        httpClient.addHeader("Cache-Control", "no-cache");
        emptyView = (RelativeLayout) getView().findViewById(R.id.emptyView);
        // initViews must come first because it sets the context for isNetworkAvailable, and
        // initRecyclerView must precede loadGames because every result branch uses swipeRefresh.
        initViews();
        initRecyclerView();
        loadGames();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Comparing identities keeps an adapter that another instance set later; only the one
        // attached to this view is cleared.
        if (recyclerView.getAdapter() == adapter) {
            adapter = null;
        }
        recyclerView.setAdapter(null);
        // A progress dialog still showing, for example during a pending request, is removed along
        // with the view.
        hideLoading();
    }

    private void initViews() {
        context = getContext();
        dataHelper = new GameFollowManager(context);
        hotGameHeader = (LinearLayout) getView().findViewById(R.id.headerHotGame);
        headerTitle = (KanitMediumFont) getView().findViewById(R.id.headerTitle);
        // The layout is shared with the mobile list, and its hot-game header stays hidden here.
        hotGameHeader.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        // vertical orientation
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRefresh = (SwipyRefreshLayout) getView().findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler);
        recyclerView.setLayoutManager(layoutManager);
        setupRefreshListener();
    }

    private void setupRefreshListener() {
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    // Both edges trigger the same full reload; no page or offset is sent, so a
                    // bottom pull doesn't load more items.
                    switch (direction) {
                        case TOP:
                            loadGames();
                            break;
                        case BOTTOM:
                            loadGames();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    public void loadGames() {
        // Without a connection, no request goes out: the retry dialog shows, the indicator stops,
        // and the list on screen is left untouched.
        if (isNetworkAvailable()) {
            showLoading("Loading, please wait...");
            // MainTabActivity.countryCode is sent as the location parameter, so "TH" would give
            // "...?location=TH".
            String queryString = "location=" + MainTabActivity.countryCode;
            String url = "http://api.gameportal.example/th/apimobile/app2017/get_menugame_pc.php?" + queryString;
            httpClient.get(getContext(), url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                    super.onSuccess(statusCode, headers, jsonObject);
                    hideLoading();
                    try {
                        // Only an integer "code" of 200 leads to a rebuild; if "code" or "result"
                        // is absent, JSONException is thrown and the catch below leaves the
                        // visible state as it was.
                        if (jsonObject.getInt("code") == 200) {
                            Gson gson = new Gson();
                            // Since getString turns the "result" value into text, Gson reads it
                            // whether it arrived as a nested object or as a JSON string.
                            menuData = gson.fromJson(jsonObject.getString("result"), HomeMenu.class);
                            // Stored follow entries are updated from this response before the list
                            // is rebuilt.
                            fillGameNames(menuData);
                            setupAdapter(menuData);
                            refreshAdapter();
                            // hideLoading already dismissed the dialog and nulled its field, so
                            // this call has no effect.
                            hideLoading();
                            setContentVisible(true);
                            swipeRefresh.setRefreshing(false);
                        } else {
                            // A code other than 200 shows the empty view instead of the list; no
                            // retry dialog appears in this case.
                            setContentVisible(false);
                            swipeRefresh.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    hideLoading();
                    showNetworkErrorDialog();
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A plain-text failure is forwarded to the JSON overload with a null error
                    // object, so it gets the same cleanup and retry dialog.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onCancel() {
                    // On cancel, only the progress dialog is removed; the swipe indicator is not
                    // touched.
                    super.onCancel();
                    hideLoading();
                }
            });
        } else {
            showNetworkErrorDialog();
            swipeRefresh.setRefreshing(false);
        }
    }

    // Shows the list when there is data, otherwise the empty view.
    private void setContentVisible(boolean hasData) {
        // Nothing changes if the layout has no emptyView; alpha 0 hides the list while keeping its
        // size and position.
        if (emptyView != null) {
            if (hasData == false) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setAlpha(0f);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
                recyclerView.setAlpha(1f);
            }
        }
    }

    /**
     * Static and independent of any view: it redraws the rows from the adapter's current data, and
     * does nothing before the first successful load or once onDestroyView has nulled the adapter.
     */
    public static void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAdapter(HomeMenu menuResponse) {
        // A fresh adapter replaces the old one on every successful load, and it also receives this
        // fragment.
        adapter = new GameListAdapter2(menuResponse, context, this);
        recyclerView.setAdapter(adapter);
    }

    public boolean isNetworkAvailable() {
        // A null active network, meaning there is no default network, is treated as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNetworkErrorDialog() {
        // No dialog is built once getActivity() is null or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Because back and outside taps can't close it, the user picks Cancel, which shows the
            // empty view, or Retry, which calls loadGames again and may reopen this dialog if the
            // device is still offline.
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.ppn_mess_network_fail_title))
                    .setMessage(context.getResources().getString(R.string.ppn_mess_network_fail_message))
                    .setCancelable(false)
                    .setNegativeButton(context.getResources().getString(R.string.ppn_mess_network_fail_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setContentVisible(false);
                            swipeRefresh.setRefreshing(false);
                        }
                    })
                    .setPositiveButton(context.getResources().getString(R.string.ppn_mess_network_fail_retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadGames();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is redrawn from its current data, with no new request, only for
        // MainTabActivity.refreshRequestCode together with RESULT_OK.
        if (requestCode == MainTabActivity.refreshRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                refreshAdapter();
            }
        }
    }

    private void showLoading(String message) {
        // Any showing dialog is dismissed and nulled first, so only one of this fragment's
        // progress dialogs is ever up, and a fresh one is built in its place.
        hideLoading();
        if (getActivity() != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(true);
                // Not cancelable by the user; only hideLoading takes it down, on success, failure,
                // cancel, onPause or onDestroyView.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("");
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
    private void hideLoading() {
        // Nothing is dismissed while getActivity() is null.
        if (getActivity() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Clearing the field makes the next showLoading create a dialog tied to the
                // current activity.
                progressDialog = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is removed on pause, so a response that arrives later finds nothing to
        // dismiss.
        hideLoading();
    }

    // If any followed game lacks a name, fills names and icons from the menu data and stores the entries again.
    private void fillGameNames(HomeMenu menuResponse) {
        // The follow list stored under MainTabActivity.followGameKey is loaded, changed in memory
        // and saved back entry by entry.
        ArrayList<GameNotification> gameFollows = dataHelper.getGameFollows(MainTabActivity.followGameKey);
        boolean gameNameNull = false;
        // A single entry with a null name triggers the rewrite of all entries; an empty list, or
        // one where every entry has a name, stores nothing.
        for (int i = 0; i < gameFollows.size(); i++) {
            if (gameFollows.get(i).getGamename() == null) {
                gameNameNull = true;
                break;
            }
        }
        if (gameNameNull) {
            for (int j = 0; j < gameFollows.size(); j++) {
                String gameId = gameFollows.get(j).getGameid();
                // The recommended list is checked before the PC list, so a match in the PC list
                // wins; an id in neither list keeps its previous name and icon.
                for (int k = 0; k < menuResponse.getMenurecommended().size(); k++) {
                    if (menuResponse.getMenurecommended().get(k).getGames_detail_cms_gameid().equals(gameId)) {
                        gameFollows.get(j).setGamename(menuResponse.getMenurecommended().get(k).getGames_detail_info_gamename());
                        gameFollows.get(j).setGameiconurl(menuResponse.getMenurecommended().get(k).getGames_detail_iconGame306());
                        break;
                    }
                }
                for (int k = 0; k < menuResponse.getMenugamePC().size(); k++) {
                    if (menuResponse.getMenugamePC().get(k).getGames_detail_cms_gameid().equals(gameId)) {
                        gameFollows.get(j).setGamename(menuResponse.getMenugamePC().get(k).getGames_detail_info_gamename());
                        gameFollows.get(j).setGameiconurl(menuResponse.getMenugamePC().get(k).getGames_detail_iconGame306());
                        break;
                    }
                }
                // Each entry is deleted and saved again in its updated form, even if it already
                // had a name; with follows A (no name) and B ("Foo"), both are rewritten.
                dataHelper.unfollowGame(MainTabActivity.followGameKey, gameId);
                dataHelper.saveGameFollow(gameFollows.get(j), MainTabActivity.followGameKey);
            }
        }
    }
}
