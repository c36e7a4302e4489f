// Stand-in for QRCodeReaderView (com.dlazaro66.qrcodereaderview 2.x). There is no camera: a frame is
// handed in with onPreviewFrame(Bitmap), decoded with zxing, and the text goes to the listener while
// the camera is started and decoding is enabled; deliverText(String) hands a decoded text on directly.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeReaderView extends View {
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private boolean cameraStarted;
    private boolean backCamera = true;
    private boolean torchEnabled;
    private long autofocusInterval;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long autofocusIntervalInMs) {
        autofocusInterval = autofocusIntervalInMs;
    }

    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    public void setBackCamera() {
        backCamera = true;
    }

    public void setFrontCamera() {
        backCamera = false;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    /** Stand-in entry for a camera frame: decodes a QR code in it and hands the text to the listener. */
    public String onPreviewFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result;
        try {
            result = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new PointF(resultPoints[i].getX(), resultPoints[i].getY());
        }
        return deliver(result.getText(), points) ? result.getText() : null;
    }

    /** Stand-in entry for a text the camera decoded: hands it to the listener as a read QR code. */
    public boolean deliverText(String text) {
        return deliver(text, new PointF[0]);
    }

    private boolean deliver(String text, PointF[] points) {
        if (!cameraStarted || !decodingEnabled || listener == null) return false;
        listener.onQRCodeRead(text, points);
        return true;
    }
}
