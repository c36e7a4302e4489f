package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.c_2;
import android.support.v7.app.d_2;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.e.a.t;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;
import com.welriria.android.RalvitecManager;
import com.welriria.network.WelriRia;
import com.welriria.model.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public class QRCodeDefaultActivity extends d_2 {

    private ImageView myQrImageView, scanButton;
    private Bitmap qrBitmap = null;
    private WelriRia.TextCallback scanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The string is this class's fully qualified name; keep it in step if the class is moved
        // or renamed.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_default_layout);

        initViews();
    }

    private void initViews() {
        // Requested at 400 by 400. A null result leaves the image view as the layout defines it.
        qrBitmap = RalvitecManager.getInstance().createRalvitecQrCode(this, 400, 400);
        myQrImageView = (ImageView) findViewById(R.id.myQRCodeImageView);
        scanButton = (ImageView) findViewById(R.id.scanQRCodeBtn);

        // Built once and reused for every tap on the scan button.
        scanCallback = new WelriRia.TextCallback() {
            @Override
            public void onText(String text) {
                // codes of the form ralvitec://<id> point to another user
                if (text.contains("ralvitec://")) {
                    String playId = text.replace("ralvitec://", "");
                    findFriend(playId);
                } else {
                    showScanResult(text);
                }
            }

            @Override
            public void onFailure(String error) {
                super.onFailure(error);
                // The error text from the SDK goes straight into the toast.
                Toast.makeText(QRCodeDefaultActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        if (qrBitmap != null) {
            myQrImageView.setImageBitmap(qrBitmap);
        }

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RalvitecManager.getInstance().openQrCodeReader(QRCodeDefaultActivity.this, scanCallback);
            }
        });

        onSetupComplete();
    }

    private void findFriend(String playId) {
        RalvitecManager.getInstance().searchFriendByPlayId(playId, new WelriRia.SingleOrderCallback() {
            @Override
            public void onSingleOrder(UserInfo userInfo) {
                showFriendDialog(userInfo);
            }

            @Override
            public void onFailure(String strError) {
                super.onFailure(strError);
            }
        });
    }

    private void showFriendDialog(final UserInfo userInfo) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_friend_dialog);
        dialog.setTitle("Friend");

        CircleImageView imageView = (CircleImageView) dialog.findViewById(R.id.friend_imge);
        t.a(this).a(userInfo.getPhotoURL()).a(imageView);

        TextView friendNameView = (TextView) dialog.findViewById(R.id.friend_name);
        // The profile name is preferred, and the display name is used when it is null.
        // getProfile() must not be null here.
        friendNameView.setText(userInfo.getProfile().getName() == null ? userInfo.getDisplayName() : userInfo.getProfile().getName());

        final Button actionButton = (Button) dialog.findViewById(R.id.actionBtn);
        // A null status shows "Add"; any other status shows "Chat".
        if (userInfo.getStatus() == null) {
            actionButton.setText("Add");
        } else {
            actionButton.setText("Chat");
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo.getStatus() == null) {
                    RalvitecManager.getInstance().sendFriendRequest("", "noti_icon", new WelriRia.CompleteCallback() {
                        @Override
                        public void onComplete() {
                            Toast.makeText(QRCodeDefaultActivity.this, "Add Friend Success", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    private void showScanResult(String result) {
        c_2 alertDialog = new c_2.a_2(this).b();
        // a(...) sets the dialog message
        alertDialog.a(result);
        alertDialog.setTitle("Ralvitec");
        // The single neutral "OK" button only closes the dialog.
        alertDialog.a(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void onSetupComplete() {}

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity");
        super.onStart();
    }
}
