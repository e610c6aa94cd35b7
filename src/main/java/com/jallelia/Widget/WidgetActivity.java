/*
 * Shows a small floating window, 70% of the screen width, that sends "arrived" or "returning"
 * alerts or opens the phone dialer. onCreate stores the shared preferences in Common, may open the
 * location settings, and copies the last known location into Common's shared coordinates. If
 * location permission is missing, it requests it and returns before any button is wired, and
 * onRequestPermissionsResult later recreates or closes the activity. The two alert buttons check,
 * in order, the saved name, the network and the emergency contacts, then ask for confirmation in
 * showAlertMessage. Common.isWidgetActivityRunning is true from onCreate until onDestroy.
 */
package com.jallelia.Widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertTheme;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.objects.AlertAction;
import com.jallelia.Common;
import com.jallelia.MainActivity;
import com.jallelia.Navigation.Profile;
import com.jallelia.NewIntro.StepActivity;
import com.jallelia.R;
import com.jallelia.TwilioAsyncTask;

public class WidgetActivity extends AppCompatActivity {

    /**
     * Views found in onCreate; they stay null when onCreate returns early to request permission.
     */
    ConstraintLayout arrivedBtn,returningBtn,call_911_btn;
    LocationManager manager;
    TextView widget_open1;
    ImageView widget_open2;
    /**
     * Runs the setup in order: window size, shared state, location, permission check, then click
     * handlers. The handlers are attached only when location permission is already held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);


        // The window width is 70% of the screen width. For example, 1080 px wide gives (int)(1080
        // * .7) = 756 px, and the height wraps its content.
        int width = getResources().getDisplayMetrics().widthPixels;

        getWindow().setLayout((int) (width * .7), ViewGroup.LayoutParams.WRAP_CONTENT);


        // This is set before either early return, so it stays true even when the activity only
        // asks for permission. onDestroy clears it.
        Common.isWidgetActivityRunning = true;

        // The click handlers and showAlertMessage read Common.prefs, so it must be set here before
        // any button can be tapped.
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();


        //Accessing Location
        try {
            // If GPS is off, the system location settings open on top, but onCreate does not wait
            // and carries on. Any exception is printed and ignored.
            manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (MainActivity.isLocationEnabled(WidgetActivity.this)) {
            manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Empty Criteria sets no accuracy or power needs, and true limits the choice to
            // enabled providers.
            String bestProvider = String.valueOf(manager.getBestProvider(criteria, true));
            // Either fine or coarse permission is enough to read the last known location.
            if (ContextCompat.checkSelfPermission(WidgetActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(WidgetActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // This may be null when the provider has no cached fix. Common's coordinates then
                // keep whatever values they held before.
                Location location = manager.getLastKnownLocation(bestProvider);

                if (location != null) {
                    Log.e("TAG", "GPS is on");
                    Common.currentLatitude = location.getLatitude();
                    Common.currentLongitude = location.getLongitude();
                    String lastLocation = "Location: " + Common.currentLatitude + "," + Common.currentLongitude;

                    Log.e("112233", lastLocation);

                }
            } else {
                // Request code 101 is the one onRequestPermissionsResult handles. The return
                // leaves every button unwired until the activity is recreated.
                ActivityCompat.requestPermissions(WidgetActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                return;
            }
        } else {

            // When isLocationEnabled fails, no location is read. Permission is requested only when
            // fine and coarse are both denied.
            if (ActivityCompat.checkSelfPermission(WidgetActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(WidgetActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(WidgetActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                return;

            }
        }


        //Intializaion of Buttons
        arrivedBtn = findViewById(R.id.arrivedBtn);
        returningBtn = findViewById(R.id.returningBtn);
        call_911_btn = findViewById(R.id.call_911_btn);
        widget_open1 = findViewById(R.id.widget_open1);
        widget_open2 = findViewById(R.id.widget_open2);


        //Widget Text Open button
        widget_open1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "open" views do the same thing: start StepActivity and close this window.
                Intent intent = new Intent(WidgetActivity.this, StepActivity.class);
                startActivity(intent);
                // finish removes the widget window, so going back from StepActivity does not
                // return to it.
                finish();
            }
        });

        //Widget Icon open button
        widget_open2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WidgetActivity.this, StepActivity.class);
                startActivity(intent);
                finish();
            }
        });

        arrivedBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The link uses whatever coordinates Common holds. onCreate only overwrites them
                // when a last known location was found, and 0,0 means none was ever found.
                String location = Common.locationLine();
                // "Not set" is the default when no name was ever saved. That value, or an empty
                // string, sends the user to Profile instead of sending anything.
                String myName = Common.prefs.getString("myName", "Not set");

                if (myName.isEmpty() || myName.equals("Not set")) {
                    Toast.makeText(WidgetActivity.this, "Set your name first.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WidgetActivity.this, Profile.class));
                } else {

                    // Checks run in a fixed order: name, then network, then at least one contact,
                    // then the confirmation dialog.
                    if (isWorkingInternetPersent()) {

                        if (!isEmergencyContactExist()) {
                            final AlertView alert = new AlertView("Sorry!", "Atleast one Emergency Contact Required.", AlertStyle.DIALOG);
                            alert.setTheme(AlertTheme.LIGHT);
                            alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, action -> {
                            }));
                            alert.show(WidgetActivity.this);
                        } else {
                            // Test mode adds its marker both to the dialog title and to the front
                            // of the message body.
                            if (Common.testMode) {
                                showAlertMessage("Are you sure you want to send this alert?", "I am arrived" + " (Test Mode)", "Yes", "(Test Mode) I am arrived" + location);
                            } else {
                                showAlertMessage("Are you sure you want to send this alert?", "I am arrived", "Yes", "I am arrived" + location);
                            }
                        }
                    } else {
                        final AlertView alert = new AlertView("Oops...", "No Internet Connection", AlertStyle.DIALOG);
                        alert.setTheme(AlertTheme.LIGHT);
                        alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, action -> {
                        }));
                        alert.show(WidgetActivity.this);
                    }
                }
            }
        });

        returningBtn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                String location = Common.locationLine();
                // This repeats the arrived button's name check, with the same "Not set" default.
                String myName = Common.prefs.getString("myName", "Not set");

                if (myName.isEmpty() || myName.equals("Not set")) {
                    Toast.makeText(WidgetActivity.this, "Set your name first.", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(WidgetActivity.this, Profile.class));
                } else {


                    if (isWorkingInternetPersent()) {

                        if (!isEmergencyContactExist()) {
                            final AlertView alert = new AlertView("Sorry!", "Atleast one Emergency Contact Required.", AlertStyle.DIALOG);
                            alert.setTheme(AlertTheme.LIGHT);
                            alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, action -> {
                            }));
                            alert.show(WidgetActivity.this);
                        } else {

                            if (Common.testMode) {
                                showAlertMessage("Are you sure you want to send this alert?", "I am returning" + " (Test Mode)", "Yes", "(Test Mode) I am returning from " + location);
                            } else {
                                showAlertMessage("Are you sure you want to send this alert?", "I am returning", "Yes", "I am returning from " + location);
                            }

                        }
                    } else {
                        final AlertView alert = new AlertView("Oops...", "No Internet Connection", AlertStyle.DIALOG);
                        alert.setTheme(AlertTheme.LIGHT);
                        alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, action -> {
                        }));
                        alert.show(WidgetActivity.this);
                    }
                }
            }
        });

        call_911_btn.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with 911 filled in. The user must still press
                // call, so no call permission is needed.
                Intent intent=new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:911"));
                startActivity(intent);

            }
        });

    }



    /**
     * Parameter order is message, title, button text, body, and callers pass the question first.
     * The contacts, phone and name are read when Yes is tapped, not when the dialog is built.
     */
    private void showAlertMessage(String message, String title, String textAction1, String msg) {
        final AlertView alert = new AlertView(title, message, AlertStyle.DIALOG);
        alert.setTheme(AlertTheme.LIGHT);

        alert.addAction(new AlertAction(textAction1, AlertActionStyle.POSITIVE, action -> {
            // Missing slots default to "Not set", so they fail the same test
            // isEmergencyContactExist uses.
            String emergencyContact_1 = Common.prefs.getString("emergencyContact1", "Not set");
            String emergencyContact_2 = Common.prefs.getString("emergencyContact2", "Not set");
            String emergencyContact_3 = Common.prefs.getString("emergencyContact3", "Not set");
            String emergencyContact_4 = Common.prefs.getString("emergencyContact4", "Not set");

            String myPhoneNo = Common.prefs.getString("myPhoneNo", "Not set");
            String myName = Common.prefs.getString("myName", "Not set");


            if (!emergencyContact_1.equals("Not set") && !emergencyContact_1.isEmpty()) {
                // Each usable slot gets its own task with the same text. The text is the body,
                // then "By: " and the name, then "CallBack# " and the phone number. If no phone
                // number was saved, the last line reads "CallBack# Not set".
                TwilioAsyncTask smsTask = new TwilioAsyncTask(getBaseContext());
                smsTask.execute(emergencyContact_1,msg + "\nBy: " + myName + "\nCallBack# " + myPhoneNo);
            }

            if (!emergencyContact_2.equals("Not set") && !emergencyContact_2.isEmpty()) {
                TwilioAsyncTask smsTask = new TwilioAsyncTask(getBaseContext());
                smsTask.execute(emergencyContact_2,msg + "\nBy: " + myName + "\nCallBack# " + myPhoneNo);
            }

            if (!emergencyContact_3.equals("Not set") && !emergencyContact_3.isEmpty()) {
                TwilioAsyncTask smsTask = new TwilioAsyncTask(getBaseContext());
                smsTask.execute(emergencyContact_3,msg + "\nBy: " + myName + "\nCallBack# " + myPhoneNo);
            }

            if (!emergencyContact_4.equals("Not set") && !emergencyContact_4.isEmpty()) {
                TwilioAsyncTask smsTask = new TwilioAsyncTask(getBaseContext());
                smsTask.execute(emergencyContact_4,msg + "\nBy: " + myName + "\nCallBack# " + myPhoneNo);
            }

            // This dialog appears as soon as the tasks are started, without waiting for any of
            // them to finish or report a result.
            final AlertView alert1 = new AlertView("Sent!", "Your SMS has been delivered!", AlertStyle.DIALOG);
            alert1.setTheme(AlertTheme.LIGHT);

            alert1.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, action1 -> {

            }));

            alert1.show(WidgetActivity.this);

        }));
        // "No" only dismisses the dialog, and nothing is sent.
        alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, action -> {
        }));

        alert.show(this);
    }



    /**
     * Returns true as soon as any network reports CONNECTED. For example, Wi-Fi disconnected but
     * mobile connected gives true. A null manager, a null array or an empty array gives false.
     */
    public boolean isWorkingInternetPersent() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }


    /**
     * The slots are checked in order 1 to 4, and the first usable one returns true. If all four
     * are "Not set" or empty, it returns false.
     */
    public boolean isEmergencyContactExist() {

        String emergencyContact_1 = Common.prefs.getString("emergencyContact1", "Not set");
        String emergencyContact_2 = Common.prefs.getString("emergencyContact2", "Not set");
        String emergencyContact_3 = Common.prefs.getString("emergencyContact3", "Not set");
        String emergencyContact_4 = Common.prefs.getString("emergencyContact4", "Not set");


        // A slot counts only if the send step would use it: not the "Not set" default and not
        // saved as an empty string.
        if (!emergencyContact_1.equals("Not set") && !emergencyContact_1.isEmpty()) {
            return true;
        } else if (!emergencyContact_2.equals("Not set") && !emergencyContact_2.isEmpty()) {
            return true;
        } else if (!emergencyContact_3.equals("Not set") && !emergencyContact_3.isEmpty()) {
            return true;
        } else if (!emergencyContact_4.equals("Not set") && !emergencyContact_4.isEmpty()) {
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101, used by both requests in onCreate, is handled. Other codes are
        // ignored.
        if (requestCode == 101) {

            // A denial closes the activity. A grant shows a toast and runs onCreate again, which
            // returned before wiring the buttons.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "Permission granted!", Toast.LENGTH_SHORT).show();
                // recreate runs onCreate again. With permission now granted, it reads the location
                // and wires the buttons.
                recreate();

            } else {
                Toast.makeText(this, "Location Permission not available", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the flag that onCreate set, including when the activity closes after a
        // denied permission.
        Common.isWidgetActivityRunning = false;
    }
}
