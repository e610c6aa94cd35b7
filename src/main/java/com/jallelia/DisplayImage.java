/*
 * Shows the stored profile image and replaces it with one the user picks in the system document
 * picker. onCreate binds the shared Common.prefs and editor, then showImage draws either the
 * stored URI through Picasso or the default icon. A pick comes back in onActivityResult, which
 * keeps read access to the URI, writes it under myImage and draws again.
 */
package com.jallelia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows the profile photo large and lets the user choose another one. The chosen image's URI is
 * stored under myImage, which Profile loads on resume.
 */
public class DisplayImage extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the result of this pick.
     */
    static final int PICK_IMAGE = 1;
    ImageView DI_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_image);

        Common.prefs = getSharedPreferences(Common.MY_PREFS_NAME, MODE_PRIVATE);
        Common.editor = Common.prefs.edit();
        DI_image = findViewById(R.id.DI_image);
        showImage();

        findViewById(R.id.DI_chooseBtn).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });
    }

    private void showImage() {
        // A missing key reads as "Not set", which falls back to the built-in icon without a
        // Picasso load.
        String myImage = Common.prefs.getString("myImage", "Not set");
        if (myImage.equals("Not set")) {
            DI_image.setImageResource(R.drawable.ic_user);
        } else {
            // The placeholder shows while loading, and the error drawable replaces a failed load,
            // such as a URI that can no longer be read, so the default icon still appears.
            Picasso.get().load(myImage).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(DI_image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the stored image and the view unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri image = data.getData();
            // Kept readable after a restart, since Profile loads it again on every resume.
            getContentResolver().takePersistableUriPermission(image, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Common.editor.putString("myImage", image.toString());
            Common.editor.apply();
            showImage();
        }
    }
}
