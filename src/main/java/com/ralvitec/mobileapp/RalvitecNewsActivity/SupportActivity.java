/*
 * Support screen whose visible rows and click targets depend on the static
 * MainTabActivity.countryCode, read once in onCreate. bindViews looks up the seven rows and the
 * back button. updateRowVisibility then shows or hides each row and calls exactly one
 * bind*Listeners method, which attaches listeners only to the rows that case shows, plus the back
 * button. Web rows open SupportWebView with "url" and "title" extras, and call rows open the
 * dialer with ACTION_DIAL. No listener is attached in bindViews, so back-button handling comes
 * entirely from whichever bind method runs.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.PreferenceStore;

public class SupportActivity extends AppCompatActivity {
    /**
     * Seven support rows; each country case decides which are VISIBLE and which are GONE.
     */
    private LinearLayout callCenterRow, liveChatRow, helpCenterRow, problemReportRow, iBoxRow, faqRow, callCenterViRow;
    private ImageView backButton;

    private PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Uses the layout's toolbar as the action bar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        preferences = new PreferenceStore(this);
        // bindViews must run first, since updateRowVisibility and the bind methods dereference
        // every row field.
        bindViews();
        updateRowVisibility();
    }

    private void updateRowVisibility() {
        // Read only at creation; a later change to the static code takes effect only when this
        // activity is created again.
        String SLCountry = MainTabActivity.countryCode;
        if (SLCountry == null) {
            // A missing code falls back to "2", so a null code gets the same four rows and
            // listeners as "2".
            SLCountry = "2";}

        // String switch compares by equals. Any code not listed goes to default, which shows the
        // same rows and binds the same listeners as "2"; for example "7" shows call center, live
        // chat, help center and problem report.
        switch (SLCountry) {
            case "2":
                callCenterRow.setVisibility(View.VISIBLE);
                liveChatRow.setVisibility(View.VISIBLE);
                helpCenterRow.setVisibility(View.VISIBLE);
                problemReportRow.setVisibility(View.VISIBLE);
                iBoxRow.setVisibility(View.GONE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.GONE);
                bindThaiListeners();
                break;
            // "3" and "15" show the same two rows, live chat and iBox, but bind different methods,
            // so their iBox rows open different pages.
            case "3":
                callCenterRow.setVisibility(View.GONE);
                liveChatRow.setVisibility(View.VISIBLE);
                helpCenterRow.setVisibility(View.GONE);
                problemReportRow.setVisibility(View.GONE);
                iBoxRow.setVisibility(View.VISIBLE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.GONE);
                bindSeaListeners();
                break;
            case "5": //Vietnam
                callCenterRow.setVisibility(View.GONE);
                liveChatRow.setVisibility(View.GONE);
                helpCenterRow.setVisibility(View.GONE);
                problemReportRow.setVisibility(View.VISIBLE);
                iBoxRow.setVisibility(View.GONE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.VISIBLE);
                bindVietnamListeners();
                break;
            case "9": //Indo
                callCenterRow.setVisibility(View.GONE);
                liveChatRow.setVisibility(View.GONE);
                helpCenterRow.setVisibility(View.GONE);
                problemReportRow.setVisibility(View.GONE);
                iBoxRow.setVisibility(View.GONE);
                // Only the FAQ row is shown, matching the single row listener that
                // bindIndonesiaListeners attaches.
                faqRow.setVisibility(View.VISIBLE);
                callCenterViRow.setVisibility(View.GONE);
                bindIndonesiaListeners();
                break;
            case "13": //Phili
                callCenterRow.setVisibility(View.GONE);
                liveChatRow.setVisibility(View.GONE);
                helpCenterRow.setVisibility(View.GONE);
                problemReportRow.setVisibility(View.GONE);
                // Only the iBox row is shown; bindPhilippinesListeners attaches a listener to it
                // and the back button only.
                iBoxRow.setVisibility(View.VISIBLE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.GONE);
                bindPhilippinesListeners();
                break;
            case "15": //Malay
                callCenterRow.setVisibility(View.GONE);
                liveChatRow.setVisibility(View.VISIBLE);
                helpCenterRow.setVisibility(View.GONE);
                problemReportRow.setVisibility(View.GONE);
                iBoxRow.setVisibility(View.VISIBLE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.GONE);
                bindMalaysiaListeners();
                break;
            // Same visibility and listeners as case "2".
            default:
                callCenterRow.setVisibility(View.VISIBLE);
                liveChatRow.setVisibility(View.VISIBLE);
                helpCenterRow.setVisibility(View.VISIBLE);
                problemReportRow.setVisibility(View.VISIBLE);
                iBoxRow.setVisibility(View.GONE);
                faqRow.setVisibility(View.GONE);
                callCenterViRow.setVisibility(View.GONE);
                bindThaiListeners();
                break;
        }
    }

    /**
     * Looks up every row and the back button, whichever case will show them, so
     * updateRowVisibility can toggle any of them.
     */
    private void bindViews() {

        callCenterRow = (LinearLayout) findViewById(R.id.btnCallCenter);
        liveChatRow = (LinearLayout) findViewById(R.id.btnLiveChat);
        helpCenterRow = (LinearLayout) findViewById(R.id.btnHelpCenter);
        problemReportRow = (LinearLayout) findViewById(R.id.btnProblemReport);
        iBoxRow = (LinearLayout) findViewById(R.id.btnIBox);
        faqRow = (LinearLayout) findViewById(R.id.btnFAQ);
        callCenterViRow = (LinearLayout) findViewById(R.id.btnCallCenterVI);
        backButton = (ImageView) findViewById(R.id.back_button);
    }

    /**
     * Attaches the back button and the four rows shown for "2" and the default case: a dial row
     * and three web pages.
     */
    private void bindThaiListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        callCenterRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02-555-0100"));
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("View", "SupportView");
                bundle.putString("Action", "Tap to Call");
            }
        });

        liveChatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SupportWebView reads these exact extra keys, "url" for the page to load and
                // "title" for its toolbar text.
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://chat.gamepublisher-th.example/support/dp/dp.html");
                intent.putExtra("title", "Live Chat");
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("View", "SupportView");
                bundle.putString("Action", "Tap to Live Chat");
            }
        });

        helpCenterRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://help.gameportal.example/th/");
                intent.putExtra("title", "Help Center");
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("View", "SupportView");
                bundle.putString("Action", "Tap to Help Center");
            }
        });

        problemReportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "https://secure2.gameportal.example/CustomerSelfService/ChooseGame.aspx");
                intent.putExtra("title", "Problem Report");
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("View", "SupportView");
                bundle.putString("Action", "Tap to Problem Report");
            }
        });
    }

    /**
     * Used for code "3": the back button, the shared live-chat page and an iBox page.
     */
    private void bindSeaListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        liveChatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                // The same live-chat page that bindMalaysiaListeners opens; only the iBox targets
                // differ between these two methods.
                intent.putExtra("url", "http://chat.gamepublisher-th.example/support/dp/dpsea.html");
                intent.putExtra("title", "Live Chat");
                startActivity(intent);
            }
        });

        iBoxRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://www.gameportal.example/en-sg/page/iBox");
                intent.putExtra("title", "iBox");
                startActivity(intent);
            }
        });
    }

    /**
     * Used for code "15": identical in shape to bindSeaListeners, but its iBox row opens a
     * different regional page.
     */
    private void bindMalaysiaListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        liveChatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://chat.gamepublisher-th.example/support/dp/dpsea.html");
                intent.putExtra("title", "Live Chat");
                startActivity(intent);
            }
        });

        iBoxRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://www.gameportal.example/my/page/iBox");
                intent.putExtra("title", "iBox");
                startActivity(intent);
            }
        });
    }

    /**
     * Used for code "9": besides the back button, only the FAQ row gets a listener.
     */
    private void bindIndonesiaListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        faqRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://www.gameportal.example/id/page/faq");
                intent.putExtra("title", "FAQ");
                startActivity(intent);
            }
        });
    }

    /**
     * Used for code "13": besides the back button, only the iBox row gets a listener.
     */
    private void bindPhilippinesListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        iBoxRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://www.gameportal.example/ph/page/iBox");
                intent.putExtra("title", "iBox");
                startActivity(intent);
            }
        });
    }

    /**
     * Used for code "5": a web problem-report page and a dial action on the second call-center
     * row, which is the only case showing that row.
     */
    private void bindVietnamListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupportActivity.this.finish();
            }
        });

        problemReportRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SupportActivity.this, SupportWebView.class);
                intent.putExtra("url", "http://hotro.gamepublisher-vn.example/");
                intent.putExtra("title", "Problem Report");
                startActivity(intent);
            }
        });

        callCenterViRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the dialer like the call-center row, with the number prefilled and
                // nothing dialed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:08.55550100"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.SupportActivity");
        super.onStart();
    }
}
