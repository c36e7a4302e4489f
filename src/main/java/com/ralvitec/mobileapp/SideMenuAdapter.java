/*
 * Fills the side menu list with a header holding avatar, name and email, then the menu rows, a
 * divider and the footer rows, all from arrays handed to the constructor. getItemViewType picks
 * each row kind from fixed positions, and bindMenuHolder indexes the arrays with matching fixed
 * offsets. setRowClickListener routes taps by the adapter position captured at bind time.
 */
package com.ralvitec.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welriria.android.SdkManager;

class SideMenuAdapter extends RecyclerView.Adapter {
    private int[] icons;
    private String[] titles;
    private String[] footerTitles;
    private int[] footerIcons;
    private String userName;
    private String userEmail;
    private int avatarIcon;
    Context context;

    SideMenuAdapter(String[] titles, int[] icons, String[] footerTitles, int[] footerIcons, String userName, String userEmail, int avatar, Context context) {
        this.titles = titles;
        this.icons = icons;
        this.footerTitles = footerTitles;
        this.footerIcons = footerIcons;
        this.userName = userName;
        this.userEmail = userEmail;
        this.avatarIcon = avatar;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindMenuHolder((SideMenuViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Adds one row each for the header and the divider; MainMenuFragment's five titles and two
        // footers give 9 rows, at positions 0 to 8.
        return titles.length + 1 + footerTitles.length + 1;
    }

    // 0: header, 1: menu rows, 3: divider, 2: footer rows
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (position == 0) {
            viewType = 0;
        } else if (position > 0 && position < 6) {
            viewType = 1;
        } else if (position == 6) {
            viewType = 3;
        } else {
            viewType = 2;
        }


        return viewType;
    }

    /**
     * Divider holders look up no views and the header holder has no rowLayout, so neither receives
     * a click listener.
     */
    public static class SideMenuViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        TextView titleText;
        ImageView iconView;
        LinearLayout rowLayout;

        // For Header Row ( -> view Type == 0)
        TextView nameText;
        TextView emailText;
        ImageView avatarView;


        public SideMenuViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 1) {
                titleText = (TextView) itemView.findViewById(R.id.rowText);
                iconView = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.viewType = 1;
                rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
            } else if (viewType == 2) {
                titleText = (TextView) itemView.findViewById(R.id.rowText);
                iconView = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.viewType = 2;
                rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
            } else if (viewType == 3) {
                this.viewType = 3;
            } else {
                nameText = (TextView) itemView.findViewById(R.id.name);
                emailText = (TextView) itemView.findViewById(R.id.email);
                avatarView = (ImageView) itemView.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }

    /**
     * Menu and footer rows share one row layout; an unknown kind returns null.
     */
    public SideMenuViewHolder createHolder(ViewGroup parent, int viewType) {
        SideMenuViewHolder holder = null;
        if (viewType == 0) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_sidebar_drawer_header, parent, false);
            holder = new SideMenuViewHolder(controlView, viewType);
        } else if (viewType == 1) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_sidebar_drawer_row, parent, false);
            holder = new SideMenuViewHolder(controlView, viewType);
        } else if (viewType == 2) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_sidebar_drawer_row, parent, false);
            holder = new SideMenuViewHolder(controlView, viewType);

        } else if (viewType == 3) {
            View controlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_sidebar_drawer_cutgroup, parent, false);
            holder = new SideMenuViewHolder(controlView, viewType);
        }
        return holder;
    }

    public void bindMenuHolder(SideMenuViewHolder holder, int position) {

        if (holder.viewType == 2) {
            // Footer rows begin after the divider at 6, so position 7 reads footerTitles[0] and
            // position 8 reads footerTitles[1].
            holder.titleText.setText(footerTitles[position - 7]);
            holder.iconView.setImageResource(footerIcons[position - 7]);

        } else if (holder.viewType == 1) {
            // Menu rows start at 1, so position 2 reads titles[1], the Profile entry in
            // MainMenuFragment's list.
            holder.titleText.setText(titles[position - 1]);
            holder.iconView.setImageResource(icons[position - 1]);
        } else if (holder.viewType == 0) {
            holder.avatarView.setImageResource(avatarIcon);
            holder.nameText.setText(userName);
            holder.emailText.setText(userEmail);
        }
        // The adapter position itself is passed as rowType, so the numbers in the click handler
        // are list positions, not view kinds.
        this.setRowClickListener(holder.rowLayout, position);
    }


    /**
     * With MainMenuFragment's arrays, the positions are Home 1, Profile 2, Touch ID 3, My QR code
     * 4, Language 5 and the two footer rows 7 and 8. Home and both footer rows have no action.
     */
    public void setRowClickListener(LinearLayout rowButton, final int rowType) {
        if (rowButton != null) {
            rowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowType == 1) {
                    } else if (rowType == 2) {
                        // The Profile row hands off to the SDK's profile screen instead of
                        // starting an activity itself.
                        SdkManager.getInstance().openProfile(context);
                    } else if (rowType == 3) {
                        Intent playIDIntent = new Intent(context, TouchIDActivity.class);
                        // The new-task flag is needed because the stored context may not be an
                        // Activity.
                        playIDIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(playIDIntent);
                    } else if (rowType == 4) {
                        Intent nameIntent = new Intent(context, QRCodeActivity.class);
                        nameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(nameIntent);
                    } else if (rowType == 5) {
                        // Language activity
                        Intent detailIntent = new Intent(context, LanguageActivity.class);
                        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(detailIntent);
                    } else if (rowType == 7) {

                    } else if (rowType == 8) {

                    }
                }
            });
        }
    }
}
