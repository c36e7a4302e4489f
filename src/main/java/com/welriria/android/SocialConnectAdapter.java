/*
 * Fills a RecyclerView with sign-in providers taken from the activity's labels and icons lists.
 * Each row has a switch showing whether that provider is linked to the current Firebase user.
 * Turning a switch on links the provider: Email through a login dialog, Facebook through the
 * activity's Facebook login and then handleFacebookAccessToken, and Google through
 * activity.linkGoogle. Turning it off unlinks the provider. The provider the user first signed in
 * with (activity.userType) can never be changed this way. When an outcome arrives, the switch is
 * set again under the tag guard, and the activity's userManager, progressDialog and
 * linkedProviders hold the state shared with the activity.
 */
package com.welriria.android;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

class SocialConnectAdapter extends RecyclerView.Adapter{

    /**
     * Used for toasts, and as the parent context of the email login dialog.
     */
    Context context;
    private FirebaseAuth auth;
    /**
     * Supplies the row data (labels, icons, linkedProviders, userType) and the shared
     * progressDialog and userManager.
     */
    SocialConnectActivity activity;
    FirebaseUser user;

    public SocialConnectAdapter(Context context, SocialConnectActivity activity){
        this.context = context;
        this.activity = activity;
        auth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Called from onCreateViewHolder. attachToRoot is false because the RecyclerView adds the row
     * itself.
     */
    public SocialConnectViewHolder inflateViewHolder(ViewGroup parent , int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_connect_row, parent, false);
        SocialConnectViewHolder viewHolder = new SocialConnectViewHolder(view);
        return viewHolder;
    }

    /**
     * Row state comes from activity lists at the same index, so labels and icons must be
     * index-aligned. The tag is "false" while the switch is set from linkedProviders, so the
     * listener left over from a recycled row ignores this change. Only then is a fresh listener
     * bound for this row.
     */
    public void bindViewHolder(SocialConnectViewHolder holder, int position){
        holder.titleView.setText(activity.labels.get(position));
        holder.iconView.setImageDrawable(activity.icons.get(position));
        // The row tag keeps the label. The listener compares it with "Email", "Facebook" and
        // "Google+" to pick a provider.
        holder.rowLayout.setTag(activity.labels.get(position));
        holder.toggle.setTag("false");
        
        // Any label other than "Email" or "Facebook" is treated as Google. For example, "Google+"
        // gives "GOOGLE" and "Facebook" gives "FACEBOOK". These uppercase names are the form
        // stored in linkedProviders.
        String provider_id = "GOOGLE";
        
        if(activity.labels.get(position).equals("Email")){
            provider_id = "EMAIL";
        }
        else if(activity.labels.get(position).equals("Facebook")){
            provider_id = "FACEBOOK";
        }

        if(activity.linkedProviders.contains(provider_id)){
            holder.toggle.setChecked(true);
        }
        else{
            holder.toggle.setChecked(false);
        }

        holder.toggle.setTag("true");
        bindSwitchListener(holder.rowLayout,holder.toggle);
    }

    @Override
    public int getItemCount() {
        // The row count follows labels, so icons needs at least as many entries.
        return activity.labels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((SocialConnectViewHolder) viewHolder,position);
    }

