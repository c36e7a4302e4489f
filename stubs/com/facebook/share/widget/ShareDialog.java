// Stand-in for the Facebook SDK's ShareDialog: show() records the content (getSharedContents, for the
// running app process) and completes (onSuccess) on the main looper, to the callback registered by then.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShareDialog {
    private static Application process;
    private static List<ShareContent> shared;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    /** What ShareDialog and ShareApi shared in this process, in order (stand-in record). */
    public static synchronized List<ShareContent> getSharedContents() {
        Application application = ActivityThread.currentApplication();
        if (shared == null || process != application) {
            process = application;
            shared = new CopyOnWriteArrayList<>();
        }
        return shared;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        new ShareDialog(activity).show(shareContent);
    }

    public boolean canShow(ShareContent content) {
        return content != null;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final Sharer.Result result = record(content);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    /** Records the content and makes its post id ("<user id>_<number>"); ShareApi records here too. */
    public static Sharer.Result record(ShareContent content) {
        List<ShareContent> contents = getSharedContents();
        contents.add(content);
        AccessToken token = AccessToken.getCurrentAccessToken();
        return new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + contents.size());
    }
}
