/*
 * Lists the countries and flags held by the hosting SelectCountryNextActivity and lets the user
 * check one row by tapping it. The checked state of each row is kept in the activity's checkStates
 * list as "checked" or "unchecked", so recycled rows redraw from it. The adapter also remembers
 * the visible check icon and its position, so a new choice can uncheck the old one. A tap also
 * copies the chosen flag and name into the activity's header views.
 */
package com.ralvitec.mobileapp;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SelectCountryAdapter extends RecyclerView.Adapter<SelectCountryAdapter.CountryViewHolder> {
    /**
     * Static, so it is shared by every instance of this adapter; it starts at 0.
     */
    private static int selectedPosition = 0;
    private SelectCountryNextActivity activity;
    /**
     * The check icon of the row currently checked. It is null until a checked row is bound or
     * tapped.
     */
    private ImageView selectedView = null;

    SelectCountryAdapter(SelectCountryNextActivity activity) {
        this.activity = activity;
    }

    public CountryViewHolder createRow(ViewGroup parent, int viewType) {
        View inflatedXML = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_country_next_row, parent, false);
        return new CountryViewHolder(inflatedXML);
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    public void bindRow(CountryViewHolder holder, int pos) {
        // Only the first row shows the divider.
        if (pos == 0) {
            holder.rowDivider.setVisibility(View.VISIBLE);
        } else {
            holder.rowDivider.setVisibility(View.GONE);
        }
        holder.countryName.setText(this.activity.countries.get(pos));
        holder.countryFlag.setImageResource(this.activity.flagIcons.get(pos));
        // The tag stores the row's position, so the click handler reads the index from the icon
        // itself.
        holder.doneIcon.setTag(pos);
        setupRowClick(holder.rowLayout, holder.doneIcon, pos);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        bindRow(holder, position);
    }

    // Single selection: checking a row unchecks the previously checked one.
    private void setupRowClick(RelativeLayout row, final ImageView doneImage, final int position) {
        // On every bind, the checked row and each icon's visibility come from checkStates.
        if (this.activity.checkStates.get(position).equals("checked")) {
            this.selectedView = doneImage;
            selectedPosition = position;
        }
        doneImage.setVisibility(this.activity.checkStates.get(position).equals("checked") ? View.VISIBLE : View.GONE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row that is already checked does nothing, so a choice can only
                // change, never be cleared.
                if (doneImage.getVisibility() == View.GONE) {
                    doneImage.setVisibility(doneImage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    int _pos = ((Integer) doneImage.getTag()).intValue();
                    if (doneImage.getVisibility() == View.VISIBLE) {
                        if (SelectCountryAdapter.this.selectedView != null) {
                            SelectCountryAdapter.this.selectedView.setVisibility(View.GONE);
                            SelectCountryAdapter.this.activity.checkStates.set(SelectCountryAdapter.selectedPosition, "unchecked");
                        }
                        SelectCountryAdapter.this.selectedView = doneImage;
                        SelectCountryAdapter.selectedPosition = _pos;
                    } else {
                        SelectCountryAdapter.this.selectedView = null;
                    }
                    SelectCountryAdapter.this.activity.checkStates.set(_pos, doneImage.getVisibility() == View.VISIBLE ? "checked" : "unchecked");
                    // Uses the position captured at bind time to update the activity's header flag
                    // and name.
                    SelectCountryAdapter.this.activity.countryFlag.setImageResource(SelectCountryAdapter.this.activity.flagIcons.get(position));
                    SelectCountryAdapter.this.activity.countryNameText.setText(SelectCountryAdapter.this.activity.countries.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from countries, so flagIcons and checkStates need at least as many
        // entries, or get throws IndexOutOfBoundsException.
        return this.activity.countries.size();
    }

    /**
     * Finds each row's views once, when the row is created, so binding reuses them.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {
        ImageView countryFlag;
        ImageView doneIcon;
        TextView countryName;
        RelativeLayout rowLayout;
        View rowDivider;

        CountryViewHolder(View v) {
            super(v);
            this.countryFlag = (ImageView) v.findViewById(R.id.imgCountry);
            this.doneIcon = (ImageView) v.findViewById(R.id.imgDone);
            this.countryName = (TextView) v.findViewById(R.id.txtCountry);
            this.rowLayout = (RelativeLayout) v.findViewById(R.id.row);
            this.rowDivider = v.findViewById(R.id.firstLine);
        }
    }
}
