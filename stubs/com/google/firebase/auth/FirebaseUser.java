// Plain stand-in for the phone sign-in service (com.google.firebase.auth), which no reachable
// registry serves; see README.
package com.google.firebase.auth;

/** The signed-in user: the phone number that was verified, as it was given. */
public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
