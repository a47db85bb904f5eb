package com.velbevel.smacx.login.api;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** Dialling codes by country. */
public class Iso2Phone {

    /**
     * The dialling code, such as "+91", of a two-letter country code in either case, such as
     * "in"; null for an unknown or empty code.
     */
    public static String getPhone(String iso2) {
        if (iso2 == null) {
            return null;
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2.toUpperCase(Locale.ROOT));
        return code == 0 ? null : "+" + code;
    }
}
