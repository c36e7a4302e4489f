/*
 * Checks the feedback screen's send button in three cases. Empty text shows a warning and sends
 * nothing, and filled text mails one message and closes the screen. A failed send keeps the text
 * and enables the button again. Mails that went out are read back from
 * BackgroundMail.getSentMails(), and open builds a fresh screen before each test.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.ralvitec.mobileapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class RalvitecNewsFeedbackActivityTest {
    private RalvitecNewsFeedbackActivity screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(RalvitecNewsFeedbackActivity.class).setup().get();
    }

    @Test
    public void emptyFeedbackWarnsAndSendsNothing() {
        screen.findViewById(R.id.sendFeedbackBtn).performClick();
        // Pump.settle gives any background send a chance to run, so the empty list below really
        // means that nothing was sent.
        Pump.settle(100);
        assertEquals(screen.getString(R.string.feedback_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.sendFeedbackBtn).isEnabled());
        assertTrue(BackgroundMail.getSentMails().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void feedbackIsMailedWithTheDeviceLinesAndTheScreenCloses() {
        ((EditText) screen.findViewById(R.id.emailText)).setText("player@mail.example");
        ((EditText) screen.findViewById(R.id.feedbackText)).setText("The news page loads slowly");
        screen.findViewById(R.id.sendFeedbackBtn).performClick();
        // Checked right after the click: the button stays disabled while the send runs, which
        // blocks a second send.
        assertFalse("no second send while the first runs", screen.findViewById(R.id.sendFeedbackBtn).isEnabled());
        Pump.until(() -> screen.isFinishing());

        assertEquals(1, BackgroundMail.getSentMails().size());
        BackgroundMail mail = BackgroundMail.getSentMails().get(0);
        assertEquals("mobile.team@mail.example,webmaster@mail.example", mail.getMailTo());
        assertEquals("[RALVITEC] Feedback from mobile app", mail.getSubject());
        // The body is the typed text, a blank line, then the device lines, ending with the entered
        // email; passing the body as the assertion message shows it when a check fails.
        assertTrue(mail.getBody(), mail.getBody().startsWith("The news page loads slowly\n\nDevice:"));
        assertTrue(mail.getBody(), mail.getBody().contains("App Name:         Ralvitec\nVersion name:     1.0\nVersion code:     1750"));
        assertTrue(mail.getBody(), mail.getBody().endsWith("User Email:       player@mail.example"));
        assertEquals(screen.getString(R.string.feedback_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSendKeepsTheTextForAnotherTry() {
        // This property makes the send fail in this test setup; finally clears it, so later tests
        // send normally even if an assertion throws.
        System.setProperty("stub.mail.fail", "true");
        try {
            ((EditText) screen.findViewById(R.id.feedbackText)).setText("Crash on start");
            screen.findViewById(R.id.sendFeedbackBtn).performClick();
            // The button turning enabled again is the sign that the failed send has finished.
            Pump.until(() -> screen.findViewById(R.id.sendFeedbackBtn).isEnabled());
            assertEquals(screen.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
            assertEquals("Crash on start", ((EditText) screen.findViewById(R.id.feedbackText)).getText().toString());
            assertFalse(screen.isFinishing());
        } finally {
            System.clearProperty("stub.mail.fail");
        }
    }
}
