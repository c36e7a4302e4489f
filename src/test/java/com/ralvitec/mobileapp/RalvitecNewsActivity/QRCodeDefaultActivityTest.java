/*
 * Drives the QR code screen under Robolectric in two tests. The first test creates two accounts
 * and signs into the SDK as the second. It checks that the screen's own code decodes to its PlayID
 * link, then passes the friend's code through the SDK's reader activity and adds the friend from
 * the dialog that appears. The second test hands plain text to the SDK's order handler and expects
 * it shown in an alert. The static counter seq gives each test new emails and PlayIDs; decode
 * reads a bitmap back with ZXing, and findReader walks the view tree to reach the camera view.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvitec.mobileapp.R;
import com.welriria.android.QRCodeReaderActivity;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;

import net.glxn.qrgen.android.QRCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class QRCodeDefaultActivityTest {
    /**
     * Static so it keeps counting across test instances, since JUnit makes a new instance for each
     * test; it is bumped in setUp, so it is 1 in whichever test runs first.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Pump.server();
        seq++;
    }

    /** A PlayPass account with its PlayID in users/<uid>, as signing up leaves it; stays signed in. */
    private static String account(String email, String playId, String name) {
        // A one-element array lets the lambda set the flag, because a local captured by a lambda
        // must be effectively final.
        final boolean[] done = new boolean[1];
        // Signing out first means that once creation completes, getCurrentUser can only be the new
        // account whose uid is read below.
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").addOnCompleteListener(task -> done[0] = true);
        Pump.until(() -> done[0]);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        // The keys are full paths, so updateChildren writes just these three leaves under
        // users/<uid> and leaves the root's other children alone.
        user.put("users/" + uid + "/displayName", playId);
        user.put("users/" + uid + "/photoURL", "http://www.newsportal.example/img/icon1001.png");
        user.put("users/" + uid + "/profile/name", name);
        FirebaseDatabase.getInstance().getReference().updateChildren(user);
        // The update's task is not awaited here; Pump.settle(50) is what gives the write time to
        // land before the uid is returned.
        Pump.settle(50);
        return uid;
    }

    /**
     * Copies the pixels row by row (stride equals the width), wraps them as a luminance source,
     * binarizes them and returns the decoded text; ZXing throws if it finds no code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }


    @Test
    public void myCodeShowsAndAScannedPlayIdIsAddedAsAFriend() throws Exception {
        // The friend is created first, because account stays signed in: the second call leaves
        // "me" as the current user.
        String friendUid = account("qrfriend" + seq + "@mail.example", "qrfriend" + seq, "Quinn Friend");
        String myUid = account("qrme" + seq + "@mail.example", "qrme" + seq, "Me");
        SdkManager.getInstance().init(app);
        NewsDetailActivityTest.signIn(app, "PP.qrme" + seq, "qrme" + seq);

        QRCodeDefaultActivity screen = Robolectric.buildActivity(QRCodeDefaultActivity.class).setup().get();
        Bitmap mine = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.myQRCodeImageView)).getDrawable()).getBitmap();
        assertEquals(400, mine.getWidth());
        assertEquals("ralvitec://qrme" + seq, decode(mine));

        // the SDK's reader scans the friend's code
        screen.findViewById(R.id.scanQRCodeBtn).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(QRCodeReaderActivity.class.getName(), reader.getComponent().getClassName());
        // The camera permission is granted before the reader activity is built, so its setup
        // already finds it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        QRCodeReaderActivity scanner = Robolectric.buildActivity(QRCodeReaderActivity.class, reader).setup().get();
        // The reader view sits somewhere inside the activity's layout, so the whole decor view
        // tree is searched for it.
        QRCodeReaderView camera = findReader(scanner.getWindow().getDecorView());
        // Here onPreviewFrame takes a bitmap and returns the decoded text; a 300x300 code of the
        // friend's link is passed as the camera frame.
        assertEquals("ralvitec://qrfriend" + seq,
                camera.onPreviewFrame(QRCode.from("ralvitec://qrfriend" + seq).withSize(300, 300).bitmap()));

        // The lookup of the scanned PlayID finishes later, so the wait is for a dialog holding
        // friend_name, not merely any dialog.
        Pump.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.friend_name) != null);
        Dialog found = ShadowDialog.getLatestDialog();
        assertEquals("Quinn Friend", ((TextView) found.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("Add", ((TextView) found.findViewById(R.id.actionBtn)).getText().toString());
        found.findViewById(R.id.actionBtn).performClick();
        Pump.until(() -> "Add Friend Success".equals(ShadowToast.getTextOfLatestToast()));
        // Adding writes both sides: my entry for the friend becomes invited, and the friend's
        // entry for me becomes request.
        assertEquals("invited", Pump.read("users/" + myUid + "/friends/" + friendUid + "/status"));
        assertEquals("request", Pump.read("users/" + friendUid + "/friends/" + myUid + "/status"));
    }

    @Test
    public void aCodeThatIsNoPlayIdIsShownAsText() {
        QRCodeDefaultActivity screen = Robolectric.buildActivity(QRCodeDefaultActivity.class).setup().get();
        screen.findViewById(R.id.scanQRCodeBtn).performClick();
        // No reader activity runs here; the text goes straight to the SDK's order handler, as if a
        // scan had produced it.
        WelriRia.getInstance().getOrderHandler().onText("http://www.gameportal.example/");
        // Text that is no ralvitec link is shown as the message of a support-library alert dialog.
        android.support.v7.app.AlertDialog shown = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("http://www.gameportal.example/",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Depth-first search of the view tree, returning the first QRCodeReaderView it meets, or null
     * when the tree has none.
     */
    private static QRCodeReaderView findReader(android.view.View view) {
        if (view instanceof QRCodeReaderView) {
            return (QRCodeReaderView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                QRCodeReaderView found = findReader(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
