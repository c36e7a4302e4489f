/*
 * Shows a two-choice gender list backed by label, icon and "checked"/"unchecked" lists on the
 * owning activity. Binding records the checked row. A click on the row or its checkbox goes to
 * selectGender, which marks the new row, clears the previous one, and writes the gender string to
 * the user's profile in the remote database. Only when that write succeeds are the cached user
 * data, the session copy and both profile screens updated and the activity finished; a failure
 * shows a toast and logs the error.
 */
package com.welriria.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welriria.model.UserData;

class GenderAdapter extends RecyclerView.Adapter<GenderAdapter.GenderViewHolder> {

    Context context;
    GenderActivity activity;
    /**
     * These fields are static, so every GenderAdapter shares them and they keep their values after
     * an adapter is discarded.
     */
    private static CheckBox selectedCheckBox = null;
    private static int selectedPosition = 0;

    public GenderAdapter(Context context, GenderActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public GenderAdapter.GenderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.gender_row, parent, false);
        return new GenderAdapter.GenderViewHolder(viewHolder);
    }

    public void bindRow(GenderAdapter.GenderViewHolder holder, int position) {
        holder.nameText.setText(activity.genderLabels.get(position));
        holder.flagImage.setImageDrawable(activity.genderIcons.get(position));
        holder.rowLayout.setTag(activity.genderLabels.get(position));
        holder.checkBox.setTag(position);
        setupRow(holder.rowLayout, holder.checkBox, position);
    }

    public static class GenderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;
        ImageView flagImage;
        LinearLayout rowLayout;

        public GenderViewHolder(View rowView) {
            super(rowView);
            nameText = rowView.findViewById(R.id.textview1);
            checkBox = rowView.findViewById(R.id.checkbox1);
            flagImage = rowView.findViewById(R.id.image1);
            rowLayout = rowView.findViewById(R.id.row1);
        }

    }

    public void setupRow(LinearLayout row, CheckBox checkBox, int position) {
        // Recording on each bind keeps the fields pointing at whichever checkbox now shows the
        // checked row after views are recycled.
        if (activity.checkStates.get(position).equals("checked")) {
            selectedCheckBox = checkBox;
            selectedPosition = position;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener flips the box before calling selectGender, which acts only when the
                // box is unchecked at that moment.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                selectGender(checkBox, position);
            }
        });
        // Restoring the state after the listener is attached keeps a recycled checkbox from
        // showing the previous row's state.
        checkBox.setChecked(activity.checkStates.get(position).equals("checked"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGender(checkBox, position);
            }
        });
    }

    public void selectGender(CheckBox checkBox, int position) {
        final String gender;
        // Position 0 gives "Male", 1 gives "Female" and any other position falls back to "Male";
        // gender is final so the async listeners below can use it.
        switch (position) {
            case 0: {
                gender = "Male";
                break;
            }
            case 1: {
                gender = "Female";
                break;
            }
            default:
                gender = "Male";
        }
        // A row click on the already chosen gender finds the box checked and sends no write.
        if (!checkBox.isChecked()) {
            checkBox.setChecked(!checkBox.isChecked());
            int currentPosition = (int) checkBox.getTag();
            if (checkBox.isChecked()) {
                if (selectedCheckBox != null) {
                    selectedCheckBox.setChecked(false);
                    activity.checkStates.set(selectedPosition, "unchecked");
                }
                selectedCheckBox = checkBox;
                selectedPosition = currentPosition;
            } else {
                selectedCheckBox = null;
            }
            // checkStates is updated before the remote write starts, so the list already holds the
            // new choice even if the write then fails.
            activity.checkStates.set(currentPosition, checkBox.isChecked() ? "checked" : "unchecked");

            // The value goes under users, then the signed-in user's uid, then profile, then sex;
            // the listeners run once the write completes.
            activity.database.child("users").child(activity.firebaseUser.getUid()).child("profile").child("sex").setValue(gender)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(context, "Change sex success!", Toast.LENGTH_LONG).show();
                            UserData.Profile profile;
                            // A missing profile is replaced with a new one so setSex has a target;
                            // the updated user data is then stored on the activity and in the
                            // session.
                            if (activity.userInfo.getProfile() == null) {
                                profile = new UserData.Profile();
                            } else {
                                profile = activity.userInfo.getProfile();
                            }
                            profile.setSex(gender);
                            activity.userInfo.setProfile(profile);
                            GenderActivity.session.setUserProfile(activity.userInfo);
                            ProfileActivity.refreshProfile();
                            EditProfileActivity.refreshProfile();
                            // finish comes last, after the cached user data is saved and
                            // both profile screens are refreshed.
                            activity.finish();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(context, "Change sex failed", Toast.LENGTH_LONG).show();
                            Log.d("test", "Change sex error : " + e.toString());
                        }
                    });
        }
    }

    /**
     * Method ini akan memanggil {@link #inflateViewHolder(ViewGroup, int)}
     */
    @NonNull
    @Override
    public GenderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull GenderViewHolder genderViewHolder, int i) {
        bindRow(genderViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The row count follows genderLabels, so genderIcons and checkStates need an entry for
        // every label.
        return activity.genderLabels.size();
    }
}
