/*
 * Edits the account used to reach the cloud service: user name, password, URL, an optional domain
 * field and two startup checkboxes. onCreateView inflates the form and wires up the verify button.
 * onPhonebookLoaded fills the fields from the stored guest configuration and only then registers
 * the watchers and listeners. onTextValueChanged writes every field back after an edit. A stored
 * password is never put into the field; a tab placeholder takes its place, and saving passes null
 * for it while VerifyClickListener swaps the stored password back in. The two app flavors read and
 * write different configuration entries.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prileza.utils.ViewTextWatcher;
import com.prileza.utils.XmlConfigGuest;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.AppFlavor;
import com.prileza.wsmguest.utils.AppPrefs;
import com.prileza.wsmguest.utils.DeviceInfo;
import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.v18.R;

public final class MyCloudAccountFragment extends OptionsDetailsFragment {
    /**
     * These fields are package-private so VerifyClickListener can read the typed values;
     * onPhonebookLoaded allows domainField to be null when the layout has no domain view.
     */
    EditText userNameField;
    EditText passwordField;
    EditText domainField;
    EditText urlField;

    private CheckBox logInAtStartupBox;
    private CheckBox configureAtStartupBox;

    /**
     * The listener holds this fragment, so it reads whatever the fields contain at click time.
     */
    private View.OnClickListener verifyClickListener = new VerifyClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_options_details_mycloud_account, container, false);

        userNameField = (EditText) view.findViewById(R.id.user_name);
        passwordField = (EditText) view.findViewById(R.id.password);
        domainField = (EditText) view.findViewById(R.id.domain);
        urlField = (EditText) view.findViewById(R.id.url);

        logInAtStartupBox = (CheckBox) view.findViewById(R.id.log_in_at_startup);
        configureAtStartupBox = (CheckBox) view.findViewById(R.id.configure_at_startup);

        final View verify = view.findViewById(R.id.verify);
        verify.setOnClickListener(verifyClickListener);

        TextView textView = (TextView) view.findViewById(R.id.options_mycloud_account_hdr);
        // Both header views are optional in the layout, and each header string is a format string
        // that gets the brand name filled in.
        if (textView != null) {
            int resId = R.string.options_mycloud_account_hdr;
            textView.setText(String.format(getString(resId), getString(R.string.brand_mycloud_name)));
        }

        textView = (TextView) view.findViewById(R.id.options_mycloud_account_settings_hdr);
        if (textView != null) {
            int resId = R.string.options_mycloud_account_settings_hdr;
            textView.setText(String.format(getString(resId), getString(R.string.brand_mycloud_name)));
        }

        return view;
    }

    @Override
    public void onTextValueChanged(View field, String newValue) {
        String pass;
        // Any edit first resets the service connection and its cached credentials, then saves all
        // fields, not only the one that changed.
        MyCloudService.reconnect();
        MyCloudService.clearCredentials();

        if (AppFlavor.isNetopGuest()) {
            // If the field still holds the placeholder, the password was not retyped, so null is
            // saved in its place rather than the tab text.
            pass = passwordField.getText().toString();
            XmlConfigGuest.saveMyCloudProfile(
                    urlField.getText().toString(),
                    userNameField.getText().toString(),
                    pass.equals("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t") ? null : pass,
                    domainField.getText().toString()
            );
        } else {
            pass = passwordField.getText().toString();
            XmlConfigGuest.saveMyCloudWebAccount(userNameField.getText().toString(),
                    pass.equals("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t") ? null : pass,
                    urlField.getText().toString()
            );
        }
    }

    @Override
    protected void onPhonebookLoaded(XmlConfigPhbook phonebook) {
        XmlConfigGuest config = XmlConfigGuest.getPreparedInstance();

        String url;
        String domain = null;
        String account;
        String password;

        // The Netop flavor reads the web-connect entries, including a domain. The other flavor has
        // no domain, so domain stays null and the domain field is left as it is.
        if (AppFlavor.isNetopGuest()) {
            url = config.getWebconnectURL();
            account = config.getWebconnectUsr();
            password = config.getWebconnectPas();
            domain = config.getWebconnectDom();
        } else {
            url = config.getMyCloudWebUrl();
            account = config.getMyCloudWebAccount();
            password = config.getMyCloudWebPassword();
        }
        // All values are copied into locals before the config instance is destroyed.
        config.destroy();

        // A URL equal to the default cloud URL is shown blank. VerifyClickListener puts a flavor
        // default back in when the field is blank.
        if (!TextUtils.isEmpty(url) && url.equals(XmlConfigGuest.getDefaultMyCloudUrl())) {
            url = "";
        }

        // a stored password is shown as a placeholder of tabs
        if (TextUtils.isEmpty(password)) {
            password = "";
        } else {
            password = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
        }

        passwordField.setText(password);
        urlField.setText(url);
        userNameField.setText(account);
        if (domainField != null && domain != null) {
            domainField.setText(domain);
        }

        logInAtStartupBox.setChecked(AppPrefs.isLoginAtStartup(getActivity()));
        configureAtStartupBox.setChecked(AppPrefs.isMyCloudConfigure(getActivity()));

        // Listeners are attached only after the fields and checkboxes are filled, so loading the
        // stored values does not itself trigger a save through onTextValueChanged or
        // onCheckChanged.
        userNameField.addTextChangedListener(new ViewTextWatcher(userNameField, this));
        passwordField.addTextChangedListener(new ViewTextWatcher(passwordField, this));
        passwordField.setOnFocusChangeListener(focusListener);
        if (domainField != null) {
            domainField.addTextChangedListener(new ViewTextWatcher(domainField, this));
        }
        urlField.addTextChangedListener(new ViewTextWatcher(urlField, this));
        logInAtStartupBox.setOnCheckedChangeListener(checkedListener);
        configureAtStartupBox.setOnCheckedChangeListener(checkedListener);

        DeviceInfo.focusEditTextDelayed(userNameField);
    }

    @Override
    protected void onCheckChanged(View view, boolean checked) {
        // Each checkbox writes its own preference as soon as it changes; views with any other id
        // are ignored.
        switch (view.getId()) {
            case R.id.log_in_at_startup:
                AppPrefs.setLoginAtStartup(getActivity(), checked);
                break;
            case R.id.configure_at_startup:
                AppPrefs.setMyCloudConfigure(getActivity(), checked);
                break;
        }
    }
}
