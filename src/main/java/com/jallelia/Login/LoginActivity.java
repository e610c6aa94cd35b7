/*
 * Signs the user in with a phone number through Firebase phone authentication. The send button
 * puts the picker's country code in front of the typed number and passes it to
 * sendVerificationCode, which validates it and starts verification with mCallbacks. When the SMS
 * is sent, onCodeSent opens VerifyCode with the number and verification id; when verification
 * completes at once, the credential goes straight to signInWithPhoneAuthCredential. After a
 * successful sign-in, saved preferences pick the next screen: Profile, then NameAndGuardian, then
 * MainActivity.
 */
package com.jallelia.Login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jallelia.Common;
import com.jallelia.MainActivity;
import com.jallelia.Navigation.Profile;
import com.jallelia.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {

    EditText L_phoneNo;
    Button L_sendCode;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    CountryCodePicker ccp;
    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener listener;

    /**
     * Verification id from onCodeSent; verifyVerificationCode needs it set before it can build a
     * credential.
     */
    String codeSent;
    String countryCode;
    /**
     * Set by the send click handler and read later in onCodeSent, so it holds the number of the
     * latest send attempt.
     */
    String phoneNumberWithCountryCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        L_phoneNo = findViewById(R.id.L_phoneNo);
        L_sendCode = findViewById(R.id.L_sendCode);
        ccp = findViewById(R.id.ccp);
        progressBar = findViewById(R.id.AL_progressBar);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying...");

        L_phoneNo.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        L_sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Includes the plus sign, e.g. "+44" when the United Kingdom is selected.
                countryCode = ccp.getSelectedCountryCodeWithPlus();

                // If the typed text has no country code, it is prefixed: "+44" and "7911 123456"
                // give "+447911 123456". Separators inserted by the formatting watcher are kept as
                // typed.
                if (!L_phoneNo.getText().toString().contains(countryCode)) {

                    String phoneNumber = L_phoneNo.getText().toString();

                    phoneNumberWithCountryCode = countryCode + phoneNumber;

                    // The bar stays visible until a callback or a failed validation in
                    // sendVerificationCode hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    sendVerificationCode(phoneNumberWithCountryCode);
                } else {
                    // The number already holds the country code: strip it and let the user retry
                    Toast.makeText(LoginActivity.this, "Click again", Toast.LENGTH_SHORT).show();
                    L_phoneNo.setText(L_phoneNo.getText().toString().replace(countryCode, ""));
                }

            }
        });

    }

    /**
     * Callbacks passed to verifyPhoneNumber. They report instant or auto-retrieved verification,
     * failure, or that an SMS was sent and the user must type the code.
     */
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

            progressBar.setVisibility(View.GONE);

            // Stays on screen until sign-in finishes: onComplete dismisses it on success and hides
            // it on failure.
            progressDialog.show();
            signInWithPhoneAuthCredential(phoneAuthCredential);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {

            progressBar.setVisibility(View.GONE);


            // Only these two exception types show a toast; any other failure just hides the
            // progress bar without a message.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {

                Toast.makeText(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

                // Invalid request

            } else if (e instanceof FirebaseTooManyRequestsException) {

                Toast.makeText(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();

                // The SMS quota for the project has been exceeded

            }

        }

        @Override
        public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);


            progressBar.setVisibility(View.GONE);


            // Stored for verifyVerificationCode; the same id is also handed to VerifyCode under
            // the extra "code", so that extra carries the verification id rather than the SMS
            // digits.
            codeSent = s;

            Toast.makeText(LoginActivity.this, "Verification code sent.", Toast.LENGTH_SHORT).show();


            Intent intent = new Intent(LoginActivity.this, VerifyCode.class);
            intent.putExtra("phoneNumber", phoneNumberWithCountryCode);
            intent.putExtra("code", s);
            startActivity(intent);
        }

        @Override
        public void onCodeAutoRetrievalTimeOut(String s) {
            super.onCodeAutoRetrievalTimeOut(s);
        }
    };


    /**
     * Validates before calling Firebase; each rejection clears the progress bar the click handler
     * just showed.
     */
    public void sendVerificationCode(String mobile) {

        // mobile always holds the picker's code, so emptiness is checked on the typed number.
        if (L_phoneNo.getText().toString().isEmpty()) {

            L_phoneNo.setError("Phone no required");
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Length counts the country code and any separators, so "+44" plus six digits (9
        // characters) passes while "+1" plus six digits (8) is rejected.
        if (mobile.length() < 9) {

            L_phoneNo.setError("Please enter a valid phone");
            progressBar.setVisibility(View.GONE);
            return;
        }


        // Waits up to 60 seconds for auto-retrieval; passing the activity ties the callbacks to
        // this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                mobile,
                60,
                TimeUnit.SECONDS,
                LoginActivity.this,
                mCallbacks);
    }


    /**
     * Combines the stored verification id with the user's code; an exception while building the
     * credential or starting sign-in is reported as a wrong code, while a rejected code arrives
     * later in onComplete.
     */
    private void verifyVerificationCode(String code) {

        try {

            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(codeSent, code);

            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {

            Toast toast = Toast.makeText(LoginActivity.this, "Verification Code is wrong", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();


            progressBar.setVisibility(View.GONE);

        }

    }


    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

        mAuth = FirebaseAuth.getInstance();

        // The listener is scoped to this activity, so the routing below runs on the main thread
        // while the activity is active.
        mAuth.signInWithCredential(credential).addOnCompleteListener(LoginActivity.this,
                new OnCompleteListener<AuthResult>() {

                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {


                            progressDialog.dismiss();

                            Toast.makeText(LoginActivity.this, "Verified successfully", Toast.LENGTH_SHORT).show();


                            // Common.prefs must be assigned here because isEmergencyContactExist
                            // reads it statically.
                            Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
                            Common.editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();

                            String myName = Common.prefs.getString("myName","Not set");

                            // A missing name reads as "Not set"; it and an empty name both send
                            // the user to Profile first.
                            if (!myName.isEmpty() && !myName.equals("Not set")) {

                                if(isEmergencyContactExist()) {

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    // Clearing the task removes the login screens from the back
                                    // stack, so Back cannot return to them.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                                else {

                                    Intent intent = new Intent(LoginActivity.this, NameAndGuardian.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                            Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(LoginActivity.this, Profile.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // hide keeps the dialog for reuse, so a later onVerificationCompleted
                            // can show it again.
                            progressDialog.hide();
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                Toast.makeText(LoginActivity.this, "Incorrect verification code", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
    }

    /**
     * True when any of four saved slots holds a real value, meaning not empty and not "Not set".
     * The first slot is read from "emergencyContact1", the combined code and number that
     * NameAndGuardian saves. The other three are read from "emergencyNumberN". The chain stops at
     * the first filled slot.
     */
    public static boolean isEmergencyContactExist()
    {
        boolean exist = false;

        String emergencyContact1 = Common.prefs.getString("emergencyContact1","Not set");

        String emergencyNumber2 = Common.prefs.getString("emergencyNumber2","Not set");

        String emergencyNumber3 = Common.prefs.getString("emergencyNumber3","Not set");

        String emergencyNumber4 = Common.prefs.getString("emergencyNumber4","Not set");

        if(!emergencyContact1.equals("Not set") && !emergencyContact1.isEmpty() )
        {
            exist =  true;
        }
        else  if(!emergencyNumber2.equals("Not set") && !emergencyNumber2.isEmpty() )
        {

            exist =  true;
        }
        else  if(!emergencyNumber3.equals("Not set") && !emergencyNumber3.isEmpty() )
        {

            exist =  true;
        }
        else if(!emergencyNumber4.equals("Not set") && !emergencyNumber4.isEmpty() )
        {

            exist =  true;
        }

        return exist;

    }


}
