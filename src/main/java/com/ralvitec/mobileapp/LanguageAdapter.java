/*
 * Turns the language names held in LanguageActivity.languages into check-box rows. The adapter
 * reads that list from the activity on every count and bind instead of copying it, so changes to
 * it appear only after the adapter is notified. Tapping anywhere on a row flips that row's check
 * box.
 */
package com.ralvitec.mobileapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

class LanguageAdapter extends RecyclerView.Adapter {

    Context context;
    LanguageActivity activity;


    public static class LanguageViewHolder extends RecyclerView.ViewHolder {


        TextView nameText;

        CheckBox checkBox;

        LinearLayout rowLayout;

        public LanguageViewHolder(View v) {

            super(v);

            nameText = (TextView) v.findViewById(R.id.textview1);

            checkBox = (CheckBox) v.findViewById(R.id.checkbox1);

            rowLayout = (LinearLayout) v.findViewById(R.id.row1);

        }
    }

    public LanguageAdapter(Context context,LanguageActivity activity) {

        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LanguageViewHolder viewHolder = inflateViewHolder(parent, viewType);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LanguageViewHolder viewHolder = (LanguageViewHolder) holder;

        bindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Reads the activity's list directly, so activity.languages must be non-null whenever the
        // RecyclerView lays out.
        return activity.languages.size();
    }

    public LanguageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_row, parent, false);

        LanguageAdapter.LanguageViewHolder viewHolder = new LanguageAdapter.LanguageViewHolder(view);

        return viewHolder;
    }

    public void bindViewHolder(LanguageViewHolder holder, int position) {

        holder.nameText.setText(activity.languages.get(position));

        bindRowClick(holder.rowLayout, holder.checkBox, position);

    }

    /**
     * The check box is final so the anonymous listener can reach it. A click flips only the view's
     * checked state and records nothing in the adapter or the activity.
     */
    public void bindRowClick(LinearLayout rowLayout, final CheckBox checkBox, final int position) {

        rowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                checkBox.setChecked(!checkBox.isChecked());

            }
        });
    }
}
