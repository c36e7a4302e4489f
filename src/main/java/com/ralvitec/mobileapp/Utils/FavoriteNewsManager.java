/*
 * Stores each user's favorite news items as a set of Gson JSON strings kept under the user id
 * through PreferenceStore. Reads decode each string back into a NewsItem. Lookups and removals
 * scan the whole set and match on getNewsid, so their cost grows with the set size.
 * ensureFavoriteSet writes an empty set for a user who has none, going straight to a named private
 * SharedPreferences file. The methods after toFavoriteNewsList only forward to the earlier ones.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.model.NewsItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FavoriteNewsManager {
	/**
	 * Used to build a new PreferenceStore on every call; nothing is cached between calls.
	 */
	private Context context;

	public FavoriteNewsManager(Context context) {
		this.context = context;
	}

	public ArrayList<NewsItem> getFavoriteNews(String userid) {
		HashSet<String> arr_str_item = new HashSet<String>();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		arr_str_item = preferenceStore.getStringSet(userid);
		// List order follows HashSet iteration, not the order items were saved.
		return toFavoriteNewsList(arr_str_item);
	}

	public void ensureFavoriteSet(String userid) {
		SharedPreferences shared = context.getSharedPreferences(
				"PLAYPARKSHAREDPRE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Seeds only when the key is absent, so an existing set is never replaced; commit writes
		// synchronously.
		if (!shared.contains(userid)) {
			Set<String> favoriteNews = new HashSet<String>();
			editor.putStringSet(userid, favoriteNews);
			editor.commit();
		}
	}

	public void saveFavoriteNews(String userid, NewsItem news) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		preferenceStore.addJsonToSet(userid, news);
	}

	public void removeFavoriteNews(String userid, String newsId) {

		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> set = preferenceStore.getStringSet(userid);
		// Matches on news id rather than the whole JSON string, so a stored copy with other
		// changed fields is still found.
		for (String strObj : set) {
			NewsItem obj = gson.fromJson(strObj, NewsItem.class);
			if (obj.getNewsid().equals(newsId)) {
				// Breaking right after remove means the iterator is not advanced over the changed
				// set, and at most one entry is dropped.
				set.remove(strObj);
				break;
			}
		}
		// The whole set is written back, unchanged when no entry matched.
		preferenceStore.replaceStringSet(userid, set);

	}

	public boolean isNewsFavorite(String userid, String newsId) {

		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> set = preferenceStore.getStringSet(userid);
		for (String strObj : set) {
			NewsItem obj = gson.fromJson(strObj, NewsItem.class);
			if (obj.getNewsid().equals(newsId)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Searches a list the caller already holds, not the store; returns the first item with an
	 * equal id, or null when none matches.
	 */
	public NewsItem findFavoriteNewsById(ArrayList<NewsItem> listNews,
			String newsId) {

		NewsItem newItem = null;
		for (int i = 0; i < listNews.size(); i++) {
			if (listNews.get(i).getNewsid().equals(newsId)) {
				newItem = listNews.get(i);
				break;
			}
		}

		return newItem;

	}

	public boolean containsNews(String userid, String newsId) {

		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> set = preferenceStore.getStringSet(userid);
		for (String strObj : set) {
			NewsItem obj = gson.fromJson(strObj, NewsItem.class);
			if (obj.getNewsid().equals(newsId)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Each stored string is decoded separately with Gson into a NewsItem.
	 */
	public ArrayList<NewsItem> toFavoriteNewsList(HashSet<String> set) {
		ArrayList<NewsItem> list = new ArrayList<NewsItem>();
		Gson gson = new Gson();
		for (String strObj : set) {
			NewsItem obj = gson.fromJson(strObj, NewsItem.class);
			list.add(obj);
		}
		return list;
	}

	// The same lookups and writes under the names the feed rows (MyFeedAdapter) and the like
	// rows (NewsRowAdapter) call them by.
	public boolean hasNews(String userid, String newsId) {
		return isNewsFavorite(userid, newsId);
	}

	public void addNews(String userid, NewsItem news) {
		saveFavoriteNews(userid, news);
	}

	public void removeNews(String userid, String newsId) {
		removeFavoriteNews(userid, newsId);
	}

	public boolean isLiked(String userid, String newsId) {
		return isNewsFavorite(userid, newsId);
	}

	public boolean containsLike(String userid, String newsId) {
		return containsNews(userid, newsId);
	}

	public void saveLike(String userid, NewsItem news) {
		saveFavoriteNews(userid, news);
	}

	public void removeLike(String userid, String newsId) {
		removeFavoriteNews(userid, newsId);
	}

}
