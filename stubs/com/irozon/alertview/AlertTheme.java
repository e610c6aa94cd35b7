// Stand-in for the alert dialog library com.irozon.alertview, which no reachable registry serves.
package com.irozon.alertview;

/** Colour scheme of an AlertView; this app only uses the light one. */
public enum AlertTheme {
    LIGHT
}
