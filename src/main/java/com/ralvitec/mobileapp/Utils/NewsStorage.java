/*
 * Keeps news reminders per user as a set of NewsReminder JSON strings, read and written through
 * PreferenceStore's getStringSetValue and replaceStringSetValue and added through addNewsReminder.
 * Lookups decode each string and match on news id. Removal drops the first match and writes the
 * whole set back. ensureNewsSet stores an empty set for a user id that has none, and the methods
 * at the end are aliases for the others.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.model.NewsReminder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewsStorage {
	/**
	 * A fresh PreferenceStore is built from this context on each call.
	 */
	private Context context;

	public NewsStorage(Context context) {
		this.context = context;
	}

	public ArrayList<NewsReminder> getNewsList(String userid) {
		HashSet<String> arr_str_item = new HashSet<String>();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		arr_str_item = preferenceStore.getStringSetValue(userid);
		// List order follows HashSet iteration, not the order reminders were saved.
		return toNewsList(arr_str_item);
	}

	public NewsReminder getNewsById(String userid, String news_id) {

		PreferenceStore preferenceStore = new PreferenceStore(context);
		Gson gson = new Gson();
		HashSet<String> set = preferenceStore.getStringSetValue(userid);
		// Returns a decode of the first string whose news id matches, or null when none does.
		for (String strObj : set) {
			NewsReminder obj = gson.fromJson(strObj, NewsReminder.class);
			if (obj.getNewsid().equals(news_id)) {
				return gson.fromJson(strObj, NewsReminder.class);
			}
		}
		return null;
	}

	public void ensureNewsSet(String userid) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		SharedPreferences.Editor editor = preferenceStore.edit();
		// Only an absent key gets the empty set, so saved reminders are never cleared here.
		if (!preferenceStore.getPreferences().contains(userid)) {
			Set<String> newsSet = new HashSet<String>();
			editor.putStringSet(userid, newsSet);
			editor.commit();
		}
	}

	public void saveNews(String userid, NewsReminder news) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		preferenceStore.addNewsReminder(userid, news);
	}

	public void removeNews(String userid, String newsId) {

		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);

		HashSet<String> set = preferenceStore.getStringSetValue(userid);
		for (String strObj : set) {
			NewsReminder obj = gson.fromJson(strObj, NewsReminder.class);
			if (obj.getNewsid().equals(newsId)) {
				// Breaking right after the removal keeps the iterator from advancing over the
				// changed set; at most one reminder is dropped.
				set.remove(strObj);
				break;
			}
		}
		// The full set is written back, unchanged when no reminder matched.
		preferenceStore.replaceStringSetValue(userid, set);

	}

	public boolean containsNews(String userid, String newsId) {

		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> set = preferenceStore.getStringSetValue(userid);
		for (String strObj : set) {
			NewsReminder obj = gson.fromJson(strObj, NewsReminder.class);
			if (obj.getNewsid().equals(newsId)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Each JSON string becomes one NewsReminder; an empty set gives an empty list.
	 */
	public ArrayList<NewsReminder> toNewsList(HashSet<String> set) {
		Gson gson = new Gson();
		ArrayList<NewsReminder> list = new ArrayList<NewsReminder>();
		for (String strObj : set) {
			NewsReminder obj = gson.fromJson(strObj, NewsReminder.class);
			list.add(obj);
		}
		return list;
	}

	// The same lookups and writes under the names the feed rows (MyFeedAdapter) call them by.
	public boolean hasReminder(String userid, String newsId) {
		return containsNews(userid, newsId);
	}

	public void addReminder(String userid, NewsReminder news) {
		saveNews(userid, news);
	}

	public NewsReminder getReminder(String userid, String newsId) {
		return getNewsById(userid, newsId);
	}

	public void removeReminder(String userid, String newsId) {
		removeNews(userid, newsId);
	}

}
