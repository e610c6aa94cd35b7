/*
 * Robolectric tests of phone sign-in and of Splash's routing. On LoginActivity a country is picked
 * and a national number typed. VerifyCode then receives the number in full international form, and
 * a correct texted code leads to Profile with the task cleared. Bad input stops the flow with
 * field errors or toasts. Splash waits, asks for any missing permissions, and once they are
 * granted routes by sign-in state, stored name and stored emergency number. Each test starts
 * signed out, so sign-in state does not carry over.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jallelia.Login.LoginActivity;
import com.jallelia.Login.NameAndGuardian;
import com.jallelia.Login.Splash;
import com.jallelia.Login.VerifyCode;
import com.jallelia.Navigation.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Granting all of these up front lets Splash skip its permission request and go straight to
     * routing.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WAKE_LOCK, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS};

    @Before
    public void signedOut() {
        signOut();
    }

    /** LoginActivity with the picker on +44 and 7700 900123 typed, Send code tapped. */
    private static Intent sendCode() {
        LoginActivity login = start(LoginActivity.class);
        // The picked +44 prefix is joined to the typed national number, giving "+447700 900123" in
        // the extra and on screen.
        pickCountry(login, R.id.ccp, "United Kingdom (+44)");
        type(login, R.id.L_phoneNo, "7700 900123");
        click(login, R.id.L_sendCode);
        return nextStarted(VerifyCode.class);
    }

    @Test
    public void newUserSignsInWithTheTextedCodeAndLandsOnProfile() {
        Intent verify = sendCode();
        assertEquals("+447700 900123", verify.getStringExtra("phoneNumber"));
        VerifyCode code = start(verify);
        assertEquals("+447700 900123", ((TextView) code.findViewById(R.id.VC_phoneNo)).getText().toString());
        type(code, R.id.VC_code, smsCode());
        click(code, R.id.VC_verifyBtn);

        Intent next = nextStarted(Profile.class);
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so Back from Profile cannot return to the sign-in
        // screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Profile profile = start(next);
        assertEquals("+447700 900123", ((EditText) profile.findViewById(R.id.AP_myPhoneNumber)).getText().toString());
    }

    @Test
    public void numberErrors() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.L_sendCode);
        assertEquals("Phone no required", error(login, R.id.L_phoneNo));

        // Three digits fail the number check with a field error rather than a toast.
        type(login, R.id.L_phoneNo, "123");
        click(login, R.id.L_sendCode);
        assertEquals("Please enter a valid phone", error(login, R.id.L_phoneNo));

        // A number typed with its own +44 while +44 is picked is not sent: the field is cut to the
        // national part and a toast asks the user to tap again.
        pickCountry(login, R.id.ccp, "United Kingdom (+44)");
        type(login, R.id.L_phoneNo, "+44 7700 900123");
        click(login, R.id.L_sendCode);
        assertEquals("Click again", ShadowToast.getTextOfLatestToast());
        assertEquals("7700 900123", ((EditText) login.findViewById(R.id.L_phoneNo)).getText().toString().trim());

        // A 16-digit number is refused with a toast naming the phone number, and across all these
        // attempts no screen is started.
        type(login, R.id.L_phoneNo, "1234 5678 9012 3456");
        click(login, R.id.L_sendCode);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("phone number"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongOrMissingCodeDoesNotSignIn() {
        VerifyCode code = start(sendCode());

        click(code, R.id.VC_verifyBtn);
        assertEquals("Code required", error(code, R.id.VC_code));
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so the test
        // can never type the right code by chance.
        type(code, R.id.VC_code, smsCode().equals("000000") ? "111111" : "000000");
        click(code, R.id.VC_verifyBtn);
        assertEquals("Incorrect verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
        // A failed verify leaves VerifyCode open and no Firebase user signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private Splash splashAfterDelay() {
        Splash splash = start(Splash.class);
        // Splash acts only after a delay, so 700 ms of main-looper time is advanced before
        // checking what it did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return splash;
    }

    @Test
    public void splashRoutesBySignInAndProfile() {
        // With permissions granted, each step adds one stored fact and Splash routes one screen
        // further: no user to LoginActivity, a user without a name to Profile, a name without
        // emergencyNumber3 to NameAndGuardian, and everything present to MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        splashAfterDelay();
        nextStarted(LoginActivity.class);

        signIn("+447700 900123");
        splashAfterDelay();
        nextStarted(Profile.class);

        prefs().edit().putString("myName", "Ana Silva").commit();
        splashAfterDelay();
        nextStarted(NameAndGuardian.class);

        prefs().edit().putString("emergencyNumber3", "555 010 9999").commit();
        splashAfterDelay();
        nextStarted(MainActivity.class);
    }

    @Test
    public void splashAsksForMissingPermissionsAndClosesOnDenial() {
        // Signed out, Splash requests with code 101, and a denial toasts and finishes it; signed
        // in, it requests with code 100, and a grant goes on to Profile.
        Splash splash = splashAfterDelay();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        splash.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location Permission not available", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        signIn("+447700 900123");
        splash = splashAfterDelay();
        request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        splash.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        nextStarted(Profile.class);
    }
}
