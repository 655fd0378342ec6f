package com.prileza.wsmguest.ui.fragments.wizard;

import android.app.FragmentTransaction;
import android.view.View;

import com.prileza.wsmguest.service.MyCloudService;
import com.prileza.wsmguest.v18.R;

final class ForgotPasswordClickListener implements View.OnClickListener {
  final LoginWizardFragment fragment;

  ForgotPasswordClickListener(LoginWizardFragment paramLoginWizardFragment) {
    fragment = paramLoginWizardFragment;
  }

  public final void onClick(View paramView) {
    // Any login in progress is cancelled before leaving the step, so no result arrives at the
    // login screen while the web page is open.
    MyCloudService.cancelRequest();
    FragmentTransaction localFragmentTransaction = this.fragment
        .getFragmentManager().beginTransaction();
    localFragmentTransaction.replace(
        R.id.root,
        WebViewWizardFragment
            .newInstance("https://cloud-portal.example/rsm/Account/ForgotPassword"),
        WebViewWizardFragment.class.getCanonicalName());
    // Back from the reset page returns to the login step.
    localFragmentTransaction.addToBackStack(WebViewWizardFragment.class
        .getCanonicalName());
    localFragmentTransaction.commit();
  }
}
