/*
 * Keeps the signed-in user's state in one private SharedPreferences file. That state is the login,
 * email, password, country and language ids, a game mobile id, a pending verification email, a
 * flag for showing PlayID creation, a set of linked play ids, and a Gson-encoded UserData profile.
 * Every accessor goes through getPreferences, so instances built from different Contexts read and
 * write the same data. Most string getters return an empty string for an absent key, but the game
 * mobile id and the pending email return null. Setters commit synchronously, and the String and
 * boolean ones return the value read back.
 */
package com.welriria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.welriria.model.UserData;
import com.welriria.network.Constants;

import java.util.HashSet;
import java.util.Set;

public class PlayPassPreferences {
    private Context context;
    public PlayPassPreferences(Context context)
    {
        this.context = context;
    }

    public SharedPreferences.Editor getEditor()
    {
        return getPreferences().edit();
    }

    public SharedPreferences getPreferences()
    {
        // Mode 0 is Context.MODE_PRIVATE. This one named file is the single store for every method
        // here, which is why clearAll wipes every key at once.
        return context.getSharedPreferences("PLAYPASSSHAREDPRE",0);
    }

    public void clearAll()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        // commit writes before returning, so the cleared state is already visible to the next
        // read.
        editor.commit();
    }
    public String getUserLogin()
    {
        SharedPreferences prefs = getPreferences();
        // The contains check makes an absent key read as an empty string, which the same getString
        // default would also give. The same pattern repeats in the other getters.
        if (prefs.contains("USERLOGIN"))
        {
            return prefs.getString("USERLOGIN", "");
        }
        return "";
    }

    public String setUserLogin(String login)
    {
        Log.d(Constants.logTag, "I'm : setUserLogIn : " + login);
        SharedPreferences.Editor editor = getEditor();
        editor.putString("USERLOGIN", login);
        editor.commit();
        // Reading back after the synchronous commit hands the caller the value now held by the
        // store.
        return getUserLogin();
    }

    public String getUserEmail()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("USEREMAIL"))
        {
            return prefs.getString("USEREMAIL", "");
        }
        return "";
    }

    public String setUserEmail(String email)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("USEREMAIL", email);
        editor.commit();
        return getUserEmail();
    }


    public String getUserPassword()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("USERPASSWORD"))
        {
            return prefs.getString("USERPASSWORD", "");
        }

        return "";
    }

    public String setUserPassword(String password)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("USERPASSWORD", password);
        editor.commit();
        return getUserPassword();
    }

    public HashSet<String> getLinkedAccounts()
    {
        // Returns null until addLinkedAccount first writes the key, so callers see null rather
        // than an empty set in that state.
        return  (HashSet<String>)getPreferences().getStringSet("LINKACCOUNT", null);
    }

    public void addLinkedAccount(String playId)
    {
        SharedPreferences.Editor editor = getEditor();
        HashSet<String> linkedAccounts = getLinkedAccounts();
        if (linkedAccounts != null)
        {
            // A duplicate id returns before any write, so adding an existing id leaves the store
            // untouched.
            for (String playerId : linkedAccounts) {
                if (playerId.equals(playId))
                {
                    return;
                }
            }
        }
        else
        {
            // First link: a new set is created instead of modifying a stored one.
            linkedAccounts = new HashSet<String>();

        }

        linkedAccounts.add(playId);
        // The set being modified can be the same instance getStringSet handed back. Removing the
        // key and committing first makes the following put register as a new value instead of
        // being compared equal to itself. Each change therefore costs two commits.
        editor.remove("LINKACCOUNT");
        editor.commit();
        editor.putStringSet("LINKACCOUNT", linkedAccounts);
        editor.commit();
    }

    public void removeLinkedAccount(String playerId)
    {
        SharedPreferences.Editor editor = getEditor();
        HashSet<String> linkedAccounts = getLinkedAccounts();
        // Breaking right after remove ends the loop before the set's iterator advances over a
        // modified set. An id that isn't present still rewrites the unchanged set below.
        for (String id : linkedAccounts) {
            if (id.equals(playerId)) {
                linkedAccounts.remove(id);
                break;
            }
        }
        editor.remove("LINKACCOUNT");
        editor.commit();
        editor.putStringSet("LINKACCOUNT", linkedAccounts);
        editor.commit();
    }

    public UserData getUserProfile()
    {
        SharedPreferences prefs = getPreferences();
        UserData userProfile = null;

        if(prefs.contains("USERPROFILE"))
        {
            Set<String> userProfileSet = prefs.getStringSet("USERPROFILE", null);
            // Worked case: a set holding the single string {"a":1} prints as [{"a":1}]. Deleting
            // its first and last characters leaves {"a":1} for Gson. This relies on setUserProfile
            // storing exactly one element.
            String userProfileString = userProfileSet.toString();
            // strip the surrounding brackets of the set's string form
            StringBuilder stringBuilder = new StringBuilder(userProfileString);
            stringBuilder.deleteCharAt(0);
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
            userProfileString = stringBuilder.toString();
            Gson gson = new Gson();
            userProfile = gson.fromJson(userProfileString, UserData.class);

        }

        // null when no profile has been saved.
        return userProfile;
    }

    public void setUserProfile(UserData user)
    {
        SharedPreferences.Editor editor = getEditor();
        Gson gson = new Gson();
        // The JSON is wrapped in a one-element string set rather than stored as a plain string,
        // which is why getUserProfile unwraps the set's printed form.
        String userProfileString = gson.toJson(user);
        HashSet userProfileHash = new HashSet();
        userProfileHash.add(userProfileString);
        // Same remove-commit-put sequence as for linked accounts.
        editor.remove("USERPROFILE");
        editor.commit();
        editor.putStringSet("USERPROFILE",userProfileHash);
        editor.commit();
    }

    public void clearUserProfile()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("USERPROFILE");
        // apply writes in the background, unlike the commit used elsewhere. The in-memory value is
        // dropped at once, so a following getUserProfile returns null.
        editor.apply();
    }

    public boolean isShowCreatePlayId()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("ISSHOWCREATEPLAYID"))
        {
            return prefs.getBoolean("ISSHOWCREATEPLAYID", false);
        }
        // Defaults to false when the flag was never written.
        return false;
    }

    public boolean setShowCreatePlayId(boolean isShow)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean("ISSHOWCREATEPLAYID", isShow);
        editor.commit();
        return isShowCreatePlayId();
    }

    public String getCountrySelectedId()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("COUNTRYSELECTEDID"))
        {
            return prefs.getString("COUNTRYSELECTEDID", "");
        }
        return "";
    }

    public String setCountrySelectedId(String countryId)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("COUNTRYSELECTEDID", countryId);
        editor.commit();
        return getCountrySelectedId();
    }

    public String getLanguageSelectedId()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("LANGUAGESELECTEDID"))
        {
            return prefs.getString("LANGUAGESELECTEDID", "");
        }
        return "";
    }


    public String setLanguageSelectedId(String languageId)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("LANGUAGESELECTEDID", languageId);
        editor.commit();
        return getLanguageSelectedId();
    }



    public void setGameMobileId(String gameMobileId)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("GAMEMOBILEID", gameMobileId);
        editor.commit();
    }

    public String getGameMobileId()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("GAMEMOBILEID"))
        {
            // Absence yields null here, so callers can tell "never set" from an empty id.
            return prefs.getString("GAMEMOBILEID",null);
        }
        return null;
    }

    public void clearGameMobileId()
    {
        SharedPreferences.Editor editor = getEditor();
        editor.remove("GAMEMOBILEID");
        editor.apply();
    }

    public void setEmailWaitingForVerify(String email)
    {
        SharedPreferences.Editor editor = getEditor();
        // Storing any value marks verification as pending, since isEmailWaitingForVerify checks
        // only that the key exists.
        editor.putString("EMAILWAITTINGVERIFY", email);
        editor.commit();
        Log.d(Constants.logTag,"Set Email Waiting for Verify : " + email);
    }

    public String getEmailWaitingForVerify()
    {
        SharedPreferences prefs = getPreferences();
        if (prefs.contains("EMAILWAITTINGVERIFY"))
        {
            return prefs.getString("EMAILWAITTINGVERIFY",null);
        }
        return null;
    }

    public void clearEmailWaitingForVerify()
    {
        // The guard skips creating an editor when nothing is pending.
        if (isEmailWaitingForVerify()) {
            SharedPreferences.Editor editor = getEditor();
            editor.remove("EMAILWAITTINGVERIFY");
            editor.apply();
        }
    }

    public boolean isEmailWaitingForVerify()
    {
        SharedPreferences prefs = getPreferences();
        return prefs.contains("EMAILWAITTINGVERIFY");
    }

}
