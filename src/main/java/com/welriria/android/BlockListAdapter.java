/*
 * Lists blocked users in a RecyclerView, reading every row straight from the static
 * BlockListActivity.blockedUsers list instead of holding its own copy. Each bound row shows the
 * user's name, status and an optional photo loaded by an ImageLoadTask. Its unblock button carries
 * the user's uid as a tag. A tap sends an unblock request through SdkManager and, on success, asks
 * BlockListActivity to reload its blocked users; the adapter removes no row itself.
 */
package com.welriria.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriria.network.WelriRia;
import com.welriria.model.UserInfo;

class BlockListAdapter extends RecyclerView.Adapter {

    Context context;
    BlockListActivity activity;

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        this.bindHolder((BlockViewHolder)viewholder, position);
    }

    /**
     * Caches a row's views once per inflated layout; imageTask keeps the photo load started for
     * the item last bound, so a later rebind can cancel it.
     */
    public static class BlockViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, statusView;
        ImageView imageView;
        LinearLayout rowLayout;
        Button unblockButton;
        ImageLoadTask imageTask;

        public BlockViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.friendName);
            this.statusView = (TextView) view.findViewById(R.id.friendStatus);
            this.imageView = (ImageView) view.findViewById(R.id.friendImage);
            this.rowLayout = (LinearLayout) view.findViewById(R.id.row1);
            this.unblockButton = (Button) view.findViewById(R.id.unblockButton);
        }
    }

    public BlockListAdapter(Context context, BlockListActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public BlockViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_list_row, parent, false);
        BlockViewHolder vh = new BlockViewHolder(v);
        return vh;
    }

    public void bindHolder(BlockViewHolder holder, int position) {
        // Position indexes straight into the shared static list, so the list must still hold at
        // least getItemCount entries when the row is bound.
        holder.nameView.setText(BlockListActivity.blockedUsers.get(position).getProfile().getName());
        holder.statusView.setText(BlockListActivity.blockedUsers.get(position).getStatus());
        // A recycled holder may still have a photo load running for its previous user; cancelling
        // it and clearing the image keeps an old photo from landing on the new row.
        if (holder.imageTask != null) {
            holder.imageTask.cancel(true);
            holder.imageTask = null;
        }
        holder.imageView.setImageDrawable(null);
        // With no photo URL the row keeps the cleared image and no task is started.
        if (BlockListActivity.blockedUsers.get(position).getPhotoURL() != null) {
            holder.imageTask = new ImageLoadTask(holder.imageView);
            holder.imageTask.execute(BlockListActivity.blockedUsers.get(position).getPhotoURL());
        }
        // The uid travels in the tag, so the listener set next reads it at tap time and needs no
        // position.
        holder.unblockButton.setTag(BlockListActivity.blockedUsers.get(position).getUid());
        setUnblockListener(holder.unblockButton);
    }

    private void setUnblockListener(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the uid is filled in, and setFriendBlocked gets false to unblock that user.
                UserInfo user = new UserInfo();
                user.setUid(button.getTag().toString());
                SdkManager.getInstance().setFriendBlocked(user, false, new WelriRia.LoadCallback() {
                    @Override
                    public void onLoad() {
                        // The row isn't removed here; the shown list changes only through the
                        // reload.
                        BlockListActivity.loadBlockedUsers();
                    }

                    @Override
                    public void onFailure(String error) {
                        // Failure goes to the callback's default handling and the row stays as it
                        // was.
                        super.onFailure(error);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return BlockListActivity.blockedUsers.size();
    }
}
