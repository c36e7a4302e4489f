/*
 * Lists the devices in the static DevicesActivity.devices list, one row per entry, each showing
 * the device name and a "Last Active" line built from its stored timestamp.
 */
package com.welriria.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceViewHolder> {

    Context context;

    DevicesAdapter(Context context) {
        this.context = context;
    }

    public DeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_row, parent, false);
        return new DeviceViewHolder(viewHolder);
    }

    public void bindRow(DeviceViewHolder holder, int position) {
        // Rows read the shared static list by position, so its size must match what the adapter
        // last reported.
        holder.lastActiveText.setText(formatLastActive(DevicesActivity.devices.get(position).getLastActiveDate()));
        holder.deviceNameText.setText(DevicesActivity.devices.get(position).getName());
    }

    /**
     * Method ini akan memanggil {@link #inflateViewHolder(ViewGroup, int)}
     */
    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder deviceViewHolder, int i) {
        bindRow(deviceViewHolder, i);
    }

    @Override
    public int getItemCount() {
        // The count comes from the same static list that bindRow indexes.
        return DevicesActivity.devices.size();
    }

    /**
     * The timestamp is taken as seconds: 1,500 becomes 1,500,000 ms before Calendar converts it in
     * the device's default time zone. The pattern gives day/month/year, then a 12-hour time with
     * AM or PM.
     */
    private String formatLastActive(long timestamp){
        // A new formatter is built on each call; Locale.US keeps the AM/PM marker in English
        // whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy 'at' h:mm a", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp * 1000);
        return "Last Active " + format.format(cal.getTime());
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView lastActiveText;
        TextView deviceNameText;
        LinearLayout rowLayout;

        DeviceViewHolder(View view) {
            super(view);
            lastActiveText = (TextView) view.findViewById(R.id.lastActive);
            deviceNameText = (TextView) view.findViewById(R.id.device);
            rowLayout = (LinearLayout) view.findViewById(R.id.row1);
        }
    }

}
