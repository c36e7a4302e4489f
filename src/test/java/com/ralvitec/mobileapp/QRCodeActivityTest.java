/*
 * Checks QRCodeActivity's share sheet. The share button makes the overlay visible; the Facebook
 * button adds one photo share with a bitmap to ShareDialog's record; the Google button starts a
 * share for result aimed at the Google+ package, with the QR picture's resource URI as the stream.
 */
package com.ralvitec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.PlusShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {
    @Test
    public void theShareSheetSharesTheQrCodeOnFacebookAndGoogle() {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.foreground);
        // The overlay starts hidden, so the later wait proves the button showed it.
        assertEquals(View.GONE, overlay.getVisibility());
        activity.findViewById(R.id.friends_share_button).performClick();
        Pump.until(() -> overlay.getVisibility() == View.VISIBLE);

        // The size before the click lets the test ignore earlier shares; the new entry sits at
        // index shared.
        int shared = ShareDialog.getSharedContents().size();
        activity.findViewById(R.id.shareFacebook).performClick();
        assertEquals(shared + 1, ShareDialog.getSharedContents().size());
        SharePhotoContent content = (SharePhotoContent) ShareDialog.getSharedContents().get(shared);
        // The photo carries a bitmap, not only a URI.
        assertTrue(content.getPhotos().get(0).getBitmap() != null);

        activity.findViewById(R.id.shareGoogle).performClick();
        // The Google share is started for a result, so it is read from that queue.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlusShare.PLUS_PACKAGE, share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI names the drawable by its numeric id in the app's own package.
        assertEquals("android.resource://" + activity.getPackageName() + "/2130837923", stream.toString());
        // The pinned id is the QR code picture.
        assertEquals("qrcode_sample", activity.getResources().getResourceEntryName(2130837923));
    }
}
