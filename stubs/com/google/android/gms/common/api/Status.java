// Stand-in for Google Play services' Status (play-services-base is not served).
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        String code;
        // Names only four codes and never prints the message, whereas the real Status names every
        // common code and shows a message when one is set.
        switch (statusCode) {
            case 0: code = "SUCCESS"; break;
            case 4: code = "SIGN_IN_REQUIRED"; break;
            case 7: code = "NETWORK_ERROR"; break;
            case 16: code = "CANCELED"; break;
            default: code = "unknown status code: " + statusCode;
        }
        return "Status{statusCode=" + code + ", resolution=null}";
    }
}
