/*
 * Shows the editable profile fields as rows. Their labels and icons come from lists on the owning
 * activity, and their values come from the static EditProfileActivity.profileInfo array, all
 * indexed by position. A row click opens the editor screen for that field: PlayID for row 0,
 * gender for row 1 and birthday for row 2. Other rows do nothing.
 */
package com.welriria.android;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

class EditProfileAdapter extends RecyclerView.Adapter<EditProfileAdapter.EditProfileViewHolder> {

    Context context;
    EditProfileActivity activity;

    public EditProfileAdapter(Context context, EditProfileActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public EditProfileAdapter.EditProfileViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_profile_row, parent, false);
        return new EditProfileAdapter.EditProfileViewHolder(viewHolder);
    }

    public void bindRow(EditProfileAdapter.EditProfileViewHolder holder, int position) {
        holder.nameText.setText(activity.labels.get(position));
        holder.iconImage.setImageDrawable(activity.rowIcons.get(position));
        // profileInfo must have at least as many entries as labels, since every bound position
        // indexes it.
        holder.valueText.setText(EditProfileActivity.profileInfo[position]);
        setupRowClick(holder.rowLayout, position);
    }

    public static class EditProfileViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView valueText;
        ImageView iconImage;
        LinearLayout rowLayout;

        public EditProfileViewHolder(View rowView) {
            super(rowView);
            nameText = (TextView) rowView.findViewById(R.id.textview1);
            valueText = (TextView) rowView.findViewById(R.id.textview2);
            iconImage = (ImageView) rowView.findViewById(R.id.image1);
            rowLayout = (LinearLayout) rowView.findViewById(R.id.row1);
        }

    }

    /**
     * position is final so the anonymous listener can capture it; each bind replaces the row's
     * listener, so a recycled row opens the screen for its new position.
     */
    public void setupRowClick(LinearLayout row, final int position) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0){
                    // PlayID can be set only while the stored value is the empty string; once it
                    // holds any text, a click shows a toast instead of opening the editor.
                    if (EditProfileActivity.profileInfo[0].equals("")){
                        Intent intent = new Intent(context, PlayIDActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the stored
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, "You can change PlayID once!", Toast.LENGTH_SHORT).show();
                    }
                }else if (position == 1){
                    Intent intent = new Intent(context, GenderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else if (position == 2){
                    Intent intent = new Intent(context, BirthdayActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Method ini akan memanggil {@link #inflateViewHolder(ViewGroup, int)}
     */
    @NonNull
    @Override
    public EditProfileViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull EditProfileViewHolder editProfileViewHolder, int i) {
        bindRow(editProfileViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The row count follows labels, so rowIcons and profileInfo must be at least that long.
        return activity.labels.size();
    }
}
