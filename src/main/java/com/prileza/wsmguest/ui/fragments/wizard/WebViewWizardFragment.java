/*
 * Wizard step that shows a web page: newInstance stores the address in the arguments,
 * onViewCreated sets up the web view and loads that address, and the WizardWebViewClient calls
 * setLoadingState(false) when the page finishes, which swaps the loading view for the page.
 */
package com.prileza.wsmguest.ui.fragments.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prileza.utils.common.WLog;
import com.prileza.wsmguest.v18.R;

public class WebViewWizardFragment extends AbstractWizardFragment {
  private View loadingView;
  /**
   * Off by default, so logDebug, which the web view client also calls, prints nothing.
   */
  private static boolean debugLogging = false;

  public static void logDebug(String message) {
    if (debugLogging) {
      WLog.v("WebViewWizard: " + message);
    }
  }

  public static WebViewWizardFragment newInstance(String url) {
    logDebug("newInstance");
    WebViewWizardFragment fragment = new WebViewWizardFragment();
    // Kept in the arguments, so each instance, also one rebuilt by the system, loads its own page.
    Bundle args = new Bundle();
    args.putString("url", url);
    fragment.setArguments(args);
    fragment.setHasOptionsMenu(true);
    return fragment;
  }

  private WebView webView;

  /**
   * Exactly one of the two views is visible at a time; onViewCreated must set both fields before
   * the first call.
   */
  protected final void setLoadingState(boolean loading) {
    logDebug("setLoadingState");
    if (loading) {
      webView.setVisibility(View.GONE);
      loadingView.setVisibility(View.VISIBLE);
    } else {
      webView.setVisibility(View.VISIBLE);
      loadingView.setVisibility(View.GONE);
    }
  }

  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    logDebug("onCreateView");
    return inflater.inflate(R.layout.web_view_wizard_layout,
        container, false);
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    logDebug("onViewCreated");
    super.onViewCreated(view, savedInstanceState);
    this.loadingView = view.findViewById(R.id.loading);
    this.webView = ((WebView) view.findViewById(R.id.wizard_web));
    // The page stays hidden behind the loading view until onPageFinished reverses this.
    setLoadingState(true);
    this.webView.setWebChromeClient(new WebChromeClient());
    // Clearing the cache, disk files included, on each view creation makes a return to this step
    // fetch the page again.
    this.webView.clearCache(true);
    this.webView.getSettings().setBuiltInZoomControls(true);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new WizardWebViewClient(this));
    // The address comes from the arguments that newInstance sets, so instances must be made
    // through newInstance.
    this.webView.loadUrl(getArguments().getString("url"));
  }
}
