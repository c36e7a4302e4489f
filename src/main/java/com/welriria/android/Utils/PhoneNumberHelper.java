package com.welriria.android.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Phone number helpers for the phone sign-up screens: the country the device is in, and numbers
 * turned into and out of the "+<calling code><number>" form that phone verification takes.
 */
final class PhoneNumberHelper {
    private static final String DEFAULT_COUNTRY_ISO = "US";

    private PhoneNumberHelper() {
    }

    /**
     * The country of the phone: the SIM's country, else the locale's, else the United States.
     */
    static Country getPhCountry(Context context) {
        String iso = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            iso = telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = context.getResources().getConfiguration().locale.getCountry();
        }
        iso = TextUtils.isEmpty(iso) ? DEFAULT_COUNTRY_ISO : iso.toUpperCase(Locale.US);
        int callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        if (callingCode == 0) {
            iso = DEFAULT_COUNTRY_ISO;
            callingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso);
        }
        return new Country(new Locale("", iso), callingCode);
    }

    /**
     * The number in E.164 form ("+66812345678"), read in the phone's country when it has no
     * calling code of its own; null when it is not a phone number.
     */
    static String normalizePhoneNumber(String phoneNumber, Context context) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(phoneNumber, getPhCountry(context).locale.getCountry());
            return util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** An E.164 number split into its national number, country and calling code. */
    static PhoneNumber parsePhoneNumber(String e164Number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(e164Number, null);
            return new PhoneNumber(String.valueOf(parsed.getNationalNumber()),
                    util.getRegionCodeForNumber(parsed),
                    String.valueOf(parsed.getCountryCode()));
        } catch (NumberParseException e) {
            return new PhoneNumber("", "", "");
        }
    }

    /** "+" + the country's calling code + the national number. */
    static String formatPhoneNumber(String nationalNumber, Country country) {
        return "+" + country.callingCode + nationalNumber;
    }
}
