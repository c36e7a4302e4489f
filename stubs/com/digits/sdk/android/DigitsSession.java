// Stand-in for Digits' DigitsSession: a phone number signed in with Digits.
package com.digits.sdk.android;

public class DigitsSession {
    private final long id;
    private final String phoneNumber;

    public DigitsSession(long id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
