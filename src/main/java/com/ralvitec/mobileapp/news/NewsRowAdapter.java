/*
 * Binds news rows that show subject, highlight image, date range, view count and like count, with
 * a like icon whose state comes from a local FavoriteNewsManager keyed by
 * MainTabActivity.likeAction and the news id. Tapping a card opens NewsDetailActivity with the
 * item's fields as extras. Tapping the like icon adds or removes the local like and sends "1" or
 * "0" to an update-like endpoint, whose reply overwrites the item's like count in the shared list.
 * Row positions travel from bindNews to the click listeners through view tags.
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
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds news rows and keeps each like in two places: FavoriteNewsManager on the device and the count on
 * the server. The local entry is reverted when the server call fails.
 */
class NewsRowAdapter extends RecyclerView.Adapter {
    com.ralvitec.mobileapp.Utils.NewsStorage reminderStore;
    com.ralvitec.mobileapp.Utils.FavoriteNewsManager likeStore;
    Context context;
    /**
     * The NewsResponse passed to the constructor; sendLike writes server like counts back into its
     * items.
     */
    NewsResponse newsList;//json object list games
    Activity activity;
    private FirebaseAnalytics analytics;
    /**
     * Holds the most recent parsed reply from sendLike, written by every like request's success
     * handler.
     */
    NewsLike likeResponse;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout; the view type argument is not used by createRow.
        return createRow(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because createRow is the only place holders are made.
        bindNews((NewsViewHolder) viewHolder, position);
    }

    /**
     * likeStore is assigned only here, so bindNews and the click handlers need a holder to have
     * been created first. A fresh NewsStorage and FavoriteNewsManager are made for every holder.
     */
    public NewsViewHolder createRow(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_page_row, parent, false);
        NewsViewHolder holder = new NewsViewHolder(view);
        //Initial news cache
        reminderStore = new com.ralvitec.mobileapp.Utils.NewsStorage(context);
        likeStore = new com.ralvitec.mobileapp.Utils.FavoriteNewsManager(context);
        return holder;
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding only sets values.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;//for click event purpose
        ImageView likeIcon, newsImage;
        TextView titleText, dateText, likeCountText, viewCountText;

