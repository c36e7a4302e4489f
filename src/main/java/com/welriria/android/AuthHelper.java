/*
 * Wraps two Firebase actions on the current user, which is fetched from SdkManager: reloading the
 * user to read whether the email is verified, and sending a verification email. Each action
 * reports its outcome through an abstract callback class built on BaseCallback. getInstance
 * creates one shared helper on first use. The helper keeps no other state, so the two methods can
 * be called in any order.
 */
package com.welriria.android;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.welriria.callback.base.BaseCallback;

public class AuthHelper {

    private static AuthHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AuthHelper getInstance(){
        if(instance == null)
            instance = new AuthHelper();
        return instance;
    }

    private AuthHelper(){

    }

    public abstract static class ReloadCallback extends BaseCallback{
        public abstract void onSuccess(boolean isEmailVerified);
    }

    public abstract static class EmailVerificationCallback extends BaseCallback{
        public abstract void onSuccess();
    }

    /**
     * With no current user, failure is reported straight away without a request. The completion
     * listener below reports success only when the reload succeeded.
     */
    public void reloadUser(final ReloadCallback callback){
        // The user is kept in a final local so the completion listener reads isEmailVerified from
        // the same object that reload just refreshed.
        final FirebaseUser user = SdkManager.getInstance().fetchCurrentUser();
        if(user != null)
            user.reload().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e.toString());
                }
            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful())
                        callback.onSuccess(user.isEmailVerified());
                }
            });
        else
            callback.onFailure("No current user.");
    }

    /**
     * The result arrives once in onComplete, which calls either onSuccess or onFailure with the
     * task's exception text.
     */
    public void sendVerificationEmail(final EmailVerificationCallback callback){
        FirebaseUser user =  SdkManager.getInstance().fetchCurrentUser();

        user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("test", "Email sent.");
                    callback.onSuccess();
                }else{
                    callback.onFailure(task.getException().toString());
                }
            }
        });
    }


}
