/*
 * Lets the signed-in user pick a birthday from day, month and year spinners and saves it to the
 * Realtime Database and the local profile store. onCreate starts building the set of valid
 * yyyyMMdd keys on a background thread, reads the stored profile, then fills the spinners and
 * preselects any saved date. A click on the save button builds a key from the spinners and checks
 * it against that set. Only if the key is present does it write "day/month/year" to
 * users/<uid>/profile/birthday. After that write succeeds, the local profile is updated, the
 * profile screens are refreshed and this screen closes.
 */
package com.welriria.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class BirthdayActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static and reassigned by each onCreate, so it refers to the store built by the most recently
     * created instance.
     */
    public static PlayPassPreferences profileStore;
    /**
     * The save listener declares a local birthday that shadows this field, so a save never updates
     * it.
     */
    String birthday;
    Spinner daySpinner, monthSpinner, yearSpinner;
    Button saveButton;
    UserData userData;
    com.google.firebase.database.DatabaseReference database;
    com.google.firebase.auth.FirebaseUser user;
    /**
     * Static and shared by every instance. It stays empty until the background build in
     * loadValidDates delivers its set, so before then isValidBirthday returns false and a save
     * shows "Not valid date."
     */
    private static Set<String> validBirthdays = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.BirthdayActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_layout);
        getSupportActionBar().hide();
        // Only starts the build and returns before the set is ready. Must run before loadUserData
        // so that setupSpinners, which reads birthday, runs last.
        loadValidDates();
        loadUserData();
        setupSpinners();
    }


    /**
     * Keys are yyyyMMdd for years 2500 to 2559, the same range as the year spinner. For example,
     * 2503, month 2, day 29 gives "25030229".
     */
    public Set<String> buildValidDates() {
        Set<String> dates = new HashSet<>();
        // Years 2500 to 2559 map to 1957 to 2016, so the set holds 60 × 365 keys plus 15 leap
        // days, 21,915 in all.
        for (int year = 2500; year < 2560; year++) {
            for (int month = 1; month <= 12; month++) {

                for (int day = 1; day <= daysInMonth(year, month); day++) {
                    // Zero padding keeps every key eight digits, the same shape setupSaveButton
                    // builds.
                    dates.add(String.format("%04d", year)
                            + String.format("%02d", month)
                            + String.format("%02d", day));
                }
            }
        }
        return dates;
    }

    public void loadValidDates() {
        // subscribeOn makes fromCallable run buildValidDates on an io-scheduler thread. No
        // observeOn is set, so onNext also runs there.
        rx.Observable.fromCallable(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                return buildValidDates();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.Observer<Set<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed build is only logged and leaves validBirthdays as it was, which
                        // after a first build is the empty set.
                        Log.d("RxError", e.toString());
                    }

                    @Override
                    public void onNext(Set<String> strings) {
                        validBirthdays = strings;
                    }
                });
    }

    private void loadUserData() {
        profileStore = new PlayPassPreferences(this);
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
        user = FirebaseAuth.getInstance().getCurrentUser();
        userData = new UserData();
        new com.google.gson.Gson();
        userData = profileStore.getUserProfile();
        // Nested conditionals fall back to "" when the profile or its birthday is null, so
        // setupSpinners can test with equals("").
        birthday = userData.getProfile() == null ? "" : userData.getProfile().getBirthday() == null ? "" : userData.getProfile().getBirthday();

    }

    private void setupSpinners() {
        saveButton = (Button) findViewById(R.id.birthdayBtn);
        daySpinner = (Spinner) findViewById(R.id.spinner_day);
        monthSpinner = (Spinner) findViewById(R.id.spinner_month);
        yearSpinner = (Spinner) findViewById(R.id.spinner_year);
        List<String> day = new ArrayList<String>();
        List<String> month = new ArrayList<String>();
        List<String> year = new ArrayList<String>();

        // Days 1 to 31 are unpadded and offered for every month. Impossible dates such as 31 April
        // are rejected later by the key set, not here.
        for (int i = 1; i < 32; i++) {
            day.add(String.valueOf(i));

        }

        // Zero-padded, so the item at position p is month p + 1, which setupSaveButton relies on.
        month.add("01");
        month.add("02");
        month.add("03");
        month.add("04");
        month.add("05");
        month.add("06");
        month.add("07");
        month.add("08");
        month.add("09");
        month.add("10");
        month.add("11");
        month.add("12");

        // Same 2500 to 2559 range as buildValidDates.
        for (int i = 2500; i < 2560; i++) {
            year.add(String.valueOf(i));
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, day);
        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        daySpinner.setAdapter(dataAdapter);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, month);
        // Drop down layout style - list view with radio button
        dataAdapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        monthSpinner.setAdapter(dataAdapter1);
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, year);
        // Drop down layout style - list view with radio button
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        yearSpinner.setAdapter(dataAdapter2);

        if (!birthday.equals("")) {
            // Expects the form the save button writes. For example, "5/02/2503" splits into "5",
            // "02" and "2503", each matching a spinner item's text exactly. A padded day such as
            // "05" is not found, and getPosition returns -1.
            String birthdayDay = birthday.split("/")[0];
            String birthdayMonth = birthday.split("/")[1];
            String birthdayYear = birthday.split("/")[2];
            int spinnerPositionDay = dataAdapter.getPosition(birthdayDay);
            int spinnerPositionMonth = dataAdapter1.getPosition(birthdayMonth);
            int spinnerPositionYear = dataAdapter2.getPosition(birthdayYear);
            daySpinner.setSelection(spinnerPositionDay);
            monthSpinner.setSelection(spinnerPositionMonth);
            yearSpinner.setSelection(spinnerPositionYear);
        }
        setupSaveButton();
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored form keeps the day unpadded and the month padded. For example, day 5,
                // month 02, year 2503 gives "5/02/2503".
                final String birthday = daySpinner.getSelectedItem() + "/" + monthSpinner.getSelectedItem() + "/" + yearSpinner.getSelectedItem();
                final String year = String.valueOf(yearSpinner.getSelectedItem());
                // Taken from the position rather than the item text. Position 1 gives "2", which
                // is padded below to "02", the same as the item.
                String month = String.valueOf(monthSpinner.getSelectedItemPosition() + 1);
                if (month.length() == 1) month = "0" + month;
                String day = String.valueOf(daySpinner.getSelectedItem());
                if (day.length() == 1) day = "0" + day;
                // yyyyMMdd lookup key, for example "25030205" for the date above. 31 April 2503
                // gives "25030431", which buildValidDates never adds, so the else branch shows
                // "Not valid date."
                String birthdayCheck = year + month + day;
                if (isValidBirthday(birthdayCheck)) {
                    // Only the birthday child is written, so other fields under the profile node
                    // are left as they are.
                    database.child("users").child(user.getUid()).child("profile").child("birthday").setValue(birthday)
                            .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // On failure the local profile is left unchanged and the
                                    // screen stays open.
                                    Toast.makeText(BirthdayActivity.this, "Change birthday failed.", Toast.LENGTH_LONG).show();
                                }
                            })
                            .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    UserData.Profile profile;
                                    // The local profile is updated only after the database write
                                    // succeeds, and before the profile screens are refreshed and
                                    // this screen closes.
                                    if (userData.getProfile() == null) {
                                        profile = new UserData.Profile();
                                    } else {
                                        profile = userData.getProfile();
                                    }
                                    profile.setBirthday(birthday);
                                    userData.setProfile(profile);
                                    profileStore.setUserProfile(userData);
                                    ProfileActivity.refreshProfile();
                                    EditProfileActivity.refreshProfile();
                                    finish();
                                    Toast.makeText(BirthdayActivity.this, "Your Birthday is " + birthday, Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    Toast.makeText(BirthdayActivity.this, "Not valid date.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Called with months 1 to 12. Months 4, 6, 9 and 11 fall through to the default of 30.
     */
    private static int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                // Gregorian leap rule applied to the Buddhist-era year minus 543: 2503 (1960) is
                // leap, while 2504 (1961) is not.
                int gregorianYear = year - 543;
                if (gregorianYear % 4 == 0 && gregorianYear % 100 != 0 || gregorianYear % 400 == 0)
                    return 29;
                else return 28;
            default:
                return 30;
        }
    }

    /**
     * Exact string match against the shared static set.
     */
    public static boolean isValidBirthday(String ymd) {
        return validBirthdays.contains(ymd);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.BirthdayActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.BirthdayActivity");
        super.onStart();
    }
}
