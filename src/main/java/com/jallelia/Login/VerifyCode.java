/*
 * Finishes phone sign-in. The user types the SMS code, which is paired with the verification id
 * from the starting intent to build a Firebase credential. On success, route reads the saved name
 * and starts the next screen as the root of a new task. On failure a toast appears and the user
 * can try again. The starting screen must put the verification id under "code" and the number
 * under "phoneNumber".
 */
package com.jallelia.Login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jallelia.Common;
import com.jallelia.MainActivity;
import com.jallelia.Navigation.Profile;
import com.jallelia.R;

/**
 * Takes the code sent to "phoneNumber" and signs in with the verification id passed as "code",
 * then routes like LoginActivity: name and contact to MainActivity, name only to NameAndGuardian,
 * else Profile.
 */
public class VerifyCode extends AppCompatActivity {

    TextView VC_phoneNo;
    EditText VC_code;
    Button VC_verifyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        VC_phoneNo = findViewById(R.id.VC_phoneNo);
        VC_code = findViewById(R.id.VC_code);
        VC_verifyBtn = findViewById(R.id.VC_verifyBtn);

        // The extra named "code" holds the verification id, not the SMS code; it is read once here
        // and reused on every tap.
        String verificationId = getIntent().getStringExtra("code");
        VC_phoneNo.setText(getIntent().getStringExtra("phoneNumber"));

        VC_verifyBtn.setOnClickListener(v -> {
            String code = VC_code.getText().toString().trim();
            if (code.isEmpty()) {
                VC_code.setError("Code required");
                return;
            }
            FirebaseAuth.getInstance()
                    .signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code))
                    .addOnCompleteListener(this, task -> {
                        if (task.isSuccessful()) {
                            Toast.makeText(this, "Verified successfully", Toast.LENGTH_SHORT).show();
                            route();
                        } else {
                            Toast.makeText(this, "Incorrect verification code", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }

    private void route() {
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = Common.prefs.edit();
        String myName = Common.prefs.getString("myName", "Not set");
        Class<?> next = Profile.class;
        // An empty or missing name keeps Profile. For example, myName "Not set" leads to Profile;
        // a saved name with a contact leads to MainActivity; a saved name without one leads to
        // NameAndGuardian.
        if (!myName.isEmpty() && !myName.equals("Not set")) {
            next = LoginActivity.isEmergencyContactExist() ? MainActivity.class : NameAndGuardian.class;
        }
        Intent intent = new Intent(this, next);
        // Clearing the task removes the sign-in screens from the back stack, so Back from the next
        // screen doesn't return to code entry.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
