// Stand-in for Google Sign-In's GoogleSignInApi (play-services-auth is not served); Auth.GoogleSignInApi
// is its one implementation (see signin/internal/SignInApi for where the account comes from).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);
}
