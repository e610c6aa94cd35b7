/*
 * Shows the splash layout for 700 ms, then routes by sign-in state and permissions. A Firebase
 * auth state listener sends a signed-in user with all five checked permissions to checking.
 * checking picks Profile, NameAndGuardian or MainActivity from saved preferences. A signed-out
 * user goes to LoginActivity. Missing permissions are requested with code 100 (signed in) or 101
 * (signed out), and onRequestPermissionsResult resumes the matching path or finishes this
 * activity.
 */
package com.jallelia.Login;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.jallelia.Common;
import com.jallelia.MainActivity;
import com.jallelia.Navigation.Profile;
import com.jallelia.R;

public class Splash extends AppCompatActivity {


    FirebaseAuth mAuth;
    FirebaseAuth.AuthStateListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

         // The no-argument Handler posts to this thread's looper, so splash runs on the main
         // thread after the delay.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {


                 splash();
             }
         },700);

    }


    private void splash() {

        mAuth = FirebaseAuth.getInstance();

        listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                // Reads the current user from mAuth rather than the callback argument; both refer
                // to the same FirebaseAuth instance.
                if(mAuth.getCurrentUser() !=null)
                {

                    // Five permissions are checked, but the request below asks for four;
                    // ACCESS_COARSE_LOCATION is not in it.
                    if (ActivityCompat.checkSelfPermission(Splash.this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                    )

                    {
                        checking();
                    }

                    else  {
                        // Code 100 marks the signed-in path, so the result handler continues with
                        // checking.
                        ActivityCompat.requestPermissions(Splash.this, new String[]
                                {
                                        ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK,
                                        Manifest.permission.READ_CONTACTS, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                }, 100);
                    }
                }

                else {

                    if (ActivityCompat.checkSelfPermission(Splash.this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(Splash.this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                    )
                    {
                        Intent secondActivity = new Intent(Splash.this, LoginActivity.class);
                        startActivity(secondActivity);
                        finish();
                    } else {
                        // Code 101 marks the signed-out path, so the result handler continues to
                        // LoginActivity.
                        ActivityCompat.requestPermissions(Splash.this, new String[]
                                {
                                        ACCESS_FINE_LOCATION,Manifest.permission.WAKE_LOCK,
                                        Manifest.permission.READ_CONTACTS,REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                                }, 101);
                    }
                }
            }
        } ;

        // All routing happens inside the listener; it is removed right after being added, so later
        // sign-in changes do not trigger it.
        mAuth.addAuthStateListener(listener);

        mAuth.removeAuthStateListener(listener);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            // Only grantResults[0] decides, which is ACCESS_FINE_LOCATION in both request arrays;
            // the other permissions may be denied and routing still continues.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                checking();
            } else {
                Toast.makeText(this, "Location Permission not available", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent secondActivity = new Intent(Splash.this, LoginActivity.class);
                startActivity(secondActivity);
                finish();
            } else {
                Toast.makeText(this, "Location Permission not available", Toast.LENGTH_SHORT).show();
                finish();

            }
        }

    }



    /**
     * Same routing as LoginActivity after sign-in: no saved name goes to Profile, no emergency
     * contact goes to NameAndGuardian, otherwise MainActivity, each clearing the task.
     */
    public void checking()
    {

        // Must run before isEmergencyContactExist, which reads Common.prefs.
        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE).edit();

        String myName = Common.prefs.getString("myName", "Not set");

        if (!myName.isEmpty() && !myName.equals("Not set")) {

            if(isEmergencyContactExist()) {

                Intent intent = new Intent(Splash.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
            else {

                Intent intent = new Intent(Splash.this, NameAndGuardian.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(Splash.this, Profile.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

    }
    /**
     * True when "emergencyContact1" or any of "emergencyNumber2" to "emergencyNumber4" holds a
     * value other than empty or "Not set"; for example, only emergencyNumber3 set still returns
     * true.
     */
    public boolean isEmergencyContactExist()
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
