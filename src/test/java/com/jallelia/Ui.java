/*
 * Static helpers that drive the app's screens in Robolectric tests: launching activities, typing
 * into and tapping views, answering dialogs, reading field errors and preferences, and cutting the
 * device off the network. Most actions end with idle(), which runs the tasks queued on the main
 * looper, so a test sees their effects at once. signIn goes through phone verification end to end:
 * it asks for a code, reads it back from the log through smsCode, and redeems it. signOut drops
 * the shared FirebaseAuth instance.
 */
package com.jallelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a user does under Robolectric: start screens as Android would, type, tap, read. */
final class Ui {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Tests see the app's saved values only while this name equals the one the app passes to
        // getSharedPreferences.
        return context().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    static void idle() {
        // Without this, posted work such as onCodeSent or a click's follow-up would stay queued
        // and the test would read stale state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity an intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // An intent without a component throws NullPointerException here, so only explicit
            // intents can be started.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible
            // before it is returned.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test rather than forcing every caller to
            // handle a checked exception.
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(new Intent(context(), screen));
    }

    /** The activity the app started last (Robolectric hands them back newest first); a null class takes any. */
    static Intent nextStarted(Class<?> expected) {
        idle();
        // Each call consumes the intent it returns, so a second call yields the activity started
        // before it, or null once none remain.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (expected != null) {
            // Compared by fully qualified name, so a subclass of the expected screen does not
            // pass.
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /**
     * No idle here: whatever the text change posts runs at the next click or idle.
     */
    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        idle();
    }

    static CharSequence error(Activity activity, int field) {
        return ((EditText) activity.findViewById(field)).getError();
    }

    /** Taps the button with that text in the dialog shown last. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // Searches the latest dialog's whole view tree, so buttons added as a custom view, like
        // those AlertView puts in its LinearLayout, are found too.
        Button button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        idle();
    }

    /** Every network of the phone disconnected. */
    static void offline() {
        for (NetworkInfo network : ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /** Taps the picker and chooses the country from its list, e.g. "United Kingdom (+44)". */
    static void pickCountry(Activity activity, int picker, String country) {
        click(activity, picker);
        // Relies on click having idled, so the dialog the picker opened is the latest one.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // The whole label must match, calling code included, and the first equal item wins.
            if (items.getItem(i).toString().equals(country)) {
                shadowOf(list).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no country " + country);
    }

    /** The code the sign-in stand-in texted last (its SMS is the log). */
    static String smsCode() {
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("FirebaseAuth");
        // The newest FirebaseAuth entry wins when several codes were asked for; with no entry,
        // get(-1) throws IndexOutOfBoundsException.
        Matcher code = Pattern.compile(": (\\d{6}) is your verification code").matcher(sms.get(sms.size() - 1).msg);
        assertTrue(code.find());
        return code.group(1);
    }

    /** Signs in through the sign-in stand-in, as LoginActivity and VerifyCode do. */
    static void signIn(String number) {
        // A one-element array lets the anonymous callback hand back the id, since a captured local
        // must be effectively final.
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS,
                Robolectric.buildActivity(Activity.class).setup().get(),
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }

                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        // onCodeSent is posted to the main looper, so the id is still null until this runs; for a
        // malformed number onVerificationFailed runs instead and the null id matches no issued
        // code, so no one is signed in.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], smsCode()));
        // Lets screens react to the new current user before the test goes on.
        idle();
    }

    /** The stand-in keeps its user for the process, as Robolectric keeps statics between tests. */
    static void signOut() {
        // The next getInstance then builds a new FirebaseAuth with no user and no listeners;
        // listeners left on the old instance hear of no later sign-in.
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
    }

    private static Button find(View view, String text) {
        // isShown skips hidden buttons, and the search is depth-first in child order, so the first
        // visible button with that exact text wins.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
