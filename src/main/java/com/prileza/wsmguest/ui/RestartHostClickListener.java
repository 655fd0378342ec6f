/*
 * Dialog button handler that asks the host to restart through the activity's control; a nonzero
 * result shows a long restart-failed toast and keeps the connection.
 */
package com.prileza.wsmguest.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.prileza.wsmguest.v18.R;

final class RestartHostClickListener implements DialogInterface.OnClickListener {

    final RemoteDesktopActivity activity;

    RestartHostClickListener(RemoteDesktopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        final int result = activity.control.restartHost();
        if (result != 0) {
            Toast.makeText(activity.getApplicationContext(),
                R.string.restart_failed, Toast.LENGTH_LONG).show();
        } else {
            // Only a result of 0 leads here, so the connection is dropped only after the restart
            // request succeeded.
            activity.control.disconnect();
        }
    }
}
