/*
 * Reacts to a Digits contacts-upload-complete broadcast by starting a Digits find-friends request.
 * Broadcasts with any other action are ignored.
 */
package com.welriria.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.digits.sdk.android.Digits;
import com.digits.sdk.android.ContactsCallback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;

public class DigitsUploadContactsReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.digits.sdk.android.UPLOAD_COMPLETE".equals(intent.getAction())) {
            // The upload result is read from the intent extra, but the find-friends request below
            // does not use it.
            com.digits.sdk.android.models.ContactsUploadResult contactsResult = intent.getParcelableExtra("com.digits.sdk.android.UPLOAD_COMPLETE_EXTRA");
            Digits.findFriends(new ContactsCallback<com.digits.sdk.android.models.Contacts>() {
                @Override
                public void success(Result<com.digits.sdk.android.models.Contacts> sessionResult) {
                    if (sessionResult.data.users != null) {
                    }
                }

                @Override
                public void failure(TwitterException exception) {

                }
            });
        }
    }
}
