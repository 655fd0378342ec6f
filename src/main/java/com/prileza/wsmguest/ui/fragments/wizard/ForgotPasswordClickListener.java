/*
 * Click handler for the login step's forgot-password link: it first cancels any cloud request in
 * progress, then swaps in a web view step that opens the password-reset page and records the swap
 * on the back stack.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.v18.R;

final class ForgotPasswordClickListener implements View.OnClickListener {
  final LoginWizardFragment fragment;

  ForgotPasswordClickListener(LoginWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onClick(View view) {
    // The login step stays attached, and so stays registered as a listener, while it sits on the
    // back stack, so the cancel comes before the swap.
    MyCloudService.cancelRequest();
    FragmentTransaction transaction = this.fragment
        .getFragmentManager().beginTransaction();
    transaction.replace(
        R.id.root,
        WebViewWizardFragment
            .newInstance("https://cloud-portal.example/rsm/Account/ForgotPassword"),
        WebViewWizardFragment.class.getCanonicalName());
    transaction.addToBackStack(WebViewWizardFragment.class
        .getCanonicalName());
    transaction.commit();
  }
}
