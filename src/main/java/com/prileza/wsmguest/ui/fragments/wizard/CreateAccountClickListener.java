package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

/**
 * Opens the account creation page in a WebViewWizardFragment in place of the current step.
 */
final class CreateAccountClickListener implements View.OnClickListener {
  final AskForAccountFragment fragment;

  CreateAccountClickListener(AskForAccountFragment paramAskForAccountFragment) {
    fragment = paramAskForAccountFragment;
  }

  public final void onClick(View paramView) {
    FragmentTransaction localFragmentTransaction = this.fragment
        .getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(
        R.id.root,
        WebViewWizardFragment
            .newInstance("https://cloud-portal.example/rsm/Domain/Create"),
        WebViewWizardFragment.class.getCanonicalName());
    // Added to the back stack so Back returns to the account question instead of leaving the
    // wizard.
    localFragmentTransaction.addToBackStack(WebViewWizardFragment.class
        .getCanonicalName());
    localFragmentTransaction.commit();
  }
}
