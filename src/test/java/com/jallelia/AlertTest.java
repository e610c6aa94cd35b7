/*
 * Robolectric tests of alert sending: custom alerts, the home-screen widget's quick alerts and the
 * shots-fired shortcut. Before each test, a local HTTP server receives the app's SMS requests, on
 * the port taken from twilio_api_url and with the configured SID and token. Prefs are seeded with
 * a name, a callback number and two emergency contacts, and Common gets fixed coordinates.
 * received polls that server and checks the text, suffix and sender of every message. The Ui
 * helpers start screens, click views and follow started intents.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.jallelia.Navigation.Profile;
import com.jallelia.NewIntro.App;
import com.jallelia.NewIntro.StepActivity;
import com.jallelia.Widget.QuickAlertsWidget;
import com.jallelia.Widget.WidgetActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.TwilioMessagesServer;

/** Alerts go to the Messages API stand-in on this machine, where the app's settings point. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    /**
     * Server object whose messages list collects each SMS the app posts; received reads it.
     */
    TwilioMessagesServer sms;
    HttpServer server;
    /**
     * Expected location line for the seeded coordinates; one test replaces it with the unknown
     * form.
     */
    String location = "\nLocation: https://www.google.com/maps?q=38.7223,-9.1393";

    @Before
    public void userWithTwoContacts() throws Exception {
        sms = new TwilioMessagesServer(context().getString(R.string.twilio_account_sid), context().getString(R.string.twilio_auth_token));
        // replaceAll drops everything up to the last colon, so a URL ending ":8080" yields 8080;
        // the resource must end in a port.
        server = sms.start(Integer.parseInt(context().getString(R.string.twilio_api_url).replaceAll(".*:", "")));
        // commit writes synchronously, so the values are stored before any screen is started.
        prefs().edit().putString("myName", "Ana Silva").putString("myPhoneNo", "+447700 900123")
                .putString("emergencyContact1", "+44 7700 900123").putString("emergencyContact2", "+1 555-010-9999").commit();
        // The coordinates are set directly, so the expected location line doesn't depend on the
        // emulated location service.
        Common.currentLatitude = 38.7223;
        Common.currentLongitude = -9.1393;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The messages the stand-in got; each must carry the alert text and what the app appends. */
    private List<Map<String, String>> received(int count, String text) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, because the sends finish on
        // background threads.
        for (int i = 0; i < 250 && sms.messages.size() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, sms.messages.size());
        List<String> to = new ArrayList<>();
        for (Map<String, String> message : sms.messages) {
            to.add(message.get("to"));
            assertTrue(message.get("body"), message.get("body").startsWith(text));
            // Every body must end with the location line, the sender's name and the callback
            // number that the app appends.
            assertTrue(message.get("body"), message.get("body").endsWith(location + "\nBy: Ana Silva\nCallBack# +447700 900123"));
            assertEquals(context().getString(R.string.twilio_from_number), message.get("from"));
        }
        // The order isn't checked, because the two sends can arrive in either order.
        assertTrue(to.contains("+44 7700 900123") && to.contains("+1 555-010-9999"));
        return sms.messages;
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static Custom openCustom() {
        // Going through the home button runs MainActivity's prefs setup, which Custom reads.
        click(start(MainActivity.class), R.id.main_custom);
        return start(nextStarted(Custom.class));
    }

    @Test
    public void customAlertGoesToEveryContact() throws Exception {
        Custom custom = openCustom();
        type(custom, R.id.AC_customText, "Car broke down");
        // The counter shows length against the 150 limit: "Car broke down" has 14 characters.
        assertEquals("14/150", ((android.widget.TextView) custom.findViewById(R.id.counter)).getText().toString());
        click(custom, R.id.AC_sendBtn);
        assertEquals("Car broke down", dialogTitle());
        clickInDialog("Yes");
        assertEquals("Sent!", dialogTitle());
        received(2, "Car broke down\n");
    }

    @Test
    public void customAlertChecks() throws Exception {
        Custom custom = openCustom();
        click(custom, R.id.AC_sendBtn);
        assertEquals("Can't be empty", error(custom, R.id.AC_customText));
        // 151 copies of 'a', one more than the limit.
        type(custom, R.id.AC_customText, new String(new char[151]).replace('\0', 'a'));
        click(custom, R.id.AC_sendBtn);
        assertEquals("Greaater than 150 characters", error(custom, R.id.AC_customText));

        type(custom, R.id.AC_customText, "Car broke down");
        // Each step adds one more failure, and the dialog shown gives the precedence: no network
        // outranks no contacts, and a missing name outranks both, showing a toast and opening
        // Profile.
        prefs().edit().putString("emergencyContact1", "").putString("emergencyContact2", "").commit();
        click(custom, R.id.AC_sendBtn);
        assertEquals("Sorry!", dialogTitle());
        offline();
        click(custom, R.id.AC_sendBtn);
        assertEquals("Oops...", dialogTitle());
        prefs().edit().remove("myName").commit();
        click(custom, R.id.AC_sendBtn);
        assertEquals("Set your name first.", ShadowToast.getTextOfLatestToast());
        nextStarted(Profile.class);
        // Gives any stray background send time to arrive before asserting that none did.
        Thread.sleep(200);
        assertEquals(0, sms.messages.size());
    }

    @Test
    public void homeScreenWidgetOpensQuickAlertsThatSendAndOpenTheApp() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(context());
        int widget = shadowOf(widgets).createWidget(QuickAlertsWidget.class, R.layout.widget_quick_alerts);
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.widget_root).performClick();
        // Fine location is granted beforehand, so WidgetActivity doesn't stop to request it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WidgetActivity quick = start(nextStarted(WidgetActivity.class));

        click(quick, R.id.arrivedBtn);
        assertEquals("I am arrived", dialogTitle());
        clickInDialog("Yes");
        received(2, "I am arrived\n");

        click(quick, R.id.call_911_btn);
        // nextStarted(null) accepts any started intent; the dial intent is checked by its data
        // URI.
        assertEquals("tel:911", nextStarted(null).getDataString());
        // With first launch marked done, the open button leads to StepActivity and WidgetActivity
        // finishes.
        new App(context()).setFirstTimeLaunch(false);
        click(quick, R.id.widget_open1);
        start(nextStarted(StepActivity.class));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void quickAlertsAskForLocationFirstAndSendWithoutAFix() throws Exception {
        // With zero coordinates, the expected messages carry the unknown location line.
        Common.currentLatitude = 0;
        Common.currentLongitude = 0;
        location = "\nLocation: unknown";
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // The test runs with location services on and then off. Both times the permission is asked
        // for at startup, and the alert dialog opens once it is granted.
        for (boolean locationOn : new boolean[]{true, false}) {
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(locationOn);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
            ActivityController<WidgetActivity> quick = Robolectric.buildActivity(WidgetActivity.class).setup();
            assertEquals(fine, shadowOf(quick.get()).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
            // The grant result is delivered by hand, because Robolectric doesn't answer permission
            // requests itself.
            quick.get().onRequestPermissionsResult(101, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            click(quick.get(), R.id.arrivedBtn);
            assertEquals("I am arrived", dialogTitle());
        }
        // Only the dialog from the last run, with location off, is confirmed, so exactly two
        // messages are expected.
        clickInDialog("Yes");
        received(2, "I am arrived\n");
    }

    @Test
    public void shotsFiredShortcutConfirmsInCustomDialogAndSends() throws Exception {
        // The same intent the shortcut sends: MainActivity with ACTION_VIEW.
        Intent shortcut = new Intent(context(), MainActivity.class).setAction(Intent.ACTION_VIEW);
        start(shortcut);
        CustomDialog confirm = start(nextStarted(CustomDialog.class));
        assertEquals("Shots fired", dialogTitle());
        clickInDialog("Yes");
        received(2, "Shots fired\n");
        // The follow-up OK closes CustomDialog itself.
        clickInDialog("OK");
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void shotsFiredNeedsNetworkAndAContact() {
        // With no contacts but a network, the opener is "emergency". Going offline then switches
        // it to "internet", which matches the order of checks in sendShotsFired.
        prefs().edit().remove("emergencyContact1").remove("emergencyContact2").commit();
        start(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_VIEW));
        Intent dialog = nextStarted(CustomDialog.class);
        assertEquals("emergency", dialog.getStringExtra("opener"));
        start(dialog);
        assertEquals("Sorry!", dialogTitle());

        offline();
        start(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_VIEW));
        assertEquals("internet", nextStarted(CustomDialog.class).getStringExtra("opener"));
    }
}
