/*
 * Shows a redeemed code for one event. onCreate reads the event id from the JSON string in the
 * intent's "data" extra, asks SdkManager to redeem an item code for the master id and that event,
 * and shows the result in the txtLuckyCode view. The view is filled twice: first with the empty
 * string right after the request is sent, then with the detail string when the redeem callback
 * arrives.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;
import com.welriria.android.SdkManager;
import com.welriria.network.WelriRia;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyCodeActivity extends AppCompatActivity {

    String luckyCode;
    String eventId;
    JSONObject eventJson;

    TextView luckyCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Records the onCreate time for the Firebase Performance app start trace before calling
        // the framework; onStart and onResume do the same for their own steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.LuckyCodeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_code_layout);

        loadLuckyCode();
        showLuckyCode();
    }

    private void loadLuckyCode() {
        // Reset so that the first showLuckyCode call, made before any callback, sets an empty
        // string.
        luckyCode = "";
        String jsonStr = getIntent().getStringExtra("data");
        try {
            eventJson = new JSONObject(jsonStr);
            // A missing "eventid" key gives an empty event id instead of the JSONException that
            // getString would throw.
            if (eventJson.has("eventid")) {
                eventId = eventJson.getString("eventid");
            } else {
                eventId = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SdkManager.getInstance().redeemItemCode(LuckyCodeActivity.this, SdkManager.getInstance().getMasterId(), eventId, new WelriRia.DetailCallback() {
            @Override
            public void onDetail(int resultCode, String strDetail, String strItemName, String strPlayId, String strCode) {
                // Only the detail string is kept; the result code, item name, play id and code are
                // not used. It arrives after onCreate has shown the empty value, so it is shown now.
                luckyCode = strDetail;
                showLuckyCode();

            }

            @Override
            public void onFailure(String strError) {
                super.onFailure(strError);
            }
        });
    }

    private void showLuckyCode() {
        // The view is looked up on every call, because this runs from the redeem callback as well
        // as from onCreate.
        luckyCodeView = (TextView) findViewById(R.id.txtLuckyCode);
        luckyCodeView.setText(luckyCode);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.LuckyCodeActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.LuckyCodeActivity");
        super.onStart();
    }
}
