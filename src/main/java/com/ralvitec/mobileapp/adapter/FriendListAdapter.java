/*
 * Shows a friend list in a RecyclerView with two row kinds. An entry whose displayName is "0" is a
 * header (type 0), inflated from friend_header_layout and left unbound; every other entry is a
 * friend row (type 1). Both kinds use FriendViewHolder. bindFriend fills each friend row with a
 * name, last-active time, online dot, badge count and photo. It also wires click and long click to
 * FriendFragment's openChatAt and showOptionsAt, passing the row's position.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitec.mobileapp.FriendFragment;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.welriria.android.HexagonMaskView;
import com.welriria.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendListAdapter extends RecyclerView.Adapter
{
    private ArrayList<UserInfo> friends;
    private Context context;
    private FriendFragment activity;
    String defaultPhotoUrl = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/ico_profile_photo.png?alt=media&token=YOUR_TOKEN";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFriendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFriendViewHolder returns a FriendViewHolder for both view
        // types.
        bindFriend((FriendViewHolder) holder, position);
    }

    public FriendListAdapter(ArrayList<UserInfo> friends, Context context, FriendFragment act)
    {
        this.friends = friends;
        this.context = context;
        this.activity = act;
    }

    public void setFriends(ArrayList<UserInfo> data)
    {
        this.friends = data;
        // The new list is used as given, and every row is rebound by the full data-set change.
        notifyDataSetChanged();
    }

    public FriendViewHolder createFriendViewHolder(ViewGroup parent, int viewType)
    {
        FriendViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_header_layout, parent, false);
            holder = new FriendViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_row_layout, parent, false);
            holder = new FriendViewHolder(view);
        }
        return holder;
    }
    
    public void bindFriend(final FriendViewHolder holder, final int position)
    {
        // Header rows (type 0) are skipped, so they show only what their layout inflates.
        if (holder.getItemViewType() == 1) {
	
	        // Requires a non-null profile; falls back to displayName only when the profile name is
	        // null or "".
	        holder.nameText.setText((friends.get(position).getProfile().getName() != null && !friends.get(position).getProfile().getName().equals(""))
	                ? friends.get(position).getProfile().getName() : friends.get(position).getDisplayName());

	        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");

            // lastActiveDate is in seconds and is converted to milliseconds before formatting,
            // e.g. 1,600,000,000 s becomes 1,600,000,000,000 ms.
            Date date = new Date(friends.get(position).getLastActiveDate() * 1000L);

            String dateStr = format.format(date);

	        String titleAc = context.getResources().getString(R.string.message_lastactive);
	        holder.activeText.setText(titleAc + " " + dateStr);

            if (friends.get(position).isOnline()) {
                // The dot goes in the left compound-drawable slot of the last-active text. Setting
                // it in both branches replaces any dot left behind by a recycled row.
                holder.activeText.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.online_spot, null), null, null, null);
            } else {
                holder.activeText.setCompoundDrawablesWithIntrinsicBounds(android.support.v4.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.offline_spot, null), null, null, null);
            }
	
	        // A badge of "0" hides the counter, and INVISIBLE keeps its space in the layout; any
	        // other string is shown as is.
	        if (friends.get(position).getFriendBadge().equals("0")) {
	            holder.notiCount.setText("");
	            holder.notiCount.setVisibility(View.INVISIBLE);
	        } else {
	            holder.notiCount.setText(friends.get(position).getFriendBadge());
	            holder.notiCount.setVisibility(View.VISIBLE);
	        }
	
	        // A null or empty URL shows the bundled placeholder; otherwise Universal Image Loader
	        // loads the URL with the options shared from MainTabActivity.
	        if (friends.get(position).getPhotoURL()== null || friends.get(position).getPhotoURL().equals(""))
	        {
	            holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_profile_photo));
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(friends.get(position).getPhotoURL(), holder.profileImage, MainTabActivity.imageOptions);
        }

        // Listeners are set on every bind and replace those of the holder's previous row; each one
        // passes the bind-time position.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.showOptionsAt(position);
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openChatAt(position);
            }
        });
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getDisplayName must be non-null for every entry, including headers.
        return friends.get(position).getDisplayName().equals("0") ? 0 : 1;
    }

    public ArrayList<UserInfo> getFriends()
    {
        // Returns the live list, not a copy; changes made through it show only after a notify
        // call.
        return this.friends;
    }

    public static class FriendViewHolder extends RecyclerView.ViewHolder
    {
        HexagonMaskView profileImage;
        TextView activeText;
        TextView notiCount ;
        View itemView;
        TextView nameText;
        ImageView gameLogo;

        public FriendViewHolder(View view) {
            super(view);
            // Stores the same row view that super keeps in ViewHolder.itemView, under a field of
            // the same name.
            itemView = view;
            profileImage = (HexagonMaskView) view.findViewById(R.id.profile_image);
            nameText = (TextView) view.findViewById(R.id.friend_name);
            gameLogo = (ImageView) view.findViewById(R.id.gameLogo);
            notiCount = (TextView) view.findViewById(R.id.notiCount);
            activeText = (TextView) view.findViewById(R.id.txtActive);
        }
    }
}
