/*
 * Shows a fixed list of six countries with flags and marks the one matching the user's country
 * code as checked. loadCountryData reads the code from the stored profile and lets an intent extra
 * "defaultCountry" override it. It then builds three index-aligned lists of names, check states
 * and flag drawables. setupRecyclerView then attaches a CountryAdapter given this activity. The
 * static progressDialog gets its message here but is not shown.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

import java.util.ArrayList;

public class CountryActivity extends android.support.v7.app.AppCompatActivity {


    /**
     * Public static and replaced by each onCreate, so it refers to the store built by the most
     * recently created instance.
     */
    public static PlayPassPreferences profileStore;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    public static ProgressDialog progressDialog;
    CountryAdapter adapter;
    ArrayList<String> countryNames;
    String countryCode;
    com.google.firebase.database.DatabaseReference database;
    com.google.firebase.auth.FirebaseUser user;
    UserData userData;
    ArrayList<String> checkStates;
    ArrayList<Drawable> flagDrawables;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.CountryActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.country_layout);
        getSupportActionBar().hide();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, Please wait...");
        // Runs before setupRecyclerView so the lists are filled by the time the adapter is
        // created.
        loadCountryData();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadCountryData() {

        profileStore = new PlayPassPreferences(this);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        userData = new UserData();
        new com.google.gson.Gson();
        userData = profileStore.getUserProfile();
        // Falls back to "" when the profile, its country or the country code is null. "" matches
        // no case below, so no row is checked.
        countryCode = userData.getProfile() == null ? "" : userData.getProfile().getCountry() == null ? "" : userData.getProfile().getCountry().getCountryCode() == null ? "" : userData.getProfile().getCountry().getCountryCode();


        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getString with a default keeps the profile's code when the extra is absent, so the
            // extra only overrides.
            countryCode = bundle.getString("defaultCountry", countryCode);
        }

        countryNames = new ArrayList<String>();
        flagDrawables = new ArrayList<Drawable>();
        // Holds "checked" or "unchecked" for each row, aligned by index with countryNames and
        // flagDrawables.
        checkStates = new ArrayList<String>();//checked,unchecked

        countryNames.add("Indonesia - Bahasa Indonesia");
        countryNames.add("Malaysia - English");
        countryNames.add("Philippines - English");
        countryNames.add("Singapore - English");
        countryNames.add("Thailand - ภาษาไทย");
        countryNames.add("Vietnam - Tiếng việt");

        String defaultCountry = "-1";

        // Maps the country code to a row index. For example, "15" gives "1", the Malaysia row. An
        // unknown code leaves "-1", which matches no index.
        switch (countryCode){
            case "9":
                defaultCountry = "0";
                break;
            case "15":
                defaultCountry = "1";

                break;
            case "13":
                defaultCountry = "2";

                break;
            case "3":
                defaultCountry = "3";

                break;
            case "2":
                defaultCountry = "4";

                break;
            case "5":
                defaultCountry = "5";

                break;
        }

        // Exactly one row is checked when the code is one of the six cases, none otherwise.
        for (int i = 0; i < countryNames.size(); i++) {
            if (defaultCountry.equals(String.valueOf(i))) {
                checkStates.add("checked");
            } else {
                checkStates.add("unchecked");
            }
        }

        // Flags follow the same code order as the switch (9, 15, 13, 3, 2, 5), so index i shows
        // the flag for row i. Reordering any of the three lists means reordering the others.
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_9));
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_15));
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_13));
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_3));
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_2));
        flagDrawables.add(getResources().getDrawable(R.drawable.setting_country_5));
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.CountryActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.CountryActivity");
        super.onStart();
    }

}
