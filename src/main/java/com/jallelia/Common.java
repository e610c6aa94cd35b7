/*
 * Holds static state shared across screens: the last coordinates, mode flags, a wake lock, and the
 * SharedPreferences handle and editor that the alert screens read contacts and profile data from.
 * locationLine turns the coordinates into text for an alert.
 */
package com.jallelia;

import android.content.SharedPreferences;
import android.os.PowerManager;

public class Common {

    public static boolean testMode = false;
    public static boolean primumstatus = false;
    public static double currentLatitude;
    public static double currentLongitude;
    public static boolean mainActivityEnabled = false;
    public static boolean isWidgetActivityRunning = false;
    public static PowerManager.WakeLock wakeLock;

    /**
     * Read without a null check by the alert screens, so it must be assigned before they run.
     */
    public static SharedPreferences prefs;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    public static SharedPreferences.Editor editor;

    /** The location line of every alert: a map link, or "unknown" while no location was ever found (0,0). */
    public static String locationLine() {
        return currentLatitude == 0 && currentLongitude == 0 ? "\nLocation: unknown"
                : "\nLocation: https://www.google.com/maps?q=" + currentLatitude + "," + currentLongitude;
    }

}
