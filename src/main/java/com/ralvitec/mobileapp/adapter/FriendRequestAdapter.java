/*
 * Shows friend requests and suggestions in a RecyclerView. An entry whose uid is "0" is a header
 * whose text is its status; every other entry is a request row. Each row shows a name, photo and
 * status label, plus one action button whose label, colour and network call depend on the status.
 * A status of "request" accepts the request, "recommended" sends a friend request, and any other
 * status removes the friend. Each call goes through SdkManager with an empty completion callback,
 * so this adapter updates neither the list nor the buttons when a call finishes.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.welriria.android.SdkManager;
import com.welriria.android.HexagonMaskView;
import com.welriria.model.UserInfo;
import com.welriria.network.WelriRia;

import java.util.ArrayList;

public class FriendRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<UserInfo> requests;

    /**
     * Keeps the list passed in, not a copy, so later changes to it show after a notify call.
     */
    public FriendRequestAdapter(Context context, ArrayList<UserInfo> requests) {
        this.context = context;
        this.requests = requests;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 marks a header; any other type builds a request row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header_layout, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_friend_request_layout, parent, false);
            holder = new RequestViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerText.setText(requests.get(position).getStatus());
        } else {
            ((RequestViewHolder) holder).profileImage.setStrokeWidth(20f);

            // Uses the profile name unless it is null or "", and falls back to displayName when there is
            // no profile.
            if (requests.get(position).getProfile() != null) {
                if (requests.get(position).getProfile().getName() != null) {
                    ((RequestViewHolder) holder).nameText.setText(requests.get(position).getProfile().getName().equals("") ? requests.get(position).getDisplayName() : requests.get(position).getProfile().getName());
                } else {
                    ((RequestViewHolder) holder).nameText.setText(requests.get(position).getDisplayName());
                }
            } else {
                ((RequestViewHolder) holder).nameText.setText(requests.get(position).getDisplayName());
            }


            // Only null uses the placeholder; an empty URL is still passed to the image loader.
            if (requests.get(position).getPhotoURL() == null) {
                ((RequestViewHolder) holder).profileImage.setImageResource(R.drawable.ico_profile_photo);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(requests.get(position).getPhotoURL(), ((RequestViewHolder) holder).profileImage, MainTabActivity.imageOptions);
            }

            // getStatus must be non-null. The two known values are checked in order, and
            // everything else falls to the last branch.
            if (requests.get(position).getStatus().equals("request")) {
                ((RequestViewHolder) holder).statusLabel.setText(context.getResources().getString(R.string.message_friend_needtoadd));
                ((RequestViewHolder) holder).actionButton.setText(context.getResources().getString(R.string.message_friend_add));
                ((RequestViewHolder) holder).actionButton.setBackgroundColor(context.getResources().getColor(R.color.online_status_color));
                ((RequestViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The uid is read from requests when the button is clicked, at the
                        // position captured at bind time. acceptFriendRequest takes "noti_icon"
                        // before the uid, the reverse of the sendFriendRequest call below.
                        SdkManager.getInstance().acceptFriendRequest("noti_icon", requests.get(position).getUid(), new WelriRia.CompleteCallback() {
                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                });
            } else if (requests.get(position).getStatus().equals("recommended")) {
                ((RequestViewHolder) holder).statusLabel.setText(context.getResources().getString(R.string.message_friend_needtoadd));
                ((RequestViewHolder) holder).actionButton.setText(context.getResources().getString(R.string.message_friend_add));
                ((RequestViewHolder) holder).actionButton.setBackgroundColor(context.getResources().getColor(R.color.online_status_color));
                ((RequestViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same button look as an incoming request, but this sends a new request
                        // instead of accepting one.
                        SdkManager.getInstance().sendFriendRequest(requests.get(position).getUid(),"noti_icon", new WelriRia.CompleteCallback() {
                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                });
            } else {
                ((RequestViewHolder) holder).statusLabel.setText(context.getResources().getString(R.string.message_friend_waiting));
                ((RequestViewHolder) holder).actionButton.setText(context.getResources().getString(R.string.message_friend_cancel));
                ((RequestViewHolder) holder).actionButton.setBackgroundColor(context.getResources().getColor(R.color.ofline_status_color));
                ((RequestViewHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reached for any status other than "request" and "recommended": the row
                        // shows the waiting label and cancel text in the offline colour, and this
                        // call removes the friend by uid.
                        SdkManager.getInstance().removeFriend(requests.get(position).getUid(), new WelriRia.CompleteCallback() {
                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // getUid must be non-null for every entry, headers included.
        return requests.get(position).getUid().equals("0") ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    public static class RequestViewHolder extends RecyclerView.ViewHolder {
        HexagonMaskView profileImage;
        TextView nameText;
        TextView statusLabel;
        Button actionButton;
        LinearLayout row;

        public RequestViewHolder(View itemView) {
            super(itemView);
            profileImage = (HexagonMaskView) itemView.findViewById(R.id.profile_image);
            nameText = (TextView) itemView.findViewById(R.id.friend_name);
            statusLabel = (TextView) itemView.findViewById(R.id.status_lable);
            actionButton = (Button) itemView.findViewById(R.id.actionBtn);
            row = (LinearLayout) itemView.findViewById(R.id.row);
        }
    }

    /**
     * Used for rows whose uid is "0"; only headerText is bound.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.headerText);
        }
    }

}
