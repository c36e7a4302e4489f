/*
 * Shows saved favorite news, read from a FavoriteNewsManager under MainTabActivity.favoriteKey and
 * reversed, in a list with an empty view. The list, adapter, views, store and context live in
 * static fields, so the adapter and other classes can reload through refreshFavorites and
 * updateEmptyView. onCreateView loads the data, finds the views and builds the adapter and swipe
 * handling, onResume reloads from the store, and onDestroyView clears the static view and adapter
 * references. A tapped favorite opens NewsDetailActivity with its fields as extras, plus a JSON
 * copy in the NewsResponse.NewsItem shape.
 */
package com.ralvitec.mobileapp.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsResponse;

import java.util.ArrayList;
import java.util.Collections;

public class FavoriteFragment extends Fragment {

    /**
     * These are public and static, so one set serves all instances. The latest onCreateView
     * replaces them, and onDestroyView sets the views and adapter to null.
     */
    public static RecyclerView recyclerView;
    public static FavoriteAdapter adapter;
    public static RelativeLayout emptyView;
    public static FavoriteNewsManager store;

    public static Context context;
    public static ArrayList<NewsItem> favorites;
    private View rootView;

    private String firstParam;
    private String secondParam;

    /**
     * Stores both strings as the "param1" and "param2" arguments, which onCreate reads back.
     */
    public static FavoriteFragment newInstance(String param1, String param2) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on store and adapter from onCreateView, which the lifecycle runs before onResume.
        // Reading again here shows any store changes made since the view was built.
        favorites = store.getFavoriteNews(MainTabActivity.favoriteKey);
        Collections.reverse(favorites);
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        initData();
        initViews();
        setupList();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
        recyclerView = null;
        emptyView = null;
        // With adapter null, refreshFavorites does nothing until a new view is created.
        adapter = null;
    }

    private void initData() {
        context = getActivity().getApplicationContext();
        // Runs before the first store read that uses MainTabActivity.favoriteKey.
        MainTabActivity.applyCountryConfig(context);

        favorites = new ArrayList<>();
        // Built on the application context, which is also kept in the static context used to start
        // the detail activity.
        store = new FavoriteNewsManager(context);
        favorites = store.getFavoriteNews(MainTabActivity.favoriteKey);
        // The stored order is reversed for display, and every reload here and in the adapter
        // reverses again to match it.
        Collections.reverse(favorites);
    }

    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerFav);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyViewFav);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(llm);
    }

    private void setupList() {
        adapter = new FavoriteAdapter(getActivity().getApplicationContext(), this, store);
        recyclerView.setAdapter(adapter);
        updateEmptyView();

        // Swiping a row left or right removes it from the favorites
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(12, 12) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();
                // The id is read from favorites before that list is replaced, because position
                // indexes the list as it was when the row was swiped.
                store.removeFavoriteNews(MainTabActivity.favoriteKey, favorites.get(position).getNewsid());
                favorites = store.getFavoriteNews(MainTabActivity.favoriteKey);
                Collections.reverse(favorites);
                // notifyItemRemoved animates the removal at the old position. The
                // notifyDataSetChanged that follows rebinds all rows against the reloaded list.
                adapter.notifyItemRemoved(position);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                MyFeedFragment.refreshFeed();
            }
        }).attachToRecyclerView(recyclerView);
    }

    /**
     * Decides from the adapter's count. adapter, emptyView and recyclerView must all be non-null,
     * so callers need a live view.
     */
    public static void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while adapter is null, that is, before the first onCreateView or after
     * onDestroyView.
     */
    public static void refreshFavorites() {
        if (adapter != null) {
            favorites = store.getFavoriteNews(MainTabActivity.favoriteKey);
            Collections.reverse(favorites);
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    public void notifyFavoriteRemoved(final int position) {
        adapter.notifyItemRemoved(position);
        updateEmptyView();
    }

    public void openNewsDetail(NewsItem news) {

        Intent intent = new Intent(getActivity().getApplicationContext(), NewsDetailActivity.class);
        // The activity is started from the stored application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", news.getHtml());
        intent.putExtra("newsID", news.getNewsid());
        intent.putExtra("linkShared", news.getLink());
        intent.putExtra("title", news.getNewstitle());
        intent.putExtra("gameName", news.getGamename());
        intent.putExtra("gameID", news.getGameid());
        intent.putExtra("gameIcon", news.getGameicon());
        intent.putExtra("startDate", news.getStartDate());
        intent.putExtra("openBy", "favorite");
        intent.putExtra("like", news.getLike());
        intent.putExtra("news", toNewsJson(news));
        context.startActivity(intent);
    }

    /**
     * Maps the favorite into the NewsResponse.NewsItem shape: the title becomes subject, the game
     * name becomes webName, and the game id becomes webID. endDate is always set to an empty
     * string, and the result is serialized with Gson.
     */
    public String toNewsJson(NewsItem news) {

        NewsResponse.NewsItem item = new NewsResponse.NewsItem();
        item.setHtml(news.getHtml());
        item.setNewsID(news.getNewsid());
        item.setLink(news.getLink());
        item.setSubject(news.getNewstitle());
        item.setWebName(news.getGamename());
        item.setWebID(news.getGameid());
        item.setGames_detail_iconGame306(news.getGameicon());
        item.setStartDate(news.getStartDate());
        item.setLike(news.getLike());
        item.setTypeName(news.getTypeName());
        item.setEndDate("");
        item.setViews(news.getViews());
        item.setShare(news.getShare());
        item.setHilightPic(news.getHilightPic());

        Gson gson = new Gson();
        return gson.toJson(item);

    }
}
