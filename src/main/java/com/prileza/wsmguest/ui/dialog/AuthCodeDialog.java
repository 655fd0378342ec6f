/*
 * Non-cancelable dialog that collects a second-factor authentication code for a WGuestControl
 * connection. The constructor inflates the view and attaches the helper listeners. prepare must
 * then be called with the control and a state Bundle before the dialog is used, because the cancel
 * and submit listeners read the control and args fields that prepare sets. While shown, the dialog
 * is registered as a session listener and dismisses itself on session messages 103, 104 or 105
 * from its own control.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.service.DesktopSessionListener;
import com.prileza.wsmguest.v18.R;
import com.prileza.wsmguest.wguest.WGuestControl;

public final class AuthCodeDialog extends AlertDialog implements DesktopSessionListener
{
    private MainActivity activity;
    private TextView messageView;

    WGuestControl control;
    Bundle args;

    EditText authCodeField;

    public AuthCodeDialog(MainActivity activity)
    {
        super(activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.activity = activity;

        setCancelable(false);
        setTitle(R.string.login_authcode_title);

        View view = getLayoutInflater().inflate(R.layout.login_auth_code, null);
        authCodeField = (EditText)view.findViewById(R.id.login_auth_code);
        messageView = (TextView)view.findViewById(R.id.message);
        setView(view);

        setButton(BUTTON_NEGATIVE, activity.getText(R.string.login_btn_cancel),
                new AuthCancelListener(this));
        // The positive button gets a no-op listener here; AuthShowListener replaces the button's
        // click handling after show, so an empty code keeps the dialog open instead of the default
        // auto-dismiss.
        setButton(BUTTON_POSITIVE, activity.getText(R.string.login_btn_login),
                new AuthNoOpListener(this));

        setOnShowListener(new AuthShowListener(this));
        setOnDismissListener(new AuthDismissListener(this));
    }

    /** {@inheritDoc} */
    @Override
    public void onMessage(Message msg)
    {
        // A message whose obj is a different control maps to -1, which matches no case, so only
        // this dialog's own control can close it.
        switch (msg.obj == control ? msg.what : -1)
        {
            case 103:
            case 104:
            case 105:
                dismiss();
                break;
        }
    }

    /**
     * A null control returns at once and leaves the earlier args, control and field contents in
     * place.
     */
    public void prepare(MainActivity activity, WGuestControl control, Bundle state)
    {
        if (control == null)
            return;

        args = state;
        this.control = control;
        this.activity = activity;

        int flags = args.getInt("flags", 0);
        int codeLength = args.getInt("codeLength", 6);

        // Out-of-range lengths fall back to 64: codeLength 0 or 100 both give a 64-character
        // limit, while the default of 6 is kept.
        if (codeLength <= 0 || codeLength > 64)
            codeLength = 64;

        authCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        // Bit value 4 of flags selects numeric input; otherwise the field takes text shown as a
        // visible password.
        authCodeField.setInputType((flags & 4) != 0 ? InputType.TYPE_CLASS_NUMBER : (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        // Clears any code typed during an earlier showing of this same dialog instance.
        authCodeField.setText("");

        // A missing message2fa entry leaves the message view empty.
        messageView.setText(args.getString("message2fa", ""));
    }
}
