/*
 * Shows a welcome screen with a terms checkbox, gated by App's first-launch flag. When the flag is
 * already false, onCreate starts Splash and finishes. It also registers a dynamic "shots fired"
 * shortcut and sends an incoming /open view intent to MainActivity or Profile, then goes on to set
 * up the layout as usual. Tapping get started with the box checked writes default settings to
 * Common.MY_PREFS_NAME, clears the first-launch flag and opens Splash.
 */
package com.jallelia.NewIntro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.jallelia.Common;
import com.jallelia.Login.Splash;
import com.jallelia.MainActivity;
import com.jallelia.Navigation.Profile;
import com.jallelia.R;

import java.util.ArrayList;
import java.util.List;

public class StepActivity extends AppCompatActivity {

    App app;
    CheckBox WS_checkBox;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * This one-element list supplies the parameter values for the shortcut's capability binding.
     */
    List<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list.add("shots fired");

        app = new App(this);

        // Checking for first time launch
        if (!app.isFirstTimeLaunch()) {
            // This branch runs only when the flag is already false, so this call writes the same
            // value again.
            app.setFirstTimeLaunch(false);

            startActivity(new Intent(this, Splash.class));
            // finish() only marks the activity to close. The rest of onCreate still runs, so the
            // shortcut push and intent routing below happen after it.
            finish();
            Intent shortcutIntent = new Intent(this, MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_VIEW);
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "1")
                    .setShortLabel("shots fired")
                    .setLongLabel("for sending shots fired alert")
                    .addCapabilityBinding("actions.intent.OPEN_APP_FEATURE", "shots fired", list)
                    .setIntent(shortcutIntent)
                    .build();
            ShortcutManagerCompat.pushDynamicShortcut(this, shortcut);


            // Routing applies only to ACTION_VIEW intents whose data path is exactly "/open". A
            // featureName of "shots fired" opens MainActivity, and any other value opens Profile.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())
                    && getIntent().getData().getPath().equals("/open")) {
                Uri uri = getIntent().getData();
                if (uri.getQueryParameter("featureName").equals("shots fired")) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    // fallback
                    Intent i = new Intent(this, Profile.class);
                    startActivity(i);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.welcome_slide1);

        Button getStartedBtn = findViewById(R.id.WS_getStartedBtn);
        getStartedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WS_checkBox is assigned further down in onCreate, but it is read only when the
                // button is clicked, by which time it is set.
                if (WS_checkBox.isChecked()) {
                    prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
                    editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();

                    // All defaults go into one editor. apply() writes them asynchronously, just
                    // before Splash is launched.
                    editor.putString("buttonValue", "start automatically");


                    //MAX SPEED SETTINGS
                    editor.putString("maxSpeed", "50mph");

                    //Reminder Settings
                    editor.putString("reminderTime", "5");

                    //Guardian setting
                    editor.putBoolean("allowGuardian", false);
                    editor.putBoolean("guardianAlert", false);


                    //Notification setting
                    editor.putBoolean("allowApp", true);
                    editor.putBoolean("allowSms", true);
                    editor.putBoolean("appAlert", true);
                    editor.apply();
                    launchHomeScreen();
                } else {
                    Toast.makeText(StepActivity.this, "Check Terms and Conditions", Toast.LENGTH_SHORT).show();
                }
            }
        });

        WS_checkBox = findViewById(R.id.WS_checkBox);
        // Html.fromHtml builds the label with an embedded link. LinkMovementMethod on the line
        // below is what makes that link tappable inside the checkbox text.
        WS_checkBox.setText(Html.fromHtml("I agree to all the <a href='https://www.app-terms.example/privacy' > Terms and Conditions</a>"));
        WS_checkBox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void launchHomeScreen() {
        // Clearing the flag here is what sends every later launch down the early branch in
        // onCreate.
        app.setFirstTimeLaunch(false);

        startActivity(new Intent(this, Splash.class));
        finish();
    }
}
