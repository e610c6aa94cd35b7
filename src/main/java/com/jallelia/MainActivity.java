/*
 * Home screen. onCreate binds the shared preferences, wires each menu button to its screen,
 * mirrors the test-mode switch into Common.testMode, and stores the last known location in Common
 * when a provider is on and a location permission is granted. When the screen is started with
 * ACTION_VIEW, sendShotsFired then builds a CustomDialog intent and chooses its opener from
 * network state and saved contacts. The location step runs before that call, so
 * Common.locationLine sees the coordinates from this start.
 */
package com.jallelia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.jallelia.Navigation.EmergencyContact;
import com.jallelia.Navigation.PrivacyPolicy;
import com.jallelia.Navigation.Profile;
import com.jallelia.Navigation.Support;
import com.jallelia.Todo.Todo;

/**
 * Home screen that sign-in and setup lead to. It opens the other screens, switches test mode and
 * keeps the last known location for the alerts. The "shots fired" shortcut opens it with
 * ACTION_VIEW, which hands the alert to CustomDialog.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Custom, CustomDialog, EmergencyContact and Support read Common.prefs without assigning it.
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = Common.prefs.edit();

        open(R.id.main_custom, Custom.class);
        open(R.id.main_contacts, EmergencyContact.class);
        open(R.id.main_profile, Profile.class);
        open(R.id.main_todo, Todo.class);
        open(R.id.main_support, Support.class);
        open(R.id.main_privacy, PrivacyPolicy.class);

        SwitchCompat testMode = findViewById(R.id.main_testMode);
        testMode.setChecked(Common.testMode);
        // The switch only writes the static Common.testMode; nothing on this screen saves the
        // value to prefs.
        testMode.setOnCheckedChangeListener((button, checked) -> Common.testMode = checked);

        if (isLocationEnabled(this)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // This uses only the last cached fix and requests no new location, so the coordinates
            // can be old.
            Location location = manager.getLastKnownLocation(String.valueOf(manager.getBestProvider(new Criteria(), true)));
            // Without a cached fix, the coordinates already held in Common stay as they are.
            if (location != null) {
                Common.currentLatitude = location.getLatitude();
                Common.currentLongitude = location.getLongitude();
            }
        }

        // The shortcut start is recognised only by its action; a normal launcher start doesn't
        // take this path.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            sendShotsFired();
        }
    }

    private void open(int buttonId, Class<?> screen) {
        // Each tap starts a new instance of the target screen on top of home.
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /** The same checks and message as Custom, confirmed in CustomDialog. */
    private void sendShotsFired() {
        boolean online = false;
        // The device counts as online if any network reports CONNECTED. For example, Wi-Fi
        // disconnected and mobile connected gives true.
        for (NetworkInfo info : ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            online |= info.getState() == NetworkInfo.State.CONNECTED;
        }
        Intent intent = new Intent(this, CustomDialog.class);
        // No network takes precedence over missing contacts. Only when both checks pass does the
        // intent carry the title, text and message for confirmation.
        if (!online) {
            intent.putExtra("opener", "internet");
        } else if (!Custom.isEmergencyContactExist()) {
            intent.putExtra("opener", "emergency");
        } else {
            String location = Common.locationLine();
            intent.putExtra("opener", "send")
                    .putExtra("title", "Are you sure you want to send this alert?")
                    .putExtra("content", Common.testMode ? "Shots fired (Test Mode)" : "Shots fired")
                    .putExtra("confirm", "Yes")
                    .putExtra("msg", (Common.testMode ? "(Test Mode) " : "") + "Shots fired" + location);
        }
        startActivity(intent);
    }

    /** True when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so location from the network alone still counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