    // The switch tag is "false" while its state is changed from code, so those changes are ignored here.
    public void bindSwitchListener(final LinearLayout row, final Switch toggle){
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag is read when the event fires, not when the listener was bound. This lets
                // later code-side resets, made from async callbacks, also be ignored.
                if(toggle.getTag().equals("true")){

                    if(row.getTag().equals("Email")){
                        // The first-login provider is forced back on whichever way the user
                        // flipped it. The tag guard keeps this reset from re-entering the
                        // listener.
                        if(activity.userType.equals("EMAIL")){
                            Toast.makeText(context, "Cannot unlink account that's first login.", Toast.LENGTH_LONG).show();
                            toggle.setTag("false");
                            toggle.setChecked(true);
                            toggle.setTag("true");
                        }
                        else{
                            // isChecked already holds the new state: on means link, off means
                            // unlink.
                            if(toggle.isChecked()){
                                linkAccount(toggle,EmailAuthProvider.PROVIDER_ID);
                            }
                            else{
                                unlinkAccount(toggle,EmailAuthProvider.PROVIDER_ID);
                            }
                        }
                    }

                    else if(row.getTag().equals("Facebook")){
                        if(activity.userType.equals("FACEBOOK")){
                            Toast.makeText(context, "Cannot unlink account that's first login.", Toast.LENGTH_LONG).show();
                            toggle.setTag("false");
                            toggle.setChecked(true);
                            toggle.setTag("true");
                        }
                        else{
                            if(toggle.isChecked()){
                                linkAccount(toggle,FacebookAuthProvider.PROVIDER_ID);
                            }
                            else{
                                unlinkAccount(toggle,FacebookAuthProvider.PROVIDER_ID);
                            }
                        }
                    }

                    else if(row.getTag().equals("Google+")){
                        if(activity.userType.equals("GOOGLE")){
                            Toast.makeText(context, "Cannot unlink account that's first login.", Toast.LENGTH_LONG).show();
                            toggle.setTag("false");
                            toggle.setChecked(true);
                            toggle.setTag("true");
                        }
                        else{
                            if(toggle.isChecked()){
                                linkAccount(toggle,GoogleAuthProvider.PROVIDER_ID);
                            }
                            else{
                                unlinkAccount(toggle,GoogleAuthProvider.PROVIDER_ID);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * The switch already shows on when this runs. Every path that does not link must set it back
     * off, and the Google path hands the switch to the activity for that. The default branch
     * covers GoogleAuthProvider.PROVIDER_ID and any other value.
     */
    private void linkAccount(final Switch toggle, String account_type){
        Log.d("test","linkAccount");
        switch (account_type){
            case EmailAuthProvider.PROVIDER_ID:
                showLoginDialog(context, new LoginCallback() {
                    @Override
                    public void onLogin(String email, String password) {
                        // The progress dialog is shown before the async link and is dismissed in
                        // onComplete after either outcome.
                        activity.progressDialog.show();
                        AuthCredential credential = EmailAuthProvider.getCredential(email,password);
                        if(auth.getCurrentUser() != null){
                            auth.getCurrentUser().linkWithCredential(credential)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {

                                            // On failure, the switch goes back off under the guard
                                            // so the reset does not start another link.
                                            if(!task.isSuccessful()){
                                                Toast.makeText(context, "Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                                Log.d("test", "linkWithCredential:onComplete:" + task.isSuccessful() + task.getException().toString());
                                                toggle.setTag("false");
                                                toggle.setChecked(false);
                                                toggle.setTag("true");
                                            }

                                            // On success, "EMAIL" is recorded as linked. A "GUEST"
                                            // login is raised to "EMAIL", and the profile screen
                                            // is refreshed to show it.
                                            if (task.isSuccessful()) {
                                                toggle.setTag("false");
                                                toggle.setChecked(true);
                                                toggle.setTag("true");
                                                activity.userManager.addLinkedAccount("EMAIL");
                                                if(activity.userManager.getUserLogin().equals("GUEST")){
                                                    activity.userManager.setUserLogin("EMAIL");
                                                    ProfileActivity.refreshProfile();
                                                }
                                            }
                                            activity.progressDialog.dismiss();

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onCancel() {
                        toggle.setTag("false");
                        toggle.setChecked(false);
                        toggle.setTag("true");
                    }
                });
                break;

            case FacebookAuthProvider.PROVIDER_ID:
                // The Facebook login runs in the activity. Only its returned token is handled
                // here.
                activity.loginWithFacebook(new SocialConnectActivity.LoginCallback() {
                    @Override
                    public void onSuccess(AccessToken accessToken) {
                        handleFacebookAccessToken(accessToken,toggle);
                    }

                    @Override
                    public void onCancel() {
                        toggle.setTag("false");
                        toggle.setChecked(false);
                        toggle.setTag("true");
                    }
                });
                break;

            default:
                activity.linkGoogle(toggle);
                break;

        }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential and links it to the current
     * user. It mirrors the email path: the switch is reverted on failure, and "FACEBOOK" is
     * recorded with a possible GUEST upgrade on success.
     */
    private void handleFacebookAccessToken(AccessToken token, final Switch toggle) {
        Log.d("test", "handleFacebookAccessToken:" + token);

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        if(auth.getCurrentUser() != null){
            activity.progressDialog.show();
            auth.getCurrentUser().linkWithCredential(credential).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("test", e.toString());
                    Toast.makeText(context, "Link with Facebook failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    activity.progressDialog.dismiss();
                }
            }).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d("facebook", "linkWithCredential:onComplete:" + task.isSuccessful());

                    if (!task.isSuccessful()) {
                        Log.w("test", "signInWithCredential", task.getException());
                        Toast.makeText(context, "Link with Facebook failed : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        toggle.setTag("false");
                        toggle.setChecked(false);
                        toggle.setTag("true");
                    }

                    if(task.isSuccessful()){
                        Toast.makeText(context, "Link with Facebook Success.", Toast.LENGTH_SHORT).show();
                        toggle.setTag("false");
                        toggle.setChecked(true);
                        toggle.setTag("true");
                        activity.userManager.addLinkedAccount("FACEBOOK");
                        if(activity.userManager.getUserLogin().equals("GUEST")){
                            activity.userManager.setUserLogin("FACEBOOK");
                            ProfileActivity.refreshProfile();
                        }
                    }

                    // Runs for both outcomes, so the progress dialog shown at the start is always
                    // closed once the task completes.
                    activity.progressDialog.dismiss();


                }
            });
        }
    }

    /**
     * account_type is expected to be one of the three provider ids. The first mapping gives the id
     * to unlink, and anything unrecognised falls back to the email provider.
     */
    private void unlinkAccount(final Switch toggle, final String account_type){
        String providerId = EmailAuthProvider.PROVIDER_ID;

        if(account_type.equals(FacebookAuthProvider.PROVIDER_ID)){
            providerId = FacebookAuthProvider.PROVIDER_ID;
        }
        else if(account_type.equals(GoogleAuthProvider.PROVIDER_ID)){
            providerId = GoogleAuthProvider.PROVIDER_ID;
        }


        // The user is read at call time rather than from the field set in the constructor, so it
        // reflects the current sign-in.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.unlink(providerId).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    // A failed unlink puts the switch back on, because the user had turned it off.
                    if (!task.isSuccessful()) {
                        Log.d("error", "error = " + task.getException().toString());
                        Toast.makeText(context,"Unlink fail : " + task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                        toggle.setTag("false");
                        toggle.setChecked(true);
                        toggle.setTag("true");
                    } else {
                        Log.d("test","unlink success");
                        Toast.makeText(context,"Unlink success",Toast.LENGTH_SHORT).show();
                        toggle.setTag("false");
                        toggle.setChecked(false);
                        toggle.setTag("true");
                        // Converts the Firebase provider id to the uppercase name userManager
                        // uses. For example, FacebookAuthProvider.PROVIDER_ID becomes "FACEBOOK",
                        // and the email provider id becomes "EMAIL".
                        String provider = "EMAIL";
                        if(account_type.equals(FacebookAuthProvider.PROVIDER_ID)){
                            provider = "FACEBOOK";
                        }
                        else if(account_type.equals(GoogleAuthProvider.PROVIDER_ID)){
                            provider = "GOOGLE";
                        }
                        activity.userManager.removeLinkedAccount(provider);
                    }
                }
            });
        }

    }

    /**
     * The dialog is not cancelable, so the back key and outside touches don't close it. It closes
     * only through its two buttons, each of which calls the callback once before dismissing. The
     * context parameter shadows the field.
     */
    public void showLoginDialog(Context context, final LoginCallback callback){

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCancelable(false);
        dialog.setTitle("Sign In");

        Button loginButton = (Button) dialog.findViewById(R.id.loginButton);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        final EditText usernameInput = (EditText) dialog.findViewById(R.id.et_username);
        final EditText passwordInput = (EditText) dialog.findViewById(R.id.et_password);

        dialog.show();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Otherwise the click is ignored and the dialog
                // stays open.
                if(!usernameInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("")){
                    callback.onLogin(usernameInput.getText().toString(),passwordInput.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * onLogin receives the text typed into the username field, which linkAccount uses as the
     * email.
     */
    public interface LoginCallback {
        void onLogin(String username, String password);
        void onCancel();
    }

    /**
     * Looks up the row's views once, so binding does not search the layout again.
     */
    public static class SocialConnectViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;
        LinearLayout rowLayout;
        Switch toggle;

        public SocialConnectViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.textview1);
            iconView = (ImageView) itemView.findViewById(R.id.image1);
            toggle = (Switch) itemView.findViewById(R.id.switch1);
            rowLayout = (LinearLayout) itemView.findViewById(R.id.row1);
        }

    }

}
