/*
 * Shows news items from a NewsResponse as cards in a RecyclerView and handles the like, share,
 * reminder, favorite and open-detail taps on each card. onBindViewHolder fills each card, stores
 * its adapter position as a tag on every tappable view, and attaches click handlers that read that
 * tag back at tap time. Like, favorite and share state is kept in a FavoriteNewsManager and
 * reminders in a NewsStorage, both created in onCreateViewHolder, so binding relies on a holder
 * having been created first. Like and share taps also call the server, and the counts it returns
 * are written into the shared news list before the cards are redrawn.
 */
package com.ralvitec.mobileapp.news;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.GameMainActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsReminder;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.ShareResponse;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over newsList.getData(); every handler indexes that list with the position tag set at
 * bind time, so the tags only match the list contents as they were when the card was bound.
 */
class NewsCardAdapter extends RecyclerView.Adapter<NewsCardAdapter.CardViewHolder> {

    /**
     * Activity used to show the date and time pickers, to start the detail screen for a result and
     * as the Context for share sync calls; context is used for drawables, toasts and the stores.
     */
    Activity activity;
    Context context;
    NewsResponse newsList;
    /**
     * Fragment that owns the Facebook callbackManager; bindShareClick registers the share callback
     * against it.
     */
    com.ralvitec.mobileapp.news.EventFragment2 controller;
    /**
     * Reminder store read with MainTabActivity.reminderKey; it is assigned in onCreateViewHolder,
     * not in the constructor, so it is null until the first holder is created.
     */
    NewsStorage noticeStore;
    /**
     * Store for like, share and favorite records under MainTabActivity.likeAction, shareAction and
     * favoriteKey; it is also assigned in onCreateViewHolder and replaced with a new instance each
     * time a holder is created.
     */
    FavoriteNewsManager engagementStore;

    /**
     * Last like result parsed in syncLike; it is read only right after parsing.
     */
    NewsLike likeResponse;
    /**
     * Last share result parsed in syncShare, used the same way.
     */
    ShareResponse shareResponse;

    /**
     * Caches the views of one card row so binding does not search the layout again; likeArea and
     * shareArea are the tap targets for like and share, while the icons only show state.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardLayout;
        TextView headline;
        TextView category;
        TextView date;
        ImageView coverImage;
        TextView eventDate;
        ImageView likeIcon;
        TextView likeCount;
        ImageView shareIcon;
        TextView shareCount;
        ImageView noticeIcon;
        ImageView favoriteIcon;

        RelativeLayout likeArea;
        RelativeLayout shareArea;

        public CardViewHolder(View v) {
            super(v);

            cardLayout = (RelativeLayout)v.findViewById(R.id.card);
            headline = (TextView)v.findViewById(R.id.txtNewsHead);
            category = (TextView)v.findViewById(R.id.txtCategory);
            date = (TextView)v.findViewById(R.id.txtDate);
            coverImage = (ImageView)v.findViewById(R.id.imgNewsCover);
            eventDate = (TextView)v.findViewById(R.id.txtEventDate);
            likeIcon = (ImageView)v.findViewById(R.id.imgIcoLike);
            likeCount = (TextView)v.findViewById(R.id.txtLike);
            shareIcon = (ImageView)v.findViewById(R.id.imgIcoShare);
            shareCount = (TextView)v.findViewById(R.id.txtShare);
            noticeIcon = (ImageView)v.findViewById(R.id.imgIcoNotice);
            favoriteIcon = (ImageView)v.findViewById(R.id.imgIcoFav);

            likeArea = (RelativeLayout)v.findViewById(R.id.likeArea);
            shareArea = (RelativeLayout)v.findViewById(R.id.shareArea);
        }
    }

    /**
     * Keeps references to the list and the callers; the two stores are not created here.
     */
    public NewsCardAdapter(NewsResponse allNewsList, Context context, Activity activity, EventFragment2 controller){
        this.newsList = allNewsList;
        this.context = context;
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardViewHolder cvh;

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.game_news_card_row, parent, false);

        cvh = new CardViewHolder(v);

