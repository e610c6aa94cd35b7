/*
 * Activity sized like a dialog that shows one of three system AlertDialogs chosen by the "opener"
 * extra: a send confirmation, a missing-contact notice or a no-internet notice. Confirming sends
 * the "msg" extra to every filled emergency contact slot through TwilioAsyncTask and then shows a
 * "Sent!" notice. NO and each notice's OK end the activity and remove its task. Every dialog is
 * non-cancelable, so a button is the only way out. isAppRunning is a separate static helper that
 * looks for a process by name.
 */
package com.jallelia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class CustomDialog extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);

        int width = this.getResources().getDisplayMetrics().widthPixels;

        // 70% of screen width, so 756 pixels on a 1080-pixel screen. Height wraps the dialog
        // content.
        getWindow().setLayout(((int) (width * 0.7)), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the send opener uses title, content, confirm and msg. The other two dialogs use
        // fixed text.
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String confirm = getIntent().getStringExtra("confirm");
        String msg = getIntent().getStringExtra("msg");
        String opener = getIntent().getStringExtra("opener");

        // The "opener" extra must be present because equals is called on it. Any value other than
        // the three shown opens no dialog.
        if (opener.equals("send"))
        {
            ShowCustomDialog(title, content, confirm, msg);
        }
        else if (opener.equals("emergency"))
        {
            ShowEmergencyDialog();
        }
        else if (opener.equals("internet"))
        {
            ShowInternetDialog();
        }
    }

    /**
     * Matches only a process whose name equals packageName exactly. A null process list gives
     * false.
     */
    public static boolean isAppRunning(final Context context, final String packageName)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos)
            {
                if (processInfo.processName.equals(packageName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * onCreate passes the "title" extra, the question, as the message and the "content" extra as
     * the title. m is the body sent to each contact.
     */
    private void ShowCustomDialog(String message, String title, String positiveButtonText, String m)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(CustomDialog.this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Same send rule as the custom screen: each of the four slots that is neither
                // empty nor "Not set" gets its own TwilioAsyncTask with m plus the sender's name
                // and callback number.
                String contact1 = Common.prefs.getString("emergencyContact1", "Not set");
                String contact2 = Common.prefs.getString("emergencyContact2", "Not set");
                String contact3 = Common.prefs.getString("emergencyContact3", "Not set");
                String contact4 = Common.prefs.getString("emergencyContact4", "Not set");
                String myPhoneNo = Common.prefs.getString("myPhoneNo", "Not set");
                String name = Common.prefs.getString("myName", "Not set");

                if (!contact1.equals("Not set") && !contact1.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact1, m + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact2.equals("Not set") && !contact2.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact2, m + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact3.equals("Not set") && !contact3.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact3, m + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }
                if (!contact4.equals("Not set") && !contact4.isEmpty())
                {
                    new TwilioAsyncTask(getBaseContext()).execute(contact4, m + "\nBy: " + name + "\nCallBack# " + myPhoneNo);
                }

                // Shown right after the tasks are queued, not after they complete.
                AlertDialog.Builder alert2 = new AlertDialog.Builder(CustomDialog.this);
                alert2.setTitle("Sent!");
                alert2.setMessage("Your SMS has been delivered!");
                alert2.setPositiveButton("OK", new AlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // finishAndRemoveTask ends the activity and also removes its task from the
                        // recent-tasks list. Every exit path here repeats these three calls.
                        finishAndRemoveTask();
                        finish();
                        dialog.dismiss();
                    }
                });
                // Non-cancelable, so back presses and outside touches can't bypass the OK that
                // ends the activity.
                alert2.setCancelable(false);
                alert2.show();
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Declining sends nothing and closes the activity the same way as OK.
                finishAndRemoveTask();
                finish();
                dialog.dismiss();
            }
        });
        // Without this, closing the dialog with back would leave the activity's window open with
        // no dialog.
        alert.setCancelable(false);
        alert.show();

    }

    private void ShowInternetDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(CustomDialog.this);

        alert.setTitle("Oops...");
        alert.setMessage("No Internet Connection");
        alert.setPositiveButton("OK", new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finishAndRemoveTask();
                finish();
                dialog.dismiss();
            }
        });

        // As with the other dialogs, only the button can close it.
        alert.setCancelable(false);

        alert.show();

    }

    private void ShowEmergencyDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(CustomDialog.this);

        alert.setTitle("Sorry!");
        // Shown for the "emergency" opener. The caller decides when contacts count as missing.
        alert.setMessage("Atleast one Emergency Contact Required.");
        alert.setPositiveButton("OK", new AlertDialog.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finishAndRemoveTask();
                finish();
                dialog.dismiss();
            }

        });

        alert.setCancelable(false);

        alert.show();

    }
}
