/*
 * Downloads one image off the main thread and shows it in a given ImageView. The first string
 * passed to execute is used as a URL; the image is fetched and decoded in the background, then set
 * on the view on the main thread, after which an optional listener is told.
 */
package com.welriria.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    ImageView targetImage;
    /**
     * Null by default; set it before the task finishes for it to be called after the bitmap is
     * shown.
     */
    ImageLoadListener listener;
    private ProgressBar progressBar;

    public interface ImageLoadListener {
        void onImageLoaded();
    }

    public ImageLoadTask(ImageView image) {
        this.targetImage = image;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        return downloadBitmap(strings);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar = new ProgressBar(targetImage.getContext());
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }

    protected Bitmap downloadBitmap(String... strings) {
        String downloadPath = strings[0];
        Bitmap bitmap = null;
        try {
            URL url = new URL(downloadPath);
            // try-with-resources closes the stream once decoding ends; the Firebase performance
            // wrapper opens it and records the request.
            try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception excep) {
            Log.e("Error", excep.getMessage());
            excep.printStackTrace();
        }
        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        targetImage.setImageBitmap(bitmap);
        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onImageLoaded();
        }
    }

}
