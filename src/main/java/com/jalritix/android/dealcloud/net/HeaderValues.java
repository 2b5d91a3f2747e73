/*
 * Holds values shared by request headers: an Accept-Language string built from the device's
 * default locale, and a "latitude:longitude" location string that keeps a fixed default until a
 * non-null location is supplied.
 */
package com.jalritix.android.dealcloud.net;

import android.location.Location;

import java.util.Locale;

public class HeaderValues {
    private static final String DEF_LANGUAGE = "en";
    private static boolean sIsValidLanguage = false;
    private static String sLanguage = "";
    private static String sLocation = "51.454513:-2.587909";

    public static void invalidateAcceptLanguage() {
        sIsValidLanguage = false;
    }

    public static String getAcceptLanguage() {
        if (!sIsValidLanguage) {
            final Locale loc = Locale.getDefault();
            final String cn = loc.getCountry();
            final String ln = loc.getLanguage();

            // For language "fr" and country "FR" this gives "fr-FR;q=1,fr;q=0.8,en;q=0.6". An
            // empty country yields "fr;q=1,en;q=0.6".
            sLanguage = cn.isEmpty() ? ln + ";q=1" : ln + "-" + cn + ";q=1," + ln + ";q=0.8";
            // English is added as a lower-weighted fallback only when the device language is not
            // already English, so for "en" with country "GB" the result is just
            // "en-GB;q=1,en;q=0.8".
            if (!ln.equals(DEF_LANGUAGE)) {
                sLanguage += "," + DEF_LANGUAGE + ";q=0.6";
            }
        }
        return sLanguage;
    }

    public static String getLocation() {
        return sLocation;
    }

    public static void setLocation(final Location currentLoaction) {
        // A null location keeps the previous value rather than clearing it.
        if (currentLoaction != null) {
            sLocation = currentLoaction.getLatitude() + ":" + currentLoaction.getLongitude();
        }
    }
}