        // Creating the stores here lets any bind use them, since RecyclerView creates a holder
        // before binding it; each new holder replaces both stores with fresh instances over the
        // same context.
        noticeStore = new NewsStorage(context);
        engagementStore = new FavoriteNewsManager(context);

        return cvh;
    }

    /**
     * Writes a new like or share count into the first item whose newsID matches and redraws the
     * list. Any type other than "like" or "share", or an unknown newsID, changes nothing and
     * triggers no redraw. Example: updateCounts("share", "42", "7") sets the share text of the
     * item with id "42" to "7".
     */
    public void updateCounts(String type, String newsID, String updatedCount) {
        for(int i = 0;i < newsList.getData().size(); i++) {
            if (newsList.getData().get(i).getNewsID().equals(newsID)) {
                if (type.equals("like")) {
                    newsList.getData().get(i).setLike(updatedCount);
                    notifyDataSetChanged();
                    break;
                } else if (type.equals("share")) {
                    newsList.getData().get(i).setShare(updatedCount);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Fills one card from item i and wires its handlers; each icon shows the on or off drawable
     * depending on whether the matching store holds a record for this newsID.
     */
    @Override
    public void onBindViewHolder(final CardViewHolder holder, final int i) {
        holder.headline.setText(newsList.getData().get(i).getSubject());
        holder.category.setText(newsList.getData().get(i).getTypeName());
        // Only the text before the first space is formatted, so a "yyyy-MM-dd HH:mm:ss" value is
        // cut to its date part and then shown as dd-MM-yyyy.
        holder.date.setText(formatDate(newsList.getData().get(i).getStartDate().split(" ")[0]));
        ImageLoader.getInstance().displayImage(newsList.getData().get(i).getHilightPic(), holder.coverImage, MainTabActivity.imageOptionsAlt);
        // The event range is start and end joined by " - "; if one side fails to parse it comes
        // back empty, giving text such as " - dd-MM-yyyy".
        String eventDate = formatDate(newsList.getData().get(i).getEventStart().split(" ")[0])
                    + " - " + formatDate(newsList.getData().get(i).getEventEnd().split(" ")[0]);
        holder.eventDate.setText(eventDate);
        holder.likeCount.setText(newsList.getData().get(i).getLike());
        holder.shareCount.setText(newsList.getData().get(i).getShare());
        if (!engagementStore.containsNews(MainTabActivity.likeAction, newsList.getData().get(i).getNewsID())) {
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_like_off1));
        } else {
            holder.likeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_like_on));
        }
        // bindLikeClick reads this position tag back at tap time; setting it on every bind keeps a
        // recycled holder pointing at the item it now shows.
        holder.likeIcon.setTag(i);
        holder.likeArea.setTag(i);
        // likeArea is the tap target, and the count view is passed so a new like record captures
        // the count shown on screen.
        bindLikeClick(holder.likeArea, holder.likeCount);

        if (!engagementStore.containsNews(MainTabActivity.shareAction, newsList.getData().get(i).getNewsID()) ){
            holder.shareIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_share_off));
        } else {
            holder.shareIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_share_on2));
        }
        holder.shareArea.setTag(i);
        // Share is wired through this wrapper so bindShareClick runs on each tap, reading the tag
        // and registering the Facebook callback at that moment rather than at bind time.
        holder.shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindShareClick(holder.shareArea, holder.shareCount);
            }
        });
        // Reminder state comes from noticeStore, not from engagementStore.
        if (!noticeStore.containsNews(MainTabActivity.reminderKey, newsList.getData().get(i).getNewsID())) {
            holder.noticeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_notice_off));
        } else {
            holder.noticeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_notice_on));
        }
        holder.noticeIcon.setTag(i);
        bindNoticeClick(holder.noticeIcon);
        if (!engagementStore.isNewsFavorite(MainTabActivity.favoriteKey, newsList.getData().get(i).getNewsID())) {
            holder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_favorite_off));
        } else {
            holder.favoriteIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ico_favorite_on2));
        }
        holder.favoriteIcon.setTag(i);
        bindFavoriteClick(holder.favoriteIcon);

        // Tapping anywhere else on the card opens the detail screen for this position.
        holder.cardLayout.setTag(i);
        bindDetailClick(holder.cardLayout);
    }

    // Format date yyyy-MM-dd to dd-MM-yyyy
    private String formatDate(String strDate) {

        // Parsing uses the device default locale and time zone; text that does not begin with a
        // yyyy-MM-dd date makes parse throw and the method return an empty string.
        SimpleDateFormat apiDate = new SimpleDateFormat("yyyy-MM-dd");

        Date tempDate;

        try {
            tempDate = apiDate.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();

            // An empty string is shown in place of an unparseable date, so a bad date leaves the
            // field blank and the bind carries on.
            return "";
        }

        return new SimpleDateFormat("dd-MM-yyyy").format(tempDate);
    }

    /**
     * Toggles the like for the card's current position. With no like record it saves one and sends
     * count "1"; otherwise it removes the record and sends count "0". The local record changes at
     * once, and syncLike reverses that change if the server call fails.
     */
    private void bindLikeClick(final RelativeLayout likeArea, final TextView likeCount) {
        likeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) likeArea.getTag();

                // The stored record is a NewsItem built from the list item plus the current game
                // name and id from GameMainActivity; its like field takes the count text on screen
                // at the moment of the tap.
                if (!engagementStore.isNewsFavorite(MainTabActivity.likeAction, newsList.getData().get(pos).getNewsID()) ) {
                    NewsItem newNews = new NewsItem(newsList.getData().get(pos).getSubject(),
                            newsList.getData().get(pos).getNewsID(),
                            GameMainActivity.gameName,
                            newsList.getData().get(pos).getGames_detail_iconGame306(),
                            GameMainActivity.gameId,
                            newsList.getData().get(pos).getHtml(),
                            newsList.getData().get(pos).getLink(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getEndDate(),
                            "2", "event", true,
                            likeCount.getText()+"",
                            newsList.getData().get(pos).getViews(),
                            newsList.getData().get(pos).getTypeName(),
                            newsList.getData().get(pos).getShare(),
                            newsList.getData().get(pos).getHilightPic());

                    // Count "1" asks the server to add a like; the failure handler in syncLike
                    // removes the record saved on the next line.
                    syncLike(newsList.getData().get(pos).getNewsID(), "1", pos);

                    new FavoriteNewsManager(context).saveFavoriteNews(MainTabActivity.likeAction, newNews);
                } else {
                    engagementStore.removeFavoriteNews(MainTabActivity.likeAction, newsList.getData().get(pos).getNewsID());
                    syncLike(newsList.getData().get(pos).getNewsID(), "0", pos);
                }

                // Redraws the cards so the icon reflects the new store state, then asks
                // MyFeedFragment to refresh.
                notifyDataSetChanged();
                MyFeedFragment.refreshFeed();
            }
        });
    }
    /**
     * Sends the like change to the server as a GET with newsid and count, where count is "1" for a
     * like and "0" for an unlike. A JSON reply's "result" string is parsed into NewsLike and its
     * count replaces the item's like value; a failure reverses the local record change made by
     * bindLikeClick.
     */
    private void syncLike(final String newsID, final String dataValue, final int pos) {
        AsyncHttpClient gameClient = new AsyncHttpClient();
        // Because the update is sent as a GET, the no-cache header asks any cache along the way
        // not to answer it with a stored reply.
        gameClient.addHeader("Cache-Control", "no-cache");

        String paramString = "newsid=" + newsID;
        paramString += "&count="+dataValue;
        gameClient.get(context, "http://www.newsportal.example/th/apimobile/newsapp2017/get_updatelike.php?"
                + paramString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson gson = new Gson();

                try {
                    // The "result" field holds a JSON string, not an object, so it is read as a
                    // string and parsed again with Gson; if the field is missing, getString throws
                    // JSONException and the like count stays unchanged.
                    likeResponse = gson.fromJson(response.getString("result"), NewsLike.class);
                    newsList.getData().get(pos).setLike(likeResponse.getLike());
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // A failed like ("1") removes the record bindLikeClick just saved; a failed unlike
                // ("0") saves the record again, rebuilt from the list item with its current like
                // count, so the icon returns to its state before the tap.
                if (!dataValue.equals("0")) {
                    // sync failed, remove from preference
                    engagementStore.removeFavoriteNews(MainTabActivity.likeAction, newsList.getData().get(pos).getNewsID());
                } else {
                    // sync failed, add to preference
                    NewsItem newNews = new NewsItem(newsList.getData().get(pos).getSubject(),
                            newsList.getData().get(pos).getNewsID(),
                            GameMainActivity.gameName,
                            newsList.getData().get(pos).getGames_detail_iconGame306(),
                            GameMainActivity.gameId,
                            newsList.getData().get(pos).getHtml(),
                            newsList.getData().get(pos).getLink(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getEndDate(),
                            "2", "event", true,
                            newsList.getData().get(pos).getLike(),
                            newsList.getData().get(pos).getViews(),
                            newsList.getData().get(pos).getTypeName(),
                            newsList.getData().get(pos).getShare(),
                            newsList.getData().get(pos).getHilightPic());

                    new FavoriteNewsManager(context).saveFavoriteNews(MainTabActivity.likeAction, newNews);
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Replies that are not JSON arrive here as text and are passed to the JSON failure
                // handler with a null body, so both kinds of failure are reverted the same way.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Opens NewsDetailActivity for the tapped card, passing the item's fields as separate extras
     * and the whole item as JSON under "news".
     */
    private void bindDetailClick(final RelativeLayout cardLayout) {
        cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) cardLayout.getTag();

                Intent detailIntent = new Intent(context, NewsDetailActivity.class);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailIntent.putExtra("url", newsList.getData().get(pos).getHtml());
                detailIntent.putExtra("newsID", newsList.getData().get(pos).getNewsID());
                detailIntent.putExtra("linkShared", newsList.getData().get(pos).getLink());
                // Category "2" and openBy "event" are fixed for every card in this adapter and
                // match the values written into the stored NewsItem records.
                detailIntent.putExtra("category", "2");
                detailIntent.putExtra("title", newsList.getData().get(pos).getSubject());

                detailIntent.putExtra("gameName", GameMainActivity.gameName);
                detailIntent.putExtra("gameID", GameMainActivity.gameId);
                detailIntent.putExtra("gameIcon", newsList.getData().get(pos).getGames_detail_iconGame306());

                detailIntent.putExtra("startDate", newsList.getData().get(pos).getStartDate());
                detailIntent.putExtra("date", newsList.getData().get(pos).getStartDate());
                detailIntent.putExtra("endDate", newsList.getData().get(pos).getEndDate());
                detailIntent.putExtra("openBy", "event");
                detailIntent.putExtra("like", newsList.getData().get(pos).getLike());

                detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                detailIntent.putExtra("news", serializeNews(pos));
                // The result is delivered with REQUEST_CHECK_GAME to the hosting activity, not to
                // this adapter.
                activity.startActivityForResult(detailIntent, MainTabActivity.REQUEST_CHECK_GAME);
            }
        });
    }

    /**
     * Serializes the whole item with Gson, so the detail screen receives every field, including
     * those not passed as separate extras.
     */
    private String serializeNews(int i) {
        return new Gson().toJson(newsList.getData().get(i));
    }

    /**
     * Toggles the favorite record for the tapped card, swaps the icon at once and shows a toast;
     * favorites are stored only locally, and no server call is made.
     */
    private void bindFavoriteClick(final ImageView favoriteIcon) {
        favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) favoriteIcon.getTag();

                if (!engagementStore.isNewsFavorite(MainTabActivity.favoriteKey, newsList.getData().get(pos).getNewsID()) ) {
                    favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_favorite_on2));
                    // The like field of a favorite record holds the fixed text "Fav" instead of a
                    // count.
                    NewsItem newNews = new NewsItem(newsList.getData().get(pos).getSubject(),
                            newsList.getData().get(pos).getNewsID(),
                            GameMainActivity.gameName,
                            newsList.getData().get(pos).getGames_detail_iconGame306(),
                            GameMainActivity.gameId,
                            newsList.getData().get(pos).getHtml(),
                            newsList.getData().get(pos).getLink(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getEndDate(),
                            "2", "event", true,
                            "Fav",
                            newsList.getData().get(pos).getViews(),
                            newsList.getData().get(pos).getTypeName(),
                            newsList.getData().get(pos).getShare(),
                            newsList.getData().get(pos).getHilightPic());

                    new FavoriteNewsManager(context).saveFavoriteNews(MainTabActivity.favoriteKey, newNews);
                    Toast.makeText(context, R.string.ppn_favorite_add_mess, Toast.LENGTH_SHORT).show();
                } else {
                    favoriteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_favorite_off));
                    engagementStore.removeFavoriteNews(MainTabActivity.favoriteKey, newsList.getData().get(pos).getNewsID());
                    Toast.makeText(context, R.string.ppn_favorite_delete_mess, Toast.LENGTH_SHORT).show();
                }
                // The full redraw reapplies the icon from the store as well, so the direct
                // setImageDrawable above is only the immediate visual change.
                notifyDataSetChanged();
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * Sets up the reminder toggle. An existing reminder is removed after its stored record is
     * passed to MainTabActivity.showNewsNotification; otherwise a date picker and then a time
     * picker collect the reminder time, and scheduleNotice saves it.
     */
    private void bindNoticeClick(final ImageView noticeIcon) {
        // This Calendar is created once per bind and shared by all taps on this icon until the
        // next bind; onDateSet resets it from the clock before using it.
        final Calendar now = Calendar.getInstance();
        noticeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) noticeIcon.getTag();

                // if contains this news, remove it otherwise show the picker
                if (noticeStore.containsNews(MainTabActivity.reminderKey, newsList.getData().get(pos).getNewsID())) {
                    MainTabActivity.showNewsNotification(newsList.getData().get(pos).getNewsID(),
                            noticeStore.getNewsById(MainTabActivity.reminderKey, newsList.getData().get(pos).getNewsID()));
                    noticeStore.removeNews(MainTabActivity.reminderKey, newsList.getData().get(pos).getNewsID());
                } else {
                    // chosen holds the time of the tap and only seeds the pickers' initial date
                    // and time.
                    final Calendar chosen = Calendar.getInstance();
                    DatePickerDialog dateDialog = new DatePickerDialog(activity,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker dp, int year, int month, int day) {
                                    // Resetting to the current time first means the picked date
                                    // keeps the current time of day until the time picker
                                    // overwrites hour and minute.
                                    now.setTimeInMillis(System.currentTimeMillis());
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                                    // A new SimpleDateFormat carries the device default time zone,
                                    // so the calendar uses that zone.
                                    now.setTimeZone(sdf.getTimeZone());
                                    // DatePicker reports a zero-based month, as Calendar expects,
                                    // so month is passed through unchanged.
                                    now.set(year, month, day);
                                    // isNow false makes the time picker schedule a new reminder.
                                    showTimePicker(chosen, now, false, pos);
                                }
                            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
                    dateDialog.show();
                }

                // In the picker branch this redraw runs as soon as the dialog opens, before any
                // date is picked; scheduleNotice redraws again after the reminder is saved.
                notifyDataSetChanged();
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * Shows a 12-hour time picker that starts at chosen's hour and minute, then completes now with
     * the picked time and either schedules (isNow false) or cancels (isNow true) the reminder for
     * pos.
     */
    private void showTimePicker(final Calendar chosen, final Calendar now, final boolean isNow, final int pos) {
        TimePickerDialog timeDialog = new TimePickerDialog(activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int hour, int minute) {
                        // The picker reports hour in 0-23 form, so picking 9:30 PM sets hour 21
                        // and minute 30; seconds are set to 0, but milliseconds keep the value
                        // left by currentTimeMillis in onDateSet.
                        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                                hour, minute, 0);
                        // set or cancel the reminder notification
                        if (!isNow) {
                            scheduleNotice(now, pos);
                        } else {
                            cancelNotice(now, pos);
                        }
                    }
                }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), false);
        timeDialog.show();
    }

    /**
     * Builds a NewsReminder for the item with the picked time, saves it in noticeStore, asks
     * MainTabActivity to schedule the notification, then redraws the cards and the reminder list.
     */
    private void scheduleNotice(Calendar reminderDate, int pos) {
        NewsReminder newNews = new NewsReminder(newsList.getData().get(pos).getNewsID(),
                newsList.getData().get(pos).getWebName(),
                newsList.getData().get(pos).getGames_detail_iconGame306(),
                GameMainActivity.gameId,
                newsList.getData().get(pos).getHtml(),
                newsList.getData().get(pos).getLink(),
                newsList.getData().get(pos).getSubject(),
                newsList.getData().get(pos).getSubject(),
                newsList.getData().get(pos).getStartDate(),
                newsList.getData().get(pos).getEndDate(),
                newsList.getData().get(pos).getStartDate(), reminderDate,
                "0",
                newsList.getData().get(pos).getViews(),
                newsList.getData().get(pos).getTypeName(),
                newsList.getData().get(pos).getShare(),
                newsList.getData().get(pos).getHilightPic());

        // Saving before the redraw below means the card's notice icon is drawn in its on state.
        noticeStore.saveNews(MainTabActivity.reminderKey, newNews);
        MainTabActivity.scheduleNotification(newNews, newsList.getData().get(pos).getSubject(), reminderDate);

        notifyDataSetChanged();
        ReminderFragment.refreshReminders();
    }

    /**
     * Removes the reminder for pos. The rebuilt NewsReminder only supplies the news id;
     * showNewsNotification receives the record read from noticeStore.
     */
    private void cancelNotice(Calendar reminderDate, int pos) {

        NewsReminder newNews = new NewsReminder(newsList.getData().get(pos).getNewsID(),
                newsList.getData().get(pos).getWebName(),
                newsList.getData().get(pos).getGames_detail_iconGame306(),
                GameMainActivity.gameId,
                newsList.getData().get(pos).getHtml(),
                newsList.getData().get(pos).getLink(),
                newsList.getData().get(pos).getSubject(),
                newsList.getData().get(pos).getSubject(),
                newsList.getData().get(pos).getStartDate(),
                newsList.getData().get(pos).getEndDate(),
                newsList.getData().get(pos).getStartDate(), reminderDate,
                "0",
                newsList.getData().get(pos).getViews(),
                newsList.getData().get(pos).getTypeName(),
                newsList.getData().get(pos).getShare(),
                newsList.getData().get(pos).getHilightPic());

        MainTabActivity.showNewsNotification(newNews.getNewsid(),
                noticeStore.getNewsById(MainTabActivity.reminderKey, newNews.getNewsid()));
        // The stored record is read for the call above before it is removed here.
        noticeStore.removeNews(MainTabActivity.reminderKey, newNews.getNewsid());


        notifyDataSetChanged();
        ReminderFragment.refreshReminders();
    }

    /**
     * Runs on each tap of the share area. It registers a callback on the fragment's shared
     * ShareDialog for this tap's position, then shows the dialog with a link to the item if it has
     * an http or https URL. A successful share calls syncShare and rewrites the local share
     * record.
     */
    private void bindShareClick(final RelativeLayout shareArea, final TextView shareCount) {
        final int pos = (int) shareArea.getTag();

        // The callback is registered on every tap so that onSuccess uses this tap's pos. The
        // shared dialog and callbackManager come from EventFragment2, and the result must reach
        // controller.callbackManager to be delivered.
        EventFragment2.facebookHelper.registerCallback(controller.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharePost) {
                Log.d("share", "success : " + sharePost.toString());
                syncShare(newsList.getData().get(pos).getNewsID(), pos);

                // Both branches end with a share record saved for this news id; when one already
                // exists it is removed and saved again so it carries the current share count text.
                // The game id here comes from the item, not from GameMainActivity.
                if (!engagementStore.isNewsFavorite(MainTabActivity.shareAction, newsList.getData().get(pos).getNewsID()) ) {
                    NewsItem newNews = new NewsItem(newsList.getData().get(pos).getSubject(),
                            newsList.getData().get(pos).getNewsID(),
                            GameMainActivity.gameName,
                            newsList.getData().get(pos).getGames_detail_iconGame306(),
                            newsList.getData().get(pos).getGames_detail_cms_gameid(),
                            newsList.getData().get(pos).getHtml(),
                            newsList.getData().get(pos).getLink(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getEndDate(),
                            "2", "event", true,
                            newsList.getData().get(pos).getLike(),
                            newsList.getData().get(pos).getViews(),
                            newsList.getData().get(pos).getTypeName(),
                            shareCount.getText()+"",
                            newsList.getData().get(pos).getHilightPic());

                    new FavoriteNewsManager(activity).saveFavoriteNews(MainTabActivity.shareAction, newNews);
                } else {
                    engagementStore.removeFavoriteNews(MainTabActivity.shareAction, newsList.getData().get(pos).getNewsID());
                    NewsItem newNews = new NewsItem(newsList.getData().get(pos).getSubject(),
                            newsList.getData().get(pos).getNewsID(),
                            GameMainActivity.gameName,
                            newsList.getData().get(pos).getGames_detail_iconGame306(),
                            newsList.getData().get(pos).getGames_detail_cms_gameid(),
                            newsList.getData().get(pos).getHtml(),
                            newsList.getData().get(pos).getLink(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getStartDate(),
                            newsList.getData().get(pos).getEndDate(),
                            "2", "event", true,
                            newsList.getData().get(pos).getLike(),
                            newsList.getData().get(pos).getViews(),
                            newsList.getData().get(pos).getTypeName(),
                            shareCount.getText()+"",
                            newsList.getData().get(pos).getHilightPic());

                    new FavoriteNewsManager(activity).saveFavoriteNews(MainTabActivity.shareAction, newNews);
                }
                // This redraw runs before syncShare's reply arrives, so the count shown changes
                // again when that reply is handled.
                notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
                // Cancel and error only log; they make no server call and change no store.
                Log.d("share", "cancel");
            }

            @Override
            public void onError(FacebookException fbException) {
                Log.d("share", "error : " + fbException.getMessage());
            }
        });

        // fbError is set only when the dialog can show but the item has no usable URL; if
        // ShareDialog cannot show link content, the tap has no visible effect.
        boolean fbError = false;
        // Display Facebook share dialog
        // Setup a shareLinkContent with the data
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent contentToShare = null;
            if (isHttpUrl(newsList.getData().get(pos).getLink()) || isHttpUrl(newsList.getData().get(pos).getHtml())) {
                contentToShare = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(isHttpUrl(newsList.getData().get(pos).getLink()) ?
                                newsList.getData().get(pos).getLink() : newsList.getData().get(pos).getHtml()))
                        .setContentTitle(newsList.getData().get(pos).getSubject())
                        .setImageUrl(newsList.getData().get(pos).getHilightPic() != null ? Uri.parse(newsList.getData().get(pos).getHilightPic()) : null)
                        .build();

                EventFragment2.facebookHelper.show(contentToShare);
            } else {
                fbError = true;
            }
        }

        if (fbError) {
            Toast.makeText(context, "Sorry, this content not available to share.", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isHttpUrl(String url) {

        return (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Tells the server that one share happened (count is always 1) through the app-wide client in
     * MainTabActivity, then writes the server's share count from the "result" string into the item
     * and redraws. A failure only reaches the superclass handler, so the shown count stays as it
     * was.
     */
    public void syncShare(String newsID, final int pos) {
        String paramString = "newsid=" + newsID;
        paramString += "&count=1";
        MainTabActivity.httpClient.get(activity, "http://www.newsportal.example/th/apimobile/newsapp2017/get_updateshare.php?"
                + paramString, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Gson gson = new Gson();

                try {
                    shareResponse = gson.fromJson(response.getString("result"), ShareResponse.class);
                    newsList.getData().get(pos).setShare(shareResponse.getShare());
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
     * The card count follows the list's size at the time of the call, so items added to newsList
     * appear only after a notify call.
     */
    @Override
    public int getItemCount() {
        return newsList.getData().size();
    }
}
