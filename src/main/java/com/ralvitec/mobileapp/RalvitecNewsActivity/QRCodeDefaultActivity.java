package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;
import com.welriria.model.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public class QRCodeDefaultActivity extends AppCompatActivity {

    private ImageView myQrImageView, scanButton;
    private Bitmap qrBitmap = null;
    /**
     * Created once in initViews and passed to every openQrCodeReader call, so every scan goes
     * through the same onText routing.
     */
    private WelriRia.TextCallback scanCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.QRCodeDefaultActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_default_layout);

        initViews();
    }

    private void initViews() {
        // May be null; the image view only gets the bitmap when it is not.
        qrBitmap = SdkManager.getInstance().createQrCode(this, 400, 400);
        myQrImageView = (ImageView) findViewById(R.id.myQRCodeImageView);
        scanButton = (ImageView) findViewById(R.id.scanQRCodeBtn);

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
                Toast.makeText(QRCodeDefaultActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };

        if (qrBitmap != null) {
            myQrImageView.setImageBitmap(qrBitmap);
        }

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkManager.getInstance().openQrCodeReader(QRCodeDefaultActivity.this, scanCallback);
            }
        });

        onSetupComplete();
    }

    private void findFriend(String playId) {
        SdkManager.getInstance().searchFriendByPlayId(playId, new WelriRia.SingleOrderCallback() {
            @Override
            public void onSingleOrder(UserInfo userInfo) {
                showFriendDialog(userInfo);
            }

            @Override
            public void onFailure(String strError) {
                super.onFailure(strError);
                Toast.makeText(QRCodeDefaultActivity.this, strError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showFriendDialog(final UserInfo userInfo) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.add_friend_dialog);
        dialog.setTitle("Friend");

        CircleImageView imageView = (CircleImageView) dialog.findViewById(R.id.friend_imge);
        // Picasso loads the photo URL asynchronously into the circular image view; the dialog is
        // shown without waiting for it.
        Picasso.with(this).load(userInfo.getPhotoURL()).into(imageView);

        TextView friendNameView = (TextView) dialog.findViewById(R.id.friend_name);
        // The profile name is preferred, and the display name is used when it is null or "".
        // getProfile() must not be null here.
        friendNameView.setText(userInfo.getProfile().getName() == null || userInfo.getProfile().getName().equals("") ? userInfo.getDisplayName() : userInfo.getProfile().getName());

        final Button actionButton = (Button) dialog.findViewById(R.id.actionBtn);
        // A null status labels the button Add; any non-null status labels it Chat.
        if (userInfo.getStatus() == null) {
            actionButton.setText("Add");
        } else {
            actionButton.setText("Chat");
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Add case acts on a click; with a non-null status the click does
                // nothing. The dialog is dismissed only from onComplete.
                if (userInfo.getStatus() == null) {
                    SdkManager.getInstance().sendFriendRequest("", "noti_icon", new WelriRia.CompleteCallback() {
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
        // The dialog is created first and configured with setters before show; its only button,
        // the neutral OK, just dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // the scanned text is the dialog message
        alertDialog.setMessage(result);
        alertDialog.setTitle("Ralvitec");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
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
