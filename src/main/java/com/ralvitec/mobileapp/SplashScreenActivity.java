/*
 * Launch screen that holds the logo for about two seconds, then routes the user into the app. The
 * delayed step built in playIntroAndDelay is posted in onResume and withdrawn in onPause, so time
 * spent paused does not count. When it runs, it either opens country selection, whose result leads
 * back to checkLogin, or calls checkLogin directly. checkLogin enters at once if the user is
 * already logged in; otherwise it tries a partner-code login, showing the incentive item dialog on
 * success, or an error and a manual login button on failure. enterApp opens MainTabActivity once
 * the followed-games sync from Firebase succeeds or fails.
 */
package com.ralvitec.mobileapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.Utils.GameFollowManager;
import com.ralvitec.mobileapp.Utils.HtmlUtils;
import com.ralvitec.mobileapp.model.GameNotification;
import com.welriria.android.SdkManager;
import com.welriria.network.Constants;
import com.welriria.network.WelriRia;

import java.util.Arrays;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {
    private static String TAG = "Arcadia";
    private ImageView logoView;
    Handler handler;
    Runnable delayRunnable;
    /**
     * Milliseconds still to wait before the splash step. It starts at 2000 and shrinks by the time
     * spent resumed each time the activity pauses.
     */
    long remainingDelay = 2000;
    /**
     * The delay posted at the latest onResume; onPause subtracts the elapsed time from this value,
     * not from remainingDelay.
     */
    long splashDelay;
    /**
     * Wall-clock time at which the delay was last posted.
     */
    long resumedAt;
    private Button loginButton;
    private com.ralvitec.mobileapp.Utils.PreferenceStore sessionManager;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.SplashScreenActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);

        sessionManager = new com.ralvitec.mobileapp.Utils.PreferenceStore(this);

        logoView = (ImageView)findViewById(R.id.logo);
        loginButton = (Button)findViewById(R.id.loginBtn);

        // Manual login path, reached after slideLogoUp reveals the button. Unlike checkLogin, a
        // successful login here goes straight to enterApp without the incentive dialog.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Login
                if (!SdkManager.getInstance().isLoggedIn(getApplicationContext())) {
                    SdkManager.getInstance().loginWithPartnerCode(getApplicationContext(), Constants.sdkName, Constants.sdkVersion, Constants.ralvitecPackageName, new WelriRia.PairCallback() {
                        @Override
                        public void onPair(String userId, String userName) {
                            Log.d(TAG,"Login Success with : " + userId);
                            enterApp();
                        }

                        @Override
                        public void onFailure(String message) {
                            super.onFailure(message);
                            Log.d(TAG,"Login Failure with : " + message);
                            showErrorDialog(message);
                        }
                    });
                } else {
                    enterApp();
                }
            }
        });
        // Builds the delayed step now; it is not posted until onResume runs.
        startSplash();

        String deviceId = WelriRia.getInstance().getAndroidId(getApplicationContext());
        Log.d(Constants.logTag,"Device ID from Arcadia : " + deviceId  );
    }

    /**
     * If the user is already logged in, this goes straight to enterApp. Otherwise it runs the
     * email-verification check and the partner login. Success leads to showNewGameAlert; failure
     * shows the error dialog and slides the logo up to reveal the login button.
     */
    private void checkLogin() {
        // Check with last login
        Log.d(TAG,"checkLogin");

        if (!SdkManager.getInstance().isLoggedIn(getApplicationContext())) {

            SdkManager.getInstance().checkEmailVerification(this);
            SdkManager.getInstance().loginWithPartnerCode(getApplicationContext(), Constants.sdkName, Constants.sdkVersion, Constants.ralvitecPackageName, new WelriRia.PairCallback() {
                @Override
                public void onPair(String userId, String userName) {
                    Log.d(TAG,"Login Success with : " + userId);
                    showNewGameAlert();
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.d(TAG,"Login Failure with : " + message);
                    showErrorDialog(message);
                    slideLogoUp();
                }
            });
        } else {
            enterApp();
        }
    }

    /**
     * Request code 2233 must match the case in onActivityResult, which moves on to checkLogin
     * whatever result code comes back.
     */
    private  void openCountrySelect() {
        Intent intent = new Intent(this, SelectCountryNextActivity.class);
        intent.putExtra("reguest_code", 2233);
        startActivityForResult(intent,2233);
    }

    /**
     * Both outcomes open the main tab; an error only adds a long toast, shown with the application
     * context so it does not depend on this activity.
     */
    private void enterApp(){
        fetchFollowedGames(new NavigationCallback() {
            @Override
            public void onSuccess() {
                openMainTab();
            }

            @Override
            public void onError(String errMsg) {
                Toast.makeText(MasterApplication.getAppContext(),errMsg,Toast.LENGTH_LONG).show();
                openMainTab();
            }
        });
    }

    /**
     * Every launch extra is forwarded as its toString() value, so receivers must read them as
     * strings. finish() takes the splash out of the back stack.
     */
    private void openMainTab() {

        Intent intent = new Intent(this, MainTabActivity.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            for (String key : bundle.keySet()) {

                intent.putExtra(key,bundle.get(key).toString());

            }
        }

        startActivity(intent);
        finish();
    }

    /**
     * Asks the SDK for the item code tied to the master id under the incentive program, with the
     * loading dialog up until the reply. Result code 0 counts as success: the dialog is shown and
     * the app waits for OK or the close icon. Any other code, or a failure, skips the dialog and
     * enters the app at once.
     */
    private void showNewGameAlert() {
        final String userId = SdkManager.getInstance().getMasterId();

        showLoadingDialog("Loading, please wait...");
        SdkManager.getInstance().getItemCodeByMasterId(SplashScreenActivity.this, Constants.INCENTIVE_PROGRAM_ID,userId, new WelriRia.DetailCallback() {
            @Override
            public void onDetail(final int resultCode, final String itemCode,  String eventId, final String itemType, String targerPerson) {

                dismissLoadingDialog();

                final Dialog dialog = new Dialog(SplashScreenActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.event_new_game_alert);
                dialog.setCanceledOnTouchOutside(false);

                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Only resultCode 0 builds the HTML text with item type, target, item code and
                // event id; any other code, for example 3, gives "Error code = 3".
                String noToshowMsg = resultCode == 0?getResources().getString(R.string.event_new_game_congrat)+"<br>"+itemType+" "+targerPerson+" : <br><b><font color=\"#00AAEC\">"+itemCode+"</font></b><br>"+getResources().getString(R.string.event_new_game_from_event)+eventId
                        :"Error code = " + String.valueOf(resultCode);

                TextView txtDetail = (TextView) dialog.findViewById(R.id.txtDetail);
                txtDetail.setVisibility(View.GONE);


                TextView txtDetail2 = (TextView) dialog.findViewById(R.id.txtDetail2);
                txtDetail2.setVisibility(View.VISIBLE);
                txtDetail2.setText(HtmlUtils.parseHtml(noToshowMsg));


                ImageView imageView = (ImageView) dialog.findViewById(R.id.imgGame);
                ImageView btnClose = (ImageView) dialog.findViewById(R.id.btnClose);
                btnClose.setColorFilter(Color.LTGRAY);

                imageView.setVisibility(View.GONE);
                Button btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
                btnAccept.setText("OK");

                if(resultCode != 0){
                    btnAccept.setText("Close");
                    btnAccept.setBackgroundColor(Color.RED);

                }

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK opens the incentive history screen with the item code and then also
                        // enters the app, so both activities are started; the close icon only
                        // enters the app.
                        if(resultCode == 0) {
                            Intent intent = new Intent(SplashScreenActivity.this, com.ralvitec.mobileapp.RalvitecNewsActivity.IncentiveHistoryFragment.class);
                            intent.putExtra("itemCode",itemCode);
                            startActivity(intent);
                        }
                        dialog.dismiss();
                        enterApp();
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         dialog.dismiss();
                         enterApp();
                    }
                });

                if(resultCode != 0) {
                    enterApp();
                }else {
                    dialog.show();

                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                enterApp();
            }
        });
    }

    /**
     * Fetches the user's followed games from Firebase and saves them locally
     * */
    private void fetchFollowedGames(final NavigationCallback callback){

        String userId = SdkManager.getInstance().fetchCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference().child("GameFollow").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot rootSnapshot) {

                if(rootSnapshot.exists()){

                    GameFollowManager gameFollowManager = new GameFollowManager(SplashScreenActivity.this);

                    // Any exception while saving, including a non-string child value failing the
                    // cast, is reported through onError with its message.
                    try {
                        for (DataSnapshot country : rootSnapshot.getChildren()) {
                            String value = (String) country.getValue();
                            if (value == null) {
                                value = "";
                            }

                            if(!value.equals("")){
                                List<String> gameList = Arrays.asList(value.split(","));

                                for(int i = 0;i < gameList.size();i++){
                                    GameNotification gameNotification = new GameNotification();
                                    gameNotification.setGameid(gameList.get(i));
                                    gameFollowManager.saveGameFollow(gameNotification,getFollowGameKey(country.getKey()));
                                }
                            }
                        }
                        callback.onSuccess();
                    }catch (Exception e){
                        callback.onError(e.getMessage());
                    }

                }else {
                    callback.onSuccess();
                }



            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError DatabaseError) {
                callback.onError(DatabaseError.getMessage());
            }
        });
    }

    /**
     * Maps the six listed country codes to their follow-game key strings; any other code, for
     * example "us", falls back to the "th" key.
     */
    private String getFollowGameKey(String countryCode){
        String key = "";
        switch (countryCode) {
            case "th":
                key = getString(R.string.key_follow_game_th);
                break;
            case "sg":
                key = getString(R.string.key_follow_game_sg);
                break;
            case "vn":
                key = getString(R.string.key_follow_game_vn);
                break;
            case "id":
                key = getString(R.string.key_follow_game_id);
                break;
            case "ph":
                key = getString(R.string.key_follow_game_ph);
                break;
            case "my":
                key = getString(R.string.key_follow_game_my);
                break;
            default:
                key = getString(R.string.key_follow_game_th);
        }

        return key;
    }

    private void startSplash() {
        playIntroAndDelay();
    }

    /**
     * The intro is not waited on; after 2000 ms on screen either country selection opens or the
     * login check runs.
     */
    private void playIntroAndDelay() {
        // Play the intro sound (unless switched off in the settings), then continue after a short delay
        if (sessionManager.isSoundIntro()) {
        MediaPlayer ring = MediaPlayer.create(SplashScreenActivity.this, R.raw.ralvitec);
        ring.start();
        }

        // Posted in onResume with what is left of the 2000 ms, and taken back in onPause.
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the field first marks the step as done, so a later onResume will not
                // post it again.
                delayRunnable = null;

                if(sessionManager.needsCountrySelection()) {
                    openCountrySelect();
                } else {
                    checkLogin();
                }
            }
        };
    }

    private void slideLogoUp() {

        // Moves the logo 200 px up over 1000 ms. setFillAfter keeps it there after the animation,
        // and the end callback reveals the login button.
        TranslateAnimation move = new TranslateAnimation(0.0f, 0.0f, 0.0f, -200.0f);

        move.setDuration(1000);
        move.setFillAfter(true);
        move.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }
            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.i(TAG,"onAnimationRepeat");

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams)logoView.getLayoutParams();
                logoView.setLayoutParams(params);
                showLoginButton(true);
            }

        });
        logoView.setAnimation(move);

    }

    private void showLoginButton(boolean bEnable){
        if (bEnable) {
            // Fades the button from transparent to opaque over 500 ms and then sets it VISIBLE;
            // passing false hides it at once, without animation.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);

            animation.setAnimationListener(new AlphaAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }
                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    loginButton.setVisibility(View.VISIBLE);
                }


            });
            loginButton.setAnimation(animation);

        } else {
            loginButton.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.SplashScreenActivity");
        super.onResume();
        // A new Handler is created on each resume, and onPause removes the callback from this same
        // handler.
        handler = new Handler();
        // The step is posted only while it has not yet run. For example, pausing 500 ms after a
        // first post of 2000 leaves remainingDelay at 1500, which the next resume posts.
        if (delayRunnable != null) {
            splashDelay = remainingDelay;
            resumedAt = System.currentTimeMillis();
            handler.postDelayed(delayRunnable, splashDelay);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Relies on onResume having created the handler. After the step has run, remainingDelay is
        // still recomputed, but nothing is posted again because delayRunnable is null.
        handler.removeCallbacks(delayRunnable);
        remainingDelay = splashDelay - (System.currentTimeMillis() - resumedAt);
        // The loading dialog is dismissed on pause so it does not stay over a hidden activity.
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2233:

                checkLogin();

                break;
        }
    }


    private void showLoadingDialog(String message) {
        // Dismissing first keeps at most one loading dialog; while the activity is finishing,
        // nothing is shown.
        dismissLoadingDialog();

        if (!this.isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage("");
            }
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // The reference is dropped after dismissing, so the next showLoadingDialog builds a fresh
        // dialog. While the activity is finishing, this method leaves the dialog alone.
        if (!this.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Shows a non-cancelable alert under the network-failure title, and its OK button only closes
     * it. Nothing is shown while the activity is finishing, and any exception from building or
     * showing the alert is logged instead of thrown.
     */
    public void showErrorDialog(String message) {
        try {
            if(!this.isFinishing()) {
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.ppn_mess_network_fail_title))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }})
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        }catch (Exception e){
            Log.d("error",e.toString());
        }
    }
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.SplashScreenActivity");
        super.onStart();
    }



    /**
     * Reports the outcome of fetchFollowedGames; enterApp treats both outcomes as leave to open
     * the main tab.
     */
    private interface NavigationCallback{
        void onSuccess();
        void onError(String errMsg);
    }
}
