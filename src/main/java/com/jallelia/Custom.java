/*
 * Activity sized like a dialog where the user types a short custom alert and sends it by SMS to
 * the stored emergency contacts. The send button runs check(), then requires a saved name, a
 * connected network and at least one contact before asking for confirmation. Each failed gate
 * shows its own message, and a missing name opens Profile. On confirmation, one TwilioAsyncTask is
 * started per filled contact slot, each given the message, the location line, the sender name and
 * the callback number. Test mode only changes the title and prefix text.
 */
package com.jallelia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertTheme;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.jallelia.Navigation.Profile;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class Custom extends AppCompatActivity
{
    Button AC_sendBtn, AC_cancelBtn;
    EditText AC_customText;
    TextView counter;
    CountryCodePicker ccp;
    static final int PICK_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Panning keeps the focused message box visible when the keyboard opens, instead of
        // resizing the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_custom);

        int width = this.getResources().getDisplayMetrics().widthPixels;

        // Width is 90% of the screen, truncated to int: a 1080-pixel screen gives 972. Height
        // follows the content.
        getWindow().setLayout(((int) (width * 0.9)), ViewGroup.LayoutParams.WRAP_CONTENT);

        AC_sendBtn = findViewById(R.id.AC_sendBtn);
        AC_cancelBtn = findViewById(R.id.AC_cancelBtn);
        AC_customText = findViewById(R.id.AC_customText);
        ccp = findViewById(R.id.ccp);
        counter = findViewById(R.id.counter);

        AC_sendBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // On failure check() has already set the error on the field, so nothing else
                // happens.
                if(check())
                {
                    String custom_msg = AC_customText.getText().toString();
                    // The coordinates are appended as Java doubles. For example, latitude 12.5 and
                    // longitude 77.25 give a query ending in q=12.5,77.25. If they were never set,
                    // both are 0.0 and the location is sent as unknown.
                    String myAddress = Common.locationLine();

                    // A missing key yields "Not set", which the next test treats like an empty
                    // name.
                    String myName = Common.prefs.getString("myName", "Not set");

                    if (!myName.isEmpty() && !myName.equals("Not set"))
                    {
                        // Gates run in a fixed order (name, then network, then contacts), and only
                        // the first failing one is reported.
                        if (isWorkingInternetPersent())
                        {
                            if (isEmergencyContactExist())
                            {
                                if (Common.testMode)
                                {
                                    // Arguments go in (message, title) order, so the question is
                                    // the dialog body and the typed text is its title. In test
                                    // mode the title gains a " (Test Mode)" suffix and the sent
                                    // body a "(Test Mode) " prefix.
                                    showAlertMessage("Are you sure you want to send this alert?", custom_msg + " (Test Mode)", "Yes", "(Test Mode) " + custom_msg + myAddress);
                                }
                                else
                                {
                                    showAlertMessage("Are you sure you want to send this alert?", custom_msg, "Yes", custom_msg + myAddress);
                                }
                            }
                            else
                            {
                                // Shown when all four contact slots are empty or still hold the
                                // default. The OK listener is empty.
                                AlertView alert = new AlertView("Sorry!", "Atleast one Emergency Contact Required.", AlertStyle.DIALOG);
                                alert.setTheme(AlertTheme.LIGHT);
                                alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, new AlertActionListener()
                                {
                                    @Override
                                    public void onActionClick(AlertAction action)
                                    {

                                    }
                                }));

                                alert.show(Custom.this);
                            }
                        }
                        else
                        {
                            // Reached when no network reports CONNECTED.
                            AlertView alert = new AlertView("Oops...", "No Internet Connection", AlertStyle.DIALOG);
                            alert.setTheme(AlertTheme.LIGHT);
                            alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, new AlertActionListener()
                            {
                                @Override
                                public void onActionClick(AlertAction action)
                                {
                                }
                            }));

                            alert.show(Custom.this);
                        }
                    }
                    else
                    {
                        Toast.makeText(Custom.this, "Set your name first.", Toast.LENGTH_SHORT).show();

                        // This activity is not finished, so it stays beneath Profile on the back
                        // stack.
                        startActivity(new Intent(Custom.this, Profile.class));
                    }

                }
            }
        });

        // Only afterTextChanged does work. The other two callbacks are required by the interface.
        AC_customText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The counter shows the current length against the 150-character limit in check().
                counter.setText(s.length() + "/150");
            }
        });

        AC_cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel closes the window without sending anything.
                finish();
            }
        });


    }

    //Check Text Field data
    public boolean check()
    {
        // Empty and over-limit cannot both hold, so at most one error is set. Exactly 150
        // characters passes and 151 fails.
        boolean valid = true;
        String custom_msg = AC_customText.getText().toString();

        if (custom_msg.isEmpty())
        {
            valid = false;
            AC_customText.setError("Can't be empty");
        }

        if (custom_msg.length() > 150)
        {
            valid = false;
            AC_customText.setError("Greaater than 150 characters");
        }

        return valid;
    }

    /**
     * Builds the confirm dialog. newmsg is the full body and already holds the location line. Only
     * the positive action sends.
     */
    private void showAlertMessage(String message, String title, String positiveButtonText, String newmsg)
    {
        AlertView alert = new AlertView(title, message, AlertStyle.DIALOG);
        alert.setTheme(AlertTheme.LIGHT);
        alert.addAction(new AlertAction(positiveButtonText, AlertActionStyle.POSITIVE, new AlertActionListener()
        {
            @Override
            public void onActionClick(AlertAction action)
            {
                // Clearing the field also fires the text watcher, which resets the counter to
                // 0/150.
                AC_customText.setText(null);
                // Contacts and profile values are read again here rather than passed in from the
                // gate checks.
                String contact1 = Common.prefs.getString("emergencyContact1", "Not set");
                String contact2 = Common.prefs.getString("emergencyContact2", "Not set");
                String contact3 = Common.prefs.getString("emergencyContact3", "Not set");
                String contact4 = Common.prefs.getString("emergencyContact4", "Not set");
                String myPhoneNo = Common.prefs.getString("myPhoneNo", "Not set");
                String name = Common.prefs.getString("myName", "Not set");

                // Each of the four slots is tested on its own with the same rule as
                // isEmergencyContactExist, so every filled slot gets its own task. For example, if
                // slots 1 and 3 are filled, two tasks start.
                if (!contact1.equals("Not set") && !contact1.isEmpty())
                {
                    // The body adds sender lines to newmsg, for example "Help\nLocation:
                    // unknown\nBy: <name>\nCallBack# Not set" when no phone number was saved. The
                    // task receives the contact and this body as its two parameters.
                    new TwilioAsyncTask(getBaseContext()).execute(contact1, newmsg + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact2.equals("Not set") && !contact2.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact2, newmsg + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact3.equals("Not set") && !contact3.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact3, newmsg + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact4.equals("Not set") && !contact4.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact4, newmsg + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }

                // execute() returns once each task is queued, so this notice appears without
                // waiting for any send to finish.
                AlertView alert = new AlertView("Sent!", "Your SMS has been delivered!", AlertStyle.DIALOG);
                alert.setTheme(AlertTheme.LIGHT);
                alert.addAction(new AlertAction("OK", AlertActionStyle.DEFAULT, new AlertActionListener()
                {
                    @Override
                    public void onActionClick(AlertAction action)
                    {
                    }
                }));

                alert.show(Custom.this);
            }
        }));
        // Declining keeps the typed message and does nothing else.
        alert.addAction(new AlertAction("No", AlertActionStyle.DEFAULT, new AlertActionListener()
        {
            @Override
            public void onActionClick(AlertAction action)
            {

            }
        }));

        alert.show(this);
    }

    //Checking the Active Internet Connection of the Device..
    public boolean isWorkingInternetPersent()
    {

        // Returns true as soon as any network reports CONNECTED. A null manager or a null array
        // gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null)
        {

            NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();

            if (netInfoArr != null)
            {

                for (int idx = 0; idx < netInfoArr.length; idx++)
                    if (netInfoArr[idx].getState() == NetworkInfo.State.CONNECTED)
                        return true;
            }
        }

        return false;

    }

    /**
     * Static and reads only Common.prefs, so it needs no activity but does need prefs to be
     * assigned.
     */
    public static boolean isEmergencyContactExist()
    {
        String contact1 = Common.prefs.getString("emergencyContact1", "Not set");
        String contact2 = Common.prefs.getString("emergencyContact2", "Not set");
        String contact3 = Common.prefs.getString("emergencyContact3", "Not set");
        String contact4 = Common.prefs.getString("emergencyContact4", "Not set");

        // A contact counts as present unless it still holds the "Not set" default or is empty, the
        // same slots the send loop skips.
        if ((!contact1.equals("Not set") && !contact1.isEmpty()) || (!contact2.equals("Not set") && !contact2.isEmpty())
                || (!contact3.equals("Not set") && !contact3.isEmpty()) || (!contact4.equals("Not set") && !contact4.isEmpty()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
