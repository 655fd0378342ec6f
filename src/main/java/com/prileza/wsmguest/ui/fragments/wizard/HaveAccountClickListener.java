package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

/**
 * Replaces the account question with the login step inside the same root container.
 */
final class HaveAccountClickListener implements View.OnClickListener {
  final AskForAccountFragment fragment;

  HaveAccountClickListener(AskForAccountFragment paramAskForAccountFragment) {
    fragment = paramAskForAccountFragment;
  }

  public final void onClick(View paramView) {
    FragmentTransaction localFragmentTransaction = this.fragment
        .getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(R.id.root, new LoginWizardFragment(),
        LoginWizardFragment.class.getCanonicalName());
    // The back stack entry lets Back or Home return from the login step to the account question.
    localFragmentTransaction.addToBackStack(LoginWizardFragment.class
        .getCanonicalName());
    localFragmentTransaction.commit();

  }
}
