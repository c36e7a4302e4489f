/*
 * Shows a QR code image with a bottom sheet of share options, and sends the bundled sample image
 * to Facebook or Google+ sharing. onShareClick expands the sheet. The BottomSheetCallback then
 * fades the foreground overlay in, fades it out when the sheet leaves the expanded state, and
 * tapping the overlay collapses the sheet again. The Google option builds an intent that carries a
 * resource uri and routes it through onActivityResult, which turns it into a PlusShare intent.
 */
package com.ralvitec.mobileapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.perf.metrics.AppStartTrace;

public class QRCodeActivity extends AppCompatActivity {

    /**
     * Set in initViews from the bottom_sheet view. setListeners and onShareClick both use it, so
     * initViews must run before either of them.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    View bottomSheetView;
    /**
     * foregroundLayout is the overlay whose alpha and visibility follow the sheet state. The other
     * three layouts are the tap targets for each share option.
     */
    LinearLayout foregroundLayout, facebookShareLayout, googleShareLayout, saveToPhoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.QRCodeActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_layout);

        initViews();
    }

    private void initViews(){
        bottomSheetView = findViewById(R.id.bottom_sheet);
        foregroundLayout = (LinearLayout)findViewById(R.id.foreground);
        facebookShareLayout = (LinearLayout)findViewById(R.id.shareFacebook);
        googleShareLayout = (LinearLayout)findViewById(R.id.shareGoogle);
        saveToPhoneLayout = (LinearLayout)findViewById(R.id.saveToPhone);

        // init the bottom sheet behavior
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

        setListeners();
    }

    private void setListeners(){

        // The overlay only collapses an expanded sheet; in any other state a tap on it does
        // nothing.
        foregroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // change the state of the bottom sheet
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }
        });


        facebookShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the bundled sample QR drawable on every tap and wraps it as single-photo
                // content for the Facebook ShareDialog.
                Bitmap image = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.qrcode_sample);
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(image)
                        .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                ShareDialog.show(QRCodeActivity.this, content);
            }
        });

        googleShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the intent to onActivityResult under request code 1, which reads its "uri"
                // extra and starts the share.
                Intent imageIntent = new Intent(getApplicationContext(), QRCodeActivity.class);
                imageIntent.putExtra("uri", "android.resource://" + getPackageName() + "/" + R.drawable.qrcode_sample);

                // The intent is not started here. It only carries the uri extra into
                // onActivityResult, which is called directly with RESULT_OK.
                onActivityResult(1, RESULT_OK, imageIntent);
            }
        });

        saveToPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The overlay is made visible before a 100 ms fade-in so the fade can be seen. For
                // any other state it fades out over 300 ms and is set to GONE only when the
                // animation ends, so it stops taking taps.
                if(newState == BottomSheetBehavior.STATE_EXPANDED) {
                    foregroundLayout.setVisibility(View.VISIBLE);
                    foregroundLayout.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            foregroundLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    foregroundLayout.animate().alpha(0.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            foregroundLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

    }

    /**
     * Takes a View so it matches the click-handler signature. Expanding the sheet fires
     * onStateChanged, which shows the overlay.
     */
    public void onShareClick(View v){
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one the Google share tap uses. The PlusShare intent is started
        // with request code 2, which this method passes only to the superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Relies on the "uri" extra, which the Google share tap always sets.
                Uri myUri = Uri.parse(data.getStringExtra("uri"));
                Log.d("google", "uri : " + data.getStringExtra("uri"));
                // The MIME type comes from the content resolver for the returned uri, or image/*
                // when it reports none, and is passed on to the share builder.
                String type = getContentResolver().getType(myUri);
                if (type == null) type = "image/*";

                // The builder, created from this activity, produces an intent that carries the
                // fixed text, the image stream and the MIME type chosen above.
                com.google.android.gms.plus.PlusShare.Builder builder = new com.google.android.gms.plus.PlusShare.Builder(this);
                builder.setText("Add me on ExampleApp!");
                builder.addStream(myUri);
                builder.setType(type);
                Intent shareIntent = builder.getIntent();
                startActivityForResult(shareIntent, 2);
            }
        }

    }

    @Override
    protected void onResume() {
        // As in onCreate, the timing is recorded with AppStartTrace before the superclass call.
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.QRCodeActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.QRCodeActivity");

        super.onStart();
    }
}
