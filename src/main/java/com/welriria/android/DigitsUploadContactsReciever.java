package com.welriria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.digits.sdk.android.ae;
import com.digits.sdk.android.q;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

/**
 * Reacts only to the contacts-upload-complete broadcast; any other action is ignored. Neither
 * session callback takes any action on success or failure.
 */
public class DigitsUploadContactsReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.digits.sdk.android.UPLOAD_COMPLETE".equals(intent.getAction())) {
            com.digits.sdk.android.models.d_2 contactsResult = intent.getParcelableExtra("com.digits.sdk.android.UPLOAD_COMPLETE_EXTRA");
            ae.a(new q<com.digits.sdk.android.models.c_2>() {
                @Override
                public void a(Result<com.digits.sdk.android.models.c_2> sessionResult) {
                    if (sessionResult.a.a != null) {
                    }
                }

                @Override
                public void a(TwitterException exception) {

                }
            });
        }
    }
}
