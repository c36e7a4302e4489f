/*
 * Shows a friend's profile from the UserInfo JSON in the "friendUser" extra, the key the chat
 * screen fills. Photo and name come from that object right away, while status, display name, email
 * and phone fill in later from getFriendDetails. The block button asks SdkManager to mark the
 * friend blocked and reports the outcome in a toast. The lifecycle hooks also record stage times
 * for Firebase Performance.
 */
package com.ralvitec.mobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welriria.android.HexagonMaskView;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;
import com.welriria.model.UserInfo;
import com.welriria.network.SdkCallbacks;

/**
 * Class to display the details of a friend.
 */

public class FriendProfileActivity extends AppCompatActivity {

    UserInfo friend;
    UserData friendDetails;
    private HexagonMaskView photoView;

    private TextView nameView;
    private TextView statusView;
    private TextView playIdView;
    private TextView emailView;
    private TextView phoneView;

    private TextView blockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs this stage's time under the class's full name before super, as onStart and onResume
        // do.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.FriendProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_profile_layout);
        Intent incomingIntent = getIntent();
        String friendData = incomingIntent.getStringExtra("friendUser");
        // The extra is required, because friend and its profile are dereferenced below without
        // checks.
        friend = new Gson().fromJson(friendData,UserInfo.class);

        photoView = (HexagonMaskView) findViewById(R.id.friend_img);
        nameView = (TextView) findViewById(R.id.friendName);
        statusView = (TextView) findViewById(R.id.friendStatus);
        playIdView = (TextView) findViewById(R.id.friendPlayID);
        emailView = (TextView) findViewById(R.id.friendEmail);
        phoneView = (TextView) findViewById(R.id.friendPhone);
        blockButton = (TextView) findViewById(R.id.blockBtn);

        // A null or empty photo URL falls back to the bundled placeholder.
        if (friend.getPhotoURL() == null || friend.getPhotoURL().equals("")) {
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.ico_profile_photo));
        } else {
            ImageLoader.getInstance().displayImage(friend.getPhotoURL(),photoView, MainTabActivity.imageOptions);
        }
        // A null or "" profile name falls back to the display name.
        nameView.setText((friend.getProfile().getName() == null || friend.getProfile().getName().equals("")) ? friend.getDisplayName() : friend.getProfile().getName());

        // These fields fill in only when the details arrive; on failure they keep their layout
        // text. The Play ID view shows the display name taken from the fetched details, not from
        // the passed friend.
        SdkManager.getInstance().getFriendDetails(friend, new SdkCallbacks.OrderCallback() {
            @Override
            public void onOrder(UserData charge) {
                friendDetails = charge;
                statusView.setText(charge.getProfile().getStatusMessage());
                playIdView.setText(charge.getDisplayName());
                emailView.setText(charge.getProfile().getPlayIDEmail());
                phoneView.setText(charge.getProfile().getPhone());
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new block request with true. Success and failure are reported
                // only by toast, and the screen stays open.
                SdkManager.getInstance().setFriendBlocked(friend, true, new SdkCallbacks.LoadCallback() {
                    @Override
                    public void onLoad() {
                        Toast.makeText(getApplicationContext(), "Block friend success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        Toast.makeText(getApplicationContext(), "Block friend failure - " + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.FriendProfileActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.FriendProfileActivity");
        super.onStart();
    }


}
