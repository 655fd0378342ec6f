package com.prileza.wsmguest.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.service.RemoteDesktopService;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

import java.util.HashMap;

/**
 * Progress shown while connecting. The last status text for each control key is kept in a static
 * map so a new dialog for that key shows it again.
 */
public final class ConnectingProgressDialog extends ProgressDialog implements DesktopSessionListener
{
    private static HashMap messages = new HashMap();
    private int controlKey;
    private String defaultTitle;
    private static boolean debugLog = false;
    WGuestControl control;
    boolean ready = true;

    /** Construct */
    public ConnectingProgressDialog(Context context)
    {
        super(context);
        log("ConnectingProgressDialog");

        // Prepare a non-cancelable dialog with a cancel button.
        setCancelable(false);

        defaultTitle = context.getResources().getString(R.string.conprogress_dialog_title);
        setTitle(defaultTitle);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.button_cancel),
                new CancelClickListener(this));

        // Add listeners for show and dismiss events.
        setOnShowListener(new ShowListener(this));
        setOnDismissListener(new DismissListener(this));
    }

    /** Initializes the control fields and registers for session messages. */
    public void prepare(Bundle args)
    {
        log("prepare");
        // A missing key reads as 0.
        controlKey = args.getInt("control_key");
        control = WGuestControl.getControlByKey(controlKey);
        ready = true;

        // Listener registration happens here rather than on show.
        RemoteDesktopService.getCurrentService().addSessionListener(this);

        String msg = (String) messages.get(controlKey);
        setMessage(msg == null ? defaultTitle : msg);
    }

    /** {@inheritDoc} */
    @Override
    public void onMessage(Message msg)
    {
        // Throw out messages from unknown sources.
        log("handleMessage");
        // Messages from other controls are ignored.
        if (msg.obj != control)
            return;

        boolean dismiss = false;
        switch (msg.what)
        {
            case 103:
            case 104:
            case 108:
                dismiss = true;
                break;

            // Close by itself as soon as the connection gets established.
            case 105:
                dismiss = true;
                ready = true;
                break;
            // Stores the status text so it survives the dialog being recreated.
            case 106:
                Bundle data = msg.getData();
                String text = data.getString("message");
                messages.put(controlKey, text);
                setMessage(text);
                break;
        }

        if (dismiss)
        {
            // The status is cleared on close so the next connection starts with the default title.
            messages.remove(controlKey);
            dismiss();
        }
    }

    /** Marks the dialog not ready, so its dismissal drops the half-open connection. */
    static void cancelConnection(ConnectingProgressDialog dialog)
    {
        dialog.ready = false;
        messages.remove(dialog.controlKey);
    }

    /** Drops the status text and the control of a dismissed dialog. */
    static void releaseResources(ConnectingProgressDialog dialog)
    {
        messages.remove(dialog.controlKey);
        dialog.control = null;
    }

    /** Prints debug log messages */
    static void log(String s)
    {
        if (debugLog)
            WLog.v("ConnectingProgressDialog: " + s);
    }
}
