package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

/**
 * Opens the welcome step from the first-run step.
 */
final class OpenWelcomeClickListener implements View.OnClickListener {
  final FirstRunWizardFragment fragment;

  OpenWelcomeClickListener(FirstRunWizardFragment paramFirstRunWizardFragment) {
    this.fragment = paramFirstRunWizardFragment;
  }

  public final void onClick(View paramView) {
    FragmentTransaction localFragmentTransaction = this.fragment
        .getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(
        R.id.root,
        new WelcomeWizardFragment(), WelcomeWizardFragment.
            class.getCanonicalName());
    // The back stack entry is named after FirstRunWizardFragment, not the welcome fragment added
    // here.
    localFragmentTransaction.addToBackStack(FirstRunWizardFragment.class
        .getCanonicalName());
    localFragmentTransaction.commit();
  }
}
