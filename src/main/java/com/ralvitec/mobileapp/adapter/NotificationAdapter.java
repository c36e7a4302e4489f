/*
 * Fills a RecyclerView with two kinds of rows read straight from MessageFragment's static lists.
 * Every extraItems entry comes first as a reward header row, then every items entry as a
 * notification row, so positions at or past extraItems.size() are shifted down by that size before
 * indexing items. Binding stores the position on the card as a tag, and the click listener reads
 * it back to choose between a lucky-code screen, an incentive claim and redeem through SdkManager,
 * a news detail screen, or a plain alert. Redeem and claim outcomes end in showResultDialog. Both
 * lists are read on every count, bind and click, so they must not change without the adapter being
 * notified.
 */
package com.ralvitec.mobileapp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment;
import com.ralvitec.mobileapp.RalvitecNewsActivity.LuckyCodeActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.ContextHolder;
import com.ralvitec.mobileapp.Utils.DailyLuckyDatabase;
import com.ralvitec.mobileapp.Utils.HtmlUtils;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.NotificationRecord;
import com.ralvitec.mobileapp.news.MessageFragment;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{

    /**
     * Used for resources, the claim-flow dialogs and starting activities; the claim failure path
     * casts it to Activity, so it must be an Activity when that path runs.
     */
    Context context;
    /**
     * Owner of the notification alert, and the activity whose isFinishing check decides whether
     * showResultDialog shows anything.
     */
    Activity activity;
    /**
     * Supplies getContext for the news intents; its items field is the same static list that is
     * read elsewhere as MessageFragment.items.
     */
    MessageFragment newsData;

    /**
     * Holds read state: a click on a notification row reads the unread count and marks the row
     * read by its key id.
     */
    NotificationDatabase notificationDatabase;
    ContextHolder contextHolder;
    DailyLuckyDatabase dailyLuckyDatabase;

    /**
     * View type for positions inside extraItems; view_row_news covers every position after them.
     */
    final static int view_header = 0;
    final static int view_row_news = 1;

    public NotificationAdapter(MessageFragment newsData,
                               Context context,
                               Activity activity,
                               NotificationDatabase notificationDatabase,
                               DailyLuckyDatabase dailyLuckyDatabase){
        this.newsData = newsData;

        this.context = context;
        this.activity = activity;
        this.notificationDatabase = notificationDatabase;

        this.dailyLuckyDatabase = dailyLuckyDatabase;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        bindRow(holder, position);
    }

    /**
     * Both view types inflate the same notification_row layout and differ only in the holder's
     * viewType; RecyclerView recycles holders per view type, so the padding set on header icons
     * stays on header holders.
     */
    public NotificationViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row, parent, false);
        NotificationViewHolder vholder = new NotificationViewHolder(view,viewType);

        contextHolder = new ContextHolder(context);

        return vholder;
    }

    /**
     * Fills one holder and rewires its click listener; with two extra items and position 3, the
     * news branch runs and shows items index 1.
     */
    public void bindRow(NotificationViewHolder holder, int position){

        if(holder.viewType == view_header) {

            holder.titleText.setText(MessageFragment.extraItems.get(position).getTitle());
            // Dates arrive as text in the format parseDateToMillis expects and are shown relative
            // to now at minute resolution; an unparseable date becomes 0, so the span is measured
            // from the epoch.
            holder.dateText.setText(DateUtils.getRelativeTimeSpanString(parseDateToMillis(MessageFragment.extraItems.get(position).getDateReceiver()), System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS));
            holder.gameImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_rewards));
            holder.gameImage.setPadding(20,20,20,20);

        } else if(holder.viewType == view_row_news){

            // Shift past the header rows: with 2 extra items, position 2 maps to items index 0.
            int tmp_pos = position-MessageFragment.extraItems.size();

            holder.dateText.setText(DateUtils.getRelativeTimeSpanString(parseDateToMillis(MessageFragment.items.get(tmp_pos).getDateReceiver()), System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS));

            // Boolean.valueOf gives true only for "true" in any letter case; null or any other
            // text counts as false, so such rows take the image branch below.
            if(Boolean.valueOf(newsData.items.get(tmp_pos).getIsOtherNews())){

                // Other-news rows show the launcher icon and mark unread in blue and read in grey.
                // Other rows load the item image and restore the layout's own text colour.
                if(!Boolean.valueOf(MessageFragment.items.get(tmp_pos).getIsReaded())){

                    holder.gameImage.setImageResource(R.mipmap.ic_launcher);
                    holder.titleText.setText(MessageFragment.items.get(tmp_pos).getAlert());

                    holder.titleText.setTextColor(Color.parseColor("#0091EA"));
                }else {
                    holder.gameImage.setImageResource(R.mipmap.ic_launcher);
                    holder.titleText.setText(MessageFragment.items.get(tmp_pos).getAlert());

                    holder.titleText.setTextColor(Color.parseColor("#BDBDBD"));
                }
            }else {

                // Reset first because a recycled news holder may still carry the blue or grey
                // colour set while it showed an other-news row.
                holder.titleText.setTextColor(holder.defaultTitleColors);
                if(!Boolean.valueOf(MessageFragment.items.get(tmp_pos).getIsReaded())){

                    // Universal Image Loader fills the recycled view asynchronously from the
                    // item's image URL, using the shared display options from MainTabActivity.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(MessageFragment.items.get(tmp_pos).getImage(), holder.gameImage, MainTabActivity.imageOptionsAlt);

                    holder.titleText.setText(MessageFragment.items.get(tmp_pos).getAlert());

                }else {

                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(MessageFragment.items.get(tmp_pos).getImage(), holder.gameImage, MainTabActivity.imageOptionsAlt);

                    holder.titleText.setText(MessageFragment.items.get(tmp_pos).getAlert());

                }

            }
        }

        // The tag holds the adapter position at bind time; the listener reads it at click time
        // instead of capturing position, so rebinding a recycled card also changes what a click
        // opens.
        holder.cardView.setTag(position);

        // A new listener is set on every bind and replaces the card's previous one.
        setRowClickListener(holder.cardView);
    }

    // "ddMMyyyy, HHmmss"
    public long parseDateToMillis(String time) throws ParseException {

        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy, HHmmss", Locale.US);

        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (java.text.ParseException e) {


            e.printStackTrace();
        }

        long unixTime = 0;
        if(date != null) {
            unixTime = date.getTime();
        }

        return unixTime;

    }

    /**
     * Routes a click by the tagged position: below extraItems.size() it handles a reward entry,
     * otherwise a notification entry whose index is shifted by that size.
     */
    private void setRowClickListener(final CardView cardView){

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int tmp_pos = (int) cardView.getTag();

                if(tmp_pos < MessageFragment.extraItems.size()) {

                    // Collects the reward entry's fields as JSON; a JSONException keeps whatever
                    // fields were put before it and the flow continues.
                    JSONObject data = new JSONObject();
                    String datakey = "";
                    try {


                        data.put("eventid", MessageFragment.extraItems.get(tmp_pos).getEventid());
                        data.put("luckycode", MessageFragment.extraItems.get(tmp_pos).getLuckycode());
                        data.put("title",MessageFragment.extraItems.get(tmp_pos).getTitle());
                        data.put("linkpolicy",MessageFragment.extraItems.get(tmp_pos).getLinkpolicy());
                        data.put("message",MessageFragment.extraItems.get(tmp_pos).getMessage());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // An entry whose luckycode is exactly "1" goes to LuckyCodeActivity with the
                    // JSON text as the data extra; any other value takes the claim path.
                    if(MessageFragment.extraItems.get(tmp_pos).getLuckycode()
                            .equals("1")) {

                        datakey = data.toString();

                        Intent i = new Intent(context,LuckyCodeActivity.class);
                        i.putExtra("data",datakey);

                        // NEW_TASK allows startActivity from a non-Activity context;
                        // REORDER_TO_FRONT brings an existing LuckyCodeActivity forward instead of
                        // stacking another.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(i);

                    }else {

                        String tmpId = "";
                        try {
                            // tmpId stays empty when eventid was not stored, and the claim then
                            // runs with an empty id.
                            if(data.has("eventid")) {
                                tmpId = data.getString("eventid");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Final copy so the anonymous redeem callback can capture the id; tmpId is
                        // reassigned above and so cannot be captured itself.
                        final String eventIdCopy = tmpId;

                        // check if event still available
                        SdkManager.getInstance().claimIncentive(tmpId, new WelriRia.CodeCallback() {

                            // A claim code of 0 starts redeemItemCode with the SDK master id and
                            // the event id; any other code skips redeeming and shows the
                            // time-expire string in a failure-styled dialog.
                            @Override
                            public void onCode(int code) {

                                // validate claim code, if ok, then redeem the code
                                if (code == 0) {
                                    SdkManager.getInstance().redeemItemCode(context, SdkManager.getInstance().getMasterId(), eventIdCopy, new WelriRia.DetailCallback() {
                                        @Override
                                        public void onDetail(int code, String itemCode, String eventName, String prizeValue, String itemName) {

                                            String msg;

                                            String copy_itemCode;
                                            String copy_itemName;


                                            // Code 0 shows the prize label as HTML with the item
                                            // code in bold coloured text, then returns so the
                                            // shared showResultDialog call at the end does not run
                                            // a second time.
                                            if (code == 0) {


                                                String prizeLabel = context.getResources().getString(R.string.event_new_game_congrat)+"<br>"+prizeValue+" "+itemName+" : <br><b><font color=\"#00AAEC\">"+itemCode+"</font></b><br>"+context.getResources().getString(R.string.event_new_game_from_event)+eventName;

                                                showResultDialog(code, itemCode, prizeLabel);

                                                return;


                                            } else if(code == 5) {
                                                // Codes 5, 6 and every other non-zero code pass
                                                // their message in the itemName slot, which
                                                // showResultDialog renders as the dialog body next
                                                // to a red Close button.
                                                msg = context.getResources().getString(R.string.event_new_game_you_already);

                                                copy_itemCode = itemCode;
                                                copy_itemName = msg;

                                            } else if(code == 6) {
                                                msg = context.getResources().getString(R.string.event_new_game_oh_too_late);

                                                copy_itemCode = itemCode;
                                                copy_itemName = msg;
                                            } else {
                                                // Unknown codes show the raw number, e.g. code 3
                                                // reads "You got some error code = 3".
                                                msg = "You got some error code = " + String.valueOf(code);

                                                copy_itemCode = itemCode;
                                                copy_itemName = msg;
                                            }
                                            showResultDialog(code,copy_itemCode,copy_itemName);
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            // A redeem failure shows the SDK message in a plain
                                            // alert whose OK button only closes it.
                                            super.onFailure(message);
                                            (new AlertDialog.Builder(context))
                                                    .setTitle("Error")
                                                    .setMessage(message)
                                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                } else {

                                    showResultDialog(code,"",context.getResources().getString(R.string.event_new_game_time_expire));

                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                super.onFailure(message);

                                // The cast requires context to be an Activity; the alert is
                                // skipped while that activity is finishing, so no dialog is
                                // attached to a closing window.
                                if(!((Activity)context).isFinishing()) {
                                    (new AlertDialog.Builder(context))
                                            .setTitle("Error")
                                            .setMessage(message)
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    }

                }else {

                    // Convert to an items index: with 2 extra items, tag 4 becomes index 2.
                    tmp_pos = tmp_pos-MessageFragment.extraItems.size();

                    // get unread count
                    int new_count = notificationDatabase.getUnreadCount();

                    // set notification page readed
                    notificationDatabase.markNotificationRead(MessageFragment.items.get(tmp_pos).getKeyId());

                    if(notificationDatabase.getUnreadCount() == 0 && new_count == 1 || new_count <= 0) {

                    }

                    // getNews_link must return non-null here, since it is logged and then compared
                    // with equals in both branches below.
                    Log.d("bugPlay",MessageFragment.items.get(tmp_pos).getNews_link());

                    // isOtherNews is compared as text: "false" with a non-empty link opens the
                    // notification news view, "true" with a non-empty link the system news view,
                    // and an empty link or any other flag value falls through to the alert.
                    if("false".equals(MessageFragment.items
                            .get(tmp_pos).getIsOtherNews())
                            && !MessageFragment.items
                                .get(tmp_pos).getNews_link().equals("")) {
                        openNotiNews(MessageFragment.items, tmp_pos);
                    }else if("true".equals(MessageFragment.items
                            .get(tmp_pos).getIsOtherNews())
                            && !MessageFragment.items
                            .get(tmp_pos).getNews_link().equals("")){
                        openSystemNews(MessageFragment.items, tmp_pos);

                    }else{

                        (new AlertDialog.Builder(activity))
                                .setTitle(newsData.items.get(tmp_pos).getGameName())
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage(newsData.items.get(tmp_pos).getAlert())
                                .setPositiveButton(R.string.ppn_noti_mess_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Only the OK button calls MessageFragment.refreshData;
                                        // closing the alert another way, such as with back, skips
                                        // it.
                                        MessageFragment.refreshData();

                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher)
                                .show();
                    }
                }

            }
        });
    }

    /**
     * Shows a title-less dialog from event_new_game_alert with the image and first detail text
     * hidden and itemName rendered as HTML in txtDetail2. Code 0 gives an OK button that starts
     * IncentiveHistoryFragment with the item code as an extra; any other code gives a red Close
     * button that only dismisses. A touch outside does not close it.
     */
    private void showResultDialog(final int code,final String itemCode,String itemName){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.event_new_game_alert);
        dialog.setCanceledOnTouchOutside(false);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtDetail = (TextView) dialog.findViewById(R.id.txtDetail);

        final ImageView imgGame = (ImageView) dialog.findViewById(R.id.imgGame);
        ImageView btnClose = (ImageView) dialog.findViewById(R.id.btnClose);

        btnClose.setColorFilter(Color.LTGRAY);

        imgGame.setVisibility(View.GONE);
        txtDetail.setVisibility(View.GONE);

        TextView txtSuccess = (TextView) dialog.findViewById(R.id.txtDetail2);
        txtSuccess.setVisibility(View.VISIBLE);

        txtSuccess.setText(HtmlUtils.parseHtml(itemName));

        Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        btnAccept.setText("OK");

        if(code != 0) {
            btnAccept.setText("Close");
            btnAccept.setBackgroundColor(Color.RED);
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemCode is captured when the dialog is built; the dismiss below runs for every
                // code.
                if(code == 0) {
                    // open incentive history
                    Intent intent = new Intent(context, IncentiveHistoryFragment.class);

                    intent.putExtra("itemCode", itemCode);

                    context.startActivity(intent);
                }
                    dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Uses activity rather than context for the finishing check; when it is finishing the
        // dialog is built but never shown.
        if(!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Both openers serialise the record with newsToJson into the news extra; this one also sets
     * isFromNoti and openBy "noti", while openSystemNews sets only openBy "system".
     */
    public void openNotiNews(ArrayList<NotificationRecord> item, int position){
        Intent i = new Intent(newsData.getContext(),NewsDetailActivity.class);

        // NEW_TASK allows startActivity from context even when it is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("isFromNoti",true);
        i.putExtra("openBy","noti");
        i.putExtra("news",newsToJson(item.get(position)));

        context.startActivity(i);
    }
    public void openSystemNews(ArrayList<NotificationRecord> item, int position){
        Intent i = new Intent(newsData.getContext(),NewsDetailActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("openBy","system");
        i.putExtra("news",newsToJson(item.get(position)));

        context.startActivity(i);
    }

    /**
     * Copies the record's fields into a NewsItem, with like fixed at "0", and returns Gson's JSON
     * of it, which NewsDetailActivity receives as a string extra.
     */
    public String newsToJson(NotificationRecord item){
        NewsResponse.NewsItem jonItem = new NewsResponse.NewsItem();

        jonItem.setHtml(item.getLink());
        jonItem.setNewsID(item.getId());
        jonItem.setLike("0");
        jonItem.setSubject(item.getAlert());
        jonItem.setWebName(item.getGameName());
        jonItem.setWebID(item.getGameID());
        jonItem.setGames_detail_iconGame306(item.getGameIcon());
        jonItem.setStartDate(item.getDateStart());
        jonItem.setTypeName(item.getCategoryIOS());
        jonItem.setEndDate(item.getDateEnd());
        jonItem.setViews(item.getViews());

        Gson gson = new Gson();
        return gson.toJson(jonItem);
    }

    @Override
    public int getItemCount() {
        // Header rows come first, so the count is the sum: 2 extra items and 5 items give 7
        // positions.
        return MessageFragment.items.size()+MessageFragment.extraItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With 2 extra items, positions 0 and 1 are headers and position 2 onward are news rows.
        if(position < MessageFragment.extraItems.size()) {
            return view_header;
        }else {
            return view_row_news;
        }

    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        protected ImageView gameImage;
        protected TextView titleText;
        protected ColorStateList defaultTitleColors;

        protected TextView dateText;

        protected CardView cardView;

        int viewType;

        public NotificationViewHolder(View v,int viewType) {
            super(v);

            gameImage = (ImageView) v.findViewById(R.id.gameImg);
            titleText = (TextView) v.findViewById(R.id.txtNews);
            // Captured before any bind changes the colour, so it keeps the layout's original
            // colours for the reset in bindRow.
            defaultTitleColors = titleText.getTextColors();
            dateText = (TextView) v.findViewById(R.id.txtDate);

            cardView = (CardView) v.findViewById(R.id.cv);

            // Any type other than the two known ones leaves viewType at its default of 0, which
            // equals view_header.
            if(viewType == view_header) {
                this.viewType = view_header;
            }else if(viewType == view_row_news){
                this.viewType = view_row_news;
            }

        }
    }
}
