/*
 * Robolectric tests of the reward history screen. Each test gets a fresh device id and master id
 * from a static counter, so codes earned in earlier tests do not show. The first test earns two
 * codes before opening the screen: one from the event server through a signed form post, and one
 * from the SDK's claim and redeem calls. It then checks both rows, which row starts expanded,
 * expanding the other row, and copying its code. The second test checks that an empty history
 * hides the loading dialog and leaves the screen open.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralvitec.mobileapp.R;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import testsupport.Pump;

@RunWith(RobolectricTestRunner.class)
public class IncentiveHistoryFragmentTest {
    /**
     * Static because JUnit creates a new instance for each test. Each setUp increments it, for
     * example to 2, which gives device id "rewarddevice2".
     */
    private static int seq;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Pump.server();
        seq++;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "rewarddevice" + seq);
        // Initialised after the new ANDROID_ID is written, so the SDK starts with this test's
        // device id.
        SdkManager.getInstance().init(app);
    }

    /** A signed post to the event server, as the event pages of the app send it. */
    private static JSONObject post(String api, String... pairs) throws Exception {
        // pairs alternate name and value; an odd count throws ArrayIndexOutOfBoundsException. The
        // body carries URL-encoded values, but the signature is made from the raw values. Those
        // values are kept in insertion order by the LinkedHashMap.
        Map<String, String> values = new LinkedHashMap<>();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        // The signature is appended as the last field, "key", after the trailing '&' left by the
        // loop.
        body.append("key=").append(WelriRia.getInstance().createAccessKey(WelriRia.getInstance().joinValuesWithKey(values)));
        HttpURLConnection http = (HttpURLConnection) new URL("https://event.newsportal.example/activity/v2/event2017/" + api).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole
        // response body, which is then parsed as JSON.
        return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static String codeIn(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so this is
        // called only after the list is laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtItemCode)).getText().toString();
    }

    @Test
    public void rewardsOfTheEventServerAndTheSdkAreListedAndACodeIsCopied() throws Exception {
        String masterId = "PP.reward" + seq;
        NewsDetailActivityTest.signIn(app, masterId, "rewardplayer" + seq);
        // earlier use: an event's item code, and the daily lucky code of the SDK
        post("join_event", "master_id", masterId, "event_id", "7002", "email", "rewardplayer@mail.example");
        // The item code returned here is the one the screen is later opened with, as its
        // "itemCode" extra.
        String eventCode = post("result_code", "master_id", masterId, "event_id", "7002", "item_id", "IT1003",
                "udid", "reward" + seq).getString("item_code");
        // the SDK's code comes a second later, so it sorts first and takes the event row's recycled view
        long second = System.currentTimeMillis() / 1000;
        // Timestamps are compared in whole seconds. Waiting for the second to change makes the SDK
        // code's time strictly later than the event code's.
        Pump.until(() -> System.currentTimeMillis() / 1000 > second);
        final String[] lucky = new String[1];
        final boolean[] claimed = new boolean[1];
        // The claim of incentive "9001" must finish before it is redeemed; the flag enforces that
        // order.
        SdkManager.getInstance().claimIncentive("9001", new WelriRia.CodeCallback() {
            @Override
            public void onCode(int code) {
                claimed[0] = true;
            }
        });
        Pump.until(() -> claimed[0]);
        SdkManager.getInstance().redeemItemCode(app, masterId, "9001", new WelriRia.DetailCallback() {
            @Override
            public void onDetail(int code, String itemCode, String eventName, String gameName, String itemName) {
                lucky[0] = itemCode;
            }
        });
        Pump.until(() -> lucky[0] != null);

        // opened from the reward alert with the new code
        IncentiveHistoryFragment history = Robolectric.buildActivity(IncentiveHistoryFragment.class,
                new Intent(app, IncentiveHistoryFragment.class).putExtra("itemCode", eventCode)).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler1);
        // The loading dialog is the latest dialog here. Both codes must be listed and the dialog
        // hidden before the rows are read.
        Pump.until(() -> list.getAdapter().getItemCount() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        // An explicit measure and a layout at 480x1600 bind view holders for both positions, so
        // codeIn can find them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The test does not assume which row comes first. Whichever row holds the event code is
        // the event row, and the other must hold the lucky code.
        int eventRow = codeIn(list, 0).equals(eventCode) ? 0 : 1;
        assertEquals(lucky[0], codeIn(list, 1 - eventRow));

        View opened = list.findViewHolderForAdapterPosition(eventRow).itemView;
        View closed = list.findViewHolderForAdapterPosition(1 - eventRow).itemView;
        // The row whose code came in the "itemCode" extra opens expanded. The other row stays
        // collapsed until its expandArea is clicked.
        assertEquals(View.VISIBLE, opened.findViewById(R.id.expandRow).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.expandRow).getVisibility());
        closed.findViewById(R.id.expandArea).performClick();
        assertEquals(View.VISIBLE, closed.findViewById(R.id.expandRow).getVisibility());

        // A click on the code row copies that row's code to the clipboard and shows a toast.
        closed.findViewById(R.id.itemCodeRow).performClick();
        assertEquals(lucky[0], ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copy Item code to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyHistoryClosesTheLoadingDialog() {
        NewsDetailActivityTest.signIn(app, "PP.nothing" + seq, "nothing" + seq);
        IncentiveHistoryFragment history = Robolectric.buildActivity(IncentiveHistoryFragment.class).setup().get();
        // Taken right after setup, while the loading dialog is still the latest dialog shown.
        Dialog loading = ShadowDialog.getLatestDialog();
        Pump.until(() -> !loading.isShowing());
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.recycler1)).getAdapter().getItemCount());
        assertFalse(history.isFinishing());
    }
}
