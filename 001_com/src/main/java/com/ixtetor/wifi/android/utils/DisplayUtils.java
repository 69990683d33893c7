/*
 * Static helpers for sizes and pixels, plus a lazily created instance that only builds asset page
 * URLs. The data-size methods step through UNITS in powers of 1024: getDataUnit picks the unit,
 * formatDataSize divides down to a unit and getUnitName adds the "B". formatDataSizeAndUnit chains
 * the three. isMapJarExist probes for the map fragment class by name.
 */
package com.ixtetor.wifi.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Screen and text helpers: dp to pixels, data sizes in B/KB/MB/GB, whether the map library is in
 * the app, and the pages the web view shows (help, EULA, copyright, from the app's assets).
 */
public class DisplayUtils {

    private static final String ASSET_PAGES = "file:///android_asset/html/";
    private static final String MAP_CLASS = "com.google.android.gms.maps.SupportMapFragment";
    /**
     * The index is the power of 1024 (B 0, K 1, M 2, G 3); both size methods depend on this order.
     */
    private static final char[] UNITS = { 'B', 'K', 'M', 'G' };

    private static DisplayUtils instance;

    /**
     * synchronized so two threads cannot each create an instance; the instance holds no state and
     * serves only the URL methods.
     */
    public static synchronized DisplayUtils getInstance() {
        if (instance == null) {
            instance = new DisplayUtils();
        }
        return instance;
    }

    /**
     * Rounded to the nearest pixel: 40 dp at density 1.5 gives 60 px.
     */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values only, since the
        // cast truncates toward zero: -10 dp at 1.5 gives -14, not -15.
        return (int) (dip * density + 0.5f);
    }

    public static boolean isMapJarExist() {
        try {
            // Class.forName also runs the class's static initializers, so a LinkageError there,
            // such as a NoClassDefFoundError of a dependency, counts as absent too.
            Class.forName(MAP_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    public String initEulaUrl() {
        return ASSET_PAGES + "eula.html";
    }

    public String initCopyRightUrl() {
        return ASSET_PAGES + "copyright.html";
    }

    public String initHelpUrl() {
        return ASSET_PAGES + "help.html";
    }

    /**
     * A byte count as text; empty or unreadable text counts as 0.
     */
    private static double toBytes(String bytes) {
        if (TextUtils.isEmpty(bytes)) {
            return 0;
        }
        try {
            // trim allows spaces around the number; Double.parseDouble also accepts forms such as
            // "1e3" and "NaN".
            return Double.parseDouble(bytes.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The largest unit in which the size is at least 1: 'B', 'K', 'M' or 'G' (1536 gives 'K').
     */
    public static char getDataUnit(String bytes) {
        double size = toBytes(bytes);
        int i = 0;
        // Stops at G, so 5 TB in bytes gives 'G' with the size left above 1024; sizes below 1024,
        // negatives and NaN stay 'B'.
        while (i < UNITS.length - 1 && size >= 1024) {
            size /= 1024;
            i++;
        }
        return UNITS[i];
    }

    /**
     * The size in the given unit with the DecimalFormat pattern, always with '.' as the decimal
     * point so it parses back as a number: 1536 bytes in 'K' with "#.00" gives "1.50".
     */
    public static String formatDataSize(String bytes, String pattern, char unit) {
        double size = toBytes(bytes);
        // Divides once for each unit before the wanted one: 'K' divides once and 'G' three times,
        // while a char not in UNITS divides four times, as if one step past G.
        for (int i = 0; i < UNITS.length && UNITS[i] != unit; i++) {
            size /= 1024;
        }
        // A new DecimalFormat is made on every call; an invalid pattern throws
        // IllegalArgumentException.
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(size);
    }

    /**
     * The unit as shown after a size: "B", "KB", "MB" or "GB".
     */
    public static String getUnitName(char unit) {
        // Any other char also gets a "B" appended, so 'T' gives "TB".
        return unit == 'B' ? "B" : unit + "B";
    }

    /**
     * The size in its own unit followed by the unit: "1.50KB", "2.25MB", "512.00B".
     */
    public static String formatDataSizeAndUnit(String bytes, String pattern) {
        char unit = getDataUnit(bytes);
        // The same text goes to both calls, so the size is divided exactly down to the chosen
        // unit: 2359296 bytes gives 'M' and, with "#.00", "2.25MB".
        return formatDataSize(bytes, pattern, unit) + getUnitName(unit);
    }
}
