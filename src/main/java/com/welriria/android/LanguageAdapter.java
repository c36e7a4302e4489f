/*
 * Shows a single-choice language list whose names and "checked"/"unchecked" strings live on the
 * owning activity. Binding records the checked row. A click on the row or its checkbox goes to
 * selectLanguage, which maps the position to a language id and locale code and clears the earlier
 * choice. It then saves the id through LanguageActivity.manager, applies the locale and finishes
 * the activity.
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

class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    Context context;
    LanguageActivity activity;
    /**
     * Static, so the chosen checkbox and position are shared by every LanguageAdapter and outlive
     * any one instance.
     */
    private static CheckBox selectedCheckBox = null;
    private static int selectedPosition = 0;

    public LanguageAdapter(Context context, LanguageActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public LanguageAdapter.LanguageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the country row layout; bindRow sets no image on its flag view.
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_select_row, parent, false);
        return new LanguageAdapter.LanguageViewHolder(viewHolder);
    }

    public void bindRow(LanguageAdapter.LanguageViewHolder holder, int position) {
        holder.nameText.setText(activity.languageNames.get(position));
        holder.rowLayout.setTag(activity.languageNames.get(position));
        holder.checkBox.setTag(position);
        setupRow(holder.rowLayout, holder.checkBox, position);
    }

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CheckBox checkBox;
        ImageView flagImage;
        LinearLayout rowLayout;

        public LanguageViewHolder(View rowView) {
            super(rowView);
            nameText = rowView.findViewById(R.id.textview1);
            checkBox = rowView.findViewById(R.id.checkbox1);
            flagImage = rowView.findViewById(R.id.image1);
            rowLayout = rowView.findViewById(R.id.row1);
        }

    }

    public void setupRow(LinearLayout row, CheckBox checkBox, int position) {
        // Recording on each bind keeps the fields pointing at the view that now shows the checked
        // row after recycling.
        if (activity.checkStates.get(position).equals("checked")) {
            selectedCheckBox = checkBox;
            selectedPosition = position;
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is flipped here before selectLanguage runs, and that method acts only
                // when the box is unchecked at that moment.
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                selectLanguage(checkBox, position);
            }
        });
        // The saved state is applied after the listener is attached, so a recycled checkbox shows
        // this row's state.
        checkBox.setChecked(activity.checkStates.get(position).equals("checked"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage(checkBox, position);
            }
        });
    }

    public void selectLanguage(CheckBox checkBox, int position) {
        String languageId;
        String locale;
        // For example, position 1 gives "86" and "zh"; positions above 4 fall back to "1" and
        // "en", the same pair as position 2.
        switch (position) {
            case 0: {
                languageId = "62";
                locale = "id";
                break;
            }
            case 1: {
                languageId = "86";
                locale = "zh";
                break;
            }
            case 2: {
                languageId = "1";
                locale = "en";
                break;
            }
            case 3: {
                languageId = "66";
                locale = "th";
                break;
            }
            case 4: {
                languageId = "84";
                locale = "vi";
                break;
            }
            default:
                languageId = "1";
                locale = "en";
        }
        // A row click on the already chosen language finds the box checked and does nothing, so
        // the screen stays open.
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
            // Writing the new row after clearing the old one leaves "checked" even when both are
            // the same position.
            activity.checkStates.set(currentPosition, checkBox.isChecked() ? "checked" : "unchecked");
            LanguageActivity.manager.setLanguageSelectedId(languageId);
            activity.setLocale(locale);
            activity.finish();
        }
    }

    /**
     * Method ini akan memanggil {@link #inflateViewHolder(ViewGroup, int)}
     */
    @NonNull
    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageAdapter.LanguageViewHolder languageViewHolder, int i) {
        bindRow(languageViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return activity.languageNames.size();
    }
}
