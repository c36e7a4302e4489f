// Stand-in for the Facebook SDK's ShareApi: records the content (ShareDialog.getSharedContents) and
// reports success on the main looper.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

public final class ShareApi {
    private final ShareContent shareContent;

    public ShareApi(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        new ShareApi(shareContent).share(callback);
    }

    public void share(final FacebookCallback<Sharer.Result> callback) {
        // Posts nothing and always succeeds; the real ShareApi posts via the Graph API and can
        // fail.
        final Sharer.Result result = ShareDialog.record(shareContent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }
}
