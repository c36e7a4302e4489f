/*
 * Signs the current Google account out through a GoogleApiClient, then closes. The client is
 * auto-managed, so it connects along with this activity. On connect, signOut runs, and its
 * callback disconnects, calls onRefresh on WelriRia's pay handler, clears that handler and
 * finishes. A connection failure notifies, clears and finishes the same way without signing out.
 */
package com.welriria.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.welriria.network.WelriRia;

public class SignOutGoogleActivity  extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SignOutGoogleActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_out_google_layout);


        // The ID token request uses the web_client_id_2 string resource as the server client id,
        // and the options also ask for two scopes and the email.
        GoogleSignInOptions signInGoogle = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id_2))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail().build();

        final GoogleApiClient googleApiClient;

            // enableAutoManage ties the connection to this activity's lifecycle. On a failed
            // connection the pay handler is notified and cleared, and the screen closes.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            if (WelriRia.getInstance().getPayHandler() != null){
                                WelriRia.getInstance().getPayHandler().onRefresh();
                                WelriRia.getInstance().setPayHandler(null);
                            }
                            SignOutGoogleActivity.this.finish();
                        }
                    })
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, signInGoogle)
                    .build();

            // signOut needs a connected client, so it is started from onConnected rather than
            // right after build.
            googleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                    com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {

                                // The status is not inspected: the client is disconnected and the
                                // screen finishes whether or not the sign-out succeeded.
                                googleApiClient.disconnect();

                                if (WelriRia.getInstance().getPayHandler() != null){
                                    WelriRia.getInstance().getPayHandler().onRefresh();
                                    // Cleared right after onRefresh so the handler is notified at
                                    // most once.
                                    WelriRia.getInstance().setPayHandler(null);
                                }
                            SignOutGoogleActivity.this.finish();
                        }
                    });
                }

                // A suspension takes no action and leaves the screen open.
                @Override
                public void onConnectionSuspended(int i) {

                }
            });

    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SignOutGoogleActivity");
        super.onResume();
    }
    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SignOutGoogleActivity");
        super.onStart();
    }
}
