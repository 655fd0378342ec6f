/*
 * Click handler for the welcome step's continue button: it replaces the root container's content
 * with a new domain step, tagged and stacked under the domain class's canonical name, so Back
 * returns to the welcome step.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class WelcomeContinueClickListener implements View.OnClickListener {
  final WelcomeWizardFragment fragment;

  WelcomeContinueClickListener(WelcomeWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction
        .replace(R.id.root, new DomainWizardFragment(),
            DomainWizardFragment.class.getCanonicalName());
    transaction.addToBackStack(DomainWizardFragment.class
        .getCanonicalName());
    transaction.commit();
  }
}
