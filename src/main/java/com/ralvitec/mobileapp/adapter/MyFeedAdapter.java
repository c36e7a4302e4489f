/*
 * Binds each entry of a NewsResponse data list to a card row and wires the row's controls to local
 * stores and to remote count updates. bindItem fills text, images and on/off icons, tags each
 * clickable view with its adapter position, and attaches listeners that read that tag back on
 * click to find the entry. Like and share clicks record the news in FavoriteNewsManager under the
 * like or share key and call the server with the news id; the replies rewrite the entry's count
 * and refresh the list, and a failed like call reverses the local record. Reminder clicks either
 * drop the stored reminder at once or run a date dialog then a time dialog before storing a
 * NewsReminder and scheduling a notification. Favorite, game and detail clicks toggle the favorite
 * list, open the game screen, or hand the entry to the owning fragment.
 */
package com.ralvitec.mobileapp.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.MasterApplication;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsReminder;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.ShareResponse;
import com.ralvitec.mobileapp.news.FavoriteFragment;
import com.ralvitec.mobileapp.news.ReminderFragment;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the news rows of the my feed list.
 */
public class MyFeedAdapter extends RecyclerView.Adapter<MyFeedAdapter.MyFeedViewHolder> {

    /**
     * Backing list for every row. Position tags index into its getData() list, and
     * updateLikeOrShare and the HTTP callbacks change its entries in place.
     */
    private NewsResponse newsList;
    /**
     * Last parsed like reply; only its like count is copied back into the entry.
     */
    private NewsLike likeResult;
    /**
     * Last parsed share reply; only its share count is copied back into the entry.
     */
    private ShareResponse shareResult;
    private Activity activity;
    /**
     * Owning fragment, used for its Facebook share dialog and callback manager and for opening a
     * news detail.
     */
    private MyFeedFragment clickListener;
    /**
     * Reminder storage under MainTabActivity.reminderKey; its hasReminder result picks the bell
     * icon and decides whether a click adds or removes.
     */
    private NewsStorage reminderStore;
    /**
     * Holds three separate lists chosen by key: favorites, liked news and shared news.
     */
    private FavoriteNewsManager favoriteStore;
    private GameFollowManager followStore;


