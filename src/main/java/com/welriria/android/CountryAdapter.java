/*
 * Shows a single-choice country list whose checked state lives in the activity's checkStates
 * strings, and saves the chosen country to the user's profile in the database. selectedCheckBox
 * and selectedPosition remember the row currently checked, so picking another row can uncheck it.
 * A tap on a row or on its checkbox goes through selectCountry. selectCountry maps the position to
 * a fixed code with English and Thai names and writes all three in one update. On success it
 * mirrors them into the cached UserData, notifies the user handler, refreshes the profile screen
 * and closes the activity; on failure it restores the earlier check states and rebinds the list.
 */
package com.welriria.android;

import android.content.Context;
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

import com.welriria.network.WelriRia;
import com.welriria.model.UserData;

class CountryAdapter extends RecyclerView.Adapter {

    Context context;
    CountryActivity activity;
    /**
     * Checkbox of the row last recorded as checked, unchecked when another country is picked; null
     * means no selection is known.
     */
    private CheckBox selectedCheckBox = null;
    /**
     * Index of that row in checkStates; only read while selectedCheckBox is non-null.
     */
    private int selectedPosition = 0;

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        this.bindHolder((CountryViewHolder)viewholder, position);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox checkBox;
        ImageView imageView;
        LinearLayout rowLayout;

