// Stand-in for the alert dialog library com.irozon.alertview, which no reachable registry serves.
package com.irozon.alertview;

/** POSITIVE marks the confirming action, which is drawn in the accent colour. */
public enum AlertActionStyle {
    POSITIVE, DEFAULT
}
