/*
 * Stores received notifications in one SQLite table of 20 text columns after an autoincrement id,
 * including an is_read flag kept as the text 'false' or 'true'. insertNotification always writes
 * 'false'. markNotificationRead and markNewsRead switch matching rows to 'true', and
 * getUnreadCount counts the rows still 'false'. getNotifications returns rows newest first,
 * mapping columns by position into NotificationRecord. The delete methods remove one row by id,
 * the oldest row, or every row.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvitec.mobileapp.model.NotificationRecord;

import java.util.ArrayList;

public class NotificationDatabase extends SQLiteOpenHelper {

	public NotificationDatabase(Context context) {
		// Schema version 1; raising it routes existing installs through onUpgrade.
		super(context, "contactsManager", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only re-runs CREATE TABLE IF NOT EXISTS, so an existing table keeps its columns and
		// rows.
		if (newVersion > oldVersion) {
			onCreate(db);
		}
	}

	private void createTable(SQLiteDatabase db) {
		// getNotifications reads by position, so this order is fixed: id is 0 and is_read, the
		// last column, is 20.
		db.execSQL("CREATE TABLE IF NOT EXISTS notification("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "alert TEXT," + "news_link TEXT," + "news_id TEXT,"
				+ "game_name TEXT," + "game_icon TEXT," + "game_cover TEXT,"
				+ "date TEXT," + "date_start TEXT," + "date_end TEXT,"
				+ "category_ios TEXT," + "category TEXT," + "views TEXT,"
				+ "image TEXT," + "title TEXT," + "title_news TEXT,"
				+ "link TEXT," + "other_news TEXT," + "game_id TEXT,"
				+ "date_noti TEXT," + "is_read TEXT)");

	}

	public void insertNotification(NotificationRecord noti) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("alert", noti.getAlert());
		values.put("news_link", noti.getNews_link());
		// The record's getId value goes into news_id, not the table's id column; markNewsRead
		// matches on this column.
		values.put("news_id", noti.getId());
		values.put("game_name", noti.getGameName());
		values.put("game_icon", noti.getGameIcon());
		values.put("game_cover", noti.getGameCover());
		values.put("date", noti.getDate());
		values.put("date_start", noti.getDateStart());
		values.put("date_end", noti.getDateEnd());
		values.put("category_ios", noti.getCategoryIOS());
		values.put("category", noti.getCategory());
		values.put("views", noti.getViews());
		values.put("image", noti.getImage());
		values.put("title", noti.getTitle());
		values.put("title_news", noti.getTitleNews());
		values.put("link", noti.getLink());
		values.put("other_news", noti.getIsOtherNews());
		values.put("game_id", noti.getGameID());
		values.put("date_noti", noti.getDateReceiver());
		// Every new row starts unread, which is what getUnreadCount counts.
		values.put("is_read", "false");
		// The row id is assigned by SQLite's autoincrement.
		db.insert("notification", null, values);
		db.close(); // Closing database connection
	}

	public ArrayList<NotificationRecord> getNotifications() {
		ArrayList<NotificationRecord> notiList = new ArrayList<NotificationRecord>();
		// Select All Query
		String selectQuery = "SELECT * FROM notification ORDER BY id DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Twenty-one positions: 0 is the table id and 1 to 20 follow createTable's order.
				NotificationRecord notiRecord = new NotificationRecord(
						cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9),
						cursor.getString(10), cursor.getString(11),
						cursor.getString(12), cursor.getString(13),
						cursor.getString(14), cursor.getString(15),
						cursor.getString(16), cursor.getString(17),
						cursor.getString(18), cursor.getString(19),
						cursor.getString(20));
				notiList.add(notiRecord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return notiList;
	}

	public int getNotificationCount() {
		// Counts by fetching all rows and reading the cursor's row count.
		String countQuery = "SELECT * FROM notification";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int getUnreadCount() {
		// A plain text comparison, so only rows holding exactly 'false' are counted.
		String countQuery = "SELECT * FROM notification WHERE is_read='false'";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public void deleteOldestNotification() {
		SQLiteDatabase db = this.getWritableDatabase();
		// The subquery selects the smallest id, the earliest row still present; nothing happens on
		// an empty table.
		String DELETE_ALL = "DELETE FROM notification WHERE id IN (SELECT id FROM notification ORDER BY id ASC LIMIT 1)";
		db.execSQL(DELETE_ALL);
		db.close();
	}

	public void deleteAllNotifications() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row; with AUTOINCREMENT, later inserts keep counting up from the highest
		// id ever used.
		String DELETE_ALL = "DELETE FROM notification";
		db.execSQL(DELETE_ALL);
		db.close();
	}

	public void markNotificationRead(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", "true");
		// Updates only the row with this table id; a row already 'true' stays 'true'.
		db.update("notification", values, "id = ?", new String[] { id });
	}

	public void markNewsRead(String newsid) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", "true");
		// Marks every row carrying this news id, which may be more than one notification.
		db.update("notification", values, "news_id = ?", new String[] { newsid });
	}
	
	public void deleteNotification(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes the single row with this table id; an id with no row deletes nothing.
		db.delete("notification", "id = ?", new String[] { id });
		db.close();
	}
}
