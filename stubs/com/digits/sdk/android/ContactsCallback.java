// Stand-in for Digits' ContactsCallback.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.Callback;

public abstract class ContactsCallback<T> extends Callback<T> {
}
