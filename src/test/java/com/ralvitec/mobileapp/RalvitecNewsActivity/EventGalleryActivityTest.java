/*
 * Robolectric test of the event gallery. It waits until the grid has an adapter and laid-out rows,
 * then opens a photo into the full-screen zoom view. Synthetic touch events drive double taps, and
 * the zoom is read back from the image matrix. The test then checks that back closes an open photo
 * but keeps the activity open, that a single tap animates the photo away, and that back with no
 * photo open finishes the activity.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.ImageLoaderConfig;
import com.ralvitec.mobileapp.Utils.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class EventGalleryActivityTest {
    @Before
    public void setUp() {
        Pump.server();
        new ImageLoaderConfig(RuntimeEnvironment.getApplication()); // as the main screen does
    }

    /**
     * Sends a DOWN and then an UP 50 ms later at point (50, 50). Two calls 150 ms apart make the
     * double tap the test relies on; calls about a second apart count as separate gestures.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    /**
     * Index MSCALE_X of the 3x3 matrix holds the horizontal scale. Reading it before and after a
     * double tap gives the zoom factor applied.
     */
    private static float zoomOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void highlightsShowAndAPhotoOpensZoomsAndCloses() {
        EventGalleryActivity gallery = Robolectric.buildActivity(EventGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery);
        // The adapter and rows arrive asynchronously. Without this wait, getChildAt(0) could
        // return null and the click below would fail.
        Pump.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(6, grid.getAdapter().getCount());

        ZoomImageView expanded = gallery.findViewById(R.id.expanded_image);
        assertEquals(View.GONE, expanded.getVisibility());
        grid.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, expanded.getVisibility());
        Pump.until(() -> expanded.getDrawable() != null);
        // Waits out the opening, so the scale read next is the fitted scale and not a
        // mid-animation value.
        Pump.settle(400);
        float fitted = zoomOf(expanded);

        // double tap zooms in twice as far, a second one zooms back out
        long now = SystemClock.uptimeMillis();
        tap(expanded, now);
        tap(expanded, now + 150);
        assertEquals(ImageView.ScaleType.MATRIX, expanded.getScaleType());
        // For example, a fitted scale of 0.5 must read 1.0 after the double tap, within 0.001.
        assertEquals(2 * fitted, zoomOf(expanded), 0.001f);
        tap(expanded, now + 1000);
        tap(expanded, now + 1150);
        assertEquals(ImageView.ScaleType.FIT_CENTER, expanded.getScaleType());

        // zoomed again, back closes the photo and drops the zoom; the gallery stays
        tap(expanded, now + 2000);
        tap(expanded, now + 2150);
        // With a photo open, back only closes the photo. The back press at the end of the test,
        // with no photo open, finishes the activity.
        gallery.onBackPressed();
        assertEquals(View.GONE, expanded.getVisibility());
        assertEquals(ImageView.ScaleType.FIT_CENTER, expanded.getScaleType());
        assertFalse(gallery.isFinishing());

        // a single tap on an open photo animates it back into the grid
        grid.getChildAt(1).performClick();
        tap(expanded, SystemClock.uptimeMillis());
        // Advances the main looper by one second so the close animation runs to its end before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, expanded.getVisibility());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }
}
