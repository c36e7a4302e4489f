/*
 * Array adapter that lists countries in a row layout and supports a fast-scroll section index.
 * setCountries appends each country and records two things: the first position of each uppercase
 * initial letter, and the position of each display name. getSections returns the initials in the
 * order they first appear in the list passed in. getPositionForSection and getPositionForCountry
 * read these maps back and return 0 when there is no match.
 */
package com.welriria.android.Utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.welriria.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

final class CountryListAdapter extends ArrayAdapter<Country> implements SectionIndexer {
    /**
     * LinkedHashMap keeps insertion order, so the labels array follows the order in which initials
     * first appear.
     */
    private final HashMap<String, Integer> firstIndexBySection = new LinkedHashMap<>();
    /**
     * If two countries share a display name, the later position overwrites the earlier one.
     */
    private final HashMap<String, Integer> firstIndexByName = new LinkedHashMap<>();
    private String[] sectionLabels;

    public CountryListAdapter(Context context) {
        super(context, R.layout.dgts__country_row, android.R.id.text1);
    }

    public void setCountries(List<Country> countries) {
        int index = 0;
        Iterator<Country> iterator = countries.iterator();


        while(iterator.hasNext()) {
            Country country = iterator.next();
            // Each country needs a non-empty display name, or substring throws.
            String firstLetter = country.locale.getDisplayCountry().substring(0, 1).toUpperCase(Locale.getDefault());
            if(!this.firstIndexBySection.containsKey(firstLetter)) {
                this.firstIndexBySection.put(firstLetter, Integer.valueOf(index));
            }

            this.firstIndexByName.put(country.locale.getDisplayCountry(), Integer.valueOf(index));
            ++index;
            this.add(country);
        }

        // The labels are taken from the keys only after the loop, when every section is known.
        this.sectionLabels = new String[this.firstIndexBySection.size()];
        this.firstIndexBySection.keySet().toArray(this.sectionLabels);
        this.notifyDataSetChanged();
    }


    public Object[] getSections() {
        return this.sectionLabels;
    }

    public int getPositionForSection(int index) {
        // Section 0 and a not-yet-filled list both give position 0. A too-large index is clamped
        // to the last section: with 3 labels, index 5 reads label 2.
        if(this.sectionLabels != null && index > 0) {
            index = index >= this.sectionLabels.length?this.sectionLabels.length - 1:index;
            return this.firstIndexBySection.get(this.sectionLabels[index]).intValue();
        } else {
            return 0;
        }
    }

    /**
     * Every position reports section 0.
     */
    public int getSectionForPosition(int i) {
        return 0;
    }

    /**
     * Looks up by the exact display name and falls back to position 0 when the name is unknown.
     */
    public int getPositionForCountry(String country) {
        Integer index = this.firstIndexByName.get(country);
        return index == null?0:index.intValue();
    }
}
