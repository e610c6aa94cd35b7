// Stand-in for the alert dialog library com.irozon.alertview, which no reachable registry serves.
package com.irozon.alertview;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.irozon.alertview.objects.AlertAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and one button per added action, in the order added. A tap on
 * a button closes the dialog and then calls that action's listener.
 */
public class AlertView {
    private final String title;
    private final String message;
    private final List<AlertAction> actions = new ArrayList<>();

    public AlertView(String title, String message, AlertStyle style) {
        this.title = title;
        this.message = message;
    }

    /** Only the light theme exists here, and it is the dialog's own look. */
    public void setTheme(AlertTheme theme) {
    }

    public void addAction(AlertAction action) {
        actions.add(action);
    }

    public void show(AppCompatActivity activity) {
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(buttons)
                .create();
        for (AlertAction action : actions) {
            Button button = new Button(activity);
            button.setText(action.getTitle());
            if (action.getStyle() == AlertActionStyle.POSITIVE) {
                button.setTextColor(0xFF1565C0);
            }
            button.setOnClickListener(v -> {
                dialog.dismiss();
                action.getListener().onActionClick(action);
            });
            buttons.addView(button);
        }
        dialog.show();
    }
}
