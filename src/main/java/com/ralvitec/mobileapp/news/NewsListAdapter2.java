/*
 * Adapter that renders news cards from a NewsResponse, lets the user like or unlike each item, and
 * opens NewsDetailActivity when a card is tapped. bindItem fills a holder and stores the item
 * position as a tag on the card and like icon, and the click listeners read that tag back when
 * tapped. A like tap first changes the local FavoriteNewsManager store and the icon, then
 * sendLikeUpdate tells the server. The server's like count is written back into the item, and a
 * failed request undoes the local change. The two stores are created in createNewsViewHolder, so
 * they exist before any bindItem runs.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsResponse;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

class NewsListAdapter2 extends RecyclerView.Adapter {
    NewsResponse newsList;
    /**
     * Holds the most recent parsed like reply; every request's success handler writes this one
     * field.
     */
    NewsLike likeResponse;
    Context context;
    Activity activity;
    NewsFragment host;
    /**
     * Both stores are created again each time a view holder is created, replacing the previous
     * instances.
     */
    FavoriteNewsManager likeStore;
    NewsStorage newsStore;

    private FirebaseAnalytics analytics;

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView likeIcon;
        TextView titleText;
        ImageView thumbnail;
        TextView viewCountText;
        TextView dateText;
        TextView likeCountText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_img);
            titleText = (TextView) itemView.findViewById(R.id.hederNews);
            thumbnail = (ImageView) itemView.findViewById(R.id.newsimg);
            viewCountText = (TextView) itemView.findViewById(R.id.viewCount);
            dateText = (TextView) itemView.findViewById(R.id.dateNews);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            likeCountText = (TextView) itemView.findViewById(R.id.sumLike_txt);
        }
    }

    public NewsListAdapter2(NewsResponse newsList, Context context, NewsFragment host, Activity activity) {
        this.newsList = newsList;
        this.context = context;
        this.host = host;
        this.activity = activity;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NewsViewHolder) holder, position);
    }

    /**
     * The row is inflated with attachToRoot false because the RecyclerView attaches item views
     * itself.
     */
    public NewsViewHolder createNewsViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_page_row, parent, false);

        NewsViewHolder vh = new NewsViewHolder(v);
        newsStore = new NewsStorage(context);
        likeStore = new FavoriteNewsManager(context);

        return vh;
    }

    /**
     * Each field is read from item i of newsList. Storing i in the card and icon tags lets a
     * recycled holder's listeners act on the item it now shows, not the one it was first bound to.
     */
    public void bindItem(final NewsViewHolder holder, final int i) {
        holder.titleText.setText(newsList.getData().get(i).getSubject());

        ImageLoader.getInstance().displayImage(newsList.getData().get(i).getHilightPic(), holder.thumbnail,
                MainTabActivity.imageOptionsAlt);

        holder.dateText.setText(context.getString(R.string.ppn_date_post) + " " + MainTabActivity.formatDate(newsList.getData().get(i).getEndDate()));
        holder.viewCountText.setText(newsList.getData().get(i).getViews() + " " + context.getResources().getString(R.string.viewText)); //viewText

        // Every thumbnail takes the shared MainTabActivity.newsImageHeight height, whatever the image
        // size.
        holder.thumbnail.getLayoutParams().height = MainTabActivity.newsImageHeight;
        holder.cardView.setTag(i);
        setCardClickListener(holder.cardView);

        // The like count is shown exactly as the item holds it; sendLikeUpdate overwrites it with
        // the server's value.
        holder.likeCountText.setText(newsList.getData().get(i).getLike());

        holder.likeIcon.setImageDrawable(null);
        // like_in1 is shown when the item is not stored under MainTabActivity.likeAction, and
        // like_in2 when it is.
        if (!likeStore.containsNews(MainTabActivity.likeAction, newsList.getData().get(i).getNewsID())) {
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.like_in1));
        } else {
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.like_in2));
        }

        holder.likeIcon.setTag(i);
        setLikeClickListener(holder.likeIcon, holder.likeCountText);
    }

    /**
     * A new listener replaces the old one on every bind; the position is read from the icon's tag
     * when tapped, not when the listener is set.
     */
    private void setLikeClickListener(ImageView likeIcon, final TextView likeCount) {

        likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) likeIcon.getTag();
                if (!likeStore.isNewsFavorite(MainTabActivity.likeAction,
                        newsList.getData().get(pos).getNewsID())) {

                    // The stored snapshot takes its game name and id from GameMainActivity's
                    // static fields, fixed "2" and "event" values, and the like count currently
                    // displayed in likeCount.
                    NewsItem newsLike = new NewsItem(newsList.getData().get(pos).getSubject()
                            , newsList.getData().get(pos).getNewsID()
                            , GameMainActivity.gameName
                            , newsList.getData().get(pos).getGames_detail_iconGame306()
                            , GameMainActivity.gameId
                            , newsList.getData().get(pos).getHtml()
                            , newsList.getData().get(pos).getLink()
                            , newsList.getData().get(pos).getStartDate()
                            , newsList.getData().get(pos).getStartDate()
                            , newsList.getData().get(pos).getEndDate()
                            , "2"
                            , "event"
                            , true
                            , "" + likeCount.getText()
                            , newsList.getData().get(pos).getViews()
                            , newsList.getData().get(pos).getTypeName()
                            , newsList.getData().get(pos).getShare()
                            , newsList.getData().get(pos).getHilightPic());


                    // The server is sent "1" for a like; the local entry is saved right after, so
                    // the icon shows liked before any reply arrives.
                    sendLikeUpdate(newsList.getData().get(pos).getNewsID(), "1", pos);
                    FavoriteNewsManager f = new FavoriteNewsManager(context);
                    f.saveFavoriteNews(MainTabActivity.likeAction, newsLike);

                } else {
                    //unlike
                    unlike(pos);
                }
                // Redrawing at once flips the icon from the local store, without waiting for the
                // server.
                NewsListAdapter2.this.notifyDataSetChanged();
            }
        });

    }

    /**
     * The local entry is removed first, then the server is sent "0"; if that request fails, the
     * entry is saved again.
     */
    private void unlike(int pos) {
        likeStore.removeFavoriteNews(MainTabActivity.likeAction, newsList.getData().get(pos).getNewsID());
        sendLikeUpdate(newsList.getData().get(pos).getNewsID(), "0", pos);

        NewsListAdapter2.this.notifyDataSetChanged();
    }

    /**
     * plus goes out as the count parameter: "1" for like and "0" for unlike. On success the
     * "result" object is parsed into a NewsLike and its like value replaces item pos's count. pos
     * is the position captured when the request was sent.
     */
    private void sendLikeUpdate(String newsID, String plus, final int pos) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");
        String criteria = "newsid=" + newsID;
        criteria += "&count=" + plus;


        client.get(context, "http://www.newsportal.example/th/apimobile/portalapp/get_updatelike.php?"
                + criteria, new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                Gson gson = new Gson();
                try {
                    likeResponse = gson.fromJson(response.getString("result"),
                            NewsLike.class);
                    newsList.getData().get(pos).setLike(likeResponse.getLike());
                    NewsListAdapter2.this.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Roll back the local like state when the server update fails
                if (!plus.equals("0")) {
                    likeStore.removeFavoriteNews(MainTabActivity.likeAction, newsList.getData().get(pos).getNewsID());
                } else {
                    NewsItem newsLike = new NewsItem(newsList.getData().get(pos).getSubject()
                            , newsList.getData().get(pos).getNewsID()
                            , GameMainActivity.gameName
                            , newsList.getData().get(pos).getGames_detail_iconGame306()
                            , GameMainActivity.gameId
                            , newsList.getData().get(pos).getHtml()
                            , newsList.getData().get(pos).getLink()
                            , newsList.getData().get(pos).getStartDate()
                            , newsList.getData().get(pos).getStartDate()
                            , newsList.getData().get(pos).getEndDate()
                            , "2"
                            , "event"
                            , true
                            , newsList.getData().get(pos).getLike()
                            , newsList.getData().get(pos).getViews()
                            , newsList.getData().get(pos).getTypeName()
                            , newsList.getData().get(pos).getShare()
                            , newsList.getData().get(pos).getHilightPic());


                    FavoriteNewsManager f = new FavoriteNewsManager(context);
                    f.saveFavoriteNews(MainTabActivity.likeAction, newsLike);
                }
                NewsListAdapter2.this.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // String-body failures are routed to the JSON overload with a null object, so both
                // kinds of failure run the same rollback.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    /**
     * The tapped item's fields, the game name and id from GameMainActivity, and fixed "0" category
     * and "news" openBy values become intent extras.
     */
    private void setCardClickListener(final CardView card) {

        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int pos = (int) card.getTag();
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", newsList.getData().get(pos).getHtml());
                intent.putExtra("newsID", newsList.getData().get(pos).getNewsID());
                intent.putExtra("linkShared", newsList.getData().get(pos).getLink());
                intent.putExtra("title", newsList.getData().get(pos).getSubject());
                intent.putExtra("gameName", GameMainActivity.gameName);
                intent.putExtra("gameID", GameMainActivity.gameId);
                intent.putExtra("gameIcon", newsList.getData().get(pos).getGames_detail_iconGame306());
                intent.putExtra("startDate", newsList.getData().get(pos).getStartDate());
                intent.putExtra("category", "0");
                intent.putExtra("date", newsList.getData().get(pos).getStartDate());
                intent.putExtra("endDate", newsList.getData().get(pos).getEndDate());
                intent.putExtra("openBy", "news");
                intent.putExtra("like", newsList.getData().get(pos).getLike());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The whole item is also sent as a JSON string under "news", alongside the
                // separate extras.
                intent.putExtra("news", new Gson().toJson(newsList.getData().get(pos)));

                // It starts through the activity with REQUEST_NOTIFY, so the result is delivered
                // to that activity's onActivityResult.
                activity.startActivityForResult(intent, MainTabActivity.REQUEST_NOTIFY);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the size of newsList's data list, so items added to that same list appear
        // after a notify.
        return newsList.getData().size();
    }
}
