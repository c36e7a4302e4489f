/*
 * Keeps its own Matrix and zoom factor, and passes every touch to a pinch detector and a tap
 * detector. The first zoom records the layout's scale type and current image matrix and switches
 * to MATRIX mode; after that, zooms and drags change that matrix. resetZoom puts the recorded
 * scale type back. The zoom stays between 1 and MAX_ZOOM, and dragging works only above 1.
 */
package com.ralvitec.mobileapp.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The expanded picture of the event gallery: pinch or double-tap to zoom in (double-tap again to
 * zoom out), drag to move a zoomed picture, single tap to click. resetZoom shows the whole picture
 * again.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Holds the current transform; it has meaning only after the first zoom has copied the fitted
     * matrix into it.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    /**
     * The scale type from before the first zoom; null until a zoom happens.
     */
    private ScaleType fitType;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap toggles: when zoomed in it returns to the fit, otherwise it doubles
                // the zoom around the tap point.
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Drops any zoom and pan: the picture is shown as the layout's scale type fits it. */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        if (fitType != null) {
            setScaleType(fitType);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamped to the range 1 to MAX_ZOOM: at zoom 3 a factor of 2 asks for 6 and gets 4, so
        // the matrix is scaled by 4 / 3.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        // With no picture, or with a factor that leaves the zoom at a bound, nothing changes.
        if (getDrawable() == null || target == zoom) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // start from the matrix the fitting scale type drew with
            fitType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        zoom = target;
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed in, not during a pinch and only with one finger, so the
                // moves of a pinch do not also pan.
                if (zoom > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(zoomMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers down, when one lifts, the remaining finger becomes the
                // reference point so the next move does not jump; if index 0 lifts, index 1
                // remains.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }
}
