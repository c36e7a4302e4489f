/*
 * Pairs a Locale with a telephone calling code, for lists of countries. Sorting compares the
 * localized country names with a collator for the default locale, so case and accents are ignored.
 * Equality and hashing use both the calling code and the locale. toString joins a flag emoji, the
 * display name and "+code".
 */
package com.welriria.android.Utils;

import java.text.Collator;
import java.util.Locale;

final class Country implements Comparable<Country> {
    /**
     * Each instance gets its own collator for the default locale at creation time.
     */
    private final Collator collator = Collator.getInstance(Locale.getDefault());
    public final Locale locale;
    public final int callingCode;

    public int compareTo(Country o) {
        return this.compareByName(o);
    }

    public Country(Locale locale, int callingCode) {
        // Collator.PRIMARY ignores accent and case differences when names are compared.
        collator.setStrength(Collator.PRIMARY);
        this.locale = locale;
        this.callingCode = callingCode;
    }

    public static String toFlagEmoji(Locale locale) {
        String countryCode = locale.getCountry();
        // Maps each letter of the two-letter region code to a Unicode regional indicator symbol:
        // 'A' (65) becomes U+1F1E6 (127462). For "US", 'U' is 85, giving 127482. The code must
        // have at least two characters, or codePointAt throws.
        int firstChar = Character.codePointAt(countryCode, 0) - 65 + 127462;
        int secondChar = Character.codePointAt(countryCode, 1) - 65 + 127462;
        return (new StringBuilder(new String(Character.toChars(firstChar)))).append(new String(Character.toChars(secondChar))).toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        Country country1 = (Country)o;
        // Equal only when the calling codes match and the locales are equal; two null locales
        // count as equal.
        return this.callingCode != country1.callingCode ? false : (this.locale != null ? this.locale.equals(country1.locale) : country1.locale == null);

    }

    public int hashCode() {
        int result = this.locale != null ? this.locale.hashCode() : 0;
        // Uses the same two fields as equals, so equal countries get equal hashes.
        result = 31 * result + this.callingCode;
        return result;
    }

    public String toString() {
        return this.toFlagEmoji(this.locale) + " " + this.locale.getDisplayCountry() + " +" + this.callingCode;
    }

    /**
     * Two countries whose display names differ only in case or accents compare as 0, whatever
     * their calling codes.
     */
    public int compareByName(Country another) {
        return this.collator.compare(this.locale.getDisplayCountry(), another.locale.getDisplayCountry());
    }
}