        public NewsViewHolder(View v) {
            super(v);
            //Get all views for news item
            likeIcon = (ImageView) v.findViewById(R.id.like_img);
            titleText = (TextView) v.findViewById(R.id.hederNews);
            newsImage = (ImageView) v.findViewById(R.id.newsimg);
            viewCountText = (TextView) v.findViewById(R.id.viewCount);
            dateText = (TextView) v.findViewById(R.id.dateNews);
            cardView = (CardView) v.findViewById(R.id.cv);
            likeCountText = (TextView) v.findViewById(R.id.sumLike_txt);
        }
    }

    public NewsRowAdapter(NewsResponse newsResponse, Context context, Activity activity) {
        this.newsList = newsResponse;
        this.context = context;
        this.activity = activity;
        // FirebaseAnalytics.getInstance returns the shared analytics instance for the given
        // context.
        analytics = FirebaseAnalytics.getInstance(this.context);
    }

    public void bindNews(NewsViewHolder holder, int i) {
        //Set value for each objects in news list.
        holder.titleText.setText(newsList.getData().get(i).getSubject());
        //Load image form url
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(newsList.getData().get(i).getHilightPic(), holder.newsImage, MainTabActivity.imageOptionsAlt);
        holder.dateText.setText(MainTabActivity.formatNewsDates(newsList.getData().get(i).getStartDate(), newsList.getData().get(i).getEndDate(), context));
        holder.viewCountText.setText(newsList.getData().get(i).getViews() + " " + context.getResources().getString(R.string.viewText));
        //Set tag for know which position is selected.
        holder.cardView.setTag(i);
        // Every row's image gets the same fixed height from MainTabActivity.newsImageHeight.
        holder.newsImage.getLayoutParams().height = MainTabActivity.newsImageHeight;
        //Set click listener for open news detail when cardview is click.
        setCardClick(holder.cardView);
        holder.likeCountText.setText(newsList.getData().get(i).getLike());
        holder.likeIcon.setImageDrawable(null);
        if (!likeStore.isLiked(MainTabActivity.likeAction, newsList.getData().get(i).getNewsID())) {
            //Show the not-liked icon when the news is not liked yet.
            holder.likeIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.like_in1));
        } else {
            // like_in2 is the liked icon.
            holder.likeIcon.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.like_in2));
        }
        holder.likeIcon.setTag(i);
        // The listener is replaced on every bind, so it captures this row's icon and like count
        // text.
        setLikeClick(holder.likeIcon, holder.likeCountText);
    }

    private void setLikeClick(final ImageView likeIcon, final TextView likeCount) {

        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position comes from the icon's tag, not from the adapter.
                int position = (int) likeIcon.getTag();
                // containsLike decides between adding a like and removing one.
                if (!likeStore.containsLike(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID())) {
                    //Not liked yet: save the like locally and send it to the server.

                    NewsItem likeItem = new NewsItem(newsList.getData().get(position).getSubject(), newsList.getData().get(position).getNewsID(),
                            GameMainActivity.gameName, newsList.getData().get(position).getGames_detail_iconGame306(), GameMainActivity.gameId, newsList.getData().get(position).getHtml(),
                            newsList.getData().get(position).getLink(), newsList.getData().get(position).getStartDate(), newsList.getData().get(position).getStartDate(),
                            newsList.getData().get(position).getEndDate(), "2", "event", true, "" + (String.valueOf(Integer.parseInt(likeCount.getText() + "") + 1)),
                            newsList.getData().get(position).getViews(), newsList.getData().get(position).getTypeName(), newsList.getData().get(position).getShare(), newsList.getData().get(position).getHilightPic());

                    //update on server
                    sendLike(newsList.getData().get(position).getNewsID(), "1", position);
                    // The saved item's like count is the shown count plus one, so "12" is stored
                    // as "13"; Integer.parseInt throws NumberFormatException if the shown text is
                    // not an integer. The request is asynchronous, so this local save happens
                    // before its response or failure handler can run.
                    com.ralvitec.mobileapp.Utils.FavoriteNewsManager likeHistory = new com.ralvitec.mobileapp.Utils.FavoriteNewsManager(context);
                    //Save to local like history so the like state is kept for the next visit.
                    likeHistory.saveLike(MainTabActivity.likeAction, likeItem);
                } else {
                    // An already liked item is unliked: the local entry is removed and "0" is
                    // sent.
                    toggleLike(position);
                }
                // Redraws the icons at once; the count text only changes when the server reply
                // arrives.
                NewsRowAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the local like before sending "0", so if the request fails the failure handler saves
     * the like again.
     */
    private void toggleLike(int position) {
        likeStore.removeLike(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID());
        sendLike(newsList.getData().get(position).getNewsID(), "0", position);
        notifyDataSetChanged();
    }

    //Send like count change to server
    private void sendLike(final String newsID, final String count, final int position) {
        // A new client is made for each like request, with no link to the fragment's client or its
        // cancelAllRequests.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        String params = "";
        //Add news id
        params += "newsid=" + newsID;
        // count is "1" to like and "0" to unlike, not a number of likes.
        params += "&count=" + count;

        client.get(this.context, "http://www.newsportal.example/th/apimobile/portalapp/get_updatelike.php?" + params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                //Update like count from server response
                Gson gson = new Gson();
                try {
                    // The "result" field is a JSON string parsed by Gson, and the server's count
                    // replaces the local one at the position captured at click time.
                    likeResponse = gson.fromJson(response.getString("result"), NewsLike.class);
                    newsList.getData().get(position).setLike(likeResponse.getLike());
                    NewsRowAdapter.this.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                //If server is fail , local data will be revert.
                if (!count.equals("0")) {
                    likeStore.removeLike(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID());
                } else {
                    NewsItem likeItem = new NewsItem(newsList.getData().get(position).getSubject(), newsList.getData().get(position).getNewsID(),
                            GameMainActivity.gameName, newsList.getData().get(position).getGames_detail_iconGame306(), GameMainActivity.gameId, newsList.getData().get(position).getHtml(),
                            newsList.getData().get(position).getLink(), newsList.getData().get(position).getStartDate(), newsList.getData().get(position).getStartDate(),
                            newsList.getData().get(position).getEndDate(), "2", "event", true, newsList.getData().get(position).getLike(),
                            newsList.getData().get(position).getViews(), newsList.getData().get(position).getTypeName(), newsList.getData().get(position).getShare(), newsList.getData().get(position).getHilightPic());
                    com.ralvitec.mobileapp.Utils.FavoriteNewsManager likeHistory = new com.ralvitec.mobileapp.Utils.FavoriteNewsManager(context);
                    likeHistory.saveLike(MainTabActivity.likeAction, likeItem);
                }
                NewsRowAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // A failure whose body is not JSON goes through the same revert logic with a null
                // body.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void setCardClick(final CardView cardView) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) cardView.getTag();
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", newsList.getData().get(position).getHtml());//Input html URL
                intent.putExtra("newsID", newsList.getData().get(position).getNewsID());
                intent.putExtra("linkShared", newsList.getData().get(position).getLink());
                intent.putExtra("title", newsList.getData().get(position).getSubject());
                intent.putExtra("gameName", GameMainActivity.gameName);
                intent.putExtra("gameID", GameMainActivity.gameId);
                intent.putExtra("gameIcon", newsList.getData().get(position).getGames_detail_iconGame306());
                intent.putExtra("startDate", newsList.getData().get(position).getStartDate());
                intent.putExtra("category", "1");
                intent.putExtra("date", newsList.getData().get(position).getStartDate());
                intent.putExtra("endDate", newsList.getData().get(position).getEndDate());
                intent.putExtra("openBy", "promotion");
                intent.putExtra("like", newsList.getData().get(position).getLike());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Besides the separate extras, the whole item is also passed as Gson JSON under
                // "news".
                intent.putExtra("news", new Gson().toJson(newsList.getData().get(position)));
                // Started through the hosting activity with the request code
                // MainTabActivity.REQUEST_INSTALL_GAME, so that activity's onActivityResult
                // receives the result.
                activity.startActivityForResult(intent, MainTabActivity.REQUEST_INSTALL_GAME);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires newsList and its data to be non-null; the count grows when the list object is
        // appended to elsewhere.
        return newsList.getData().size();
    }
}
