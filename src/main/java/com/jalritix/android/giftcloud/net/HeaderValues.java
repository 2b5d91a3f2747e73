package com.jalritix.android.giftcloud.net;

import android.location.Location;

import java.util.Locale;

public class HeaderValues {
    private static final String DEF_LANGUAGE = "en";
    private static String sLocation = "51.454513:-2.587909";        //pure lat:lng default value

    private static boolean sIsValidLanguage = false;
    private static String sLanguage = "";

    public static void invalidateAcceptLanguage() {
        sIsValidLanguage = false;
    }

    /**
     * Rebuilt on every call, as nothing sets sIsValidLanguage. For a "fr_FR" locale it gives
     * "fr-FR;q=1,fr;q=0.8,en;q=0.6"; with no country, "fr;q=1,en;q=0.6". English locales omit
     * the trailing en entry.
     */
    public static String getAcceptLanguage() {
        if (!sIsValidLanguage) {
            Locale loc = Locale.getDefault();
            String cn = loc.getCountry();
            String ln = loc.getLanguage();
            sLanguage = cn.isEmpty() ? ln + ";q=1" : ln + "-" + cn + ";q=1," + ln + ";q=0.8";
            // The sIsValidLanguage flag is never set true here, so the value is rebuilt on every
            // call.
            if (!ln.equals(DEF_LANGUAGE)) {
                sLanguage += "," + DEF_LANGUAGE + ";q=0.6";
            }
        }
        return sLanguage;
    }

    public static String getLocation() {
        return sLocation;
    }

    /**
     * A null location keeps the last value, or the default; the format is "lat:lng".
     */
    public static void setLocation(Location currentLoaction) {
        if (currentLoaction != null) {
            sLocation = currentLoaction.getLatitude() + ":" + currentLoaction.getLongitude();
        }
    }
}
