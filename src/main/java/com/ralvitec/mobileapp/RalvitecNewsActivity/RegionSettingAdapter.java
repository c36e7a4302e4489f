package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.PreferenceStore;

/**
 * Adapter for region setting page
 */

class RegionSettingAdapter extends RecyclerView.Adapter<RegionSettingAdapter.RegionViewHolder> {

    Context context;
    RegionSettingActivity activity;
    PreferenceStore preferences;

    public RegionSettingAdapter(Context context, RegionSettingActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_setting_region,parent,false);
        RegionViewHolder  row = new RegionViewHolder (v);
        // preferences is created only here, so binding and row clicks rely on at least one view
        // holder having been created first.
        preferences = new PreferenceStore(context);
        return row;
    }

    @Override
    public void onBindViewHolder(final RegionViewHolder holder, final int position) {

        // languageNames and languageCodes are parallel lists read at the same index. The count
        // comes from languageNames, so languageCodes must be at least as long.
        holder.regionName.setText(activity.languageNames.get(position));
        // Clears any check mark left on a recycled row before deciding whether this row gets one.
        holder.checkIcon.setImageDrawable(null);

        //set the check mark for the current language
        if (preferences.getStringValue("Language").equals(activity.languageCodes.get(position)))
        {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.check));
        }

        setRowClickListener(holder.rowLayout, position);
    }

    //click listener for regions in the region setting page
    public void setRowClickListener(LinearLayout ll, final int i)
    {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen code is saved before changeLanguage runs. The activity is finished
                // before MainTabActivity.reloadTabs is set.
                preferences.putStringValue("Language",activity.languageCodes.get(i)); // set the default language to be the region chosen
                activity.changeLanguage(activity.languageCodes.get(i)); // run the change language function
                activity.finish(); // finish this activity
                MainTabActivity.reloadTabs = true;
            }});
    }

    // RegionSettingActivity.changeLanguage calls this so the rows are bound again in the new language
    public void onLanguageChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return activity.languageNames.size();
    }

    class RegionViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView regionName;
        LinearLayout rowLayout;


        public RegionViewHolder(View view) {

            super(view);

            checkIcon = (ImageView) view.findViewById(R.id.btnCheck);
            regionName = (TextView) view.findViewById(R.id.regionName);
            rowLayout = (LinearLayout) view.findViewById(R.id.row);
        }
    }
}
