// Stand-in for the alert dialog library com.irozon.alertview, which no reachable registry serves.
package com.irozon.alertview.interfaces;

import com.irozon.alertview.objects.AlertAction;

public interface AlertActionListener {
    void onActionClick(AlertAction action);
}
