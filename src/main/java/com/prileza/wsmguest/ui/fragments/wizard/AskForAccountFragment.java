/*
 * Wizard step that asks whether the user already has an account: it inflates its layout, and its
 * two buttons get listeners that replace this step in the root container, one with the
 * account-creation web page and one with the login step.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prileza.wsmguest.v18.R;

public class AskForAccountFragment extends AbstractWizardFragment {

  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ask_for_account_wizard_layout,
        container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.create_account_button).setOnClickListener(
        new CreateAccountClickListener(this));
    view.findViewById(R.id.have_acoount_button).setOnClickListener(
        new HaveAccountClickListener(this));
  }
}
