package com.base.android.library.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared utils class for base library
 *
 */
public class BaseUtils {

    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000). It is the minimum lead time a new fix
     * needs in isBetterLocation.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Opens the dialer with the number filled in but does not place the call. If no app handles
     * ACTION_DIAL, the request is silently ignored.
     */
    public static void makeACall(Context context, String number) {
        String uri = "tel:" + number;
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
        }
    }

    /**
     * Unlike makeACall, this sets FLAG_ACTIVITY_NEW_TASK, so it also works from a non-Activity
     * context. A missing dialer is not caught here.
     */
    public static void openToCallUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns "NO_SIM" unless the SIM state is READY. The same holds for the other SIM getters
     * below.
     */
    public static final String detectOperatorName(Context context) {
        String ret = "NO_SIM";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY))
            ret = telephonyManager.getSimOperatorName();
        return ret;
    }

    public static final String getSimCardOperator(Context context) {
        String ret = "NO_SIM";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY))
            ret = telephonyManager.getSimOperator();
        return ret;
    }

    public static final String getSimCardOperatorName(Context context) {
        String ret = "NO_SIM";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY))
            ret = telephonyManager.getSimOperatorName();
        return ret;
    }

    /**
     * Gets the SIM card country
     *
     * @param context
     * @return String the country
     */
    public static final String getSimCardCountry(Context context) {
        String ret = "NO_SIM";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {
            // The value is the network country ISO, not the SIM's own country.
            L.d("BaseUtils", "getSimCardCountry", "Country ISO: " + telephonyManager.getNetworkCountryIso());
            ret = telephonyManager.getNetworkCountryIso();
        }
        return ret;
    }

    /**
     * Prefers ANDROID_ID. If it is null or empty, the result is a random value that differs on
     * every call, so it cannot be stored as a stable device id.
     */
    public static String getDeviceBestUDID(Context context) {
        String udid = null;
        // Check Android id
        if (udid == null || udid.isEmpty()) {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (udid == null || udid.isEmpty()) {
            udid = "FALLBACK_ANDROID_ID:" + Math.random();
        }
        return udid;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the
     *                            new one.
     * @return boolean value indicating if the new location is better than current or not.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            // No new location to evaluate
            return false;
        } else if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // An exactly identical position never counts as better, whatever its time or accuracy.
        if (location.getLatitude() == currentBestLocation.getLatitude()
                && location.getLongitude() == currentBestLocation.getLongitude()) {
            L.d("Utils", "isBetterLocation", "Both locations are the same - RETURN FALSE");
            return false;
        }

        // Check whether the new location fix is newer or older
        final boolean isNewer;
        final boolean isNotSignificantlyNewer;
        isNewer = location.getTime() - currentBestLocation.getTime() > 0;
        // This also holds for any older fix, because the difference is negative. So only fixes at
        // least 120000 ms newer get past this check.
        isNotSignificantlyNewer = location.getTime() - currentBestLocation.getTime() < TWO_MINUTES;

        if (isNotSignificantlyNewer) {
            // Readings less than two minutes newer than the current location are rejected
            return false;
        }

        // Check whether the new location fix is more accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        // Casting to int drops the fraction, so a gain of under one metre (delta -0.5) counts as
        // no gain.
        final boolean isMoreAccurate = accuracyDelta < 0;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            L.d("Utils", "isBetterLocation", "It's more accurate - RETURN TRUE");

            return true;
        } else if (isNewer && isFromSameProvider) {
            // Compare the new one with the old one using 50 meters as a threshold
            if (currentBestLocation.distanceTo(location) > 50) {
                L.d("Utils", "isBetterLocation", "newer and same provider - RETURN TRUE");
                L.d("Utils", "isBetterLocation", "Distance " + currentBestLocation.distanceTo(location) + " meters");
                return true;
            } else {
                // Not much difference, don't refresh location
                return false;
            }
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static void sendEmail(Context context, String subject, String body, String address, String chooseTitle, int countryId) {
        PackageInfo pInfo = null;
        try {
            // If the package info cannot be read, the version line is simply left out of the body.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (subject == null)
            subject = "";
        if (body == null) {
            body = "";
        }

        String deviceInfo = "Device: " + Build.MODEL + "\nOS: " + Build.VERSION.RELEASE + "\nCarrier: " + detectOperatorName(context) + "\n";
        // Blank lines separate the user's text from the appended device details.
        body += "\n\n\n\n\n\n\n--------------------------------\nMy device information:\n\n" + deviceInfo;
        if (pInfo != null) {
            body += "App Version: " + pInfo.versionCode + " / " + pInfo.versionName + "\n";
        }

        if (countryId > 0) {
            body += "Country Id: " + countryId + "\n";
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // The address is appended as-is and is not URI-encoded.
        intent.setData(Uri.parse("mailto:" + address));

        context.startActivity(Intent.createChooser(intent, chooseTitle));
    }

    /**
     * Create MD5 of string input
     *
     * @param input
     * @return
     */
    public static String toMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across devices.
            md.update(input.getBytes());
            return byteArrayToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            L.d("JalriTixUtils", "ToMd5", e.getMessage());
        }
        // An empty string is returned only when the MD5 algorithm is unavailable.
        return "";
    }


    /**
     * Transform array of bytes to hex string
     *
     * @param b
     * @return
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte aB : b) {
            int v = aB & 0xff;
            // Pads each byte to two digits. For example, 0x0a becomes "0a", not "a", so the output
            // is always twice the input length.
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        // Output is uppercase hex, so a 16-byte MD5 digest gives 32 characters.
        return sb.toString().toUpperCase(Locale.US);
    }

    public static boolean isOnline(Context context) {
        L.d("Utils", "IsOnline", "Checking connection");
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Any active network counts as online. Whether it is actually connected is not
            // checked.
            if (netInfo != null) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isWifiConnected(Context context) {
        L.d("Utils", "isWifiConnected", "Checking if WiFi is connected");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExpiredDate(String dateStr, String formatDate) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat(formatDate, Locale.US);

            // A null date, or one that fails to parse, is treated as not expired.
            if (dateStr != null) {
                Date mDate = sdf.parse(dateStr);
                long timeInMilliseconds = mDate.getTime();
                long now = System.currentTimeMillis();
                if (now > timeInMilliseconds) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ColorMatrixColorFilter getGrayscaleMatrixFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrix matrixA = new ColorMatrix();
        // The alpha channel is scaled to 0.33 after desaturation, so grey pixels are also drawn
        // about two-thirds transparent.
        matrixA.setScale(1, 1, 1, 0.33f);     //reduce Alpha to 33%
        matrix.postConcat(matrixA);
        return new ColorMatrixColorFilter(matrix);
    }

    public static String convertStringToDDMMYY(String strDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Input is read as UTC and formatted in the default zone. West of UTC this can shift the
        // output to the previous day.
        parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = parseFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If parsing fails, the text is shown as it came.
        return date == null ? strDate : format.format(date);
    }

    public static String convertStringToEEEEDDMMMMYYYY(String strDate) {
        // This uses the default locale and zone for both parsing and formatting, so day and month
        // names follow the device language.
        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM yyyy");
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = parseFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? strDate : format.format(date);
    }

    public static long convertDDMMYYToLong(String strDate) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = null;
        try {
            date = df.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Despite the name, the input must be an ISO-style "yyyy-MM-dd'T'HH:mm:ss" string in UTC.
        // On a parse failure the result is 0, the value of a time that is not set.
        return date == null ? 0 : date.getTime();
    }

    /**
     * Only the currency is switched. Symbol placement and separators still follow the device's
     * default locale. Unknown symbols fall back to GBP, and a null currency throws.
     */
    public static NumberFormat getNumberFormat(String currency) {

        NumberFormat nfCurrency = NumberFormat.getCurrencyInstance();
        if (currency.equals("£")) {
            nfCurrency.setCurrency(Currency.getInstance(Locale.UK));
        } else if (currency.equals("€")) {
            nfCurrency.setCurrency(Currency.getInstance(Locale.GERMANY));
        } else if (currency.equals("R")) {
            nfCurrency.setCurrency(Currency.getInstance(new Locale("en", "ZA")));
        } else {
            nfCurrency.setCurrency(Currency.getInstance(Locale.UK));
        }
        return nfCurrency;
    }

    /**
     * Clean references from a layout
     *
     * @param activity
     * @param resId
     */
    public static void unbindReferences(Activity activity, int resId) {
        try {
            View view = activity.findViewById(resId);
            if (view != null) {
                unbindViewReferences(view);
                if (view instanceof ViewGroup) {
                    unbindViewGroupReferences((ViewGroup) view);
                }
            }
            // Every failure during unbinding is swallowed, so this method never throws.
            System.gc();
        } catch (Throwable e) {
        }
    }

    /**
     * Clean references from a viewgroup
     *
     * @param groupView
     */
    public static void unbindViewGroupReferences(ViewGroup groupView) {
        // Children are unbound depth-first before their parent clears them with removeAllViews.
        int nr = groupView.getChildCount();
        for (int i = 0; i < nr; i++) {
            View view = groupView.getChildAt(i);
            unbindViewReferences(view);
            if (view instanceof ViewGroup) {
                unbindViewGroupReferences((ViewGroup) view);
            }
        }
        try {
            groupView.removeAllViews();
        } catch (Throwable e) {
        }
    }

    /**
     * Clean references from a view
     *
     * @param view
     */
    public static void unbindViewReferences(View view) {
        try {
            view.setOnClickListener(null);
        } catch (Throwable t) {
        }
        try {
            view.setOnCreateContextMenuListener(null);
        } catch (Throwable t) {
        }
        try {
            view.setOnFocusChangeListener(null);
        } catch (Throwable t) {
        }
        try {
            view.setOnKeyListener(null);
        } catch (Throwable t) {
        }
        try {
            view.setOnLongClickListener(null);
        } catch (Throwable t) {
        }
        try {
            view.setOnClickListener(null);
        } catch (Throwable t) {
        }

        // Detaching drawable callbacks stops drawables from holding a reference back to the view.
        Drawable bg = view.getBackground();
        if (bg != null) {
            bg.setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            bg = imageView.getDrawable();
            if (bg != null) {
                bg.setCallback(null);
            }
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
        }

        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            webView.destroyDrawingCache();
            // The WebView is destroyed here and must not be used afterwards.
            webView.destroy();
        }

        if (view instanceof Gallery) {
            try {
                ((Gallery) view).setOnItemClickListener(null);
            } catch (Throwable t) {
            }
        }
    }

    public static void logHeap(Class clazz) {
        // Byte counts are divided by 1048576 (1024 * 1024) to get MB. For example, 5242880 bytes
        // gives 5.00.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);


        L.d("DEBUG", "", "debug. =================================");
        // replaceAll takes a regex, so each "." in the pattern matches any character.
        L.d("DEBUG", "", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        L.d("DEBUG", "", "debug. =================================");
        System.gc();
        System.gc();
    }


    /**
     * Milliseconds since the epoch of an old-API date such as "/Date(1700000000000)/". An offset
     * after the number, as in "/Date(1700000000000+0100)/", is left aside: the number is UTC.
     */
    public static long convertDateStringToLong(String date) {
        String ms = date.substring(date.indexOf('(') + 1, date.indexOf(')'));
        int offset = Math.max(ms.lastIndexOf('+'), ms.lastIndexOf('-'));
        if (offset > 0) {
            ms = ms.substring(0, offset);
        }
        return Long.parseLong(ms);
    }

    /**
     * An old-API date ("/Date(ms)/") as dd/MM/yyyy in the device's time zone.
     */
    public static String convertDateStringToDDMMYY(String date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(convertDateStringToLong(date)));
    }

    /**
     * An old-API date ("/Date(ms)/") as, for example, "05 March 2014" in the device's language.
     */
    public static String convertDateStringToDDMMMMYY(String date) {
        return new SimpleDateFormat("dd MMMM yyyy").format(new Date(convertDateStringToLong(date)));
    }

    /**
     * True when today's bit is set in bitValue, bit 0 being Monday and bit 6 Sunday; only the first
     * numDays bits count. Given 127 - offerDaysBitValue (the days an offer is not valid), true means
     * the offer is not valid today.
     */
    public static boolean checkAvailable(int bitValue, int numDays) {
        // Calendar counts Sunday = 1 ... Saturday = 7; this gives Monday = 0 ... Sunday = 6
        int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return day < numDays && (bitValue & (1 << day)) != 0;
    }

    /**
     * True when the current hour is not one of the valid hours in offerTimesBitValue, where bit h
     * stands for h:00 to h:59 (16777215, all 24 bits set, means any time).
     */
    public static boolean checkHourBitValue(int offerTimesBitValue) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return (offerTimesBitValue & (1 << hour)) == 0;
    }

    /**
     * Drops a zero fraction from a formatted price: "£10.00" gives "£10" and "10,00 €" gives
     * "10 €", while "£10.50" and "£1,000" stay as they are.
     */
    public static String getFormattedPriceNoZeros(String price) {
        return price.replaceAll("[.,]00(?!\\d)", "");
    }

    /**
     * True when the time expiresOn (milliseconds since the epoch) has passed.
     */
    public static boolean isExpired(long expiresOn) {
        return expiresOn < System.currentTimeMillis();
    }

    /**
     * A grey copy of the drawable (null stays null).
     */
    public static Drawable convertToGrayscale(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Drawable grey = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        grey.setColorFilter(new ColorMatrixColorFilter(matrix));
        return grey;
    }

    /**
     * Makes the bare web addresses of an HTML text ("www.x.example", "https://x.example/y") links.
     */
    public static String fixLinks(String html) {
        return html.replaceAll("(?<![\"'=>/])((?:https?://|www\\.)[^\\s<\"']+)", "<a href=\"$1\">$1</a>")
                .replace("href=\"www.", "href=\"http://www.");
    }

    public static NetworkInfo getActiveNetwork(Application application) {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * True when the start time (milliseconds since the epoch) has come.
     */
    public static boolean hasOfferStarted(long startDate) {
        return startDate <= System.currentTimeMillis();
    }

    /**
     * True when an app can add a calendar event (the intent of ActDealVenue's calendar option).
     */
    public static boolean isCalendarAvailable(Activity activity) {
        return new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event").resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * True when an app can add a contact (the intent of ActDealVenue's contacts option).
     */
    public static boolean isContactAvailable(Activity activity) {
        return new Intent(android.provider.ContactsContract.Intents.Insert.ACTION).setType("vnd.android.cursor.dir/contact")
                .resolveActivity(activity.getPackageManager()) != null;
    }

    /**
     * The valid hours of an offer, bit h standing for h:00 to h:59: e.g. "09:00-12:00, 17:00-22:00".
     */
    public static String returnValidHours(int offerTimesBitValue) {
        StringBuilder hours = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            if ((offerTimesBitValue & (1 << h)) != 0 && (h == 0 || (offerTimesBitValue & (1 << (h - 1))) == 0)) {
                int end = h;
                while (end < 24 && (offerTimesBitValue & (1 << end)) != 0) {
                    end++;
                }
                hours.append(hours.length() > 0 ? ", " : "").append(String.format(Locale.US, "%02d:00-%02d:00", h, end));
            }
        }
        return hours.toString();
    }

    /**
     * The value rounded to scale decimals (roundingMode as BigDecimal.ROUND_*).
     */
    public static double round(double value, int scale, int roundingMode) {
        return new BigDecimal(value).setScale(scale, roundingMode).doubleValue();
    }
}
