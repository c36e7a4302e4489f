/*
 * Binds the favorites list kept in FavoriteFragment's static fields to card rows showing game
 * name, title and game icon, and stores each row's news id as a tag on the card and on the
 * favorite button. Tapping a card finds the item by that id and asks the fragment to open its
 * detail. Tapping the button removes the favorite from the store, reloads and reverses the list,
 * refreshes this adapter and the empty view, and asks MyFeedFragment to refresh.
 */
package com.ralvitec.mobileapp.news;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsItem;

class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    /**
     * Each instance reads the fragment passed to its own constructor.
     */
    private FavoriteFragment fragment;
    private Context context;
    /**
     * The card click looks items up through this store, while the favorite button goes through the
     * fragment's static store; both come from the same static field when setupList builds the
     * adapter.
     */
    private FavoriteNewsManager store;

    public FavoriteAdapter(Context context, FavoriteFragment fragment, FavoriteNewsManager store) {
        this.context = context;
        this.fragment = fragment;
        this.store = store;
    }

    @Override
    public FavoriteAdapter.FavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createRow(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final FavoriteAdapter.FavoriteViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public FavoriteViewHolder createRow(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_row, parent, false);
        return new FavoriteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reads the static favorites list on every call, so a list the fragment reassigns is
        // picked up once the adapter is notified.
        return fragment.favorites.size();
    }

    public void bindRow(FavoriteViewHolder holder, int position) {

        holder.gameNameText.setText(fragment.favorites.get(position).getGamename());
        holder.titleText.setText(fragment.favorites.get(position).getNewstitle());
        // Both images are cleared first, so a recycled row does not keep the previous item's
        // picture while the loader fetches the new icon.
        holder.favButton.setImageDrawable(null);

        holder.gameImage.setImageDrawable(null);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(fragment.favorites.get(position).getGameicon(), holder.gameImage, MainTabActivity.imageOptions);

        // Every row here is a favorite, so the button always shows the selected icon.
        holder.favButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_fav_select));
        // The tags carry the news id, so the click handlers find the item by id at click time; a
        // position captured at bind time could be stale after removals.
        holder.favButton.setTag(fragment.favorites.get(position).getNewsid());
        setupFavoriteClick(holder.favButton);

        holder.cardView.setTag(fragment.favorites.get(position).getNewsid());
        setupCardClick(holder.cardView);
    }

    private void setupCardClick(final CardView card) {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newsId = (String) card.getTag();
                NewsItem news = store.findFavoriteNewsById(fragment.favorites, newsId);
                fragment.openNewsDetail(news);
            }
        });
    }

    private void setupFavoriteClick(final ImageView favButton) {
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newsId = (String) favButton.getTag();
                int position = indexOfNews(newsId);
                // The removal is announced at the index in the list as it was, before the store
                // changes. After the reload, notifyDataSetChanged redraws the remaining rows.
                fragment.notifyFavoriteRemoved(position);
                fragment.store.removeFavoriteNews(MainTabActivity.favoriteKey, newsId);
                fragment.favorites = fragment.store.getFavoriteNews(MainTabActivity.favoriteKey);
                java.util.Collections.reverse(fragment.favorites);
                notifyDataSetChanged();
                fragment.updateEmptyView();
                Toast.makeText(context, R.string.ppn_favorite_delete_mess, Toast.LENGTH_SHORT).show();
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * A linear search that returns the index of the first item with this id, or -1 if none
     * matches.
     */
    public int indexOfNews(String id) {
        for (int i = 0; i < fragment.favorites.size(); i++) {
            if (fragment.favorites.get(i).getNewsid().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {


        TextView gameNameText;
        TextView titleText;
        TextView headerText;
        ImageView gameImage;
        ImageView favButton;
        CardView cardView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            gameImage = (ImageView) itemView.findViewById(R.id.gameImg);
            headerText = (TextView) itemView.findViewById(R.id.header);
            gameNameText = (TextView) itemView.findViewById(R.id.gameName);
            titleText = (TextView) itemView.findViewById(R.id.header);
            favButton = (ImageView) itemView.findViewById(R.id.favBtn);
            cardView = (CardView) itemView.findViewById(R.id.cv);
        }
    }
}
