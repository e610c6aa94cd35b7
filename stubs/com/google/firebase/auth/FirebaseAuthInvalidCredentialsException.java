// Plain stand-in for the phone sign-in service (com.google.firebase.auth), which no reachable
// registry serves; see README.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A malformed phone number or a verification code that was not issued. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
