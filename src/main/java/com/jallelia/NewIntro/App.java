/*
 * Records whether the app is launching for the first time, as one boolean in a private
 * SharedPreferences file.
 */
package com.jallelia.NewIntro;

import android.content.Context;
import android.content.SharedPreferences;

public class App {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "our-own-app";

    private static final String IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch";

    public static boolean status = false;

    public App(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the life of the instance. setFirstTimeLaunch writes through it
        // with commit(), which is synchronous.
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }


    public boolean isFirstTimeLaunch() {
        // Returns true until setFirstTimeLaunch has stored a value, because true is the default
        // for a missing key.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
