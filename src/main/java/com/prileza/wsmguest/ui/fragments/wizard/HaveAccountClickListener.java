/*
 * Click handler for the have-account button: it replaces the question step in the root container
 * with a fresh login step and puts the swap on the back stack under the login class's canonical
 * name, so Back returns to the question.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class HaveAccountClickListener implements View.OnClickListener {
  final AskForAccountFragment fragment;

  HaveAccountClickListener(AskForAccountFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction.replace(R.id.root, new LoginWizardFragment(),
        LoginWizardFragment.class.getCanonicalName());
    transaction.addToBackStack(LoginWizardFragment.class
        .getCanonicalName());
    transaction.commit();

  }
}
