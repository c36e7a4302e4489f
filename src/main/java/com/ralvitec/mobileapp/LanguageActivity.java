/*
 * Shows a vertical RecyclerView backed by LanguageAdapter, which is built from the application
 * context and this activity. Before that, onCreate fills a field with three language names. The
 * activity also records its create, start and resume times for Firebase Performance.
 */
package com.ralvitec.mobileapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.perf.metrics.AppStartTrace;

import java.util.ArrayList;

public class LanguageActivity extends AppCompatActivity {

    LinearLayoutManager layoutManager;
    RecyclerView languageList;
    LanguageAdapter languageAdapter;

    ArrayList<String> languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.LanguageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_layout);

        populateLanguages();
        initLanguageList();
    }

    private void initLanguageList(){
        languageList = (RecyclerView) findViewById(R.id.recycler1);
        // A LinearLayoutManager built with only a context lays its items out vertically.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        languageList.setLayoutManager(layoutManager);
        languageAdapter = new LanguageAdapter(getApplicationContext(),LanguageActivity.this);
        languageList.setAdapter(languageAdapter);
    }

    /**
     * Replaces the field on each call with the three names shown, in that order.
     */
    private void populateLanguages(){
        languages = new ArrayList<>();
        languages.add("English");
        languages.add("ไทย");
        languages.add("Bahama");
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.LanguageActivity");
        super.onResume();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.LanguageActivity");
        super.onStart();
    }
}
