/*
 * Login step of the wizard: it prefills the form from saved preferences, lets the continue
 * listener start a cloud login, and turns the service's replies into toasts, a dialog or the move
 * to the main activity. It registers with the cloud service on attach and unregisters on detach,
 * so replies reach it for as long as it is attached. The progress dialog shown before a request is
 * cancelled when a 1002 reply arrives and dismissed on detach.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.service.CloudMessageListener;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.ui.SetupWizardActivity;
import com.prileza.wsmguest.v18.R;

public class LoginWizardFragment extends AbstractWizardFragment implements
		CloudMessageListener {
	/**
	 * Package-visible so the click listeners in this package can read the form; the views are set
	 * in onViewCreated.
	 */
	EditText emailField;
	EditText passwordField;
	EditText domainField;
	org.jraf.android.backport.switchwidget.Switch checkerSwitch;
	String passwordText;
	/**
	 * Set by the continue listener before each login and saved with the account on success.
	 */
	String webUrl;
	private ProgressDialog progressDialog;

	final void showProgressDialog() {
		Activity activity = getActivity();
		this.progressDialog = ProgressDialog.show(activity,
				activity.getString(R.string.progress_dialog_title),
				activity
						.getString(R.string.progress_dialog_text,
								activity
										.getString(R.string.webconnect_profile_name)));
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MyCloudService.addListener(this);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_wizard_layout,
				container, false);
	}

	public void onDetach() {
		super.onDetach();
		MyCloudService.removeListener(this);
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public final void onMessage(Message msg) {
		// Worked case for 1002: arg1 200 with arg2 0 gives 0 and the success path; arg1 200 with
		// arg2 32 gives 32 and the locked-out text; arg1 401 ignores arg2 and gives the
		// authentication text.
		switch (msg.what) {
		case 1002:
			int result = msg.arg1;
			int code = msg.arg2;
			// A 200 status defers to the result code carried in arg2
			if (result == 200) {
				result = code;
			}
			if (this.progressDialog != null) {
				this.progressDialog.cancel();
			}
			if (result != 0) {
				int messageId;
				switch (result) {
				case 31:
					// A copy of the bundle in obj is handed to activity dialog 3; no toast is
					// shown and nothing is saved.
					Bundle args = new Bundle((Bundle) msg.obj);
					getActivity().showDialog(3, args);
					return;
				case 32:
					messageId = R.string.mycloud_account_locked_out;
					break;
				case 33:
					messageId = R.string.mycloud_account_disabled;
					break;
				case 401:
				case 403:
					messageId = R.string.msg_myCloud_error_authentication;
					break;
				case 404:
				case 500:
					messageId = R.string.msg_myCloud_error_content;
					break;
				case 408:
				case 14002:
					messageId = R.string.msg_myCloud_error_request_timeout;
					break;
				default:
					messageId = R.string.msg_myCloud_error_unknown;
					break;
				}
				String message = getString(messageId, getActivity()
						.getString(R.string.webconnect_profile_name));
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				return;
			}
			Activity activity = getActivity();
			// The account is saved from the form fields; in the default flavor the password is
			// stored only when the switch is on, and an empty string takes its place otherwise.
			AppPrefs.setMyCloudConfigure(activity, false);
			String password = this.passwordField.getText().toString();
			String email = this.emailField.getText().toString();
			boolean remember = this.checkerSwitch.isChecked();
			if (AppFlavor.isNetopGuest()) {
				XmlConfigGuest.saveMyCloudProfile(webUrl, email, password,
						this.domainField.getText().toString());
			} else {
				if (remember) {
					XmlConfigGuest.saveMyCloudWebAccount(email, password, webUrl);
				} else {
					XmlConfigGuest.saveMyCloudWebAccount(email, "", webUrl);
				}
			}
			// The setup activity is finished after the main activity starts, so Back does not
			// return to the wizard.
			MainActivity.showWizard = false;
			Intent intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
			activity.finish();
			return;
		case 1005:
			// Reopens the dialog and resends with this message's data; the next reply comes back
			// through this method.
			showProgressDialog();
			MyCloudService.startRequest(msg.getData());
			return;
		case 1006:
			Toast.makeText(getActivity(), R.string.invalid_credentials,
					Toast.LENGTH_SHORT).show();
			return;
		default:
			return;
		}
	}

	/**
	 * The views must be looked up here before the continue listener or onMessage read them, and
	 * the cast requires a SetupWizardActivity host. The stored password goes only into
	 * passwordText, not into the password field.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.emailField = ((EditText) view
				.findViewById(R.id.mycloud_email));
		this.passwordField = ((EditText) view
				.findViewById(R.id.mycloud_passwd));
		this.domainField = ((EditText) view
				.findViewById(R.id.mycloud_domain));
		this.checkerSwitch = ((org.jraf.android.backport.switchwidget.Switch) view
				.findViewById(R.id.wizard_checker));
		SetupWizardActivity setupActivity = (SetupWizardActivity) getActivity();
		this.emailField.setText(AppPrefs.getMyCloudUser(setupActivity));
		this.passwordText = AppPrefs
				.getMyCloudPassword(setupActivity);
		this.checkerSwitch.setChecked(AppPrefs
				.isMyCloudPasswordRemember(setupActivity));
		view.findViewById(R.id.forgot_passwd).setOnClickListener(
				new ForgotPasswordClickListener(this));
		view.findViewById(R.id.continue_button).setOnClickListener(
				new LoginContinueClickListener(this));
	}
}
