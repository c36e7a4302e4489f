/*
 * Shows each entry of the fragment's items list as a collapsible row with an HTML-formatted event
 * summary, the item code and its date. The adapter keeps no list of its own. It reads
 * fragment.items for the count and on every bind, and reads fragment.itemCode to choose which row
 * opens expanded. Tapping the expand area toggles the detail section and the arrow. Tapping the
 * item code row copies the code to the clipboard and shows a toast.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.HtmlUtils;

/**
 * Adapter for Incentive History page
 */

class IncentiveHistoryAdapter extends RecyclerView.Adapter<IncentiveHistoryAdapter.IncentiveHistoryViewHolder> {
    /**
     * Used for string resources, the clipboard service and toasts.
     */
    Context context;
    /**
     * Source of all rows: items and itemCode are read from it on every bind, so changes there
     * appear once the adapter is notified and rebinds.
     */
    IncentiveHistoryFragment fragment;

    public IncentiveHistoryAdapter(Context context, IncentiveHistoryFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public IncentiveHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_history_row,parent,false);
        IncentiveHistoryViewHolder  row = new IncentiveHistoryViewHolder (v);
        return row;
    }

    @Override
    public void onBindViewHolder(final IncentiveHistoryViewHolder holder, final int position) {

        // Three localized labels, each rendered in bold in front of its value below.
        String event = context.getResources().getString(R.string.event_new_game_event);
        String itC = context.getResources().getString(R.string.event_new_game_item);
        String item = context.getResources().getString(R.string.event_new_game_detail);

        // Built as HTML so the labels can be bold and the lines broken. With labels E, C and D,
        // the text reads "E name : game", then "C game item code", then D on its own line followed
        // by "item name : description".
        String eventMessage = "<b>"+event+" </b>" + fragment.items.get(position).getEvent_Name()+ " : " +fragment.items.get(position).getGameName_Download() + "<br>"+
                "<b>"+itC+" </b>" + fragment.items.get(position).getGameName_ItemCode()+ "<br>"+
                "<b>"+item+" </b><br>" +fragment.items.get(position).getItem_Name()+ " : " +fragment.items.get(position).getItem_Description();

        // HtmlUtils.parseHtml turns the markup into styled text for the TextView.
        holder.eventText.setText(HtmlUtils.parseHtml(eventMessage));
        holder.itemCodeText.setText(fragment.items.get(position).getItemcode());

        String getCodeDate = fragment.items.get(position).getGetCodeDate();

        holder.dateText.setText(getCodeDate);

        //expand or collapse the row when the expand area is clicked
        holder.expandArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's visibility alone holds the expanded state; 270 degrees marks open
                // and 90 marks closed, the same values the end of the bind sets.
                if (holder.expandLayout.getVisibility() == View.GONE){
                    holder.expandLayout.setVisibility(View.VISIBLE);
                    holder.arrowImage.setRotation(270);
                } else {
                    holder.expandLayout.setVisibility(View.GONE);
                    holder.arrowImage.setRotation(90);
                }
            }
        });

        //copy the item code to the clipboard when the item code row is clicked
        holder.itemCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label, and its text is whatever the code view shows at the
                // moment of the tap.
                ClipData clip = ClipData.newPlainText(null, holder.itemCodeText.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "Copy Item code to Clipboard", Toast.LENGTH_LONG).show();

            }
        });

        // A row whose item code equals fragment.itemCode starts expanded, with the arrow set as if
        // it had been tapped. Other rows start collapsed, whatever their recycled view showed.
        if (fragment.items.get(position).getItemcode().equals(fragment.itemCode)){
            holder.expandLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setRotation(270);
        } else {
            // Because this runs on every bind, a row the user opened shows collapsed again after
            // it scrolls away and is bound again.
            holder.expandLayout.setVisibility(View.GONE);
            holder.arrowImage.setRotation(90);
        }
    }

    @Override
    public int getItemCount() {
        // Must match fragment.items, because every bind indexes that list by position.
        return fragment.items.size();
    }


     /**
      * Holds the row's views, looked up once when the row is created so that binding does not
      * search the layout again.
      */
     class IncentiveHistoryViewHolder extends RecyclerView.ViewHolder {

         ImageView rewardImage;
         ImageView arrowImage;

         TextView eventText;
         TextView itemCodeText;
         TextView dateText;
        TextView descriptionText;
        LinearLayout expandLayout;
        LinearLayout itemCodeLayout;
        LinearLayout expandArea;

        public  IncentiveHistoryViewHolder(View itemView) {

            super(itemView);

            eventText = (TextView) itemView.findViewById(R.id.txtEvent);
            itemCodeText = (TextView) itemView.findViewById(R.id.txtItemCode);
            dateText = (TextView) itemView.findViewById(R.id.txtDate);
            descriptionText = (TextView) itemView.findViewById(R.id.txtDescription);
            expandLayout = (LinearLayout) itemView.findViewById(R.id.expandRow);
            itemCodeLayout = (LinearLayout) itemView.findViewById(R.id.itemCodeRow);
            expandArea = (LinearLayout) itemView.findViewById(R.id.expandArea);

            rewardImage = (ImageView) itemView.findViewById(R.id.imgReward);
            arrowImage = (ImageView) itemView.findViewById(R.id.imgArrow);
        }
    }

}
