/*
 * Lets the user pick the app language from a list. onCreate sets the toolbar as the action bar,
 * fills two parallel lists of display names and locale codes, attaches a RegionSettingAdapter
 * built with this activity, and makes the back button finish the screen. changeLanguage builds a
 * Locale from a code, makes it the JVM default, writes it into the configuration of the base
 * context's resources, and then calls the adapter's onLanguageChanged.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.ralvitec.mobileapp.R;

import java.util.ArrayList;
import java.util.Locale;

public class RegionSettingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RegionSettingAdapter languageAdapter;

    private ImageView backButton;
    /**
     * Parallel lists: the name at index i belongs to the code at index i, so entries must always
     * be added in pairs and in the same order.
     */
    ArrayList<String> languageNames;
    ArrayList<String> languageCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RegionSettingActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.region_setting_setting);

        // use the toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initLanguages();
        initRecyclerView();
        setupAdapter();

        backButton = (ImageView) findViewById(R.id.back_button);
        initBackButton();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RegionSettingActivity");
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLanguages() {

        languageNames = new ArrayList<String>();
        languageCodes = new ArrayList<String>();

        languageNames.add("Bahasa Indonesia");
        // Java's Locale uses the older code "in" for Indonesian.
        languageCodes.add("in");

        languageNames.add("中文");
        languageCodes.add("zh");

        languageNames.add("English");
        languageCodes.add("en");

        languageNames.add("ภาษาไทย");
        languageCodes.add("th");

        languageNames.add("Ti\u00ea\u0301ng vi\u1ec7t");
        languageCodes.add("vi");
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        languageAdapter = new RegionSettingAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(languageAdapter);
    }

    public void changeLanguage(String language) {
        Configuration config = getBaseContext().getResources().getConfiguration();

        // The code becomes the language of a Locale with no country, so "zh" gives Chinese with no
        // region.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // From API 17 setLocale is used; older versions only have the public locale field.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Only the configuration of the base context's resources changes; views already on screen
        // keep their text, and the adapter is notified afterwards.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        languageAdapter.onLanguageChanged();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.RegionSettingActivity");
        super.onResume();
    }
}
