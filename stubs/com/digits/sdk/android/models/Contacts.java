// Stand-in for Digits' Contacts: the users found among the uploaded contacts.
package com.digits.sdk.android.models;

import java.util.List;

public class Contacts {
    public final String nextCursor;
    public final List<DigitsUser> users;

    public Contacts(String nextCursor, List<DigitsUser> users) {
        this.nextCursor = nextCursor;
        this.users = users;
    }
}
