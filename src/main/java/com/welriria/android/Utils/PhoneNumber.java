/*
 * Immutable holder for a split phone number, with two null-safe checks on its parts.
 */
package com.welriria.android.Utils;

import android.text.TextUtils;

/**
 * A phone number split into its national number, its country (ISO code) and its calling code.
 */
final class PhoneNumber {
    private final String phoneNumber;
    private final String countryIso;
    private final String countryCode;

    PhoneNumber(String phoneNumber, String countryIso, String countryCode) {
        this.phoneNumber = phoneNumber;
        this.countryIso = countryIso;
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * True only when the object exists and its national number is non-empty; the country parts are
     * not checked here.
     */
    public static boolean isValid(PhoneNumber phoneNumber) {
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getPhoneNumber());
    }

    /**
     * Needs both the country ISO and the calling code to be non-empty; the all-empty PhoneNumber
     * that PhoneNumberHelper returns when parsing fails fails this check and isValid.
     */
    public static boolean isCountryValid(PhoneNumber phoneNumber) {
        return phoneNumber != null && !TextUtils.isEmpty(phoneNumber.getCountryIso())
                && !TextUtils.isEmpty(phoneNumber.getCountryCode());
    }
}
