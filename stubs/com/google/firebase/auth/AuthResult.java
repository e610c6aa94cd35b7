// Plain stand-in for the phone sign-in service (com.google.firebase.auth), which no reachable
// registry serves; see README.
package com.google.firebase.auth;

/** The result of a successful sign-in. */
public interface AuthResult {
}
