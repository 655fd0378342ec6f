/*
 * Click handler on the first-run step: it replaces the root container's content with a new welcome
 * step; the fragment is tagged with the welcome class name, while the back stack entry is named
 * after the first-run class.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class OpenWelcomeClickListener implements View.OnClickListener {
  final FirstRunWizardFragment fragment;

  OpenWelcomeClickListener(FirstRunWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction.replace(
        R.id.root,
        new WelcomeWizardFragment(), WelcomeWizardFragment.
            class.getCanonicalName());
    transaction.addToBackStack(FirstRunWizardFragment.class
        .getCanonicalName());
    transaction.commit();
  }
}
