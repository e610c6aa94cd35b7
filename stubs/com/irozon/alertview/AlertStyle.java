// Stand-in for the alert dialog library com.irozon.alertview, which no reachable registry serves.
package com.irozon.alertview;

/** How an AlertView is shown; this app only uses the dialog form. */
public enum AlertStyle {
    DIALOG
}