        public CountryViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.textview1);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox1);
            this.imageView = (ImageView) view.findViewById(R.id.image1);
            this.rowLayout = (LinearLayout) view.findViewById(R.id.row1);
        }
    }

    public CountryAdapter(Context context, CountryActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public CountryViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_row, parent, false);
        CountryViewHolder vh = new CountryViewHolder(v);
        return vh;
    }

    public void bindHolder(CountryViewHolder holder, int position) {
        holder.nameView.setText(activity.countryNames.get(position));
        // Only the first six rows get a flag here, matching the six countries selectCountry names;
        // rows from six on get no image set by this method.
        if (position < 6) {
            holder.imageView.setImageDrawable(activity.flagDrawables.get(position));
        }
        holder.rowLayout.setTag(activity.countryNames.get(position));
        // The checkbox tag holds the adapter position, which selectCountry reads back as viewPos.
        holder.checkBox.setTag(position);
        setupRow(holder.rowLayout, holder.checkBox, position);
    }

    public void setupRow(LinearLayout row, final CheckBox checkBox, final int position) {
        // Binding a checked row records it as the current selection, so the previous choice can
        // still be unchecked after scrolling rebinds rows.
        if (activity.checkStates.get(position).equals("checked")) {
            selectedCheckBox = checkBox;
            selectedPosition = position;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so flipping it back restores the state
                // from before the tap; selectCountry then acts on that state, just as for a row
                // tap.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                selectCountry(checkBox, position);
            }
        });
        // setChecked doesn't fire the click listener, so this only shows the stored state.
        checkBox.setChecked(activity.checkStates.get(position).equals("checked"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap leaves the box alone, so selectCountry sees its current state
                // directly.
                selectCountry(checkBox, position);
            }
        });
    }

    public void selectCountry(CheckBox checkBox, int position) {
        final String countryCode;
        final String englishName;
        final String thaiName;
        // Position picks a fixed country code and two names; any position above 5 takes the same
        // values as case 4, e.g. position 7 saves code 2.
        switch (position) {
            case 0:
                countryCode = "9";
                englishName = "Indonesia";
                thaiName = "อินโดนิเซีย";
                break;
            case 1:
                countryCode = "15";
                englishName = "Malaysia";
                thaiName = "มาเลเซีย";
                break;
            case 2:
                countryCode = "13";
                englishName = "Philippines";
                thaiName = "ฟิลิปปินส์";
                break;
            case 3:
                countryCode = "3";
                englishName = "Singapore";
                thaiName = "สิงคโปร์";
                break;
            case 4:
                countryCode = "2";
                englishName = "Thailand";
                thaiName = "ไทย";
                break;
            case 5:
                countryCode = "5";
                englishName = "Vietnam";
                thaiName = "เวียดนาม";
                break;
            default:
                countryCode = "2";
                englishName = "Thailand";
                thaiName = "ไทย";
                break;
        }
        // Only an unchecked box goes on; tapping the country already checked does nothing, so the
        // selection can't be cleared here.
        if (!checkBox.isChecked()) {
            // The box is checked before the save starts, so the choice shows while the write runs.
            checkBox.setChecked(!checkBox.isChecked());
            final int viewPos = (int) checkBox.getTag();
            // The old selection is captured before it is overwritten so the failure handler can
            // restore it; -1 means no row was checked, e.g. the first pick on a profile with no
            // stored country.
            final int previousPosition = selectedCheckBox == null ? -1 : selectedPosition;
            if (checkBox.isChecked()) {
                if (selectedCheckBox != null) {
                    // Unchecks the previous row's view and its stored state so only one country
                    // stays checked.
                    selectedCheckBox.setChecked(false);
                    activity.checkStates.set(selectedPosition, "unchecked");
                }
                selectedCheckBox = checkBox;
                selectedPosition = viewPos;
            } else {
                selectedCheckBox = null;
            }
            // The stored state follows the view so rebinding shows the new choice.
            activity.checkStates.set(viewPos, (checkBox.isChecked() ? "checked" : "unchecked"));
            // The shared dialog stays up until one of the two listeners below dismisses it.
            CountryActivity.progressDialog.show();
            // The code and both names go in one write, so a failure leaves none of them changed.
            java.util.Map<String, Object> countryValues = new java.util.HashMap<>();
            countryValues.put("countryCode", countryCode);
            countryValues.put("countryName/en", englishName);
            countryValues.put("countryName/th", thaiName);
            // Writes under users/uid/profile/country; the keys with a slash update the nested
            // children countryName/en and countryName/th.
            activity.database.child("users").child(activity.user.getUid()).child("profile").child("country").updateChildren(countryValues).addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Toast.makeText(context, "Change country success!", Toast.LENGTH_LONG).show();
                    UserData.Profile profile;
                    // The cached UserData may lack the profile, the country or the name object;
                    // each missing level is created, otherwise the existing object is updated in
                    // place.
                    if (activity.userData.getProfile() == null) {
                        profile = new UserData.Profile();
                    } else {
                        profile = activity.userData.getProfile();
                    }
                    UserData.Profile.Country country;
                    if (profile.getCountry() == null) {
                        country = new UserData.Profile.Country();
                    } else {
                        country = profile.getCountry();
                    }
                    country.setCountryCode(countryCode);
                    UserData.Profile.Country.CountryName countryName;
                    if (country.getCountryName() == null) {
                        countryName = new UserData.Profile.Country.CountryName();
                    } else {
                        countryName = country.getCountryName();
                    }
                    countryName.setEn(englishName);
                    countryName.setTh(thaiName);
                    country.setCountryName(countryName);
                    profile.setCountry(country);
                    activity.userData.setProfile(profile);
                    // The updated UserData is stored first, then the handler gets the new code and
                    // the profile screen refreshes before the activity closes.
                    CountryActivity.profileStore.setUserProfile(activity.userData);
                    if (WelriRia.getInstance().getUserHandler() != null) WelriRia.getInstance().getUserHandler().onSuccess(countryCode);
                    ProfileActivity.refreshProfile();
                    CountryActivity.progressDialog.dismiss();
                    activity.finish();

                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(context, "Change country failed", Toast.LENGTH_LONG).show();
                    Log.d("test", "Change name error : " + e.toString());
                    CountryActivity.progressDialog.dismiss();
                    // Nothing was saved: the stored country is shown checked again.
                    activity.checkStates.set(viewPos, "unchecked");
                    // A previousPosition of -1 means nothing was checked before, so no row is
                    // re-checked.
                    if (previousPosition >= 0) activity.checkStates.set(previousPosition, "checked");
                    // Rebinding every row redraws the checkboxes from the restored checkStates.
                    notifyDataSetChanged();
                    // The user handler learns of the failure only after the list is restored.
                    if (WelriRia.getInstance().getUserHandler() != null) WelriRia.getInstance().getUserHandler().onFailure(e.toString());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return activity.countryNames.size();
    }
}
