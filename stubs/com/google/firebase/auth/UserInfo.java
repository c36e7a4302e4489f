// Stand-in for Firebase Auth's UserInfo (firebase-auth is not served): one sign-in provider's view of a user.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();
}
