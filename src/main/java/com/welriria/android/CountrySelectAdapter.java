/*
 * Shows a single-choice list of countries whose names, flag drawables and "checked"/"unchecked"
 * strings live in lists on the owning activity, indexed by adapter position. Binding fills a row
 * and records which row holds "checked". A click on the row or its checkbox goes to selectCountry,
 * which maps the position to a country id and locale code. When a choice is taken, it clears the
 * earlier row in checkStates, stores the id in the activity's shared user preferences, applies the
 * locale and finishes the activity.
 */
package com.welriria.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class CountrySelectAdapter extends RecyclerView.Adapter<CountrySelectAdapter.CountryViewHolder> {

    Context context;
    CountrySelectActivity activity;
    /**
     * These fields remember the selection for this adapter only, and go away with it.
     */
    private CheckBox selectedCheckBox = null;
    /**
     * The index in checkStates that is reset to "unchecked" when another row is chosen; it stays 0
     * until a bind or a choice sets it.
     */
    private int selectedPosition = 0;

    public CountrySelectAdapter(Context context, CountrySelectActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public CountrySelectAdapter.CountryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_select_row, parent, false);
        return new CountryViewHolder(viewHolder);
    }

    public void bindRow(CountrySelectAdapter.CountryViewHolder holder, int position) {
        holder.nameText.setText(activity.countryNames.get(position));
        // Only positions 0 to 5 read flagIcons, so that list needs six entries; later rows get
        // their image cleared so a recycled view keeps no old flag.
        if (position < 6) {
            holder.flagImage.setImageDrawable(activity.flagIcons.get(position));
        } else {
            holder.flagImage.setImageDrawable(null);
        }
        holder.rowLayout.setTag(activity.countryNames.get(position));
        // The checkbox tag holds the position that selectCountry reads back as currentPosition,
        // while the row tag holds the country name.
        holder.checkBox.setTag(position);
        setupRow(holder.rowLayout, holder.checkBox, position);
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;
        ImageView flagImage;
        LinearLayout rowLayout;

        public CountryViewHolder(View rowView) {
            super(rowView);
            nameText = (TextView) rowView.findViewById(R.id.textview1);
            checkBox = (CheckBox) rowView.findViewById(R.id.checkbox1);
            flagImage = (ImageView) rowView.findViewById(R.id.image1);
            rowLayout = (LinearLayout) rowView.findViewById(R.id.row1);
        }

    }

    public void setupRow(LinearLayout row, CheckBox checkBox, int position) {
        // This is recorded on every bind so that, after recycling, the fields point at
        // whichever view now shows the checked row.
        if (activity.checkStates.get(position).equals("checked")) {
            selectedCheckBox = checkBox;
            selectedPosition = position;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener flips the box before calling selectCountry, which acts only if the
                // box is unchecked at that moment.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                selectCountry(checkBox, position);
            }
        });
        // State is restored from checkStates after the listener is attached, so a recycled
        // checkbox shows this row's state, not its previous one.
        checkBox.setChecked(activity.checkStates.get(position).equals("checked"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCountry(checkBox, position);
            }
        });
    }

    public void selectCountry(CheckBox checkBox, int position) {
        String countryId;
        String locale;
        // The position picks the id string and locale code; for example position 3 gives "13" and
        // "ph", and any position above 6 falls back to "2" with "en".
        switch (position){
            case 0 :{
                countryId = "2";
                locale = "th";
                break;
            }
            case 1 : {
                countryId = "9";
                locale = "in";
                break;
            }
            case 2 : {
                countryId = "15";
                locale = "my";
                break;
            }
            case 3 : {
                countryId = "13";
                locale = "ph";
                break;
            }
            case 4 : {
                countryId = "3";
                locale = "sg";
                break;
            }
            case 5 : {
                countryId = "5";
                locale = "vt";
                break;
            }
            case 6 : {
                countryId = "0";
                locale = "en";
                break;
            }
            default:{
                countryId = "2";
                locale = "en";
            }
        }
        // A row click on an already checked box does nothing and leaves the screen open; otherwise
        // the earlier box and its entry are cleared and this position becomes the selection.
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
            // This entry is written after the old one is cleared, so if both are the same position
            // the end value is still "checked".
            activity.checkStates.set(currentPosition, checkBox.isChecked() ? "checked" : "unchecked");
            CountrySelectActivity.userPrefs.setCountrySelectedId(countryId);
            activity.setLocale(locale);
            activity.finish();
        }
    }

    /**
     * Method ini akan memanggil {@link #inflateViewHolder(ViewGroup, int)}
     */
    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder countryViewHolder, int i) {
        bindRow(countryViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The row count follows countryNames, so checkStates needs an entry for every name or
        // setupRow fails on get.
        return activity.countryNames.size();
    }
}
