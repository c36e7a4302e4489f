/*
 * Shows a list of seven regions, each with a name, a flag drawable and a checked or unchecked
 * state. The row that matches the saved country id is marked checked. onCreate builds the static
 * progress dialog, then loadCountries fills the three parallel lists from the preferences, and
 * only after that does setupRecycler attach a CountrySelectAdapter that is given this activity.
 * setLocale switches the default locale and the resource configuration, then asks the adapter to
 * rebind its rows.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Locale;

public class CountrySelectActivity extends AppCompatActivity {

    /**
     * These are static, so each new instance of this activity replaces the dialog and the
     * preferences object held here.
     */
    public static ProgressDialog progressDialog;
    public static PlayPassPreferences userPrefs;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CountrySelectAdapter adapter;
    /**
     * countryNames, checkStates and flagIcons are parallel lists: index i in each one describes
     * the same row, counted from the top.
     */
    ArrayList<String> countryNames;
    ArrayList<String> checkStates;
    ArrayList<Drawable> flagIcons;
    String countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's create time for Firebase Performance's app-start trace; onStart
        // and onResume record their own steps the same way, each before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.CountrySelectActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_select_layout);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");

        loadCountries();
        setupRecycler();
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountrySelectAdapter(getApplicationContext(), CountrySelectActivity.this);
        recyclerView.setAdapter(adapter);
    }

    private void loadCountries() {
        userPrefs = new PlayPassPreferences(this);
        // The saved id must be non-null, because switching on a null String throws
        // NullPointerException.
        countryCode = userPrefs.getCountrySelectedId();
        countryNames = new ArrayList<>();
        flagIcons = new ArrayList<>();
        checkStates = new ArrayList<>();

        //order from top to bottom
        countryNames.add("Thailand");
        countryNames.add("Indonesia");
        countryNames.add("Malaysia");
        countryNames.add("Philippines");
        countryNames.add("Singapore");
        countryNames.add("Vietnam");
        countryNames.add("Other");

        String check = "-1";


        // Maps the stored id to a row index kept as a string. For example, a stored id of "15"
        // gives "2", which is the Malaysia row. An id not listed here leaves "-1", so no row is
        // checked.
        switch (countryCode) {
            case "2":
                check = "0";
                break;
            case "9":
                check = "1";
                break;
            case "15":
                check = "2";
                break;
            case "13":
                check = "3";
                break;
            case "3":
                check = "4";
                break;
            case "5":
                check = "5";
                break;
            case "0":
                check = "6";
                break;
        }



        // The list always ends up with seven entries: exactly one is "checked" when the id matched
        // a case, and otherwise all are "unchecked".
        for (int i = 0; i < countryNames.size(); i++) {
            if (check.equals(String.valueOf(i))) {
                checkStates.add("checked");
            } else {
                checkStates.add("unchecked");
            }
        }

        // order from top to bottom
        flagIcons.add(getResources().getDrawable(R.drawable.region_th));
        flagIcons.add(getResources().getDrawable(R.drawable.region_id));
        flagIcons.add(getResources().getDrawable(R.drawable.region_my));
        flagIcons.add(getResources().getDrawable(R.drawable.region_ph));
        flagIcons.add(getResources().getDrawable(R.drawable.region_sg));
        flagIcons.add(getResources().getDrawable(R.drawable.region_vt));
        flagIcons.add(getResources().getDrawable(R.drawable.region_th));

    }

    public void setLocale(String lang) {

        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Configuration.setLocale exists only from API 17, so older versions assign the public
        // locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // adapter is assigned in setupRecycler, so this method can only be used after onCreate has
        // run.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.CountrySelectActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.CountrySelectActivity");
        super.onStart();
    }
}
