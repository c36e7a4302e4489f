// Stand-in for Crashlytics Answers (analytics): events are accepted and sent nowhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {
    private static Answers fallback;

    /** The kit given to Fabric.with, or one of its own when none was (the stand-in never answers null). */
    public static synchronized Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        if (kit != null) return kit;
        if (fallback == null) fallback = new Answers();
        return fallback;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }
}
