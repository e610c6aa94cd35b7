/*
 * Resolves the manifest's launcher intent and checks that it names StepActivity. It then starts
 * that activity with the intent, checks the terms checkbox and Get started button texts, and
 * renders the window into a PNG. NATIVE graphics mode makes drawing produce real pixels, so the
 * saved image shows the screen as drawn.
 */
package com.jallelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start, as a launcher does it: the manifest's launcher activity, drawn into target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheIntro() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("com.jallelia.NewIntro.StepActivity", launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        CheckBox terms = activity.findViewById(R.id.WS_checkBox);
        Button getStarted = activity.findViewById(R.id.WS_getStartedBtn);
        assertTrue(terms.getText().toString().contains("Terms and Conditions"));
        assertEquals("Get started", getStarted.getText().toString());

        View window = activity.getWindow().getDecorView();
        // setup() has already run the lifecycle, so the decor view has a laid-out width and height
        // to size the bitmap.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
