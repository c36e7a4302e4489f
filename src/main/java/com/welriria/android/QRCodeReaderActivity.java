/*
 * Runs a back-camera QR scanner once camera permission is held. onCreate either starts the reader
 * at once or requests permission with code 79. The permission result then starts the reader or
 * closes the screen. After setup, onResume and onPause start and stop the camera, guarded by a
 * null reader and a fresh permission check.
 */
package com.welriria.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welriria.network.WelriRia;

/**
 * Scans QR codes and passes the decoded text to WelriRia's order handler, then closes on the
 * first non-null result.
 */
public class QRCodeReaderActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {


    private QRCodeReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.QRCodeReaderActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_reader_layout);


        if (hasCameraPermission()){
            initReader();
        }else{
            requestCameraPermission();
        }

    }

    /**
     * Must run only with camera permission held; it wires this activity as the read listener and
     * starts the back camera with the torch on, autofocusing every 1000 ms.
     */
    private void initReader(){
        // Init reader
        readerView = findViewById(R.id.qrdecoderview);
        readerView.setOnQRCodeReadListener(this);

        readerView.setQRDecodingEnabled(true);

        readerView.setAutofocusInterval(1000L);

        readerView.setTorchEnabled(true);

        readerView.setBackCamera();
        readerView.startCamera();

        readerView.setVisibility(View.VISIBLE);
    }

    private boolean hasCameraPermission(){
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission(){
        // The request is made whether or not a rationale is due.
        ActivityCompat.requestPermissions(
                this,
                new String[]{ Manifest.permission.CAMERA },
                79);
    }

    /**
     * The order handler is fetched on each read. A null text reports a failure message and keeps
     * the scanner open for another try. Any other text, even an empty one, is delivered and the
     * screen finishes.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {

        WelriRia.TextCallback orderHandler = WelriRia.getInstance().getOrderHandler();
        if (text!= null){
            orderHandler.onText(text);
            QRCodeReaderActivity.this.finish();
            return;
        }else {
            orderHandler.onFailure("Please try again.");
            return;
        }
    }

    @Override
    protected void onResume() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.QRCodeReaderActivity");
        super.onResume();
        // This also runs right after onCreate, when initReader has already started the camera;
        // while permission is still pending, readerView is null and the call is skipped.
        if (readerView != null && hasCameraPermission()) {
            readerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // readerView exists only after initReader, so the null check keeps the call off an unset
        // reader.
        if (readerView != null && hasCameraPermission()){
            readerView.stopCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 79: {
                // A denied or empty result closes the screen, since the scanner cannot run without
                // the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initReader();
                } else {
                    finish();
                }
                return;

            }

        }
    }

    @Override
    protected void onStart() {
        com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.QRCodeReaderActivity");
        super.onStart();
    }
}
