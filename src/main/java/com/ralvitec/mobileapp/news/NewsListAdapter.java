/*
 * Binds a NewsResponse list to RecyclerView rows showing headline, picture, date range, view count
 * and like count, and lets the user open a story or toggle a like. Like state is kept locally
 * through FavoriteNewsManager under the MainTabActivity.likeAction key. A tap changes that local
 * state first and then sends the server a count of "1" or "0". A successful reply writes the
 * server's like count back into the list item; a failed one undoes the local change. Each row's
 * position is stored as a view tag, so click handlers look up the item at click time. The stores
 * are created in createRow, so binding depends on a holder having been created first.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.NewsResponse.NewsItem;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw adapter type means holders arrive as RecyclerView.ViewHolder; createRow only ever
 * produces NewsViewHolder, so the cast in onBindViewHolder holds.
 */
class NewsListAdapter extends RecyclerView.Adapter {
    Activity activity;
    Context context;
    NewsStorage reminderStore;
    /**
     * Holds the last parsed server reply; each successful like request overwrites it.
     */
    NewsLike likeResponse;
    NewsResponse newsList;
    private FirebaseAnalytics analytics;
    FavoriteNewsManager savedNewsStore;

    /**
     * Looks up each row's views once so that rebinding a recycled row does not search the layout
     * again.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView dateText;
        TextView headerText;
        ImageView likeImage;
        TextView likeCountText;
        ImageView newsImage;
        TextView viewCountText;

        public NewsViewHolder(View newsView) {
            super(newsView);
            this.likeImage = (ImageView) newsView.findViewById(R.id.like_img);
            this.headerText = (TextView) newsView.findViewById(R.id.hederNews);
            this.newsImage = (ImageView) newsView.findViewById(R.id.newsimg);
            this.viewCountText = (TextView) newsView.findViewById(R.id.viewCount);
            this.dateText = (TextView) newsView.findViewById(R.id.dateNews);
            this.cardView = (CardView) newsView.findViewById(R.id.cv);
            this.likeCountText = (TextView) newsView.findViewById(R.id.sumLike_txt);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    	// The view type is not used: every row inflates the same layout.
    	return createRow(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindNews((NewsViewHolder) viewHolder, i);
    }

    public NewsViewHolder createRow(ViewGroup viewGroup, int i) {
        NewsViewHolder pvh = new NewsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_page_row, viewGroup, false));
        this.reminderStore = new NewsStorage(this.context);
        this.savedNewsStore = new FavoriteNewsManager(this.context);
        return pvh;
    }

    public NewsListAdapter(NewsResponse newsResponse, Context c, Activity e) {
        this.newsList = newsResponse;
        this.context = c;
        this.activity = e;
        this.analytics = FirebaseAnalytics.getInstance(this.context);
    }

    /**
     * Reads every field from the item at position in newsList. The view count is followed by a
     * space and the viewText string, so a count of 120 shows as "120" plus that string.
     */
    public void bindNews(NewsViewHolder holder, int position) {
        holder.headerText.setText(this.newsList.getData().get(position).getSubject());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.newsList.getData().get(position).getHilightPic(), holder.newsImage, MainTabActivity.imageOptionsAlt);
        holder.dateText.setText(MainTabActivity.formatNewsDates(this.newsList.getData().get(position).getStartDate(), this.newsList.getData().get(position).getEndDate(), this.context));
        holder.viewCountText.setText(this.newsList.getData().get(position).getViews() + " " + this.context.getResources().getString(R.string.viewText));
        // Tagging the card with its position lets the one click listener find the current item
        // after the row is recycled.
        holder.cardView.setTag(position);
        // Forces the picture height to the shared MainTabActivity value before layout, so every
        // row's image has the same height.
        holder.newsImage.getLayoutParams().height = MainTabActivity.newsImageHeight;
        holder.likeCountText.setText(this.newsList.getData().get(position).getLike());
        setCardClickListener(holder.cardView);
        holder.likeImage.setImageDrawable(null);
        // The icon comes from local state only: like_in2 when the news ID is saved under
        // likeAction, and like_in1 otherwise.
        if (this.savedNewsStore.containsNews(MainTabActivity.likeAction, this.newsList.getData().get(position).getNewsID())) {
            holder.likeImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.like_in2));
        } else {
            holder.likeImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.context, R.drawable.like_in1));
        }
        holder.likeImage.setTag(position);
        // The listener is reattached on every bind and captures this row's count text, which the
        // like snapshot reads.
        setLikeClickListener(holder.likeImage, holder.likeCountText);
    }

    private void setLikeClickListener(final ImageView likeImage, final TextView likeCount) {
        likeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Position is read from the tag at click time, not when binding, because the same
                // view may now show a different item.
                int position = ((Integer) likeImage.getTag()).intValue();
                // If the item is already liked, the click removes it locally and sends "0".
                // Otherwise it snapshots the item and sends "1".
                if (NewsListAdapter.this.savedNewsStore.isNewsFavorite(MainTabActivity.likeAction, NewsListAdapter.this.newsList.getData().get(position).getNewsID())) {
                    NewsListAdapter.this.savedNewsStore.removeFavoriteNews(MainTabActivity.likeAction, NewsListAdapter.this.newsList.getData().get(position).getNewsID());
                    NewsListAdapter.this.updateLike(NewsListAdapter.this.newsList.getData().get(position).getNewsID(), "0", position);
                } else {
                    // The snapshot passes the start date twice, category "2" and source "event",
                    // and takes its like count from the text shown in the row.
                    com.ralvitec.mobileapp.model.NewsItem item = 
                    		new com.ralvitec.mobileapp.model.NewsItem(NewsListAdapter.this.newsList.getData().get(position).getSubject(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getNewsID(), 
                    				GameMainActivity.gameName, 
                    				NewsListAdapter.this.newsList.getData().get(position).getGames_detail_iconGame306(), 
                    				GameMainActivity.gameId, 
                    				NewsListAdapter.this.newsList.getData().get(position).getHtml(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getLink(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getStartDate(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getStartDate(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getEndDate(), 
                    				"2", 
                    				"event", 
                    				true, likeCount.getText()+"", 
                    				NewsListAdapter.this.newsList.getData().get(position).getViews(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getTypeName(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getShare(), 
                    				NewsListAdapter.this.newsList.getData().get(position).getHilightPic());
                    // The request is asynchronous, so this call returns before any reply and the
                    // local save below goes ahead at once.
                    NewsListAdapter.this.updateLike(NewsListAdapter.this.newsList.getData().get(position).getNewsID(), "1", position);
                    new FavoriteNewsManager(NewsListAdapter.this.context).saveFavoriteNews(MainTabActivity.likeAction, item);
                }
                // Redraws every row so the icon shows the new local state without waiting for the
                // server.
                NewsListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the query from the ID and the requested count; for example, ID 57 with count "1"
     * gives "newsid=57&count=1". The no-cache header keeps the request from being answered by a
     * cache.
     */
    private void updateLike(String newsId, final String count, final int position) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.addHeader("Cache-Control", "no-cache");
        String requestUrl = "newsid=" + newsId + "&count=" + count;
        httpClient.get(this.context, "http://www.gameportal.example/th/apimobile/newsapp/get_updatelike.php?" + requestUrl, new JsonHttpResponseHandler() {
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                super.onSuccess(i, headers, jsonObject);
                com.google.gson.Gson gson = new com.google.gson.Gson();
                try {
                    // The "result" member is read as JSON text and parsed into NewsLike. If
                    // "result" is missing, a JSONException is logged and the list is left
                    // unchanged.
                    NewsListAdapter.this.likeResponse = gson.fromJson(jsonObject.getString("result"), NewsLike.class);
                    // The server's count replaces the local count for the item at the position
                    // captured when the request was made.
                    NewsListAdapter.this.newsList.getData().get(position).setLike(NewsListAdapter.this.likeResponse.getLike());
                    NewsListAdapter.this.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Undoes the local change made before the request. Count "0" means an unlike was sent,
            // so the item is saved again; count "1" means a like was sent, so it is removed.
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Restores the local like state when the server update fails
                if (count.equals("0")) {
                    // Unlike the click path, this snapshot takes its like count from the list item
                    // rather than from the row's text.
                    com.ralvitec.mobileapp.model.NewsItem item = new com.ralvitec.mobileapp.model.NewsItem(NewsListAdapter.this.newsList.getData().get(position).getSubject(), NewsListAdapter.this.newsList.getData().get(position).getNewsID(), GameMainActivity.gameName, NewsListAdapter.this.newsList.getData().get(position).getGames_detail_iconGame306(), GameMainActivity.gameId, NewsListAdapter.this.newsList.getData().get(position).getHtml(), NewsListAdapter.this.newsList.getData().get(position).getLink(), NewsListAdapter.this.newsList.getData().get(position).getStartDate(), NewsListAdapter.this.newsList.getData().get(position).getStartDate(), NewsListAdapter.this.newsList.getData().get(position).getEndDate(), "2", "event", true, NewsListAdapter.this.newsList.getData().get(position).getLike(), NewsListAdapter.this.newsList.getData().get(position).getViews(), NewsListAdapter.this.newsList.getData().get(position).getTypeName(), NewsListAdapter.this.newsList.getData().get(position).getShare(), NewsListAdapter.this.newsList.getData().get(position).getHilightPic());
                    new FavoriteNewsManager(NewsListAdapter.this.context).saveFavoriteNews(MainTabActivity.likeAction, item);
                } else {
                    NewsListAdapter.this.savedNewsStore.removeFavoriteNews(MainTabActivity.likeAction, NewsListAdapter.this.newsList.getData().get(position).getNewsID());
                }
                NewsListAdapter.this.notifyDataSetChanged();
            }

            // Failures with a non-JSON body are routed to the JSON overload with a null body, so
            // both kinds of failure undo the change in the same way.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Opens the detail screen with the item's fields as extras and the whole item as JSON.
     */
    private void setCardClickListener(final CardView card) {
        card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int position = ((Integer) card.getTag()).intValue();
                Intent intent = new Intent(NewsListAdapter.this.context, NewsDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", NewsListAdapter.this.newsList.getData().get(position).getHtml());
                intent.putExtra("newsID", NewsListAdapter.this.newsList.getData().get(position).getNewsID());
                intent.putExtra("linkShared", NewsListAdapter.this.newsList.getData().get(position).getLink());
                intent.putExtra("category", "2");
                intent.putExtra("title", NewsListAdapter.this.newsList.getData().get(position).getSubject());
                intent.putExtra("gameName", GameMainActivity.gameName);
                intent.putExtra("gameID", GameMainActivity.gameId);
                intent.putExtra("gameIcon", NewsListAdapter.this.newsList.getData().get(position).getGames_detail_iconGame306());
                intent.putExtra("startDate", NewsListAdapter.this.newsList.getData().get(position).getStartDate());
                intent.putExtra("date", NewsListAdapter.this.newsList.getData().get(position).getStartDate());
                intent.putExtra("endDate", NewsListAdapter.this.newsList.getData().get(position).getEndDate());
                intent.putExtra("openBy", "event");
                intent.putExtra("like", NewsListAdapter.this.newsList.getData().get(position).getLike());
                // setFlags replaces the flag set, so from here on the intent carries only
                // FLAG_ACTIVITY_CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The full item is serialised with Gson under "news", alongside the separate
                // extras.
                intent.putExtra("news", new com.google.gson.Gson().toJson(NewsListAdapter.this.newsList.getData().get(position)));
                // Started for a result through the stored activity, so that activity's result
                // handler receives REQUEST_CHECK_GAME when the detail screen finishes.
                NewsListAdapter.this.activity.startActivityForResult(intent, MainTabActivity.REQUEST_CHECK_GAME);
            }
        });
    }

    @Override
    public int getItemCount() {
        // newsList and its data list must be non-null; an empty list shows no rows.
        return this.newsList.getData().size();
    }
}
