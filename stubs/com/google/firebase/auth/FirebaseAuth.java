// Plain stand-in for the phone sign-in service (com.google.firebase.auth), which no reachable
// registry serves; see README.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

/** Holds the signed-in user of this process; it is null until a sign-in succeeds. */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told the current state at once, and again after each sign-in. */
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Succeeds only with the code issued for the credential's verification id, once. */
    public Task<AuthResult> signInWithCredential(@NonNull PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
        String phoneNumber = PhoneAuthProvider.getInstance().redeem(credential);
        if (phoneNumber == null) {
            result.setException(new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        } else {
            currentUser = new FirebaseUser(phoneNumber);
            result.setResult(new AuthResult() {
            });
            for (AuthStateListener listener : new ArrayList<>(listeners)) {
                listener.onAuthStateChanged(this);
            }
        }
        return result.getTask();
    }
}
