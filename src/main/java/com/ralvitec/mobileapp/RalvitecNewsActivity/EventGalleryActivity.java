/*
 * Fetches a list of image URLs from a remote endpoint and shows them as square thumbnails in a
 * grid. A tapped thumbnail animates into a full-size zoomable image and back. onCreate shows a
 * progress dialog and starts the GET request; GalleryResponseHandler closes the dialog, copies
 * each "data" entry into imageUrls and attaches a GalleryAdapter. A thumbnail tap runs
 * zoomIntoImage, which puts a ZoomOutClickListener on the expanded image for the reverse
 * animation. runningAnimator holds whichever zoom is in progress, so starting another cancels it
 * first.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.ZoomImageView;
import com.ralvitec.mobileapp.Utils.SquareLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventGalleryActivity extends AppCompatActivity {
    private GridView gallery;
    private ProgressDialog loadingDialog;
    private ArrayList<String> imageUrls;
    ZoomImageView expandedImage;
    /**
     * At most one zoom animation at a time. It is cleared by the end and cancel listeners of both
     * directions.
     */
    private Animator runningAnimator;
    /**
     * The system's short animation time is used for both zoom directions.
     */
    private int animDuration;

    class GalleryResponseHandler extends JsonHttpResponseHandler {
        GalleryResponseHandler() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The dialog is dismissed before parsing, so it closes for every success response,
            // including ones with a non-200 code or no data.
            EventGalleryActivity.this.dismissLoading();
            try {
                // The body's own "code" field must equal 200 and "data" must be present, otherwise
                // the grid gets no adapter. A missing "code" makes getInt throw a JSONException,
                // which is caught below.
                if (response.getInt("code") != 200 || !response.has("data")) {
                    return;
                }
                JSONArray array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is converted with toString, so an element that is not a string
                    // becomes its JSON text.
                    EventGalleryActivity.this.imageUrls.add(array.get(i).toString());
                }
                // The adapter keeps a reference to imageUrls itself, not a copy.
                EventGalleryActivity.this.gallery.setAdapter(new GalleryAdapter(EventGalleryActivity.this, EventGalleryActivity.this.imageUrls));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            EventGalleryActivity.this.dismissLoading();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Failures with a text body are routed to the JSON overload with a null body, so both
            // failure paths dismiss the dialog.
            onFailure(statusCode, headers, throwable, (JSONObject) null);
        }
    }

    // Animates the expanded image back to the thumbnail's bounds and hides it.
    class ZoomOutClickListener implements View.OnClickListener {
        final Rect finalBounds;
        final View thumbnailView;
        /**
         * The thumbnail's rectangle, already stretched in zoomIntoImage to the container's aspect
         * ratio and offset to container coordinates.
         */
        final Rect startBounds;
        final float startScale;

        ZoomOutClickListener(final Rect finalBounds, final Rect startBounds, final float startScale, final View thumbnailView) {
            this.finalBounds = finalBounds;
            this.startBounds = startBounds;
            this.startScale = startScale;
            this.thumbnailView = thumbnailView;
        }

        @Override
        public void onClick(View view) {
            // Resetting the pinch zoom first makes the shrink start from the unzoomed image, so it
            // lines up with the thumbnail.
            EventGalleryActivity.this.expandedImage.resetZoom();

            // Cancelling fires that animator's cancel listener, which clears runningAnimator
            // before the new set is stored below.
            if (EventGalleryActivity.this.runningAnimator != null) {
                EventGalleryActivity.this.runningAnimator.cancel();
            }

            AnimatorSet set = new AnimatorSet();
            // Only end values are given, so X, Y and scale animate from wherever the view
            // currently is back to the thumbnail's corner and startScale. The pivot is at the
            // top-left corner, as set in zoomIntoImage.
            set.play(ObjectAnimator.ofFloat(EventGalleryActivity.this.expandedImage, View.X, new float[]{(float) this.startBounds.left})).with(ObjectAnimator.ofFloat(EventGalleryActivity.this.expandedImage, View.Y, new float[]{(float) this.startBounds.top})).with(ObjectAnimator.ofFloat(EventGalleryActivity.this.expandedImage, View.SCALE_X, new float[]{this.startScale})).with(ObjectAnimator.ofFloat(EventGalleryActivity.this.expandedImage, View.SCALE_Y, new float[]{this.startScale}));
            set.setDuration((long) EventGalleryActivity.this.animDuration);
            set.setInterpolator(new DecelerateInterpolator());

            // Cancel does the same as end, so an interrupted zoom-out still leaves the expanded
            // image hidden and the thumbnail opaque.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ZoomOutClickListener.this.thumbnailView.setAlpha(1.0f);
                    EventGalleryActivity.this.expandedImage.setVisibility(View.GONE);
                    EventGalleryActivity.this.runningAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    ZoomOutClickListener.this.thumbnailView.setAlpha(1.0f);
                    EventGalleryActivity.this.expandedImage.setVisibility(View.GONE);
                    EventGalleryActivity.this.runningAnimator = null;
                }
            });

            set.start();
            EventGalleryActivity.this.runningAnimator = set;
        }
    }

    private class GalleryAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> urls;

        GalleryAdapter(EventGalleryActivity context, ArrayList<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return this.urls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SquareLayout imageView;

            // The grid hands back recycled views, and the cast expects every recycled view to come
            // from this adapter.
            if (convertView == null) {
                imageView = new SquareLayout(this.context);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (SquareLayout) convertView;
            }

            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(this.urls.get(position), imageView, MainTabActivity.imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(this.urls.get(position), imageView, MainTabActivity.imageOptions);
            }

            // The listener is replaced on each bind, so a recycled view opens the URL of its
            // current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventGalleryActivity.this.zoomIntoImage(v,GalleryAdapter.this.urls.get(position));
                }
            });
            return imageView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.EventGalleryActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_gallery_layout);

        this.expandedImage = (ZoomImageView) findViewById(R.id.expanded_image);
        this.imageUrls = new ArrayList();
        this.gallery = (GridView) findViewById(R.id.gallery);
        showLoading();

        // Sent through the shared client in MainTabActivity; the response arrives in
        // GalleryResponseHandler.
        MainTabActivity.httpClient.get(this, "https://event.eventhub.example/activity/v2/eventhubppff/" + "show_highlight" + "", new GalleryResponseHandler());

        // Read after the request starts, which is before any tap can start an animation.
        this.animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    private void zoomIntoImage(View thumbnailView, String imageUrl) {
        if (this.runningAnimator != null) {
            this.runningAnimator.cancel();
        }

        // Loads the full image into the overlay with the alternate display options.
        ImageLoader.getInstance().displayImage(imageUrl, this.expandedImage, MainTabActivity.imageOptionsAlt);

        final Rect startBoundsRect = new Rect();
        final Rect finalBoundsRect = new Rect();
        Point globalOffset = new Point();
        // Both rectangles are taken in global screen coordinates. Offsetting by the container's
        // global origin makes them relative to the container.
        thumbnailView.getGlobalVisibleRect(startBoundsRect);
        findViewById(R.id.container).getGlobalVisibleRect(finalBoundsRect, globalOffset);

        startBoundsRect.offset(-globalOffset.x, -globalOffset.y);
        finalBoundsRect.offset(-globalOffset.x, -globalOffset.y);

        float startScale;

        // Stretches the start rectangle to the container's aspect ratio so that scaling stays
        // uniform. When the container is relatively wider, the heights are matched and the start
        // rectangle is widened equally on both sides.
        if (((float) finalBoundsRect.width()) / ((float) finalBoundsRect.height()) > ((float) startBoundsRect.width()) / ((float) startBoundsRect.height())) {
            startScale = ((float) startBoundsRect.height()) / ((float) finalBoundsRect.height());
            float startWidth = startScale * ((float) finalBoundsRect.width());
            float deltaWidth = (startWidth - ((float) startBoundsRect.width())) / 2.0f;

            startBoundsRect.left = (int) (((float) startBoundsRect.left) - deltaWidth);
            startBoundsRect.right = (int) (((float) startBoundsRect.right) + deltaWidth);
        } else {
            // For example, a 1080x1920 container and a 360x360 thumbnail give startScale 360/1080
            // ≈ 0.333 and startHeight 640. deltaHeight is then 140, so the top moves up by 140 and
            // the bottom moves down by 140.
            startScale = ((float) startBoundsRect.width()) / ((float) finalBoundsRect.width());
            float startHeight = startScale * ((float) finalBoundsRect.height());
            float deltaHeight = ((float) (startHeight - ((float) startBoundsRect.height()))) / 2.0f;

            startBoundsRect.top = (int) (((float) startBoundsRect.top) - deltaHeight);
            startBoundsRect.bottom = (int) (((float) startBoundsRect.bottom) + deltaHeight);
        }

        this.expandedImage.setVisibility(View.VISIBLE);
        // A pivot at 0,0 makes the scale grow from the top-left corner, which is the point that
        // the X and Y animations move.
        this.expandedImage.setPivotX(0.0f);
        this.expandedImage.setPivotY(0.0f);

        AnimatorSet set = new AnimatorSet();
        // Runs from the stretched thumbnail rectangle at startScale to the container rectangle at
        // scale 1, with all four properties animating together.
        set.play(ObjectAnimator.ofFloat(this.expandedImage, View.X, new float[]{(float) startBoundsRect.left, (float) finalBoundsRect.left})).with(ObjectAnimator.ofFloat(this.expandedImage, View.Y, new float[]{(float) startBoundsRect.top, (float) finalBoundsRect.top})).with(ObjectAnimator.ofFloat(this.expandedImage, View.SCALE_X, new float[]{startScale, 1.0f})).with(ObjectAnimator.ofFloat(this.expandedImage, View.SCALE_Y, new float[]{startScale, 1.0f}));

        set.setDuration((long) this.animDuration);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EventGalleryActivity.this.runningAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                EventGalleryActivity.this.runningAnimator = null;
            }
        });

        set.start();
        this.runningAnimator = set;
        final float zoomOutScale = startScale;
        // Hands the same rectangles and scale to the reverse animation, so zooming out returns
        // exactly to the starting point.
        this.expandedImage.setOnClickListener(new ZoomOutClickListener(finalBoundsRect, startBoundsRect, zoomOutScale, thumbnailView));
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the overlay, without animation, and resets its zoom; a
        // second back press finishes the activity.
        if (this.expandedImage.getVisibility() == View.VISIBLE) {
            this.expandedImage.setVisibility(View.GONE);
            this.expandedImage.resetZoom();
            return;
        }
        finish();
    }

    /**
     * Does nothing when the dialog is null, as it is after onPause, or when it is already hidden.
     */
    private void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        this.loadingDialog = ProgressDialog.show(this, "", "Loading, please wait...", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        // A response that arrives after this finds the field null, so dismissLoading skips it.
        this.loadingDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        // Detaches the adapter from the grid when the activity is destroyed.
        this.gallery.setAdapter(null);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.EventGalleryActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.EventGalleryActivity");
        super.onStart();
    }
}
