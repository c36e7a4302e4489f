package com.welriria.android.Utils;

import android.os.AsyncTask;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds the list of every country with its calling code off the UI thread, sorted by display
 * name, and hands it to the listener.
 */
final class CountryListLoadTask extends AsyncTask<Void, Void, List<Country>> {

    interface Listener {
        void onLoadComplete(List<Country> countries);
    }

    private final Listener listener;

    CountryListLoadTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Country> doInBackground(Void... params) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String iso : util.getSupportedRegions()) {
            countries.add(new Country(new Locale("", iso), util.getCountryCodeForRegion(iso)));
        }
        Collections.sort(countries);
        return countries;
    }

    @Override
    protected void onPostExecute(List<Country> countries) {
        if (listener != null) {
            listener.onLoadComplete(countries);
        }
    }
}
