/*
 * Runs a language picker that lists five languages in a RecyclerView and applies the locale
 * matching the code stored in PlayPassPreferences. onCreate makes a progress dialog, then
 * initRecycler attaches a LanguageAdapter, then loadLanguages builds the name list and a parallel
 * list of check states and calls setLocale. setLocale changes the process default locale and the
 * base context's resource configuration, then redraws the adapter. The progress dialog lives in a
 * static field, so onDestroy dismisses and clears it only while this instance still owns it.
 */
package com.welriria.android;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends android.support.v7.app.AppCompatActivity{
    RecyclerView recyclerView;
    ArrayList<String> languageNames;
    /**
     * Runs parallel to languageNames: "checked" at the stored language's index and "unchecked"
     * everywhere else.
     */
    ArrayList<String> checkStates;
    ArrayList<Drawable> icons;
    LanguageAdapter adapter;
    LinearLayoutManager layoutManager;
    String languageCode;
    /**
     * Static, so a newer instance overwrites it; the owner set in onCreate lets onDestroy tell
     * whether the dialog is its own.
     */
    public static ProgressDialog progressDialog;
    public static PlayPassPreferences manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.LanguageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_select_layout);
        progressDialog = new ProgressDialog(this);
        progressDialog.setOwnerActivity(this);
        progressDialog.setMessage("Loading, Please wait...");
        // initRecycler must run first, because setLocale, reached from loadLanguages, calls
        // adapter.notifyDataSetChanged and the adapter is null until initRecycler sets it.
        initRecycler();
        loadLanguages();
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler1);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter(getApplicationContext(),this);
        recyclerView.setAdapter(adapter);
    }

    private void loadLanguages() {
        manager = new PlayPassPreferences(this);
        languageCode = manager.getLanguageSelectedId();
        languageNames = new ArrayList<>();
        icons = new ArrayList<>();
        checkStates = new ArrayList<>();
        languageNames.add("Bahasa Indonesia");
        languageNames.add("中文");
        languageNames.add("English");
        languageNames.add("ภาษาไทย");
        languageNames.add("Ti\u00ea\u0301ng vi\u1ec7t");
        // Placeholders only: every switch branch, default included, assigns both values.
        String selected = "";
        String lang = "en";
        // Map the stored country calling code to a list position and a locale
        switch (languageCode) {
            case "62":
                selected = "0";
                lang = "id";
                break;
            case "86":
                selected = "1";
                lang = "zh";
                break;
            case "1":
                selected = "2";
                lang = "en";
                break;
            case "66":
                selected = "3";
                lang = "th";
                break;
            case "84":
                selected = "4";
                lang = "vi";
                break;
            default:
                // "-1" matches no list index, so no row is checked and the locale falls back to
                // English.
                selected = "-1";
                lang = "en";
        }
        // Worked case: stored code "66" gives selected "3", so across i = 0..4 only i = 3 adds
        // "checked", giving unchecked, unchecked, unchecked, checked, unchecked.
        for (int i=0;i<languageNames.size();i++){
            if (selected.equals(String.valueOf(i))) {
                checkStates.add("checked");
            }else {
                checkStates.add("unchecked");
            }
        }
        setLocale(lang);
    }

    /**
     * Sets the locale as the JVM default and writes it into the base context's configuration,
     * using setLocale on API 17 and up and the public locale field below that. updateConfiguration
     * then pushes the change to the resources, and the adapter is redrawn.
     */
    public void setLocale(String lang) {
        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.LanguageActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.LanguageActivity");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // A later instance may have replaced the static dialog, so only the owner dismisses it and
        // nulls the field.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
