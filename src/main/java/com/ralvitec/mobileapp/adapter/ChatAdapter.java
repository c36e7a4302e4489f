/*
 * Binds a list of chat messages to a RecyclerView with three row kinds, chosen per position by
 * sender id. A sender of "0" gives a date header, a sender equal to the current user's uid gives
 * the friend-bubble layout, and any other sender gives the my-bubble layout. Timestamps arrive in
 * seconds and are multiplied by 1000 before formatting. Bubbles show HH:mm, and headers show the
 * day, prefixed with "Today, " when it matches the day captured at construction. Long-pressing a
 * my-bubble row calls ChatActivity.onMessageClick with that row's position.
 */
package com.ralvitec.mobileapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvitec.mobileapp.ChatActivity;
import com.ralvitec.mobileapp.R;
import com.welriria.model.ChatMessage;
import com.welriria.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ChatActivity activity;
    ArrayList<ChatMessage> messages;
    UserInfo currentUser;
    /**
     * Formatted once in the constructor with the same pattern as the date headers. A header
     * matches it only when its day equals the construction day, and the adapter never refreshes
     * it.
     */
    String today;
    /**
     * View type ids: getItemViewType returns them, and onCreateViewHolder maps each one to a
     * layout and holder class.
     */
    private int viewTypeMine = 0;
    private int viewTypeFriend = 1;
    private int viewTypeDate = 2;
    View.OnLongClickListener longClickListener;

    public ChatAdapter(Context context, ChatActivity activity, ArrayList<ChatMessage> messages, UserInfo currentUser, View.OnLongClickListener longClickListener) {
        this.context = context;
        this.activity = activity;
        this.messages = messages;
        this.currentUser = currentUser;
        this.longClickListener = longClickListener;

        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        today = formatDate(now);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 1, and any unknown type, falls through to the friend-bubble layout.
        if (viewType == viewTypeMine) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bubble_layout, parent, false);
            holder = new MyBubbleViewHolder(view);
        } else if (viewType == viewTypeDate) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_date_row, parent, false);
            holder = new DateHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_bubble_layout, parent, false);
            holder = new FriendBubbleViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so the read marker is hidden first and shown again only when the
        // status is "Read". Otherwise a recycled row could keep the marker of an earlier message.
        if (holder instanceof MyBubbleViewHolder) {
            ((MyBubbleViewHolder) holder).readStatus.setVisibility(View.INVISIBLE);
            ((MyBubbleViewHolder) holder).messageText.setText(messages.get(position).getMessage());
            ((MyBubbleViewHolder) holder).timeText.setText(formatTime(messages.get(position).getCreateDate() * 1000L));
            if (messages.get(position).getStatus().equals("Read")) {
                ((MyBubbleViewHolder) holder).readStatus.setVisibility(View.VISIBLE);
            }
            ((MyBubbleViewHolder) holder).bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the position this holder was bound at, and returns true so the long
                    // press is consumed.
                    activity.onMessageClick(position);
                    return true;
                }
            });


        } else if (holder instanceof DateHeaderViewHolder) {

            String date = formatDate(messages.get(position).getCreateDate() * 1000L);
            // Example: a message whose day formats the same as today shows "Today, " followed by
            // that date; other days show the date alone.
            if (date.equals(today)) {
                date = "Today, " + date;
            }
            ((DateHeaderViewHolder) holder).dateText.setText(date);

        } else {
            ((FriendBubbleViewHolder) holder).messageText.setText(messages.get(position).getMessage());
            ((FriendBubbleViewHolder) holder).timeText.setText(formatTime(messages.get(position).getCreateDate() * 1000L));
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: a uid match gives viewTypeFriend, then a sender of "0" gives
        // viewTypeDate, and anything else gives viewTypeMine. A null sender id throws
        // NullPointerException here.
        return messages.get(position).getSenderId().equals(currentUser.getUid()) ? viewTypeFriend : messages.get(position).getSenderId().equals("0") ? viewTypeDate : viewTypeMine;
    }

    static class FriendBubbleViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        ImageView arrow;

        public FriendBubbleViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.messgae_textView);
            timeText = (TextView) view.findViewById(R.id.timeSend);
            arrow = (ImageView) view.findViewById(R.id.arrow_bubble);
        }
    }

    static class MyBubbleViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        TextView timeText;
        TextView readStatus;
        /**
         * The whole row view, used as the long-press target.
         */
        View bubbleView;

        public MyBubbleViewHolder(View view) {
            super(view);
            bubbleView = view;
            messageText = (TextView) view.findViewById(R.id.messgae_textView);
            timeText = (TextView) view.findViewById(R.id.timeSend);
            readStatus = (TextView) view.findViewById(R.id.readStatus);
        }
    }

    static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        RelativeLayout dateRow;

        public DateHeaderViewHolder(View view) {
            super(view);
            dateRow = (RelativeLayout) view.findViewById(R.id.rowDate);
            dateText = (TextView) view.findViewById(R.id.txtDate);
        }
    }

    private String formatTime(long time) {
        Date date = new Date(time);
        // A new formatter is built on each call and uses the device's default time zone; HH gives
        // 24-hour time, e.g. 14:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String dateString = format.format(date);
        return dateString;
    }

    private String formatDate(long date) {
        Date d = new Date(date);
        // MMM gives the month abbreviation in the default locale, so both the header text and the
        // today comparison depend on that locale.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String dateString = format.format(d);
        return dateString;
    }
}
