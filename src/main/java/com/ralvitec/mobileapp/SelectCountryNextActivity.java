/*
 * Lets the user pick a country, pre-selecting one from an IP geolocation lookup, then stores the
 * choice and applies its language before moving on to IntroRalvitecNextActivity. onCreate finds
 * the views and calls initData, which fills the parallel countries and flagIcons lists in a fixed
 * order and starts the lookup. Each HTTP callback path maps the result to an index, saves the
 * country id, tags the OneSignal user, sets the locale and calls highlightSelectedCountry. That
 * method fills checkStates and only then builds the RecyclerView and the next-button listener. The
 * next button derives the country again from the name on screen and runs it through the same three
 * lookup switches before saving and leaving.
 */
package com.ralvitec.mobileapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCountryNextActivity extends AppCompatActivity {

    /**
     * Read from the "reguest_code" extra, defaulting to 0, and passed on as the request code when
     * the intro activity is started.
     */
    private int requestCode;
    public ImageView countryFlag;
    public TextView countryNameText;
    public Button nextButton;
    RecyclerView recyclerView;
    SelectCountryAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * countries, flagIcons and checkStates are parallel by index. Index 4 is Thailand in both
     * fixed lists, and checkStates gets one entry per country.
     */
    public ArrayList<String> countries;
    public ArrayList<Integer> flagIcons;
    public ArrayList<String> checkStates;

    private com.ralvitec.mobileapp.Utils.PreferenceStore prefs;
    private AsyncHttpClient httpClient;
    private ProgressDialog progressDialog;
    /**
     * Preference key for the country id string. It is written both after the lookup and when the
     * user presses next.
     */
    String countryKey = "CountrySelected";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.SelectCountryNextActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_country_next_layout);
        requestCode = getIntent().getIntExtra("reguest_code", 0);
        prefs = new com.ralvitec.mobileapp.Utils.PreferenceStore(this);
        httpClient = new AsyncHttpClient();

        countryFlag = (ImageView) findViewById(R.id.imgCountrySelected);
        countryNameText = (TextView) findViewById(R.id.txtCountrySelected);
        nextButton = (Button) findViewById(R.id.btnNext);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        initData();
    }

    private void initData(){
        countries = new ArrayList<>();
        flagIcons = new ArrayList<>();
        checkStates = new ArrayList<>();

        // Each label starts with the country name followed by a space. The next button keeps the
        // part before the first space and uppercases it to get the key the switches match, so
        // "Malaysia - English" becomes "MALAYSIA".
        countries.add("Indonesia - Bahasa Indonesia");
        countries.add("Malaysia - English");
        countries.add("Philippines - English");
        countries.add("Singapore - English");
        countries.add("Thailand - ภาษาไทย");
        countries.add("Vietnam - Tiếng việt");

        flagIcons.add(R.drawable.ico_flag_indonesia);
        flagIcons.add(R.drawable.ico_flag_malaysia);
        flagIcons.add(R.drawable.ico_flag_philippines);
        flagIcons.add(R.drawable.ico_flag_singapore);
        flagIcons.add(R.drawable.ico_flag_thailand);
        flagIcons.add(R.drawable.ico_flag_vietnam);

        // The list and the next button are set up only from the lookup callbacks, so nothing can
        // be chosen until the request completes.
        loadCountryFromIp();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the loading dialog whenever the screen is paused; hideProgress does nothing
        // once the activity is finishing.
        hideProgress();
    }
    private void loadCountryFromIp(){
        showProgress("Loading, please wait...");
        String url = "http://ip2location.example/IP2Location.ashx";
        httpClient.get(getApplicationContext(), url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hideProgress();
                // Thailand and index 4 are used when "countryName" is missing. A name outside the
                // five cases, such as "Japan", also reaches index 4 through default. The lookups
                // below then get "JAPAN" and return their Thailand defaults as well.
                String country = "Thailand";
                int index = 4;

                try {
                    country = response.getString("countryName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (country) {
                    case "Indonesia":
                        index = 0;
                        break;
                    case "Malaysia":
                        index = 1;
                        break;
                    case "Philippines":
                        index = 2;
                        break;
                    case "Singapore":
                        index = 3;
                        break;
                    case "Vietnam":
                        index = 5;
                        break;
                    default:
                        index = 4;
                        break;
                }
                // The switches compare uppercase names, so the API value is uppercased first. For
                // example, "Vietnam" gives index 5, id "5", region tag "VI" and language "vi".
                String countryId = getCountryId(country.toUpperCase());
                String countryIso = getCountryIsoCode(country.toUpperCase());

                prefs.putString(countryKey, countryId);
                OneSignal.sendTag("currentRegion", countryIso);
                setAppLocale(getLanguageCode(country.toUpperCase()));
                highlightSelectedCountry(index);

            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                hideProgress();
                int index = 4;

                // Every failure, and each non-object response forwarded here below, selects
                // Thailand exactly as the success default does.
                String countryId = getCountryId("THAILAND");
                String countryIso = getCountryIsoCode("THAILAND");
                prefs.putString(countryKey, countryId);
                OneSignal.sendTag("currentRegion", countryIso);
                setAppLocale(getLanguageCode("THAILAND"));
                highlightSelectedCountry(index);

            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONArray response) {
                // Array and plain-string bodies carry no usable country, so these overloads
                // forward to the JSONObject failure handler with null error data and get the same
                // Thailand result.
                onFailure(statusCode, headers, (Throwable) null, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                onFailure(statusCode, headers, (Throwable) null, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    private void highlightSelectedCountry(int index){
        // Sets the header flag and name from the chosen index and appends one state per country.
        // For index 4 the list gets four "unchecked", then one "checked", then one "unchecked".
        for(int i = 0; i < countries.size(); i++){
            if(i == index){
                countryFlag.setImageResource(flagIcons.get(index));
                countryNameText.setText(countries.get(index));
                checkStates.add("checked");
            }else{
                checkStates.add("unchecked");
            }
        }

        setupRecycler();
    }

    private void setupRecycler(){
        layoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built after checkStates is filled and receives the activity itself, whose
        // public lists hold the row data.
        adapter = new SelectCountryAdapter(SelectCountryNextActivity.this);
        recyclerView.setAdapter(adapter);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever name the header shows when the button is pressed. For example,
                // "Singapore - English" gives "SINGAPORE", then id "3", tag "SG" and language
                // "en".
                String selectedCountry = countryNameText.getText().toString().split(" ")[0].toUpperCase();

                String id_country = getCountryId(selectedCountry);
                String iso3 = getCountryIsoCode(selectedCountry);
                String lang = getLanguageCode(selectedCountry);

                saveSelectionAndProceed(id_country, iso3, lang);
            }
        });
    }

    /**
     * Each of the three lookups returns the Thailand value ("2", "TH", "th") for any name it does
     * not match, including "THAILAND" itself, which has no case of its own.
     */
    private String getCountryId(String selectedCountry) {
        String id = "2";
        switch (selectedCountry) {
            case "INDONESIA":
                id = "9";
                break;
            case "MALAYSIA":
                id = "15";
                break;
            case "PHILIPPINES":
                id = "13";
                break;
            case "SINGAPORE":
                id = "3";
                break;
            case "VIETNAM":
                id = "5";
                break;
        }
        return id;
    }

    private String getCountryIsoCode(String selectedCountry){
        String iso3 = "TH";
        switch (selectedCountry){
            case "INDONESIA":
                iso3 = "IN";
                break;
            case "MALAYSIA":
                iso3 = "MY";
                break;
            case "PHILIPPINES":
                iso3 = "PH";
                break;
            case "SINGAPORE":
                iso3 = "SG";
                break;
            case "VIETNAM":
                iso3 = "VI";
                break;
        }

        return iso3;
    }

    private String getLanguageCode(String selectedCountry){
        String lang = "th";
        switch (selectedCountry){
            case "INDONESIA":
                lang = "in";
                break;
            case "MALAYSIA":
                lang = "en";
                break;
            case "PHILIPPINES":
                lang = "en";
                break;
            case "SINGAPORE":
                lang = "en";
                break;
            case "VIETNAM":
                lang = "vi";
                break;
        }

        return lang;
    }

    /**
     * Unlike the lookup path, this also stores the language under "Language" with putStringValue,
     * then applies the locale before leaving.
     */
    private void saveSelectionAndProceed(String id_country, String iso3, String lang){
        prefs.putString(countryKey, id_country);
        prefs.putStringValue("Language", lang);
        OneSignal.sendTag("currentRegion", iso3);
        setAppLocale(lang);
        goToIntro();
    }

    public void setAppLocale(String localeCode){
        // Replaces the JVM default Locale and updates the base context's resource configuration in
        // place, so resources loaded afterwards use the new language. setLocale is used from API
        // 17 onward, and the locale field on older versions.
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    private void goToIntro(){
        Intent intent = new Intent(SelectCountryNextActivity.this, IntroRalvitecNextActivity.class);
        startActivityForResult(intent, requestCode);
        // Finishing right after the start removes this screen from the back stack, so back from
        // the intro does not return here.
        finish();
    }

    private void showProgress(String text) {
        // Any dialog already showing is dismissed first. A new dialog is created when the field is
        // null, and it is indeterminate and not cancelable, so the user waits for the lookup.
        hideProgress();
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("");
            }
            progressDialog.setMessage(text);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Dismisses and clears the dialog only when the activity is not finishing and the dialog
        // is showing; otherwise the field is left as it is.
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    @Override
    protected void onResume() {
        // As in onCreate, the timing is reported to AppStartTrace before the superclass call.
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.SelectCountryNextActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.SelectCountryNextActivity");

        super.onStart();
    }
}
