/*
 * Settings screen that routes taps to other screens, stores the launch-sound choice and signs the
 * user out. Each tappable row starts its target activity and then logs a SELECT_CONTENT analytics
 * event: the "View" key always holds the settings-view category and the "Action" key names the
 * row. Logout is asynchronous through SdkManager. Only its success callback wipes local state
 * (followed-game keys, stored notifications, the Facebook login and the cached profile photo URL)
 * and restarts the app at the splash screen. onCreate must call bindRows before bindTextViews,
 * because bindBackAndSound uses the switch and the analytics instance that bindRows sets up.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.ProfileFragment;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.SplashScreenActivity;
import com.ralvitec.mobileapp.Utils.NotificationDatabase;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;

import static com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT;

public class SettingActivity extends AppCompatActivity {
    private ImageView backButton;
    private LinearLayout notificationRow, regionRow, followGameRow, feedbackRow, rateUsRow, supportRow, launchSoundRow;
    private Switch soundSwitch;
    /**
     * Assigned at the start of bindRows and shared by every row listener and the sound switch
     * listener; it is null until bindRows runs.
     */
    private FirebaseAnalytics analytics;
    /**
     * Created in onCreate before bindRows, which reads the sound flag from it; clearFollowedGames
     * edits it later.
     */
    private PreferenceStore preferences;
    private TextView notificationText, regionText, followGameText, feedbackText, rateAppText, titleText, supportText, soundText;
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for start-up tracing, keyed by its fully qualified
        // class name; the same string is passed in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SettingActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_layout);
        preferences = new PreferenceStore(this);
        // bindRows runs first: it assigns analytics and soundSwitch, and both are used by the
        // listener that bindTextViews attaches through bindBackAndSound.
        bindRows();
        bindTextViews();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SettingActivity");
        super.onStart();
        // Labels are set in onStart rather than onCreate, so they are applied again each time the
        // screen becomes visible, including on return from a row's screen.
        applyLabels();
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_OK and finishes before the default back handling runs, so a caller that used
        // startActivityForResult gets RESULT_OK on a hardware back press.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Builds a result intent that carries an empty extras bundle, marks it RESULT_OK and closes
     * the screen.
     */
    private void finishWithResult() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void bindRows() {
        // Obtained before any listener is attached, because every click handler below logs through
        // this field.
        analytics = FirebaseAnalytics.getInstance(this);
        notificationRow = (LinearLayout) findViewById(R.id.rowNotification);
        notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, GameNotiSettingActivity.class);
                startActivity(intent);

                //firebase
                Bundle bundle = new Bundle();
                // Event shape shared by all rows: the same "View" string, and an "Action" string
                // chosen per row, here the notification-settings row.
                bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_noti));
                analytics.logEvent(SELECT_CONTENT, bundle);
            }
        });

        regionRow = (LinearLayout) findViewById(R.id.rowRegion);
        regionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, RegionSettingActivity.class);
                startActivity(intent);

                // firebase
                Bundle bundle = new Bundle();
                bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_country));
                analytics.logEvent(SELECT_CONTENT, bundle);
            }
        });

        followGameRow = (LinearLayout) findViewById(R.id.rowFollowGame);
        followGameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, About.class);
                startActivity(intent);

                //firebase
                Bundle bundle = new Bundle();
                bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_about_game));
                analytics.logEvent(SELECT_CONTENT, bundle);
            }
        });

        feedbackRow = (LinearLayout) findViewById(R.id.rowFeedback);
        feedbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, RalvitecNewsFeedbackActivity.class);
                startActivity(intent);

                //firebase
                Bundle bundle = new Bundle();
                bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_feedback));
                analytics.logEvent(SELECT_CONTENT, bundle);
            }
        });

        rateUsRow = (LinearLayout) findViewById(R.id.rowRateUS);
        rateUsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market: URI asks the installed app store to show this app's own listing,
                    // using getPackageName(). If no activity can handle it, startActivity throws
                    // and the catch below shows a toast. The analytics event after it is therefore
                    // logged only when the store actually opened.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    //firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                    bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_rateus_game));
                    analytics.logEvent(SELECT_CONTENT, bundle);

                } catch (Exception e) {
                    Log.d("error", "No package name : " + getPackageName() + " -- or error caused by : " + e.toString());
                    Toast.makeText(SettingActivity.this, "Unable to open the app store.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        supportRow = (LinearLayout) findViewById(R.id.rowSupport);
        supportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, SupportActivity.class);
                startActivity(intent);

                //firebase
                Bundle bundle = new Bundle();
                bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_support));
                analytics.logEvent(SELECT_CONTENT, bundle);
            }
        });

        launchSoundRow = (LinearLayout) findViewById(R.id.rowLaunchSound);
        soundSwitch = (Switch) findViewById(R.id.btnOnOffSound);

        // The switch is set from the stored preference before bindBackAndSound attaches its change
        // listener. This initial setChecked therefore neither writes the preference back nor logs
        // an event.
        soundSwitch.setChecked(preferences.isSoundIntro());

        logoutButton = (Button) findViewById(R.id.btnLogOut);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A modal dialog that cannot be cancelled keeps the user on this screen until one
                // of the sign-out callbacks dismisses it.
                final ProgressDialog dialog = new ProgressDialog(SettingActivity.this);
                dialog.setMessage("Loading, please wait...");
                dialog.setCancelable(false);
                dialog.show();

                // Sign-out result arrives through the callback. Local data is cleared only in
                // onRefresh, so a failed sign-out leaves every preference and notification in
                // place.
                SdkManager.getInstance().signOut(SettingActivity.this, new WelriRia.RefreshCallback() {
                    @Override
                    public void onRefresh() {
                        // Order on success: close the dialog, clear the followed-game keys, delete
                        // stored notifications, log out of Facebook, reset the static photo URL
                        // held by ProfileFragment, then relaunch at the splash screen.
                        dialog.dismiss();
                        clearFollowedGames();
                        clearUserData();
                        LoginManager.getInstance().logOut();
                        ProfileFragment.photoUrl = null;

                        restartToSplash();
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the dialog is only dismissed; the user stays signed in
                        // locally and stays on this screen.
                        super.onFailure(error);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

        /**
         * Removes the six region-specific followed-game keys. commit() writes synchronously, so
         * the removal is on disk before restartToSplash starts the new task.
         */
        private void clearFollowedGames() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(getString(R.string.key_follow_game_th));
            editor.remove(getString(R.string.key_follow_game_sg));
            editor.remove(getString(R.string.key_follow_game_id));
            editor.remove(getString(R.string.key_follow_game_my));
            editor.remove(getString(R.string.key_follow_game_ph));
            editor.remove(getString(R.string.key_follow_game_vn));
            editor.commit();
        }

        private void clearUserData() {
            // Empties the local notification store for the signed-out user.
            new NotificationDatabase(this).deleteAllNotifications();
        }

        private void restartToSplash() {
            Intent i = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task, this
            // screen included, and makes the splash screen the new root, so back cannot return to
            // settings.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    public void bindTextViews() {
        notificationText = (TextView) findViewById(R.id.txt_noti);
        regionText = (TextView) findViewById(R.id.txt_region);
        followGameText = (TextView) findViewById(R.id.txt_follw_game);
        feedbackText = (TextView) findViewById(R.id.txt_feed_back);
        titleText = (TextView) findViewById(R.id.titleActivityTextView);
        rateAppText = (TextView) findViewById(R.id.txt_rateapp);
        supportText = (TextView) findViewById(R.id.txt_support);
        soundText = (TextView) findViewById(R.id.txt_sound);
        backButton = (ImageView) findViewById(R.id.back_button);
        // Called last because it attaches a listener to backButton, which is assigned on the line
        // above.
        bindBackAndSound();
    }

    public void bindBackAndSound() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back arrow only finishes. Unlike onBackPressed it sets no result, so
                // a caller waiting for a result gets RESULT_CANCELED.
                SettingActivity.this.finish();
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is saved on every toggle before the event is logged; b true logs
                // the sound-on action and false logs the sound-off action.
                preferences.setSoundIntro(b);
                if (b == true) {

                    //firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                    bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_sound_on));
                    analytics.logEvent(SELECT_CONTENT, bundle);
                } else {

                    //firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("View", getString(R.string.ppn_analytics_cat_settingView));
                    bundle.putString("Action", getString(R.string.ppn_analytics_cell_setting_sound_off));
                    analytics.logEvent(SELECT_CONTENT, bundle);
                }
            }
        });
    }

    public void applyLabels() {
        // Any exception is logged and the remaining labels are skipped; for example, if the region
        // label throws, the follow-game through logout labels keep their layout text.
        try {
            rateAppText.setText(R.string.ppn_rate_app_title);
            notificationText.setText(R.string.txt_notification);
            regionText.setText(R.string.setting_language);
            // The follow-game row opens the About screen, so it takes the about label.
            followGameText.setText(R.string.setting_about);
            feedbackText.setText(R.string.txt_feedback);
            titleText.setText(R.string.ppn_setting_setting);
            supportText.setText(R.string.setting_gamesupport);
            soundText.setText(R.string.txt_launchsound);
            logoutButton.setText(R.string.ppn_setting_logout);
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SettingActivity");
        super.onResume();
    }
}
