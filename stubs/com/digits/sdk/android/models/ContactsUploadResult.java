// Stand-in for Digits' ContactsUploadResult: the counts the upload broadcast carries.
package com.digits.sdk.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels both counts in field order; createFromParcel depends on left-to-right argument
 * evaluation.
 */
public class ContactsUploadResult implements Parcelable {
    public final int successCount;
    public final int totalCount;

    public ContactsUploadResult(int successCount, int totalCount) {
        this.successCount = successCount;
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(successCount);
        dest.writeInt(totalCount);
    }

    public static final Creator<ContactsUploadResult> CREATOR = new Creator<ContactsUploadResult>() {
        @Override
        public ContactsUploadResult createFromParcel(Parcel source) {
            return new ContactsUploadResult(source.readInt(), source.readInt());
        }

        @Override
        public ContactsUploadResult[] newArray(int size) {
            return new ContactsUploadResult[size];
        }
    };
}
