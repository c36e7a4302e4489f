/*
 * Binds each entry of a VideoResponse's data list to a row inflated from video_row, showing its
 * title, its publishedAt value in the channel text view, and its medium image loaded through
 * Universal Image Loader. Each row's card carries its position as a tag, and a click reads that
 * tag back to open YouTubePlayerActivity for that entry's video id. The adapter keeps the
 * VideoResponse object it was given, so entries appended to that same object appear after
 * notifyDataSetChanged without building a new adapter.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.model.VideoResponse;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

class VideoListAdapter extends RecyclerView.Adapter {

    Context context;
    Activity activity;
    VideoResponse videoList;
    NewsStorage reminderStore;
    FavoriteNewsManager storageHelper;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder hands out only what createHolder returns,
        // which is always a VideoViewHolder.
        bindVideo((VideoViewHolder) holder, position);
    }

    // Create new views (invoked by the layout manager)
    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_row, parent, false);

        VideoViewHolder vh = new VideoViewHolder(v);
        // Each time a holder is created, a new NewsStorage and a new FavoriteNewsManager are built
        // from the adapter's context, and each replaces the instance stored by the previous call.
        reminderStore = new NewsStorage(context);
        storageHelper = new FavoriteNewsManager(context);
        return vh;
    }

    public VideoListAdapter(VideoResponse videoList, Context context, Activity activity) {
        this.videoList = videoList;
        this.context = context;
        this.activity = activity;
    }

    // Replace the contents of a view (invoked by the layout manager)
    public void bindVideo(final VideoViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.titleText.setText(videoList.getData().get(position).getTitle());
        // The publish time goes into the view named for the channel.
        holder.channelText.setText(videoList.getData().get(position).getPublishedAt());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(videoList.getData().get(position).getMedium(), holder.coverImage, MainTabActivity.imageOptionsAlt);
        // The position is stored on the card because RecyclerView rebinds recycled cards to new
        // positions; the click handler parses this tag back with toString and parseInt, so a card
        // opens the entry it currently shows.
        holder.card.setTag(new Integer(position));
        setCardClickListener(holder.card);
    }

    private void setCardClickListener(final LinearLayout card) {
        // Every bind installs a new listener, which replaces the one the card got for its previous
        // position.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = videoList.getData().get(Integer.parseInt(card.getTag().toString())).getLink();
                playVideo(Integer.parseInt(card.getTag().toString()));
            }
        });
    }

    private void playVideo(int position) {
        final Intent intent = new Intent(context, YouTubePlayerActivity.class);
        // The video id comes from the entry at the tapped position; the remaining extras set the
        // player's style, automatic orientation, audio UI, error handling and fade animations.
        intent.putExtra("video_id", videoList.getData().get(position).getVideoId());
        intent.putExtra("player_style", com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
        intent.putExtra("orientation", com.thefinestartist.ytpa.enums.Orientation.AUTO);
        intent.putExtra("show_audio_ui", true);
        intent.putExtra("handle_error", true);
        intent.putExtra("anim_enter", R.anim.fade_in);
        intent.putExtra("anim_exit", R.anim.fade_out);
        // Starting an activity from a context that is not an Activity requires this flag, so the
        // player opens as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        com.thefinestartist.ytpa.utils.YouTubeThumbnail.getUrlFromVideoId(videoList.getData().get(position).getMedium(),
                com.thefinestartist.ytpa.enums.Quality.MEDIUM);
        context.startActivity(intent);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout card;
        TextView titleText;
        TextView channelText;
        ImageView coverImage;

        public VideoViewHolder(View v) {
            super(v);
            card = (LinearLayout) v.findViewById(R.id.card);
            titleText = (TextView) v.findViewById(R.id.txtVideoHead);
            channelText = (TextView) v.findViewById(R.id.txtVideoChannel);
            coverImage = (ImageView) v.findViewById(R.id.imgVideoCover);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the live list on each call, so items appended by the fragment are
        // counted; getData must not return null here.
        return videoList.getData().size();
    }
}
