/*
 * Starts a check of the cloud account using the values now in MyCloudAccountFragment's fields,
 * without saving them. The password placeholder is replaced by the stored password, and a blank
 * URL by the flavor's default. A dialog is then shown and MyCloudService runs the check; the Netop
 * flavor also sends the domain.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.text.TextUtils;
import android.view.View;

import com.prileza.utils.XmlConfigGuest;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.service.MyCloudService;

final class VerifyClickListener implements View.OnClickListener {
    final MyCloudAccountFragment owner;
    VerifyClickListener(MyCloudAccountFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View ignore) {
        String user = owner.userNameField.getText().toString();
        String password = owner.passwordField.getText().toString();

        // the placeholder stands for the stored password
        if (password.equals("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t")) {
            XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();
            if (AppFlavor.isNetopGuest()) {
                password = config.getWebconnectPas();
            } else {
                password = config.getMyCloudWebPassword();
            }
        }

        String url;
        String typedUrl = owner.urlField.getText().toString();
        // A blank field matches how onPhonebookLoaded shows the default URL, so the flavor's
        // default is sent in that case.
        if (TextUtils.isEmpty(typedUrl)) {
            if (AppFlavor.isNetopGuest()) {
                url = XmlConfigGuest.getDefaultWebconnectURL();
            } else {
                url = XmlConfigGuest.getDefaultMyCloudUrl();
            }
        } else {
            url = typedUrl;
        }

        ((MainActivity) owner.getActivity()).showDialog(9);
        if (AppFlavor.isNetopGuest()) {
            MyCloudService.startVerifyWithDomain(
                    url,
                    user,
                    password,
                    owner.domainField.getText().toString());
        } else {
            // This call takes user, password and then url, while startVerifyWithDomain takes the
            // url first.
            MyCloudService.startVerify(user, password, url);
        }
    }

}
