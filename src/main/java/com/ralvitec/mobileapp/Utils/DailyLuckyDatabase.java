/*
 * Keeps received daily lucky-code events in one SQLite table, one row per EventMessage, under an
 * autoincrement id that grows with each insert. insertDailyLucky appends a row, and
 * getDailyLuckies reads all rows back newest first. deleteOldestDailyLucky removes the row with
 * the smallest id, and getDailyLuckyCount reports how many rows remain. Each write method opens
 * the writable database and closes it when done.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvitec.mobileapp.model.EventMessage;

import java.util.ArrayList;

public class DailyLuckyDatabase extends SQLiteOpenHelper {

	public DailyLuckyDatabase(Context context) {
		// Schema version 1; a higher version number here sends existing installs through
		// onUpgrade.
		super(context, "itemCodeManager", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only re-runs CREATE TABLE IF NOT EXISTS, so an existing table and its rows
		// are left exactly as they were.
		if (newVersion > oldVersion) {
			onCreate(db);
		}
	}

	private void createTable(SQLiteDatabase db) {
		// Column order matters: getDailyLuckies reads by position, so id is 0 and the six text
		// columns are 1 to 6 in this order.
		db.execSQL("CREATE TABLE IF NOT EXISTS dialylucky("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ "eventid TEXT," + "eventtitle TEXT," + "eventmessage TEXT,"
				+ "eventpolicy TEXT," + "luckycode TEXT," + "datereceiver TEXT)");

	}

	public void insertDailyLucky(EventMessage event) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("eventid", event.getEventid());
		values.put("eventtitle", event.getTitle());
		values.put("eventmessage", event.getMessage());
		values.put("eventpolicy", event.getLinkpolicy());
		values.put("luckycode", event.getLuckycode());
		values.put("datereceiver", event.getDateReceiver());
		// id is not put, so SQLite assigns the next autoincrement value.
		db.insert("dialylucky", null, values);
		db.close(); // Closing database connection
	}

	public ArrayList<EventMessage> getDailyLuckies() {
		ArrayList<EventMessage> eventList = new ArrayList<EventMessage>();
		// Select All Query
		String selectQuery = "SELECT * FROM dialylucky ORDER BY id DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * yields columns in table order, which the index-based getString calls below
		// depend on.
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			// moveToFirst is false on an empty table, so the loop is skipped and an empty list is
			// returned.
			do {
				EventMessage event = new EventMessage(
						cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6));
				eventList.add(event);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return record item list
		return eventList;
	}

	public int getDailyLuckyCount() {
		String countQuery = "SELECT * FROM dialylucky";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// Counts by fetching every row and reading the cursor's row count.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public void deleteOldestDailyLucky() {
		SQLiteDatabase db = this.getWritableDatabase();
		// The subquery picks the single smallest id, the earliest row still present; on an empty
		// table nothing is deleted.
		String DELETE_ALL = "DELETE FROM dialylucky WHERE id IN (SELECT id FROM dialylucky ORDER BY id ASC LIMIT 1)";
		db.execSQL(DELETE_ALL);
		db.close();
	}

	public void deleteDailyLucky(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("dialylucky", "id = ?", new String[] { id });
		db.close();
	}
}
