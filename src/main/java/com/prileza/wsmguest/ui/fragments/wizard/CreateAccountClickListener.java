/*
 * Click handler for the create-account button: it swaps the root container's content for a web
 * view step that loads the account-creation page, and puts the swap on the back stack so Back or
 * the home item returns to the question step.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.v18.R;

final class CreateAccountClickListener implements View.OnClickListener {
  final AskForAccountFragment fragment;

  CreateAccountClickListener(AskForAccountFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction.replace(
        R.id.root,
        WebViewWizardFragment
            .newInstance("https://cloud-portal.example/rsm/Domain/Create"),
        WebViewWizardFragment.class.getCanonicalName());
    transaction.addToBackStack(WebViewWizardFragment.class
        .getCanonicalName());
    transaction.commit();
  }
}
