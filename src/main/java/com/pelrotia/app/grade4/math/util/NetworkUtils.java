package com.pelrotia.app.grade4.math.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.pelrotia.app.grade4.math.R;

import java.math.BigInteger;
import java.text.NumberFormat;

/**
 * Connectivity, device and configuration checks, store intents and number formatting.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** A mobile connection of the 2G kind counts as slow; every other connection as fast. */
    public static boolean isFastConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Debug builds and test devices send no analytics. */
    public static boolean isRestricted(Context context) {
        return isDebuggable(context) || FeatureFlags.isTestDevice();
    }

    /** The content is stored in the app's external files folder, so the app needs one. */
    public static boolean meetsRequirements(Activity activity) {
        return activity.getExternalFilesDir(null) != null;
    }

    /** Debug builds are installed without an expansion file. */
    public static boolean isExpansionCheckSkipped(Activity activity) {
        return isDebuggable(activity);
    }

    /** Free space of the external storage in MiB, or -1 when it cannot be read. */
    public static long getFreeMemory() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** Applies the edition's locale to the resources of the given context. */
    public static void applyConfiguration(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(FeatureFlags.getLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Groups thousands the way the edition's locale does. */
    public static String formatPoints(int points) {
        return NumberFormat.getIntegerInstance(FeatureFlags.getLocale()).format(points);
    }

    /**
     * Groups the thousands of a typed number and keeps what follows the separator as typed.
     *
     * @throws NumberFormatException when the integer part is not a number
     */
    public static String normalizeDecimal(String value, boolean hasDecimalPoint) {
        int separator = 0;
        while (separator < value.length() && Character.isDigit(value.charAt(separator))) {
            separator++;
        }
        String integerPart = value.substring(0, separator);
        String grouped = NumberFormat.getIntegerInstance(FeatureFlags.getLocale()).format(new BigInteger(integerPart));
        return hasDecimalPoint && separator < value.length() ? grouped + value.substring(separator) : grouped;
    }

    /** The store page of this app, or null when nothing can open it. */
    public static Intent getRatingIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.uri_app_market) + activity.getPackageName()));
        return intent.resolveActivity(activity.getPackageManager()) != null ? intent : null;
    }

    /** The store app itself, or null when it is not installed. */
    public static Intent getMarketIntent(Activity activity) {
        return activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
    }
}
