/*
 * Keeps the html viewer's WebView from navigating on its own. Each requested url is opened with an
 * ACTION_VIEW intent in whatever app handles it. If no app can handle the url, a message is shown
 * through the host MainActivity.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prileza.wsmguest.MainActivity;
import com.prileza.wsmguest.v18.R;

final class UrlOpenWebViewClient extends WebViewClient {

    final NavOptionsDetailsHtmlViewer viewer;

    UrlOpenWebViewClient(NavOptionsDetailsHtmlViewer viewer) {
        super();
        this.viewer = viewer;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Context context = view.getContext();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            final MainActivity activity = this.viewer.getMainActivity();
            activity.showMessage(String.format(activity.getString(
                    R.string.unknown_url_type), url), "");
        }
        // Returning true tells the WebView not to load the url itself, even when the intent
        // failed.
        return true;
    }
}
