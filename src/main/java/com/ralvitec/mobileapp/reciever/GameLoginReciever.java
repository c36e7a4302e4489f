/*
 * Turns an incoming broadcast whose "playpassLoginGameResult" extra is the string "true" into a
 * launch of GameLoginActivity. It forwards only the partnerCode extra, or, if that is absent, the
 * referrer extra, so partnerCode takes precedence. The other extras GameLoginActivity reads stay
 * unset on this path.
 */
package com.ralvitec.mobileapp.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvitec.mobileapp.gamelogin.GameLoginActivity;

public class GameLoginReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("true".equals(intent.getStringExtra("playpassLoginGameResult"))) {
                if (intent.getStringExtra("partnerCode") != null) {
                    Intent mIntent = new Intent(context, GameLoginActivity.class);
                    mIntent.putExtra("partnerCode", intent.getStringExtra("partnerCode"));
                    // Required because a receiver's context is not an activity and has no task of
                    // its own to start into.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                } else if (intent.getStringExtra("referrer") != null) {
                    Intent mIntent = new Intent(context, GameLoginActivity.class);
                    mIntent.putExtra("referrer", intent.getStringExtra("referrer"));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            }
        }


    }
}
