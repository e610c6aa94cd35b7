/*
 * Robolectric tests of the Profile screen for a signed-in user. A first-time save moves on to
 * NameAndGuardian, while a later save only closes. Name and email are validated before anything is
 * stored. A photo picked through DisplayImage is saved as a URI preference and loaded by Picasso
 * into both the large view and the profile image. Every test signs out and then signs in with the
 * same number, so the phone field is prefilled from that sign-in. Picasso works off the main
 * thread, so awaitPhoto advances the main looper's clock and sleeps until a bitmap of the test
 * photo's width appears.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jallelia.Login.NameAndGuardian;
import com.jallelia.Navigation.Profile;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void signedIn() {
        // Signing out first drops any user left by another test before signing in with a fixed
        // number.
        signOut();
        signIn("+447700 900123");
        // The host starts Picasso's provider on a device; Robolectric starts none.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static String text(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getText().toString();
    }

    @Test
    public void firstSetupGoesOnToTheEmergencyContactAndLaterSaveCloses() {
        Profile profile = start(Profile.class);
        assertEquals("+447700 900123", text(profile, R.id.AP_myPhoneNumber));
        // The save button's label tells the two modes apart: Next on the first setup, Save once
        // the profile has been saved.
        assertEquals("Next", ((Button) profile.findViewById(R.id.AP_saveBtn)).getText().toString());
        type(profile, R.id.AP_myName, "Ana Silva");
        type(profile, R.id.AP_email, "ana@example.org");
        click(profile, R.id.AP_saveBtn);
        nextStarted(NameAndGuardian.class);
        assertTrue(profile.isFinishing());
        assertEquals("Ana Silva", prefs().getString("myName", null));

        profile = start(Profile.class);
        assertEquals("Ana Silva", text(profile, R.id.AP_myName));
        assertEquals("ana@example.org", text(profile, R.id.AP_email));
        assertEquals("Save", ((Button) profile.findViewById(R.id.AP_saveBtn)).getText().toString());
        click(profile, R.id.AP_saveBtn);
        assertTrue(profile.isFinishing());
        // A later save finishes Profile without starting any other screen.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void nameAndEmailChecks() {
        Profile profile = start(Profile.class);
        click(profile, R.id.AP_saveBtn);
        assertEquals("Name required", error(profile, R.id.AP_myName));

        // Name errors appear while typing: two characters already fail the minimum length.
        type(profile, R.id.AP_myName, "Al");
        assertEquals("Min. 3 character", error(profile, R.id.AP_myName));
        // Typing " a " clears the live error, yet saving flags it again, so the save check counts
        // the trimmed length (1) while the typing check counts all 3 characters.
        type(profile, R.id.AP_myName, " a ");
        assertNull(error(profile, R.id.AP_myName));
        click(profile, R.id.AP_saveBtn);
        assertEquals("Min. 3 character", error(profile, R.id.AP_myName));

        type(profile, R.id.AP_myName, "Ana");
        type(profile, R.id.AP_email, "ana@");
        click(profile, R.id.AP_saveBtn);
        assertEquals("Invalid email", error(profile, R.id.AP_email));
        // A failed check stores nothing, so the name preference is still absent.
        assertNull(prefs().getString("myName", null));
    }

    @Test
    public void chosenPhotoIsStoredAndShownLargeAndOnTheProfile() throws Exception {
        Profile profile = start(Profile.class);
        click(profile, R.id.AP_userImage);
        DisplayImage display = start(nextStarted(DisplayImage.class));
        ImageView large = display.findViewById(R.id.DI_image);
        // Before any pick, the large view shows the default ic_user drawable.
        assertEquals(R.drawable.ic_user, shadowOf(large.getDrawable()).getCreatedFromResId());

        // A real 7 x 5 PNG is written to the cache directory with ImageIO, so Picasso has a file
        // to decode and its width of 7 identifies it later.
        File photo = new File(context().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
        click(display, R.id.DI_chooseBtn);
        Intent picker = nextStarted(null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Returning RESULT_OK with the file URI to DisplayImage makes it store the URI string
        // under myImage and load the image into the large view.
        shadowOf(display).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Uri.fromFile(photo).toString(), prefs().getString("myImage", null));
        awaitPhoto(large);

        display.finish();
        // Finishing DisplayImage and opening Profile again checks that the stored URI is read back
        // into the profile image.
        awaitPhoto(start(Profile.class).findViewById(R.id.AP_userImage));
    }

    /**
     * Picasso decodes on its own threads and hands the photo (7 x 5 px) to the main thread in
     * batches 200 ms apart, so the clock has to move on.
     */
    private static void awaitPhoto(ImageView view) throws InterruptedException {
        // Up to 250 rounds of 50 ms looper time plus 20 ms real sleep give Picasso about 5 s of
        // real time and 12.5 s of looper time before the test fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable shown = view.getDrawable();
            // Only a BitmapDrawable 7 px wide counts, so the ic_user placeholder or any other
            // drawable keeps the loop going.
            if (shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 7) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("photo not shown");
    }
}
