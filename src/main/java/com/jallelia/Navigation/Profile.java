/*
 * Lets the signed-in user edit their profile. It first copies the Firebase account's phone number
 * into shared preferences, then fills the form from the stored name, email, phone and image URL.
 * The save button validates through checking, writes name and email back through the shared
 * Common.editor, and then either closes the screen or, on first setup, goes on to NameAndGuardian.
 * The picture is loaded with Picasso in onCreate and again in onResume, so an image URL stored
 * meanwhile appears when the screen returns. Tapping the picture opens DisplayImage.
 */
package com.jallelia.Navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jallelia.Common;
import com.jallelia.DisplayImage;
import com.jallelia.Login.NameAndGuardian;
import com.jallelia.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Profile extends AppCompatActivity {
    EditText  AP_myName, AP_email, AP_myPhoneNumber;
    Button AP_saveBtn;
    int statusBarHeight = 0;
    FirebaseAuth mAuth;
    FirebaseUser fu;
    CircleImageView AP_userImage;
    String myImage;
    ConstraintLayout AMI_amShot;
    //Converts Dp to Pixel
    public static int convertDpToPixel(float dp){
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline and rounds: 10 dp on a 480 dpi screen
        // gives 10 * 3 = 30 px. It reads system resources, so it needs no Context.
        return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profile);

        AP_userImage = findViewById(R.id.AP_userImage);
        AP_myName = findViewById(R.id.AP_myName);
        AP_email = findViewById(R.id.AP_email);
        AP_myPhoneNumber = findViewById(R.id.AP_myPhoneNumber);
        AP_saveBtn = findViewById(R.id.AP_saveBtn);

        Toolbar toolbar = findViewById(R.id.AP_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mAuth = FirebaseAuth.getInstance();
        fu = mAuth.getCurrentUser();
        // Common.prefs and Common.editor are static, and onResume and the save listener use the
        // ones set here.
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();
        // fu is dereferenced without a check, so a signed-in user is required. apply updates the
        // in-memory preferences at once, so the read below already sees this number.
        Common.editor.putString("myPhoneNo", fu.getPhoneNumber());
        Common.editor.apply();

        // "Not set" is the default for a missing key, and each field is filled only when a value
        // is stored.
        myImage = Common.prefs.getString("myImage", "Not set");
        String myName = Common.prefs.getString("myName", "Not set");
        String myPhoneNo = Common.prefs.getString("myPhoneNo", "Not set");
        String myEmail = Common.prefs.getString("myEmail", "Not set");

        // A missing or empty name marks first-time setup, and the button label set here later
        // decides where saving leads.
        if(myName.equals("Not set") || myName.isEmpty()){
            AP_saveBtn.setText("Next");
        }
        else {
            AP_saveBtn.setText("Save");
        }

        if(!myName.equals("Not set")){
            AP_myName.setText(myName);
        }

        if(!myPhoneNo.equals("Not set")){
            AP_myPhoneNumber.setText(myPhoneNo);
        }

        if(!myEmail.equals("Not set")){
            AP_email.setText(myEmail);
        }

        //Check whether the Profile photo available or not
        if(!myImage.equals("Not set")){
            Picasso.get()
                    .load(myImage)
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(AP_userImage);
        }

        //Open your Photo in bigger view
        AP_userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, DisplayImage.class);
                startActivity(intent);
            }
        });

        AP_saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only name and email are written; the stored phone number stays the one from the
                // Firebase account.
                if(checking()){
                    String myName = AP_myName.getText().toString();
                    String myEmail = AP_email.getText().toString();
                    Common.editor.putString("myName", myName);
                    Common.editor.putString("myEmail", myEmail);
                    Common.editor.apply();
                    // With Save the screen just closes. With Next it opens NameAndGuardian and
                    // finishes this screen, so Back does not return here.
                    if(AP_saveBtn.getText().equals("Save")){
                        Profile.this.finish();
                    }
                    else {
                        startActivity(new Intent(Profile.this, NameAndGuardian.class));
                        Profile.this.finish();
                    }
                }
            }
        });

        //Listener to check the entered text
        AP_myName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This gives live feedback but does not trim. "ab " (length 3) clears the error
                // here, yet checking rejects it because its trimmed length is 2.
                if(AP_myName.getText().toString().isEmpty()){
                    AP_myName.setError("Empty");
                }
                else if(editable.length() < 3){
                    AP_myName.setError("Min. 3 character");
                }
                else {
                    AP_myName.setError(null);//Remove error
                }
            }
        });
    }

    //Check whether the entered data is valid or not
    private boolean checking(){
        // Name and email are both checked, so both errors can show at once. Email is optional, but
        // if given it must pass isEmailValid.
        boolean valid = false;
        String myName = AP_myName.getText().toString();
        String myEmail = AP_email.getText().toString();

        if(myName.isEmpty()){
            AP_myName.setError("Name required");
        }
        else if(myName.trim().length() < 3){
            AP_myName.setError("Min. 3 character");
        }
        else {
            valid = true;
        }

        //Check for validity of email
        if(!myEmail.isEmpty()){
            if(!isEmailValid(myEmail)){
                AP_email.setError("Invalid email");
                valid = false;
            }
        }
        return valid;
    }

    //Check for validity of the email
    public static boolean isEmailValid(String email) {
        String expression = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first display the image is requested
        // twice.
        myImage = Common.prefs.getString("myImage", "Not set");
        //Check whether the Profile photo available or not
        if(!myImage.equals("Not set")){
            Picasso.get()
                    .load(myImage)
                    .error(R.drawable.ic_user)
                    .placeholder(R.drawable.ic_user)
                    .into(AP_userImage);
        }
    }
}
