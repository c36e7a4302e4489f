/*
 * Tracks which games a user follows as a set of GameNotification JSON strings under the user id,
 * read and written through PreferenceStore's getStringSetOther and replaceStringSetOther.
 * isGameFollowed and getGameFollows treat a null set as no follows and log it. unfollowGame
 * removes the first entry whose game id matches, then writes the set back. ensureGameFollowSet
 * stores an empty set under a user id that has none. The methods at the end forward unchanged to
 * these.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.model.GameNotification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GameFollowManager {
	/**
	 * Each call builds its own PreferenceStore from this context.
	 */
	private Context context;

	public GameFollowManager(Context context) {
		this.context = context;
	}

	public void saveGameFollow(GameNotification game, String userid) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		preferenceStore.addCToSet(userid, game);
	}

	public void ensureGameFollowSet(String userid) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		SharedPreferences shared = preferenceStore.getPreferences();
		SharedPreferences.Editor editor = preferenceStore.edit();
		// Writes an empty set only when the key is absent, so existing follows survive; commit is
		// synchronous.
		if (!shared.contains(userid)) {
			Set<String> gameSet = new HashSet<String>();
			editor.putStringSet(userid, gameSet);
			editor.commit();
		}
	}

	public boolean isGameFollowed(String userid, String game_id) {
		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> tempListGameFollow = preferenceStore.getStringSetOther(userid);
		// A null set means nothing is stored for this user, which counts as not followed.
		if (tempListGameFollow != null) {
			for (String strObj : tempListGameFollow) {
				GameNotification obj = gson.fromJson(strObj, GameNotification.class);
				// Decodes every string and compares game ids; returns on the first match.
				if (obj.getGameid().equals(game_id)) {
					return true;
				}
			}
			return false;
		}
		Log.d("error", "tempListGameFollow = null , Game ID = " + game_id);
		return false;
	}

	public void unfollowGame(String userid, String game_id) {
		Gson gson = new Gson();
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> tempListGameFollow = preferenceStore.getStringSetOther(userid);
		for (String strObj : tempListGameFollow) {
			GameNotification obj = gson.fromJson(strObj, GameNotification.class);
			if (obj.getGameid().equals(game_id)) {
				// The break below stops the scan once the match is removed, so at most one entry
				// is dropped.
				tempListGameFollow.remove(strObj);
				if (tempListGameFollow != null) {
					break;
				} else {
					Log.d("error", "tempListGameFollow = null");
					ensureGameFollowSet(userid);
				}
			}
		}
		// Writes the whole set back, whether or not anything was removed.
		preferenceStore.replaceStringSetOther(userid, tempListGameFollow);
	}

	public ArrayList<GameNotification> getGameFollows(String userid) {
		PreferenceStore preferenceStore = new PreferenceStore(context);
		HashSet<String> tempListGameFollow = preferenceStore.getStringSetOther(userid);
		ArrayList<GameNotification> tempLGameNofi = new ArrayList<GameNotification>();
		Gson gson = new Gson();
		// With no stored set the list stays empty rather than null, so callers can iterate it
		// directly.
		if (tempListGameFollow != null) {
			for (String strObj : tempListGameFollow) {
				GameNotification obj = gson.fromJson(strObj, GameNotification.class);
				tempLGameNofi.add(obj);
			}
		} else
			Log.d("error", "tempListGameFollow = null , key = " + userid);
		return tempLGameNofi;
	}

	// The list adapters call the methods above under these names.
	public boolean isFollowed(String userid, String game_id) {
		return isGameFollowed(userid, game_id);
	}

	public boolean isFollowing(String userid, String game_id) {
		return isGameFollowed(userid, game_id);
	}

	public void saveFollow(GameNotification game, String userid) {
		saveGameFollow(game, userid);
	}

	public void addFollow(GameNotification game, String userid) {
		saveGameFollow(game, userid);
	}

	public void removeFollow(String userid, String game_id) {
		unfollowGame(userid, game_id);
	}

	public ArrayList<GameNotification> loadFollowed(String userid) {
		return getGameFollows(userid);
	}

	public ArrayList<GameNotification> getFollowList(String userid) {
		return getGameFollows(userid);
	}
}
