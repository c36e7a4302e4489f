/*
 * Shows one row per game guide item, displaying its subject, and opens the detail screen when a
 * row is tapped. RecyclerView calls onCreateViewHolder and onBindViewHolder, which hand off to
 * createRow and bindViewHolder. Binding stores the row's position in the card's tag and attaches a
 * click listener that reads that tag back. The click builds an Intent from the item at that
 * position and also serializes the whole item to JSON as an extra. The NewsResponse is read on
 * every call, so rows added to it show up once the owner calls notifyDataSetChanged.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.model.NewsResponse;

class GameGuideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    NewsResponse guideData;
    GameGuideFragment fragment;
    Activity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRow only ever returns a GameGuideViewHolder.
        bindViewHolder((GameGuideViewHolder) holder, position);
    }

    /**
     * guideData must be non-null and hold a list, since getItemCount and every bind read it. The
     * fragment only builds the adapter after a response has been parsed.
     */
    public GameGuideAdapter(NewsResponse guideData, Context context, GameGuideFragment fragment, Activity activity) {
        this.guideData = guideData;
        this.context = context;
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * viewType is ignored, so every row uses the same layout. Inflating with attachToRoot false
     * leaves RecyclerView to add the view itself.
     */
    public GameGuideViewHolder createRow(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_guide_row, parent, false);
        GameGuideViewHolder holder = new GameGuideViewHolder(v);
        return holder;
    }

    public void bindViewHolder(GameGuideViewHolder holder, int position) {
        holder.titleText.setText(guideData.getData().get(position).getSubject());
        // Holders are recycled, so each bind overwrites the tag, and the listener reads the tag at
        // tap time. A reused card therefore opens the item it currently shows, not the one it was
        // first bound to.
        holder.cardLayout.setTag(position);
        setClickListener(holder.cardLayout);
    }

    @Override
    public int getItemCount() {
        return guideData.getData().size();
    }


    private void setClickListener(final LinearLayout cardLayout) {
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = (int) cardLayout.getTag();
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // Starting an activity from a context that is not an Activity needs this flag, so
                // the start works whichever context was passed in.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", guideData.getData().get(index).getHtml());
                intent.putExtra("newsID", guideData.getData().get(index).getNewsID());
                intent.putExtra("linkShared", guideData.getData().get(index).getLink());
                intent.putExtra("title", guideData.getData().get(index).getSubject());
                // Game name and id come from static fields of GameMainActivity, not from the item,
                // so they carry whatever game that screen last set.
                intent.putExtra("gameName", GameMainActivity.gameName);
                intent.putExtra("gameID", GameMainActivity.gameId);
                intent.putExtra("gameIcon", guideData.getData().get(index).getGames_detail_iconGame306());
                intent.putExtra("startDate", guideData.getData().get(index).getStartDate());
                intent.putExtra("category", "0");
                // "date" carries the same start date as "startDate".
                intent.putExtra("date", guideData.getData().get(index).getStartDate());
                intent.putExtra("endDate", guideData.getData().get(index).getEndDate());
                intent.putExtra("openBy", "gameGuide");
                intent.putExtra("news", toJson(index));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Builds the "news" extra from the item at index using a new Gson instance.
     */
    private String toJson(int index) {
        NewsResponse.NewsItem data = guideData.getData().get(index);
        String json = (new com.google.gson.Gson()).toJson(data);
        return json;
    }

    public static class GameGuideViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        LinearLayout cardLayout;

        public GameGuideViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.gameGuideTitle_txt);
            cardLayout = (LinearLayout) itemView.findViewById(R.id.cv);
        }
    }
}
