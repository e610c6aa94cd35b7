/*
 * Collects a support request (name, reply email, problem text) on a portrait-only screen and sends
 * it through MailService as one plain-text message. onCreate reads the app version from the
 * package manager and prefills name and email from Common.prefs. The send button checks for a
 * connected network, validates the fields in order, builds the message and closes the screen only
 * after sending returns. Tapping the background layout hides the keyboard.
 */
package com.jallelia.Navigation;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jallelia.Common;
import com.jallelia.R;
import com.jallelia.Widget.MailService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Support extends AppCompatActivity {

    ConstraintLayout support_constraint;
    EditText user_email, user_name, user_problem;
    Button support_btn;
    /**
     * version and verCode are filled from the package info in onCreate. If that lookup fails,
     * version stays null, and string concatenation then writes "Version: null" into the message.
     */
    String version, name;
    int verCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_support);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        support_constraint = findViewById(R.id.support_constraint);

        user_email = findViewById(R.id.user_email);
        user_name = findViewById(R.id.user_name);
        user_problem = findViewById(R.id.user_problem);
        support_btn = findViewById(R.id.support_btn);


        Toolbar mTopToolbar = findViewById(R.id.support_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // "Not set" is the default returned for a missing key, so it serves as the marker for an
        // unknown value. Only stored values that are real and nonblank are copied into the fields.
        String _email = Common.prefs.getString("myEmail", "Not set");
        name = Common.prefs.getString("myName", "Not set");

        if (!_email.equals("Not set") && !_email.isEmpty()) {
            user_email.setText(_email);
        }
        if (!name.equals("Not set") && !name.isEmpty()) {
            user_name.setText(name);
        }


        support_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no network reports as connected, the tap does nothing and shows no message.
                if (isWorkingInternetPersent()) {
                    String email = user_email.getText().toString();
                    String problem = user_problem.getText().toString();
                    // name is re-read from the field, so any edit made on this screen goes into
                    // the message instead of the stored preference.
                    name = user_name.getText().toString();
                    String phoneNo = Common.prefs.getString("myPhoneNo", "Not set");
                    // Both values are captured at tap time: a day-month-year date and a 12-hour
                    // time with an AM/PM marker. They are placed at the end of the message.
                    final String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
                    final String time = new SimpleDateFormat("h:mm a").format(Calendar.getInstance().getTime());

                    // The checks run in this order and stop at the first failure, so each tap
                    // shows at most one error. The email must be nonblank and must also match
                    // Patterns.EMAIL_ADDRESS.
                    if (name.isEmpty()) {
                        user_name.setError("Required");
                    } else if (email.isEmpty()) {
                        user_email.setError("Required");
                    } else if (!isEmailValid(email)) {
                        user_email.setError("Invalid email");
                    } else if (problem.isEmpty()) {
                        user_problem.setError("Required");
                    } else {
                        // The message starts with a heading carrying the version, followed by one
                        // labelled line per value. The phone number comes from prefs, not from the
                        // form, and reads "Not set" when it was never stored.
                        String message = "Support JalleLia (Version: " + version + ")\n\nName: " + name + "\nPhone Number: " + phoneNo + "\nReply at : " + email + "\nSupport description: " + problem + "\n\n\nTime: " + time + "\nDate: " + date;
                        MailService sender = new MailService();
                        // A failed send keeps the screen open with what was typed, so the user can
                        // try again. The thank-you toast and finish() run only after a send.
                        try {
                            sender.send("JalleLia Support", message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Support.this, "Could not send. Please try again.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        Toast.makeText(Support.this, "Thank you. We will reply at provided email as soon as possible.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        });


        support_constraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
            }
        });
    }

    /**
     * Hides the keyboard only while the input method is accepting text. It uses the window token
     * of the view that currently has focus.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);

        }
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true at the first one whose
     * state is CONNECTED. It returns false when the manager or the array is null, or when no
     * network is connected.
     */
    public boolean isWorkingInternetPersent() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;

        }
        return false;
    }


    /**
     * The platform EMAIL_ADDRESS pattern must match the whole string, so leading or trailing
     * spaces make validation fail.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

}
