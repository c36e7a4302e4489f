// Stand-in for GmailBackground's BackgroundMail (com.creativityapps.gmailbackgroundlibrary): no mail
// leaves the machine. send() records the mail (getSentMails) and reports success on the main looper; with the
// system property "stub.mail.fail" set to true it reports failure instead (and records nothing). The
// record belongs to the running app process (its Application object).
package com.creativityapps.gmailbackgroundlibrary;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackgroundMail {
    private static Application process;
    private static List<BackgroundMail> sent;

    public interface OnSuccessCallback {
        void onSuccess();
    }

    public interface OnFailCallback {
        void onFail();
    }

    private final String username;
    private final String mailto;
    private final String subject;
    private final String body;

    private BackgroundMail(Builder builder) {
        username = builder.username;
        mailto = builder.mailto;
        subject = builder.subject;
        body = builder.body;
    }

    /** Mails sent so far in this process, in order (stand-in record). */
    public static synchronized List<BackgroundMail> getSentMails() {
        Application application = ActivityThread.currentApplication();
        if (sent == null || process != application) {
            process = application;
            sent = new CopyOnWriteArrayList<>();
        }
        return sent;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public String getUsername() {
        return username;
    }

    public String getMailTo() {
        return mailto;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public static final class Builder {
        private final Context context;
        private String username;
        private String password;
        private String mailto;
        private String subject;
        private String body;
        private boolean processVisibility = true;
        private OnSuccessCallback onSuccessCallback;
        private OnFailCallback onFailCallback;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder withUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withMailto(String mailto) {
            this.mailto = mailto;
            return this;
        }

        public Builder withSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * processVisibility and context are stored but never read, so no progress dialog appears
         * while sending, unlike the library, which shows one when this is true.
         */
        public Builder withProcessVisibility(boolean processVisibility) {
            this.processVisibility = processVisibility;
            return this;
        }

        public Builder withOnSuccessCallback(OnSuccessCallback callback) {
            onSuccessCallback = callback;
            return this;
        }

        public Builder withOnFailCallback(OnFailCallback callback) {
            onFailCallback = callback;
            return this;
        }

        public void send() {
            if (TextUtils.isEmpty(username)) throw new IllegalArgumentException("You didn't set a Gmail username");
            if (TextUtils.isEmpty(password)) throw new IllegalArgumentException("You didn't set a Gmail password");
            if (TextUtils.isEmpty(mailto)) throw new IllegalArgumentException("You didn't set a Gmail recipient");
            final BackgroundMail mail = new BackgroundMail(this);
            final boolean fail = Boolean.getBoolean("stub.mail.fail");
            if (!fail) getSentMails().add(mail);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fail) {
                        if (onFailCallback != null) onFailCallback.onFail();
                    } else if (onSuccessCallback != null) {
                        onSuccessCallback.onSuccess();
                    }
                }
            });
        }
    }
}
