/*
 * Non-cancelable dialog that asks for a six-digit authentication code for an account and reports
 * the result to MyCloudService through handler messages, not through a connection control. The
 * constructor inflates the view and attaches the helper listeners. prepare must set args before
 * the dialog is used, because the cancel and submit listeners forward that Bundle to the service
 * handler.
 */
package com.prileza.wsmguest.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.wsmguest.v18.R;

public final class MyCloudAuthDialog extends AlertDialog
{
    private Activity activity;
    private TextView messageView;

    Bundle args;

    EditText authCodeField;

    /** Construct */
    public MyCloudAuthDialog(Activity activity)
    {
        super(activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.activity = activity;

        setCancelable(false);
        setTitle(R.string.login_authcode_title);

        final View view = getLayoutInflater().inflate(R.layout.login_auth_code, null);
        authCodeField = (EditText)view.findViewById(R.id.login_auth_code);
        messageView = (TextView)view.findViewById(R.id.message);
        setView(view);

        setButton(BUTTON_NEGATIVE, activity.getText(R.string.login_btn_cancel),
                new MyCloudCancelListener(this));
        // Placeholder listener; MyCloudShowListener replaces the button's click handling after
        // show, so an empty code keeps the dialog open.
        setButton(BUTTON_POSITIVE, activity.getText(R.string.login_btn_login),
                new MyCloudNoOpListener(this));

        setOnShowListener(new MyCloudShowListener(this));
        setOnDismissListener(new MyCloudDismissListener(this));
    }

    /**
     * Unlike AuthCodeDialog, no flags are read: the field is always limited to six characters with
     * numeric input.
     */
    public void prepare(final Activity activity, final Bundle args)
    {
        this.args = args;
        this.activity = activity;

        authCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        authCodeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        authCodeField.setText("");
        // The account from args, or an empty string when it is absent, fills the placeholder of
        // the login message.
        messageView.setText(getContext().getString(R.string.mycloud_2fa_login_message, args.getString("account", "")));
    }
}
