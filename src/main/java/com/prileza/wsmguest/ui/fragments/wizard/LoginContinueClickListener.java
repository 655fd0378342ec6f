/*
 * Click handler for the login step's continue button: it checks both fields, stores the remember
 * choice, copies the typed password onto the fragment, shows the progress dialog and starts the
 * login through the cloud service, whose outcome reaches the fragment's onMessage.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.view.View;
import android.widget.Toast;
import android.text.TextUtils;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.v18.R;

final class LoginContinueClickListener implements View.OnClickListener {
  final LoginWizardFragment fragment;

  LoginContinueClickListener(LoginWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View v) {
    // TextUtils.isEmpty treats null and zero length as empty, so a blank email or password stops
    // at the toast with nothing saved or sent; a value of only spaces passes.
    boolean valid = !TextUtils.isEmpty(this.fragment.emailField.getText())
        && !TextUtils.isEmpty(this.fragment.passwordField.getText());
    if (!valid) {
      Toast.makeText(this.fragment.getActivity(), R.string.invalid_credentials,
          Toast.LENGTH_SHORT).show();
      return;
    }
    AppPrefs.setMyCloudPasswordRemember(fragment.getActivity(), fragment.checkerSwitch.isChecked());
    this.fragment.passwordText = fragment.passwordField.getText().toString();
    String user = this.fragment.emailField.getText().toString();
    this.fragment.showProgressDialog();

    // webUrl is kept on the fragment because onMessage saves it with the account after a
    // successful reply.
    if (AppFlavor.isNetopGuest()) {
      this.fragment.webUrl = XmlConfigGuest.getDefaultWebconnectURL();
      MyCloudService.startLoginWithDomain(fragment.webUrl, user, fragment.passwordText,
          this.fragment.domainField.getText().toString());
    } else {
      this.fragment.webUrl = XmlConfigGuest.GetMyCloudWebUrl();
      MyCloudService.startLogin(user, this.fragment.passwordText, fragment.webUrl);
    }
  }
}
