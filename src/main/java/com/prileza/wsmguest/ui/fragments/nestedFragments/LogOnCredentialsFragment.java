/*
 * Edits the phonebook's user name, password and domain, and saves after every text change. The
 * stored password is never put back into the field: a non-empty password is shown as a fixed run
 * of tab characters. onTextValueChanged skips the password setter while the field holds exactly
 * that placeholder, so the stored value is kept until the user types something else.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prileza.utils.ViewTextWatcher;
import com.prileza.utils.XmlConfigPhbook;
import com.prileza.wsmguest.v18.R;

public final class LogOnCredentialsFragment extends OptionsDetailsFragment {

    EditText userNameField;
    EditText passwordField;
    EditText domainField;
    String passwordPlaceholder = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    @Override
    public final void onTextValueChanged(View view, String textValue) {
        switch (view.getId()) {
            case R.id.user_name: {
                this.phonebook.setUsername(textValue);
                break;
            }
            case R.id.password: {
                // Once the field no longer equals the placeholder, whatever it holds is stored,
                // including an empty string.
                if (!textValue.equals(this.passwordPlaceholder)) {
                    this.phonebook.setPassword(textValue);
                }
                break;
            }
            case R.id.domain: {
                this.phonebook.setDomain(textValue);
                break;
            }
        }

        // Saves on every change, even in the placeholder case where nothing was set.
        this.phonebook.save();
    }

    @Override
    protected final void onPhonebookLoaded(XmlConfigPhbook phonebook) {
        this.userNameField.setText(phonebook.getUsername());
        this.passwordField.setText(TextUtils.isEmpty(phonebook.getPassword()) ? (""):(this.passwordPlaceholder));
        this.domainField.setText(phonebook.getDomain());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_options_details_log_on_credentials, container, false);

        this.userNameField = (EditText) view.findViewById(R.id.user_name);
        this.userNameField.addTextChangedListener(new ViewTextWatcher(this.userNameField, this));
        this.passwordField = (EditText) view.findViewById(R.id.password);
        // Only the password field also gets the inherited focus listener.
        this.passwordField.setOnFocusChangeListener(this.focusListener);
        this.passwordField.addTextChangedListener(new ViewTextWatcher(this.passwordField, this));
        this.domainField = (EditText) view.findViewById(R.id.domain);
        this.domainField.addTextChangedListener(new ViewTextWatcher(this.domainField, this));

        return view;
    }
}
