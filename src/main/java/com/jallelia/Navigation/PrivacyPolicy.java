/*
 * Shows the privacy policy text on a screen locked to portrait, with a toolbar whose back arrow
 * closes it.
 */
package com.jallelia.Navigation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jallelia.R;

public class PrivacyPolicy extends AppCompatActivity {
    TextView privacy_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_privacy_policy);

        privacy_text = findViewById(R.id.privacy_text);
        // The movement method lets the TextView scroll its own text when the policy is longer than
        // the view.
        privacy_text.setMovementMethod(ScrollingMovementMethod.getInstance());

        Toolbar toolbar = findViewById(R.id.privacy_policy_toolbar);
        setSupportActionBar(toolbar);
        // This must come after setSupportActionBar, or getSupportActionBar would not return this
        // toolbar; the up arrow is shown and the title is hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow only finishes this activity.
                finish();
            }
        });
    }
}
