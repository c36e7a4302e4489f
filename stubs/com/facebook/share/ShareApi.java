// Stand-in for the Facebook SDK's ShareApi: records the content in Sharer.SHARED and reports success
// on the main looper.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private final ShareContent shareContent;

    public ShareApi(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        new ShareApi(shareContent).share(callback);
    }

    public void share(final FacebookCallback<Sharer.Result> callback) {
        final Sharer.Result result = record(shareContent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /** Adds the content to Sharer.SHARED and makes its post id ("<user id>_<number>"). */
    private static Sharer.Result record(ShareContent content) {
        Sharer.SHARED.add(content);
        AccessToken token = AccessToken.getCurrentAccessToken();
        return new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + Sharer.SHARED.size());
    }
}
