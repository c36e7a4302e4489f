/*
 * Shows the reminders held in ReminderFragment.reminders as cards and lets the user open or
 * reschedule each one. Every row carries its news id as a tag on the edit icon and on the card.
 * The click handlers read the tag back and fetch the NewsReminder from NewsStorage under
 * MainTabActivity.reminderKey. Editing runs a date picker, then a time picker, then
 * updateReminder, which replaces the stored entry, schedules a notification for the new time and
 * refreshes ReminderFragment and MyFeedFragment.
 */
package com.ralvitec.mobileapp.news;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.NewsReminder;
import com.ralvitec.mobileapp.model.NewsResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class ReminderAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every ReminderAdapter reads the fragment passed to the most recent constructor
     * call; getItemCount and bindRow read its reminders list directly.
     */
    private static ReminderFragment reminderFragment;
    private Context context;
    /**
     * The click handlers use this to look reminders up by news id rather than by row position.
     */
    NewsStorage store;

    public ReminderAdapter(Context c, ReminderFragment f, NewsStorage s){
        context = c;
        reminderFragment = f;
        store = s;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateRow(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder builds every holder through inflateRow, which
        // returns a ReminderViewHolder.
        bindRow((ReminderViewHolder) viewHolder, position);
    }

    class ReminderViewHolder extends RecyclerView.ViewHolder {

        ImageView gameIcon;
        TextView header;
        TextView gameName;
        TextView eventDate;
        TextView reminderDate;
        ImageView editButton;
        CardView card;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            gameIcon = (ImageView) itemView.findViewById(R.id.gameImg);
            header = (TextView) itemView.findViewById(R.id.header);
            gameName = (TextView) itemView.findViewById(R.id.gamename);
            eventDate = (TextView) itemView.findViewById(R.id.dateEvent);
            reminderDate = (TextView) itemView.findViewById(R.id.dateReminder);
            editButton = (ImageView) itemView.findViewById(R.id.editRemindBtn);
            card = (CardView) itemView.findViewById(R.id.cv);

        }


    }

    public ReminderViewHolder inflateRow(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reminder_row, parent, false);

        return new ReminderViewHolder(itemView);
    }

    public void bindRow(ReminderViewHolder holder, int position) {
        // Every field comes from reminderFragment.reminders at this position, so the list must be
        // replaced before the adapter is notified, as ReminderFragment does.
        holder.header.setText(reminderFragment.reminders.get(position).getNewstitle());
        holder.gameName.setText(reminderFragment.reminders.get(position).getGamename());
        holder.eventDate.setText(formatDate(position));
        holder.reminderDate.setText(MainTabActivity.formatDateTime(reminderFragment.reminders.get(position).getReminddate()));
        // Clearing the image first stops a recycled row from showing the previous reminder's icon
        // while the new one loads.
        holder.gameIcon.setImageDrawable(null);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(reminderFragment.reminders.get(position).getGameicon(), holder.gameIcon,
                MainTabActivity.imageOptions);
        // The id rides on the view tag, so the listeners, attached again on every bind, act on the
        // reminder currently bound rather than on a captured position.
        holder.editButton.setTag(reminderFragment.reminders.get(position).getNewsid());
        setEditRemindClick(holder.editButton);
        holder.card.setTag(reminderFragment.reminders.get(position).getNewsid());
        setCardClick(holder.card);
    }


    public String formatDate(int pos) {
        // Category "0" shows the single news date; any other category shows a start-to-end range
        // formatted with the context.
        if (reminderFragment.reminders.get(pos).getCategory().equals("0")) {
            return MainTabActivity.formatDate(reminderFragment.reminders.get(pos).getNewsdate_string());
        } else {
            return MainTabActivity.formatNewsDates(reminderFragment.reminders.get(pos).getStartdate_string(),
                    reminderFragment.reminders.get(pos).getEnddate_string(),context);
        }
    }

    private void setEditRemindClick(final ImageView editButton){
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the stored reminder again by id, so the pickers open on its saved date and
                // time rather than on the list copy.
                final String newsID = (String) editButton.getTag();
                final NewsReminder reminder = store.getNewsById(MainTabActivity.reminderKey, newsID);
                final Calendar currentDate = reminder.getReminddate();
                DatePickerDialog datePickerDialog = new DatePickerDialog(reminderFragment.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar reminderDate = Calendar.getInstance();
                        reminderDate.setTimeInMillis(System.currentTimeMillis());
                        // A SimpleDateFormat built this way holds the default time zone. Only
                        // year, month and day come from the picker; the time of day is replaced
                        // later in showTimePicker.
                        reminderDate.setTimeZone(new SimpleDateFormat("dd-MM-yyyy hh:mm aa").getTimeZone());
                        reminderDate.set(year, month, dayOfMonth);

                        // Nothing is stored until a time is also picked, so closing the time
                        // picker without a choice leaves the reminder unchanged.
                        showTimePicker(reminder, currentDate, reminderDate);

                    }
                }, currentDate.get(Calendar.YEAR),
                        currentDate.get(Calendar.MONTH),
                        currentDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    private void setCardClick(final CardView card) {
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the reminder up in storage by the card's tag before opening it.
                String newsID = (String) card.getTag();
                NewsReminder reminder = store.getNewsById(MainTabActivity.reminderKey, newsID);
                openNewsDetail(reminder);
            }
        });
    }

    private void openNewsDetail(NewsReminder reminder) {
        Intent play = new Intent(context, NewsDetailActivity.class);
        // Needed because the fragment passes in the application context, which has no task of its
        // own to start an activity in.
        play.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each string extra becomes an empty string when its field is null, so the detail screen
        // never reads a null from these keys.
        play.putExtra("url", reminder.getHtml() == null ? "" : reminder.getHtml());
        play.putExtra("newsID", reminder.getNewsid() == null ? "" : reminder.getNewsid());
        play.putExtra("linkShared", reminder.getLink() == null ? "" : reminder.getLink());
        play.putExtra("title", reminder.getNewstitle() == null ? "" : reminder
                .getNewstitle());
        play.putExtra("gameName", reminder.getGamename() == null ? "" : reminder
                .getGamename());
        play.putExtra("gameID", reminder.getGameid() == null ? "" : reminder.getGameid());
        play.putExtra("gameIcon", reminder.getGameicon() == null ? "" : reminder.getGameicon());
        play.putExtra("startDate", MainTabActivity.formatDateTime(reminder.getReminddate()));
        play.putExtra("openBy", "reminder");

        // The same reminder also goes as a serialized NewsItem under "news".
        play.putExtra("news", toNewsJson(reminder));
        context.startActivity(play);
    }

    /**
     * Maps reminder fields onto a NewsItem, for example newstitle to subject, gamename to webName
     * and gameid to webID. like and the end date are sent empty, and Gson turns the item into a
     * JSON string.
     */
    public String toNewsJson(NewsReminder reminder) {
        NewsResponse.NewsItem news = new NewsResponse.NewsItem();
        news.setHtml(reminder.getHtml());
        news.setNewsID(reminder.getNewsid());
        news.setLink(reminder.getLink());
        news.setSubject(reminder.getNewstitle());
        news.setWebName(reminder.getGamename());
        news.setWebID(reminder.getGameid());
        news.setGames_detail_iconGame306(reminder.getGameicon());
        news.setStartDate(reminder.getStartdate_string());
        news.setLike("");
        news.setTypeName("");
        news.setEndDate("");
        news.setViews(reminder.getViews());
        news.setTypeName(reminder.getTypeName());
        news.setShare(reminder.getShare());
        news.setHilightPic(reminder.getHilightPic());

        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.toJson(news);
    }

    /**
     * Opens on the reminder's stored hour and minute in 12-hour mode (the false argument). The
     * chosen time is written onto the picked day, with seconds set to zero, before updateReminder
     * runs.
     */
    private void showTimePicker(final NewsReminder reminder, final Calendar currentDate, final Calendar selected) {

        TimePickerDialog timePickerDialog = new TimePickerDialog(reminderFragment.getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        selected.set(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute, 0);
                        updateReminder(reminder, selected);

                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false
        );
        timePickerDialog.show();
    }

    /**
     * Rebuilds the reminder from the old one's getters with the new remind date, then replaces the
     * stored entry by removing it by id first and saving afterwards. It then refreshes the
     * reminder list and the feed and shows a confirmation toast.
     */
    private void updateReminder(final NewsReminder reminder, Calendar selected) {
        // Called with the entry as stored before it is replaced.
        MainTabActivity.showNewsNotification(reminder.getNewsid(), store.getNewsById(MainTabActivity.reminderKey, reminder.getNewsid()));
        String newsID = reminder.getNewsid();
        String gameName = reminder.getGamename();
        String gameIcon = reminder.getGameicon();
        String gameID = reminder.getGameid();
        String html = reminder.getHtml();
        String link = reminder.getLink();
        String newsTitle = reminder.getNewstitle();
        String url = reminder.getNewstitle();
        String startDate = reminder.getStartdate_string();
        String endDate = reminder.getEnddate_string();
        String newsDate = reminder.getNewsdate_string();
        Calendar remindDate = selected;
        String category = reminder.getCategory();
        String views = reminder.getViews();
        String typeName = reminder.getTypeName();
        String share = reminder.getShare();
        String hilightPic = reminder.getHilightPic();

        NewsReminder updateReminder = new NewsReminder(newsID, gameName,
                gameIcon, gameID, html, link, newsTitle, url, startDate, endDate, newsDate,
                remindDate, category, views, typeName, share, hilightPic);
        store.removeNews(MainTabActivity.reminderKey, reminder.getNewsid());
        store.saveNews(MainTabActivity.reminderKey, updateReminder);

        // Schedules the updated reminder at the new date, as a new reminder is scheduled.
        MainTabActivity.scheduleNotification(updateReminder, reminder.getNewstitle(), selected);

        // refreshReminders returns without work while ReminderFragment has no adapter.
        reminderFragment.refreshReminders();

        Toast.makeText(context, R.string.ppn_edit_reminder_add_mess, Toast.LENGTH_SHORT).show();

        MyFeedFragment.refreshFeed();

    }

    /**
     * Counts the fragment's list directly, so it always matches the reminders the rows bind.
     */
    @Override
    public int getItemCount() {

        return reminderFragment.reminders.size();
    }

}
