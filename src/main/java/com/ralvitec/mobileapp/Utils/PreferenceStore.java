/*
 * Wraps one private SharedPreferences file: every getter goes through getPreferences, and every
 * setter goes through edit() followed by a synchronous commit(). Scalar getters return a fixed
 * default when the key is absent: "" for strings, and true for the SOUNDINTRO and FIRSTACTIVE
 * flags. The put and set methods read the value back after committing it. The set helpers turn a
 * model object into a JSON string with Gson, add it to the string set stored under the caller's
 * key and rewrite the whole set.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralvitec.mobileapp.model.GameNotification;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsReminder;

import java.util.HashSet;

public class PreferenceStore
{
    /**
     * Used on every access to open the preferences file by name; the SharedPreferences object is
     * not cached in this class.
     */
    private Context context;

    /**
     * @param context : Context used to access the shared preferences
     */
    public PreferenceStore(Context context)
    {
        this.context = context;
    }

   
    public HashSet<String> getStringSet(String key)
    {
        // Returns an empty HashSet when the key is missing; the cast throws ClassCastException if
        // the stored set is not a HashSet.
        return (HashSet<String>) getPreferences().getStringSet(key,
                new HashSet<String>());
    }

    public void addJsonToSet(String key,NewsItem item)
    {
        SharedPreferences.Editor pref = edit();
        Gson gson = new Gson();
        // The item is serialised on every call. JSON identical to an element already stored adds
        // nothing, because the set keeps one copy of equal strings; any field difference adds a
        // second entry.
        String objectStr = gson.toJson(item);

        HashSet<String> jsonSet = getStringSet(key);
        if (jsonSet == null)
            jsonSet = new HashSet<String>();
        jsonSet.add(objectStr);

        // The key is removed and committed first, then the enlarged set is written and committed
        // again, so the key ends up holding the whole new set. Each commit completes before the
        // next step runs.
        pref.remove(key);
        pref.commit();
        pref.putStringSet(key, jsonSet);
        pref.commit();
    }

    /**
     * Overwrites the stored set with strSet as given, using the same remove, commit, put, commit
     * sequence as the add helpers.
     */
    public void replaceStringSet(String key, HashSet<String> strSet)
    {
        SharedPreferences.Editor pref = edit();
        pref.remove(key);
        pref.commit();
        pref.putStringSet(key, strSet);
        pref.commit();
    }

    public HashSet<String> getStringSetValue(String keyValue)
    {
        return (HashSet<String>) getPreferences().getStringSet(keyValue,
                new HashSet<String>());
    }

    public void addNToSet(String keyValue,NewsReminder item)
    {
        SharedPreferences.Editor pref = edit();
        Gson gson = new Gson();
        String objectStr = gson.toJson(item);

        // Reads through getStringSetValue, which opens the same file as getStringSet, so reminder
        // sets and news sets share one key space.
        HashSet<String> jsonSet = getStringSetValue(keyValue);
        if (jsonSet == null)
            jsonSet = new HashSet<String>();
        jsonSet.add(objectStr);
        pref.remove(keyValue);
        pref.commit();
        pref.putStringSet(keyValue, jsonSet);
        pref.commit();
    }

    public void replaceStringSetValue(String keyValue, HashSet<String> strSet)
    {
        SharedPreferences.Editor pref = edit();
        pref.remove(keyValue);
        pref.commit();
        pref.putStringSet(keyValue, strSet);
        pref.commit();
    }
    
    
    
    public HashSet<String> getStringSetOther(String keyOther)
    {
        return (HashSet<String>) getPreferences().getStringSet(keyOther,
                new HashSet<String>());
    }

    /**
     * Reads through getStringSet, which reads the same file as getStringSetOther, so the result
     * is the same.
     */
    public void addCToSet(String keyOther,GameNotification item)
    {
        SharedPreferences.Editor pref = edit();
        Gson gson = new Gson();
        String objectStr = gson.toJson(item);

        HashSet<String> jsonSet = getStringSet(keyOther);
        if (jsonSet == null)
            jsonSet = new HashSet<String>();
        jsonSet.add(objectStr);

        pref.remove(keyOther);
        pref.commit();
        pref.putStringSet(keyOther, jsonSet);
        pref.commit();
    }

    public void replaceStringSetOther(String keyOther, HashSet<String> strSet)
    {
        SharedPreferences.Editor pref = edit();
        pref.remove(keyOther);
        pref.commit();
        pref.putStringSet(keyOther, strSet);
        pref.commit();
    }
    
    
    public String getString(String key)
    {
        SharedPreferences pref = getPreferences();
        // Example: with no "CountrySelected" entry this returns "" rather than null; a stored
        // value is returned unchanged.
        return pref.contains(key) ? pref.getString(key, "") : "";
    }

    /**
     * @param key : Shared Preference Key value to be stored
     * @param value : Shared Preference Value value to be stored it the shared
     *            preference
     * @return : Value of string which stored in Shared preference
     */
    public String putString(String key, String value)
    {
        SharedPreferences.Editor pref = edit();
        pref.putString(key, value);
        pref.commit();
        // Returns what a fresh read sees after the commit, which equals value when the write
        // succeeded.
        return getString(key);
    }

    public String getStringValue(String key)
    {
        SharedPreferences pref = getPreferences();
        return pref.contains(key) ? pref.getString(key, "") : "";
    }

    /**
     * @param key : Shared Preference Key value to be stored
     * @param value : Shared Preference Value value to be stored it the shared
     *            preference
     * @return : Value of string which stored in Shared preference
     */
    public String putStringValue(String key, String value)
    {
        SharedPreferences.Editor pref = edit();
        pref.putString(key, value);
        pref.commit();
        return getStringValue(key);
    }
    
    public String getIndexGameCancel()
    {
        SharedPreferences pref = getPreferences();
        // Returns "" until setIndexGameCancel has stored an id.
        return pref.contains("INDEXGAMECANCEL") ? pref.getString("INDEXGAMECANCEL", "") : "";
    }

    /**
     * @param gameId : Value to be stored in the shared preference
     * @return : Value of string which stored in Shared preference
     */
    
    public String setIndexGameCancel(String gameId)
    {
        SharedPreferences.Editor pref = edit();
        pref.putString("INDEXGAMECANCEL", gameId);
        pref.commit();
        return getIndexGameCancel();
    }
    
    
    public boolean isSoundIntro()
    {
        SharedPreferences pref = getPreferences();
        // The sound intro counts as enabled until setSoundIntro(false) has been stored.
        return pref.contains("SOUNDINTRO") ? pref.getBoolean("SOUNDINTRO", true) : true;
    }

    public boolean setSoundIntro(boolean enabled)
    {
        SharedPreferences.Editor pref = edit();
        pref.putBoolean("SOUNDINTRO", enabled);
        pref.commit();
        return isSoundIntro();
    }
    
    

    /**
     * @return : Return Shared preference editor
     */
    public SharedPreferences.Editor edit()
    {
        // Each call returns a new Editor, and only that editor's commit saves the changes made
        // through it.
        return getPreferences().edit();
    }

    public SharedPreferences getPreferences()
    {
        return context.getSharedPreferences("PLAYPARKSHAREDPRE",
                Context.MODE_PRIVATE);
    }

    public void setNotFirstActive()
    {
        SharedPreferences.Editor pref = edit();
        // Writes false; nothing in this class writes true back, so isFirstActive stays false
        // afterwards for the life of the preferences file.
        pref.putBoolean("FIRSTACTIVE", false);
        pref.commit();
    }

    public boolean isFirstActive()
    {
        SharedPreferences pref = getPreferences();
        // A missing key counts as the first activation, so a fresh install reports true.
        return pref.contains("FIRSTACTIVE") ? pref.getBoolean("FIRSTACTIVE", true) : true;
    }

    /**
     * The country list and onboarding run until onboarding completes (setNotFirstActive).
     */
    public boolean needsCountrySelection()
    {
        return isFirstActive();
    }

    public void addNewsReminder(String keyValue, NewsReminder item)
    {
        addNToSet(keyValue, item);
    }

    public void addGameFollow(String keyOther, GameNotification item)
    {
        addCToSet(keyOther, item);
    }
    
}
