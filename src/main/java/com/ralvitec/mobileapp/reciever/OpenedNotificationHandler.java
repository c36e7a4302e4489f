/*
 * Handles taps on OneSignal notifications by opening a screen chosen from the payload's
 * additionalData. A "type" of chat opens ChatActivity with the sender rebuilt as a UserInfo JSON
 * string; add opens AddFriendNewActivity; accept and dailylucky open MainTabActivity, the latter
 * with a flag and the raw payload. Payloads without a type open MainTabActivity as news only when
 * they carry both gameID and id. The FacebookSdk application context stands in for an activity,
 * hence NEW_TASK, and REORDER_TO_FRONT brings an existing instance forward instead of stacking
 * another.
 */
package com.ralvitec.mobileapp.reciever;

import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.ralvitec.mobileapp.AddFriendNewActivity;
import com.ralvitec.mobileapp.ChatActivity;
import com.ralvitec.mobileapp.MainTabActivity;
import com.welriria.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenedNotificationHandler implements OneSignal.NotificationOpenedHandler {
    private String typeKey = "type";
    private String friendUserKey = "friendUserJson";
    private String chatType = "chat";
    private String addType = "add";
    private String acceptType = "accept";
    private String dailyLuckyType = "dailylucky";
    private String luckyCodeType = "luckycode";

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // additionalData is null when the push carried no custom data; then nothing opens.
        JSONObject data = result.notification.payload.additionalData;
        Log.d("OneSignalOpenNoti", String.valueOf(data));
        if (data != null) {
            if (data.has(typeKey)) {
                try {
                    // A type matching none of the four branches, such as luckycode, opens nothing.
                    if (data.getString(typeKey).equals(chatType)) {
                        Intent mainActivityIntent = new Intent(FacebookSdk.getApplicationContext(), ChatActivity.class);
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mainActivityIntent.putExtra("friendUser", toJson(data));
                        FacebookSdk.getApplicationContext().startActivity(mainActivityIntent);
                    } else if (data.getString(typeKey).equals(addType)) {
                        Intent mIntent = new Intent(FacebookSdk.getApplicationContext(), AddFriendNewActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        FacebookSdk.getApplicationContext().startActivity(mIntent);
                    } else if (data.getString(typeKey).equals(acceptType)) {
                        Intent mainActivityIntent = new Intent(FacebookSdk.getApplicationContext(), MainTabActivity.class);
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        FacebookSdk.getApplicationContext().startActivity(mainActivityIntent);
                    } else if (data.getString(typeKey).equals(dailyLuckyType)) {
                        Intent mainActivityIntent = new Intent(FacebookSdk.getApplicationContext(), MainTabActivity.class);
                        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mainActivityIntent.putExtra("DAILY_LUCKY", true);
                        mainActivityIntent.putExtra("data", data.toString());
                        FacebookSdk.getApplicationContext().startActivity(mainActivityIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A news push needs both keys; having only one of them opens nothing.
                if (data.has("gameID") && data.has("id")) {
                    Intent mainActivityIntent = new Intent(FacebookSdk.getApplicationContext(), MainTabActivity.class);
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivityIntent.putExtra("NEWS_PUSH_NOTI", true);
                    mainActivityIntent.putExtra("news", data.toString());
                    FacebookSdk.getApplicationContext().startActivity(mainActivityIntent);
                }
            }
        }
    }

    /**
     * Produces the string the chat screen receives as "friendUser" by serializing the UserInfo
     * built below with Gson.
     */
    private String toJson(JSONObject data) {
        UserInfo friendUser = this.parseFriendUser(data);
        return new Gson().toJson(friendUser);
    }

    /**
     * Fields are read in order, and a missing key throws and stops there, yet the partly filled
     * object is still returned. For example, with senderName absent the uid and photo are set but
     * the profile and chatId stay unset.
     */
    private UserInfo parseFriendUser(JSONObject data) {
        UserInfo userInfo = new UserInfo();
        Map<String, String> friendDevices = new HashMap<>();
        try {
            // pushNotificationId is comma-separated and each id maps to itself, e.g. "a,b" gives
            // {a=a, b=b}; repeated ids collapse into one entry.
            String[] onesignalKeys = data.getString("pushNotificationId").split(",");
            for (int i = 0; i < onesignalKeys.length; i++)
                friendDevices.put(onesignalKeys[i], onesignalKeys[i]);
            userInfo.setOnesignalId(friendDevices);
            userInfo.setUid(data.getString("senderUid"));
            userInfo.setPhotoURL(data.getString("friendAvatarUrl"));
            UserInfo.Profile profile = new UserInfo.Profile();
            profile.setName(data.getString("senderName"));
            userInfo.setProfile(profile);
            userInfo.setChatId(data.getString("chatId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
