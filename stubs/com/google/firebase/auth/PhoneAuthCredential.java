// Plain stand-in for the phone sign-in service (com.google.firebase.auth), which no reachable
// registry serves; see README.
package com.google.firebase.auth;

/** A verification id with the code the user typed for it. */
public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
