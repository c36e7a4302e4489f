// Stand-in for Digits' DigitsUser: a contact who uses the app.
package com.digits.sdk.android.models;

public class DigitsUser {
    public final long id;

    public DigitsUser(long id) {
        this.id = id;
    }
}
