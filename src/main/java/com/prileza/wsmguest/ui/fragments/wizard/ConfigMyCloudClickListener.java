package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

/**
 * Leads from the welcome step to the account question.
 */
final class ConfigMyCloudClickListener implements View.OnClickListener {
  final WelcomeWizardFragment fragment;

  ConfigMyCloudClickListener(WelcomeWizardFragment paramWelcomeWizardFragment) {
    this.fragment = paramWelcomeWizardFragment;
  }

  public final void onClick(View paramView) {
    FragmentTransaction localFragmentTransaction = this.fragment
        .getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(
        R.id.root,
        new AskForAccountFragment(),
        AskForAccountFragment.class.getCanonicalName());
    // Back returns from the account question to the welcome step.
    localFragmentTransaction.addToBackStack(AskForAccountFragment.class
        .getCanonicalName());
    localFragmentTransaction.commit();
  }
}
