// Stand-in for Crashlytics Answers' SignUpEvent.
package com.crashlytics.android.answers;

/**
 * Keeps only method and success, no custom attributes.
 */
public class SignUpEvent {
    private String method;
    private boolean success;

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "SignUpEvent{method=" + method + ", success=" + success + "}";
    }
}