    @Override
    public MyFeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    /**
     * Binding is delegated to bindItem so all row setup lives in one method.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(MyFeedViewHolder holder, int position) {

        bindItem(holder,position);
    }


    /**
     * Every row uses the same layout, so viewType is ignored. Passing parent with attachToRoot
     * false gives the row the parent's layout params while leaving it to RecyclerView to add the
     * view.
     */
    public MyFeedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_feed_row, parent, false);
        return new MyFeedViewHolder(itemView);
    }

    /**
     * Keeps references only; no argument is copied, so later changes the caller makes to newsList
     * appear on the next rebind.
     */
    public MyFeedAdapter(NewsResponse newsList, Activity activity, MyFeedFragment clickListener, NewsStorage reminderStore, FavoriteNewsManager favoriteStore, GameFollowManager followStore) {
        this.newsList = newsList;
        this.activity = activity;
        this.clickListener = clickListener;
        this.reminderStore = reminderStore;
        this.favoriteStore = favoriteStore;
        this.followStore = followStore;
    }


    /**
     * Finds the first entry with a matching id. For action "like" the value becomes its like
     * count, for "share" its share count; the list is then refreshed and the loop stops. Any other
     * action or an unknown id changes nothing. Example: ("share", "42", "10") sets entry 42's
     * share count to "10" even though the parameter is named like.
     */
    public void updateLikeOrShare(String action, String newsId, String like) {
        for (int i=0; i<newsList.getData().size(); i++) {
            if (newsList.getData().get(i).getNewsID().equals(newsId)) {
                if (action.equals("like")) {
                    newsList.getData().get(i).setLike(like);
                    notifyDataSetChanged();
                    return;
                } else if (action.equals("share")) {
                    newsList.getData().get(i).setShare(like);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindItem(MyFeedViewHolder holder, int position) {

         // The start date from toMillis is shown relative to now with a minimum resolution of 1000
         // * 60 = 60000 ms, so a start five minutes ago reads as minutes, not seconds. If parsing
         // failed, toMillis returns 0 and the label measures from the epoch.
         holder.dateText.setText(DateUtils.getRelativeTimeSpanString(toMillis(newsList.getData().get(position).getStartDate()),System.currentTimeMillis(),1000 * 60));
         holder.gameName.setText(newsList.getData().get(position).getWebName());
         holder.headerText.setText(newsList.getData().get(position).getSubject());
         ImageLoader.getInstance().displayImage(newsList.getData().get(position).getHilightPic(), holder.newsImage, MainTabActivity.imageOptionsAlt);
         ImageLoader.getInstance().displayImage(newsList.getData().get(position).getGames_detail_iconGame306(), holder.gameImage, MainTabActivity.imageOptions);
         // The banner height comes from the static MyFeedFragment.bannerWidth field rather than
         // from the layout, so every row's image shares that one size.
         holder.newsImage.getLayoutParams().height = MyFeedFragment.bannerWidth;

         holder.likeCount.setText(newsList.getData().get(position).getLike());
         // The liked icon is picked by containsNews on the like list, while the like click checks
         // the same list with hasNews.
         if (favoriteStore.containsNews(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID())) {
             holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(MasterApplication.getAppContext(), R.drawable.ico_like_on));
         } else {
             holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(MasterApplication.getAppContext(), R.drawable.ico_like_off1));
         }
         holder.shareCount.setText(newsList.getData().get(position).getShare());
         // Tags are rewritten on every bind because views are recycled; without this a reused view
         // would keep pointing at the entry it showed before.
         holder.likeIcon.setTag(position);
         holder.likeArea.setTag(position);
         // Listeners are attached again on each bind; setOnClickListener replaces the previous
         // one, so each control keeps a single listener.
         setupLikeClick(holder.likeArea,holder.likeCount);
        // The shared icon is lit when the news is in the share list under
        // MainTabActivity.shareAction.
        if (favoriteStore.containsNews(MainTabActivity.shareAction, newsList.getData().get(position).getNewsID())) {
            holder.shareIcon.setImageDrawable(ContextCompat.getDrawable(MasterApplication.getAppContext(), R.drawable.ico_share_on2));
        } else {
            holder.shareIcon.setImageDrawable(ContextCompat.getDrawable(MasterApplication.getAppContext(), R.drawable.ico_share_off));
        }
         holder.shareArea.setTag(position);
         setupShareClick(holder.shareArea,holder.shareCount);
         holder.gameImageCard.setTag(position);
         setupGameClick(holder.gameImageCard);
         holder.cardView.setTag(position);
         holder.newsArea.setTag(position);
         setupDetailClick(holder.newsArea);
         // The favorite icon reflects hasNews on the favorite list.
         if (favoriteStore.hasNews(MainTabActivity.favoriteKey, newsList.getData().get(position).getNewsID())) {
             holder.favoriteIcon.setImageResource(R.drawable.ico_favorite_on2);
         } else {
             holder.favoriteIcon.setImageResource(R.drawable.ico_favorite_off);
         }
         holder.favoriteIcon.setTag(position);
         setupFavoriteClick(holder.favoriteIcon);
         // The bell icon reflects whether a reminder is stored for this news id.
         if (reminderStore.hasReminder(MainTabActivity.reminderKey, newsList.getData().get(position).getNewsID())) {
             holder.reminderIcon.setImageResource(R.drawable.ico_notice_on);
         } else {
             holder.reminderIcon.setImageResource(R.drawable.ico_notice_off);
         }
         holder.reminderIcon.setTag(position);
         setupReminderClick(holder.reminderIcon);
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the data list, so getData() must return a list here.
        return newsList.getData().size();
    }

    /**
     * Holds references to each row view so binding avoids repeated findViewById lookups; the
     * fields are package-private and read only by this adapter.
     */
    public static class MyFeedViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView gameImage;
        TextView headerText;
        ImageView newsImage;
        TextView gameName;
        ImageView favoriteIcon;
        ImageView reminderIcon;
        ImageView likeIcon;
        TextView likeCount;
        TextView shareCount;
        LinearLayout likeArea;
        LinearLayout shareArea;
        LinearLayout newsArea;
        TextView dateText;
        ImageView shareIcon;
        View gameImageCard;

        public MyFeedViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView)itemView.findViewById(R.id.cardview);
            gameImage = (ImageView)itemView.findViewById(R.id.gameImg);
            headerText = (TextView)itemView.findViewById(R.id.hederNews);
            newsImage = (ImageView)itemView.findViewById(R.id.newsimg);
            gameName = (TextView)itemView.findViewById(R.id.txt_namegame);
            favoriteIcon = (ImageView)itemView.findViewById(R.id.favoriteIcon_myfeed);
            reminderIcon = (ImageView)itemView.findViewById(R.id.reminderIcon_myfeed);
            likeIcon = (ImageView)itemView.findViewById(R.id.likeMyFeed_img);
            likeCount = (TextView)itemView.findViewById((R.id.sumLikeMyFeed_txt));
            shareCount = (TextView)itemView.findViewById((R.id.sumShareMyFeed_txt));
            likeArea = (LinearLayout)itemView.findViewById(R.id.likeArea);
            shareArea = (LinearLayout)itemView.findViewById(R.id.shareArea);
            newsArea = (LinearLayout)itemView.findViewById(R.id.newsArea);
            dateText = (TextView)itemView.findViewById(R.id.dateNews);
            shareIcon = (ImageView)itemView.findViewById(R.id.shareMyFeed_img);
            gameImageCard = itemView.findViewById(R.id.gameImgCard);

        }
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" shape in the device's default zone into epoch milliseconds.
     * A string the pattern cannot match is logged and yields 0.
     */
    private long toMillis(String dates) {
        // A new formatter per call means no formatter state is shared between binds.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long dateMillis = 0L;
        try {
            dateMillis = sdf.parse(dates).getTime();
        } catch (cz.msebera.android.httpclient.ParseException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateMillis;
    }

    /**
     * Opens a 12-hour time dialog preset to today's hour and minute. On confirm it keeps cal's
     * date, sets the chosen hour and minute with seconds at zero, then adds or cancels the
     * reminder per the cancel flag. Example: choosing 7:30 PM gives hour 19, minute 30, second 0
     * on the date picked earlier.
     */
    private void showTimePicker(final Calendar today, final Calendar cal, final boolean cancel, final int pos) {

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // This set call leaves the millisecond field as it was after cal was last reset to
                // the current time.
                cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),hourOfDay,minute,00);
                if (!cancel) {
                    addReminder(cal,pos);
                } else {
                    cancelReminder(cal,pos);
                }
            }
        },today.get(Calendar.HOUR_OF_DAY),today.get(Calendar.MINUTE),false);
        timePickerDialog.show();
    }

    /**
     * Copies the entry's fields into a NewsReminder that fires at cal, stores it, schedules a
     * notification titled with the subject, then refreshes this list and the reminder screen.
     */
    private void addReminder(Calendar cal, int pos) {
        NewsReminder remindItem = new NewsReminder(newsList.getData().get(pos).getNewsID(),newsList.getData().get(pos).getWebName(),newsList.getData().get(pos).getGames_detail_iconGame306(),newsList.getData().get(pos).getGames_detail_cms_gameid(),newsList.getData().get(pos).getHtml(),newsList.getData().get(pos).getLink(),
                newsList.getData().get(pos).getSubject(),newsList.getData().get(pos).getSubject(),newsList.getData().get(pos).getStartDate(),newsList.getData().get(pos).getEndDate(),
                newsList.getData().get(pos).getStartDate(),cal,"0",newsList.getData().get(pos).getViews(),newsList.getData().get(pos).getTypeName()
                ,newsList.getData().get(pos).getShare(),newsList.getData().get(pos).getHilightPic());
        reminderStore.addReminder(MainTabActivity.reminderKey,remindItem);
        MainTabActivity.scheduleNotification(remindItem,newsList.getData().get(pos).getSubject(),cal);
        notifyDataSetChanged();

        ReminderFragment.refreshReminders();
    }

    /**
     * Builds the same reminder only to get its id. The stored reminder is looked up and passed to
     * showNewsNotification before removeReminder runs, since the lookup reads the store and would
     * find nothing afterwards.
     */
    private void cancelReminder(Calendar cal, int pos) {
        NewsReminder remindItem = new NewsReminder(newsList.getData().get(pos).getNewsID(),newsList.getData().get(pos).getWebName(),newsList.getData().get(pos).getGames_detail_iconGame306(),newsList.getData().get(pos).getGames_detail_cms_gameid(),newsList.getData().get(pos).getHtml(),newsList.getData().get(pos).getLink(),
                newsList.getData().get(pos).getSubject(),newsList.getData().get(pos).getSubject(),newsList.getData().get(pos).getStartDate(),newsList.getData().get(pos).getEndDate(),
                newsList.getData().get(pos).getStartDate(),cal,"0",newsList.getData().get(pos).getViews(),newsList.getData().get(pos).getTypeName()
                ,newsList.getData().get(pos).getShare(),newsList.getData().get(pos).getHilightPic());
        MainTabActivity.showNewsNotification(remindItem.getNewsid(),reminderStore.getReminder(MainTabActivity.reminderKey,remindItem.getNewsid()));
        reminderStore.removeReminder(MainTabActivity.reminderKey,remindItem.getNewsid());
        notifyDataSetChanged();

        ReminderFragment.refreshReminders();
    }

    /**
     * One Calendar is created per bind and shared by every click on this icon; each date pick
     * resets it to the current time first, so an earlier pick does not carry over.
     */
    private void setupReminderClick(final ImageView reminderIcon) {
        final Calendar cal = Calendar.getInstance();
        reminderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag at click time, so it matches the entry the
                // recycled view shows now.
                final int position = (int)reminderIcon.getTag();
                // An existing reminder is removed at once with no dialogs: the stored reminder
                // goes to showNewsNotification, is deleted, and the reminder screen is refreshed.
                if (reminderStore.hasReminder(MainTabActivity.reminderKey,newsList.getData().get(position).getNewsID())) {
                    MainTabActivity.showNewsNotification(newsList.getData().get(position).getNewsID(),reminderStore.getReminder(MainTabActivity.reminderKey,newsList.getData().get(position).getNewsID()));

                    reminderStore.removeReminder(MainTabActivity.reminderKey,newsList.getData().get(position).getNewsID());

                    ReminderFragment.refreshReminders();
                } else {
                    // Otherwise the flow is date dialog, then showTimePicker, then addReminder;
                    // nothing is stored until both dialogs are confirmed.
                    final Calendar today = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            cal.setTimeInMillis(System.currentTimeMillis());
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                            // A default SimpleDateFormat carries the device's default time zone,
                            // so cal uses that zone.
                            cal.setTimeZone(sdf.getTimeZone());
                            // Only year, month and day are set here; monthOfYear is zero-based
                            // like Calendar.MONTH, so it passes through unchanged, and the hour
                            // and minute stay at the current time until the time dialog overwrites
                            // them.
                            cal.set(year, monthOfYear, dayOfMonth);
                            showTimePicker(today, cal, false, position);
                        }
                    }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
                // This refresh runs right after the click; on the add path the dialogs are still
                // open, so the icon changes only when addReminder refreshes again.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles the news in the favorite list, then refreshes this list and the favorites screen.
     */
    private void setupFavoriteClick(final ImageView favoriteIcon) {
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int)favoriteIcon.getTag();
                String newsId = newsList.getData().get(position).getNewsID();
                if (favoriteStore.hasNews(MainTabActivity.favoriteKey, newsId)) {
                    favoriteStore.removeNews(MainTabActivity.favoriteKey, newsId);
                } else {
                    // The stored copy uses the fixed values "2", "event" and true, and the like
                    // count is joined with "" so a String is passed.
                    NewsItem itemss = new NewsItem(newsList.getData().get(position).getSubject(),newsList.getData().get(position).getNewsID(),newsList.getData().get(position).getWebName(),newsList.getData().get(position).getGames_detail_iconGame306()
                            ,newsList.getData().get(position).getGames_detail_cms_gameid(),newsList.getData().get(position).getHtml(),newsList.getData().get(position).getLink(),newsList.getData().get(position).getStartDate(),newsList.getData().get(position).getStartDate()
                            ,newsList.getData().get(position).getEndDate(),"2","event",true,newsList.getData().get(position).getLike()+"",newsList.getData().get(position).getViews(),newsList.getData().get(position).getTypeName(),newsList.getData().get(position).getShare(),newsList.getData().get(position).getHilightPic());
                    favoriteStore.addNews(MainTabActivity.favoriteKey, itemss);
                }
                notifyDataSetChanged();

                FavoriteFragment.refreshFavorites();
            }
        });
    }

    /**
     * Likes or unlikes locally first and then tells the server: count "1" when the news is not yet
     * in the like list, "0" when it is. The list refresh shows the icon change at once, while the
     * number changes only when the server replies.
     */
    private void setupLikeClick(final LinearLayout likeArea, final TextView likeCount) {
        likeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int)likeArea.getTag();
                if (!favoriteStore.hasNews(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID())) {
                    NewsItem itemss = new NewsItem(newsList.getData().get(position).getSubject(),newsList.getData().get(position).getNewsID(),newsList.getData().get(position).getWebName(),newsList.getData().get(position).getGames_detail_iconGame306()
                            ,newsList.getData().get(position).getGames_detail_cms_gameid(),newsList.getData().get(position).getHtml(),newsList.getData().get(position).getLink(),newsList.getData().get(position).getStartDate(),newsList.getData().get(position).getStartDate()
                            ,newsList.getData().get(position).getEndDate(),"2","event",true,likeCount.getText()+"",newsList.getData().get(position).getViews(),newsList.getData().get(position).getTypeName(),newsList.getData().get(position).getShare(),newsList.getData().get(position).getHilightPic());
                    sendLikeUpdate(newsList.getData().get(position).getNewsID(),"1",position);

                    // Adding goes through a new FavoriteNewsManager built on the activity, while
                    // removal uses favoriteStore; both use the like key.
                    FavoriteNewsManager likeStore = new FavoriteNewsManager(activity);
                    likeStore.addNews(MainTabActivity.likeAction, itemss);
                } else {
                    favoriteStore.removeNews(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID());
                    sendLikeUpdate(newsList.getData().get(position).getNewsID(),"0",position);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the URL-encoded news id and the count as query parameters. On success the "result"
     * string is parsed as NewsLike and its like count is written into the entry at the captured
     * position.
     */
    private void sendLikeUpdate(String newsId, final String count, final int position) {
        String query = "newsid=" + Uri.encode(newsId) + "&count=" + count;
        MainTabActivity.httpClient.get(activity, "http://www.newsapp.example/th/apimobile/app2017/get_updatelike.php?" + query, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {
                    // A reply without a "result" string throws JSONException, which is only
                    // printed, so the entry keeps its old count.
                    likeResult = gson.fromJson(response.getString("result"),NewsLike.class);
                    // The position was captured when the request was sent; if the list changes
                    // before the reply, the count goes to whatever entry now sits at that index.
                    newsList.getData().get(position).setLike(likeResult.getLike());
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Undoes the local change: after a failed like ("1") the like record is removed; after
            // a failed unlike ("0") it is rebuilt from the current entry and added back.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (!count.equals("0")) {
                    favoriteStore.removeNews(MainTabActivity.likeAction, newsList.getData().get(position).getNewsID());
                } else {
                    NewsItem likeItem = new NewsItem(newsList.getData().get(position).getSubject(),newsList.getData().get(position).getNewsID(),newsList.getData().get(position).getWebName(),newsList.getData().get(position).getGames_detail_iconGame306()
                            , newsList.getData().get(position).getGames_detail_cms_gameid(),newsList.getData().get(position).getHtml(),newsList.getData().get(position).getLink(),newsList.getData().get(position).getStartDate(),newsList.getData().get(position).getStartDate()
                            ,newsList.getData().get(position).getEndDate(),"2","event",true,newsList.getData().get(position).getLike()+"",newsList.getData().get(position).getViews(),newsList.getData().get(position).getTypeName(),newsList.getData().get(position).getShare(),newsList.getData().get(position).getHilightPic());
                    FavoriteNewsManager likeStore = new FavoriteNewsManager(activity);
                    likeStore.addNews(MainTabActivity.likeAction, likeItem);
                }
                notifyDataSetChanged();
            }

            // Failures with a non-JSON body are routed to the JSON failure handler with a null
            // body, so both cases roll back the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Opens the game screen, passing the entry's game fields as intent extras;
     * FLAG_ACTIVITY_NEW_TASK is set on the intent.
     */
    private void setupGameClick(final View gameImgCard) {
        gameImgCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int)gameImgCard.getTag();
                Intent intent = new Intent(activity, GameMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("gameid",newsList.getData().get(position).getGames_detail_cms_gameid());
                intent.putExtra("gamename",newsList.getData().get(position).getWebName());
                intent.putExtra("gamecover",newsList.getData().get(position).getGames_detail_coverImage828());
                intent.putExtra("gameImage",newsList.getData().get(position).getGames_detail_iconGame306());
                intent.putExtra("game_link_youtube",newsList.getData().get(position).getGames_detail_social_youtube());
                intent.putExtra("gamefollower",newsList.getData().get(position).getGames_follow());
                intent.putExtra("gameType",newsList.getData().get(position).getGames_detail_info_type());
                intent.putExtra("gameCategory",newsList.getData().get(position).getGames_detail_info_category());
                intent.putExtra("gameAndroidURL",newsList.getData().get(position).getGames_detail_info_androidurl());
                intent.putExtra("gameAndroidScheme",newsList.getData().get(position).getGames_detail_info_androidscheme());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Each share click registers a callback and shows the share dialog for the tagged entry.
     */
    private void setupShareClick(final LinearLayout shareArea, final TextView shareCount) {
        shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook(shareArea,shareCount);
            }
        });
    }

    private void shareToFacebook(final LinearLayout newsShare, final TextView shareCount) {



        // The position is read once per click and captured by the callback registered below.
        final int position = (int)newsShare.getTag();

        // A new callback is registered on the fragment's shared dialog on every click, carrying
        // this click's position.
        clickListener.shareDialog.registerCallback(clickListener.callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("share","success : "+result.toString());
                // The server count update runs alongside the local record, so the saved share
                // count is the on-screen value from before the reply.
                sendShareUpdate(newsList.getData().get(position).getNewsID(),position);

                if (!favoriteStore.hasNews(MainTabActivity.shareAction, newsList.getData().get(position).getNewsID())) {
                    // not in the shared list yet, add it
                    NewsItem newsItem = new NewsItem(newsList.getData().get(position).getSubject(),newsList.getData().get(position).getNewsID(),newsList.getData().get(position).getWebName(),newsList.getData().get(position).getGames_detail_iconGame306()
                            ,newsList.getData().get(position).getGames_detail_cms_gameid(),newsList.getData().get(position).getHtml(),newsList.getData().get(position).getLink(),newsList.getData().get(position).getStartDate(),newsList.getData().get(position).getStartDate()
                            ,newsList.getData().get(position).getEndDate(),"2","event",true,newsList.getData().get(position).getLike(),newsList.getData().get(position).getViews(),newsList.getData().get(position).getTypeName(),shareCount.getText()+"",newsList.getData().get(position).getHilightPic());
                    FavoriteNewsManager likeStore = new FavoriteNewsManager(activity);
                    likeStore.addNews(MainTabActivity.shareAction, newsItem);
                } else {
                    // already in the shared list, replace it with the current entry
                    favoriteStore.removeNews(MainTabActivity.shareAction, newsList.getData().get(position).getNewsID());

                    NewsItem newsItem = new NewsItem(newsList.getData().get(position).getSubject(),newsList.getData().get(position).getNewsID(),newsList.getData().get(position).getWebName(),newsList.getData().get(position).getGames_detail_iconGame306()
                            ,newsList.getData().get(position).getGames_detail_cms_gameid(),newsList.getData().get(position).getHtml(),newsList.getData().get(position).getLink(),newsList.getData().get(position).getStartDate(),newsList.getData().get(position).getStartDate()
                            ,newsList.getData().get(position).getEndDate(),"2","event",true,newsList.getData().get(position).getLike(),newsList.getData().get(position).getViews(),newsList.getData().get(position).getTypeName(),shareCount.getText()+"",newsList.getData().get(position).getHilightPic());
                    FavoriteNewsManager likeStore = new FavoriteNewsManager(activity);
                    likeStore.addNews(MainTabActivity.shareAction, newsItem);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                Log.d("share","cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("share","error : "+error.getMessage());
            }
        });

        //Share Handler
        if (ShareDialog.canShow(ShareLinkContent.class)) {
                if (isHttpUrl(newsList.getData().get(position).getLink()) || isHttpUrl(newsList.getData().get(position).getHtml())) {

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(isHttpUrl(newsList.getData().get(position).getLink()) ? newsList.getData().get(position).getLink() : newsList.getData().get(position).getHtml()))
                            .setContentTitle(newsList.getData().get(position).getSubject())
                            .setImageUrl(newsList.getData().get(position).getHilightPic() != null ? Uri.parse(newsList.getData().get(position).getHilightPic()) : null)
                            .build();
                    clickListener.shareDialog.show(content);

                } else {
                    Toast.makeText(activity,"Sorry, this content not available to share.",Toast.LENGTH_LONG).show();
                }
        }

    }

    private boolean isHttpUrl(String words) {
        return (words.startsWith("http://") || words.startsWith("https://"));
    }


    /**
     * Always reports a count of 1. On success the returned share count replaces the entry's value;
     * on failure only the superclass handler runs, so the local share record stays as it is.
     */
    public void sendShareUpdate(String newsId, final int position) {

        String query = "newsid=" + Uri.encode(newsId) + "&count=1";
        MainTabActivity.httpClient.get(activity, "http://www.newsapp.example/th/apimobile/app2017/get_updateshare.php?" + query, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {
                    // As with likes, a missing "result" string is only printed and the entry's
                    // share count stays unchanged.
                    shareResult = gson.fromJson(response.getString("result"),ShareResponse.class);
                    newsList.getData().get(position).setShare(shareResult.getShare());
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    /**
     * Passes the tagged entry to the fragment, which opens the news detail.
     */
    private void setupDetailClick(final LinearLayout newsArea) {
        newsArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int)newsArea.getTag();
                clickListener.openNewsDetail(newsList.getData().get(position));
            }
        });
    }

}
