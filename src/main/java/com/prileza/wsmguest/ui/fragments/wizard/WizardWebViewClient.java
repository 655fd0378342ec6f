/*
 * Web view callbacks for the web wizard step: a finished page hides the loading view, a load error
 * shows a toast with its description, and an SSL error is handed to the setup activity, which
 * keeps the handler and is asked to show dialog 2.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prileza.wsmguest.ui.SetupWizardActivity;

final class WizardWebViewClient extends WebViewClient {
  final WebViewWizardFragment fragment;

  WizardWebViewClient(WebViewWizardFragment fragment) {
    this.fragment = fragment;
  }

  public final void onPageFinished(WebView view, String url) {
    WebViewWizardFragment.logDebug("onPageFinished");
    this.fragment.setLoadingState(false);
  }

  public final void onReceivedError(WebView view, int errorCode,
      String description, String failingUrl) {
    WebViewWizardFragment.logDebug("onReceivedError");
    // The check covers an error that arrives after the fragment has left its activity.
    if (this.fragment.getActivity() != null)
      Toast.makeText(this.fragment.getActivity(),
          "Error: " + description, Toast.LENGTH_SHORT)
          .show();
  }

  public final void onReceivedSslError(WebView view,
      SslErrorHandler handler, SslError error) {
    WebViewWizardFragment.logDebug("onReceivedSslError " + error);
    // This path requires an attached SetupWizardActivity host, since the activity is cast without
    // a check.
    SetupWizardActivity setupActivity = (SetupWizardActivity) this.fragment
        .getActivity();
    setupActivity.setSslErrorHandler(handler);
    setupActivity.showDialog(2);
  }
}
