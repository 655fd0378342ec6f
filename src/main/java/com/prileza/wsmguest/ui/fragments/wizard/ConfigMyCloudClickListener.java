/*
 * Click handler for the welcome step's configure button: it replaces whatever fills the root
 * container with a new ask-for-account step, tags it and names its back stack entry with that
 * class's canonical name, so Back returns to the welcome step.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class ConfigMyCloudClickListener implements View.OnClickListener {
  final WelcomeWizardFragment fragment;

  ConfigMyCloudClickListener(WelcomeWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction.replace(
        R.id.root,
        new AskForAccountFragment(),
        AskForAccountFragment.class.getCanonicalName());
    transaction.addToBackStack(AskForAccountFragment.class
        .getCanonicalName());
    transaction.commit();
  }
}
