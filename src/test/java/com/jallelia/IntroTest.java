/*
 * Robolectric tests of the intro screen, StepActivity, which gates the first launch behind a terms
 * checkbox and routes later launches. The first-launch flag lives in App and persists across
 * launches. Later-launch tests therefore clear it with setFirstTimeLaunch(false) before starting
 * StepActivity. On that path the launch publishes a dynamic shortcut and forwards to Splash. An
 * open link's featureName picks an extra screen that is started before Splash.
 */
package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.jallelia.Login.Splash;
import com.jallelia.Navigation.Profile;
import com.jallelia.NewIntro.App;
import com.jallelia.NewIntro.StepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void firstLaunchNeedsTheTermsThenStoresTheDefaultsAndOpensSplash() {
        StepActivity intro = start(StepActivity.class);
        // Tapping Get started with the box unchecked shows a toast and starts nothing.
        click(intro, R.id.WS_getStartedBtn);
        assertEquals("Check Terms and Conditions", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        ((CheckBox) intro.findViewById(R.id.WS_checkBox)).setChecked(true);
        // Once the box is checked, the tap starts Splash, finishes the intro, clears the
        // first-launch flag and writes default preferences for speed, button mode and SMS.
        click(intro, R.id.WS_getStartedBtn);
        nextStarted(Splash.class);
        assertTrue(intro.isFinishing());
        assertFalse(new App(context()).isFirstTimeLaunch());
        assertEquals("50mph", prefs().getString("maxSpeed", null));
        assertEquals("start automatically", prefs().getString("buttonValue", null));
        assertTrue(prefs().getBoolean("allowSms", false));
    }

    @Test
    public void laterLaunchGoesToSplashAndPushesTheShotsFiredShortcut() {
        new App(context()).setFirstTimeLaunch(false);
        start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        nextStarted(Splash.class);

        // Exactly one dynamic shortcut is expected, and its intent must be an ACTION_VIEW aimed at
        // MainActivity.
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(context());
        assertEquals(1, shortcuts.size());
        assertEquals("for sending shots fired alert", shortcuts.get(0).getLongLabel().toString());
        Intent shortcut = shortcuts.get(0).getIntent();
        assertEquals(Intent.ACTION_VIEW, shortcut.getAction());
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
    }

    @Test
    public void openLinkRoutesByFeatureName() {
        new App(context()).setFirstTimeLaunch(false);
        // The featureName query value is URL-encoded, so %20 decodes to a space; shots fired
        // routes to MainActivity and profile routes to Profile, with Splash started right after in
        // both cases.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://alerts/open?featureName=shots%20fired"), context(), StepActivity.class));
        nextStarted(MainActivity.class);
        nextStarted(Splash.class);

        start(new Intent(Intent.ACTION_VIEW, Uri.parse("app://alerts/open?featureName=profile"), context(), StepActivity.class));
        nextStarted(Profile.class);
        nextStarted(Splash.class);
    }
}
