/*
 * Robolectric tests of the home screen, MainActivity. Each of its six buttons must start the
 * matching screen. The test-mode switch must flip the shared Common.testMode flag and tag the
 * custom alert's title. The current coordinates in Common are filled only once a provider is on
 * and coarse location is granted. The privacy policy screen must scroll its text and close from
 * the toolbar. Common's static fields outlive a single test, so the @After hook turns test mode
 * back off for later tests.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.jallelia.Navigation.EmergencyContact;
import com.jallelia.Navigation.PrivacyPolicy;
import com.jallelia.Navigation.Profile;
import com.jallelia.Navigation.Support;
import com.jallelia.Todo.Todo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Common.testMode is static and survives between tests in the same run; without this reset, a
     * test that left the switch on would mark alerts in unrelated tests.
     */
    @After
    public void testModeOff() {
        Common.testMode = false;
    }

    @Test
    public void homeOpensEveryScreenWithNoOtherWayIn() {
        MainActivity home = start(MainActivity.class);
        // The two arrays are paired by index, so button i must open screen i; a new screen must go
        // into both arrays at the same position.
        int[] buttons = {R.id.main_custom, R.id.main_contacts, R.id.main_profile, R.id.main_todo, R.id.main_support, R.id.main_privacy};
        Class<?>[] screens = {Custom.class, EmergencyContact.class, Profile.class, Todo.class, Support.class, PrivacyPolicy.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click is matched against the next started intent before the following click, so
            // the order of the arrays is the order of the checks.
            click(home, buttons[i]);
            nextStarted(screens[i]);
        }
    }

    @Test
    public void testModeSwitchMarksTheAlerts() {
        // The name and first emergency contact are written with commit, so they are in place
        // before MainActivity starts.
        prefs().edit().putString("myName", "Ana Silva").putString("emergencyContact1", "+44 7700 900123").commit();
        MainActivity home = start(MainActivity.class);
        click(home, R.id.main_testMode);
        assertTrue(Common.testMode);
        click(home, R.id.main_custom);
        Custom custom = start(nextStarted(Custom.class));
        type(custom, R.id.AC_customText, "Car broke down");
        click(custom, R.id.AC_sendBtn);
        // The latest dialog's title is the typed text with " (Test Mode)" appended, because the
        // switch was on when Send was tapped.
        assertEquals("Car broke down (Test Mode)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A fresh MainActivity takes the second tap, showing that the switch toggles the shared
        // flag back rather than only setting it.
        click(start(MainActivity.class), R.id.main_testMode);
        assertFalse(Common.testMode);
    }

    @Test
    public void homeKeepsTheLastKnownLocationWhenLocationIsOnAndPermitted() {
        // Robolectric's shadow LocationManager lets the test switch providers and plant a last
        // known fix without hardware.
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both the GPS and network providers off, isLocationEnabled reports false; turning on
        // the network provider alone is enough for true.
        assertFalse(MainActivity.isLocationEnabled(context()));

        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(MainActivity.isLocationEnabled(context()));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(38.7223);
        here.setLongitude(-9.1393);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Latitude is zeroed first, so a value left by an earlier test cannot make the unpermitted
        // start look as if it read the fix.
        Common.currentLatitude = 0;
        start(MainActivity.class);
        // Location is on and a fix exists, but no location permission is granted yet, so starting
        // home leaves the latitude at 0.
        assertEquals(0, Common.currentLatitude, 0);

        // Granting coarse location alone is enough for the next start to copy the network fix into
        // Common's latitude and longitude, compared exactly with delta 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        start(MainActivity.class);
        assertEquals(38.7223, Common.currentLatitude, 0);
        assertEquals(-9.1393, Common.currentLongitude, 0);
    }

    @Test
    public void privacyPolicyTextScrollsAndUpCloses() {
        click(start(MainActivity.class), R.id.main_privacy);
        Activity policy = start(nextStarted(PrivacyPolicy.class));
        // The policy text must use a ScrollingMovementMethod so long text scrolls; the toolbar's
        // first child is then clicked as Up, which must finish the activity.
        TextView text = policy.findViewById(R.id.privacy_text);
        assertTrue(text.getText().toString().contains("emergency contacts"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
        ((androidx.appcompat.widget.Toolbar) policy.findViewById(R.id.privacy_policy_toolbar)).getChildAt(0).performClick();
        assertTrue(policy.isFinishing());
    }
}
