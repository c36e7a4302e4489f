/*
 * Prepares the state for a two-row gender picker. loadGenderState reads the sex from the cached
 * profile and fills three parallel lists: labels, icons and check states, with index 0 for Male
 * and index 1 for Female. onCreate runs it before setupRecycler, so the session, database
 * reference and lists exist when the adapter is created with this activity.
 */
package com.welriria.android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

import java.util.ArrayList;

public class GenderActivity extends android.support.v7.app.AppCompatActivity
{
    /**
     * Static, so each new instance replaces it in loadGenderState.
     */
    public static PlayPassPreferences session;
    UserData userInfo;
    com.google.firebase.auth.FirebaseUser firebaseUser;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    GenderAdapter adapter;

    /**
     * Parallel to genderLabels and genderIcons; each entry is "checked" or "unchecked" for the row
     * at the same index.
     */
    ArrayList<String> checkStates;
    /**
     * Empty string when there is no profile or no sex stored.
     */
    String currentSex;
    ArrayList<String> genderLabels;
    ArrayList<Drawable>genderIcons;
    com.google.firebase.database.DatabaseReference database;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.GenderActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gender_layout);
        getSupportActionBar().hide();

        loadGenderState();
        setupRecycler();
    }

    private void setupRecycler()
    {
        recyclerView = (RecyclerView) findViewById(R.id.recycler1);
        // Uses the application context, so the layout manager holds no reference to this activity.
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GenderAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
    }

    private void loadGenderState()
    {
        session = new PlayPassPreferences(this);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        userInfo = new UserData();
        userInfo = session.getUserProfile();
        checkStates = new ArrayList<String>();

        // Nested checks turn both a missing profile and a missing sex into the empty string, so
        // the switch below always receives a non-null value.
        currentSex = (userInfo.getProfile() == null ? "" : (userInfo.getProfile().getSex() == null ? "" : userInfo.getProfile().getSex()));

        // Example: "Female" gives ["unchecked", "checked"]. Anything other than exactly "Male" or
        // "Female", such as "male" or "", leaves both rows unchecked.
        switch (currentSex)
        {
            case "Male":
                checkStates.add("checked");
                checkStates.add("unchecked");
                break;
            case "Female":
                checkStates.add("unchecked");
                checkStates.add("checked");
                break;
            default:
                checkStates.add("unchecked");
                checkStates.add("unchecked");
                break;
        }

        genderLabels = new ArrayList<>();
        genderIcons = new ArrayList<>();
        // Label and icon order must match the check-state order above: Male first, Female second.
        genderLabels.add("Male");
        genderLabels.add("Female");
        genderIcons.add(getResources().getDrawable(R.drawable.ico_male));
        genderIcons.add(getResources().getDrawable(R.drawable.ico_female));
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.GenderActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.GenderActivity");
        super.onStart();
    }
}
